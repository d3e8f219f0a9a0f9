/*
 * Request holding a single plugin key for fetching a task list.
 */
package com.elvavio.android.student.model.request

data class TaskListRequest(
    val pluginKey: String
)
