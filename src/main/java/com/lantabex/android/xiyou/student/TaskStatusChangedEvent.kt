/*
 * Event carrying just the id of a task whose status changed.
 */
package com.lantabex.android.xiyou.student

class TaskStatusChangedEvent(val taskId: Long)
