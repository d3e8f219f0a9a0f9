/*
 * A file selected for upload or from the server, with path and resource.
 */
package com.elvavio.android.student.model

import java.io.Serializable

class UploadFile(val isFileFromSever:Boolean = false) : Serializable{
    var path: String? = null
    var uploadResource: UploadResource? = null
    /**
     * Evaluated once at construction while path is still null, so it starts true. Setting path
     * later does not change it.
     */
    var isEditAble: Boolean = path == null
}
