/*
 * Carries the Video that a WatchVideoAdapter row tap posts on the default EventBus.
 */
package com.elvavio.android.student.event

import com.elvavio.android.student.model.Video

class PlayVideoEvent(val video: Video)
