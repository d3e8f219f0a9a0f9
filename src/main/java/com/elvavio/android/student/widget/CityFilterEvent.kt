/*
 * Carries the chosen city, which may be null, and the filter type through EventBus.
 */
package com.elvavio.android.student.widget

import com.lantabex.android.xiyou.student.City

class CityFilterEvent(val item: City?, var type: Int = 1)
