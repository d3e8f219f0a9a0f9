/*
 * Wraps a single Mail as a draft and adds no behaviour of its own.
 */
package com.lantabex.android.xiyou.teacher

class NewDraft(val mail: Mail) {
}
