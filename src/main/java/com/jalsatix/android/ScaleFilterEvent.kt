/*
 * Carries the chosen Scale, which may be null, plus a type that defaults to 1.
 */
package com.jalsatix.android

import com.elvavio.android.student.model.Scale

class ScaleFilterEvent(val item: Scale?, var type: Int = 1)
