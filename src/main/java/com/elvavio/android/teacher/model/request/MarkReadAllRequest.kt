package com.elvavio.android.teacher.model.request

/**
 *标记一键已阅请求体
 */
class MarkReadAllRequest(val plugKeyList: Array<String>)
