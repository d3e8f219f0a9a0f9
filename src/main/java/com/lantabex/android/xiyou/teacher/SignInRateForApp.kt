/*
 * Holds rate entries as Gson tree maps, and its getter swaps a null list for a new empty one.
 */
package com.lantabex.android.xiyou.teacher

import com.google.gson.internal.LinkedTreeMap

class SignInRateForApp {

    var rate: ArrayList<LinkedTreeMap<String, Float>>? = null
        get() {

            if (field == null) {
                return ArrayList()
            }

            return field
        }
}
