/*
 * Subclasses the library's animated rating bar without changes, exposing it under this app
 * package.
 */
package com.elvavio.android.app.ui

import android.content.Context
import android.util.AttributeSet

class AnimationRatingBar @JvmOverloads constructor(
        context:Context,
        attrs: AttributeSet?=null,
        defStyleAttr:Int=0
): com.willy.ratingbar.AnimationRatingBar(context, attrs, defStyleAttr) {
}
