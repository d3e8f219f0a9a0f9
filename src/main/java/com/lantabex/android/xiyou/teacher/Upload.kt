package com.lantabex.android.xiyou.teacher

import com.elvavio.android.student.model.UploadResource

/**
 * A file the server holds for an upload (its path relative to the server, and its id); the older
 * screens' name for UploadResource.
 */
typealias Upload = UploadResource
