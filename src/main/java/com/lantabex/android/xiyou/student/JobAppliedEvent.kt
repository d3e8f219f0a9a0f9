/*
 * Declares an empty event class with no fields or methods.
 */
package com.lantabex.android.xiyou.student

class JobAppliedEvent{

}
