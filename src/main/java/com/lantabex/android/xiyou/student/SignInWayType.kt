/*
 * Names three sign-in modes by integer code: LOCATION 1, PHOTO 2, ALL 3.
 */
package com.lantabex.android.xiyou.student

enum class SignInWayType(val type: Int?) {
    LOCATION(1),
    PHOTO(2),
    ALL(3);
}
