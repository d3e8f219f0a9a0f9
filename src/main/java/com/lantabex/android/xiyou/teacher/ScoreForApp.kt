/*
 * Holds role names and per-date lists of Score entries, each pairing a rate with roleName.
 */
package com.lantabex.android.xiyou.teacher

import com.google.gson.internal.LinkedTreeMap

import java.util.ArrayList

class ScoreForApp {
    var roleList: ArrayList<String>?= null

    var dateList: LinkedTreeMap<String, ArrayList<Score>?>?= null

    class Score(
            var rate: Float,
            val roleName: String?
    )
}
