/*
 * Empty event type, posted after a successful bind to trigger a refresh.
 */
package com.lantabex.android.xiyou.teacher

class BindPhone
