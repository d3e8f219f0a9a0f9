/*
 * Wraps a Document; if its upload list is non-empty at construction, that list object itself
 * becomes one element of uploadFiles rather than its files one by one.
 */
package com.elvavio.android.student.model

import java.io.Serializable

data class DocumentWrapper(val document: Document):Serializable{
    val uploadFiles = arrayListOf<Any>()
    init {
        if(document.uploadFiles.isNotEmpty()){
            uploadFiles.add(document.uploadFiles)
        }
    }
}
