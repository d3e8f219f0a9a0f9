package com.lantabex.android.xiyou.student

/**
 * Intent extra key holding the plugin key.
 */
const val KEY_PLUGIN_KEY = "KEY_PLUGIN_KEY"
