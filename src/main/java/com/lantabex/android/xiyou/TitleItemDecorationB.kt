package com.lantabex.android.xiyou

/**
 * The section headers of the newer school picker; they draw as TitleItemDecoration does.
 */
typealias TitleItemDecorationB = TitleItemDecoration
