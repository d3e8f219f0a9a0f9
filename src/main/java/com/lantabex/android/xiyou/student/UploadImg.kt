package com.lantabex.android.xiyou.student

import com.lantabex.android.xiyou.teacher.Upload
import com.elvavio.android.student.model.UploadResource

/**
 * A tile of an upload grid: a local image path before it is uploaded, and what the server gave
 * for it after; an empty one is the "add" tile. editAble tells whether it may be removed.
 */
class UploadImg {
    var path: String? = null
    var uploadResource: UploadResource? = null
    var uploadInfo: Upload? = null
    var editAble: Boolean = true
}
