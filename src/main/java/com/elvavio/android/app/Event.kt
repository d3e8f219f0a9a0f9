package com.elvavio.android.app

/**
 * Base of the app-wide EventBus events that BaseActivity.onEventReceive receives.
 */
open class Event
