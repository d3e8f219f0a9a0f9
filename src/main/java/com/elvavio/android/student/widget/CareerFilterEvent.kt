/*
 * Carries the career chosen in CareerFilter, or null, to EventBus subscribers.
 */
package com.elvavio.android.student.widget

import com.elvavio.android.student.model.Career

class CareerFilterEvent (val item: Career?)
