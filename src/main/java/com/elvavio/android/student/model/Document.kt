/*
 * Serializable named document with an optional template and a plugin key.
 */
package com.elvavio.android.student.model

import java.io.Serializable

data class Document(
    var name: String, var template: UploadResource ?= null, val pluginKey:String
): Serializable {
    /**
     * Declared in the body, so the data-class equals, copy and toString ignore it.
     */
    var uploadFiles = arrayListOf<UploadFile>()
}
