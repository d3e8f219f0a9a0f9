package com.jalsatix.android

/**
 * Orders rows by section letter, A to Z, with the "#" section last.
 */
class PinyinComparator : Comparator<SortModel> {
    override fun compare(o1: SortModel, o2: SortModel): Int {
        return when {
            o1.letters == o2.letters -> 0
            o1.letters == "#" -> 1
            o2.letters == "#" -> -1
            else -> o1.letters.compareTo(o2.letters)
        }
    }
}
