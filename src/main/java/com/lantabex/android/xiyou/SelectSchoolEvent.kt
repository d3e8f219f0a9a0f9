/*
 * Carries the school chosen in the picker to EventBus subscribers.
 */
package com.lantabex.android.xiyou

import com.lantabex.android.xiyou.teacher.School

class SelectSchoolEvent(val school: School) {
}
