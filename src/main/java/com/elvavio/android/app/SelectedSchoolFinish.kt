package com.elvavio.android.app

import com.lantabex.android.xiyou.teacher.School

/**
 * Posted when a school has been picked in SelectSchoolActivity; null means none is chosen.
 */
class SelectedSchoolFinish(val school: School?)
