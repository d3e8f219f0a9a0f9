package com.jalsatix.android

import android.content.Context
import android.util.AttributeSet

/**
 * The bottom tabs of the main screens, each tab showing one fragment in the container given to
 * setup(); it is the fragment library's tab host under the app's own name, for the layouts that
 * declare it.
 */
class FragmentTabHost @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.fragment.app.FragmentTabHost(context, attrs)
