/*
 * Carries the picked industry, or null, plus the posting filter's type.
 */
package com.jalsatix.android

import com.elvavio.android.student.model.Industry

class IndustryFilterEvent(val item: Industry?, var type: Int = 1)
