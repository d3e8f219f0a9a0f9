package com.lantabex.android.xiyou.teacher

/**
 * Attaches uploaded files to a task: for each kind of attachment (type), the uploaded ids joined
 * with commas.
 */
class UploadAttachesRequest(val taskId: Long, val list: List<Any>) {

    class UploadResource(val type: String, val ids: String)

    class UploadAttaches(val type: String, val ids: String)
}
