/*
 * Describes an uploaded resource: its ids, size, paths, name and a list of key-value properties,
 * each tagged with a resource id.
 */
package com.elvavio.android.student.model

import java.io.Serializable

/**
 * 保存file所在的uploadResource
 */
class UploadResource(var id: String? = null) : Serializable {
    var downLoadId: Int? = null
    var resSizeInByte: Long = 0
    /**
     * Starts as an empty mutable list, so properties can be appended without a null check.
     */
    var properties: MutableList<UploadResource.Property> = mutableListOf()
    var resPath: String? = null
    var resName: String? = null
    var lisitPath: String? = null

    /**
     * Builds a resource with both a path and an id.
     */
    constructor(resPath: String?, id: String?) : this(id) {
        this.resPath = resPath
    }

    class Property(val resId:String,val key: String, val value: String) : Serializable {

    }
}
