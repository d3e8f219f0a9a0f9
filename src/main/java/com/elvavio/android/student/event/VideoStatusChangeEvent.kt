/*
 * Holds one non-null Video in a read-only property set at construction.
 */
package com.elvavio.android.student.event

import com.elvavio.android.student.model.Video

class VideoStatusChangeEvent(val video: Video)
