package com.jalsatix.android

/**
 * A row of an alphabetical list: the display name and the section letter ("A".."Z" or "#") that
 * the comparator, the section headers and the side bar group by.
 */
open class SortModel {
    var name: String = ""
    var letters: String = ""
}
