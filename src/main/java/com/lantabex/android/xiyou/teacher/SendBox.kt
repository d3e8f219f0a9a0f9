/*
 * Wraps one Mail in a read-only property.
 */
package com.lantabex.android.xiyou.teacher

class SendBox(val mail: Mail)
