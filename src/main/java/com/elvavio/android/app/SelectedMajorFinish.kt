package com.elvavio.android.app

import com.elvavio.android.app.model.Major

/**
 * Posted when a major has been picked in SelectMajorActivity.
 */
class SelectedMajorFinish(val major: Major)
