/*
 * Pairs a Location, each mapping to a path key, with a query string that defaults to empty.
 */
package com.elvavio.android.app.event

/**
 * 页面路由事件通知
 */
class RouterEvent(
    val location: Location,
    val jsonQuerys: String = ""
) {
    enum class Location(val key: String) {
        HOME("/home"),
        JOB("/job"),
        TASK("/task"),
        WEB("/web")
    }
}
