/*
 * Holds a page number and a row count as an immutable, value-compared pair.
 */
package com.elvavio.android.app.model

data class PageParam constructor (val page:Int,val rows:Int)
