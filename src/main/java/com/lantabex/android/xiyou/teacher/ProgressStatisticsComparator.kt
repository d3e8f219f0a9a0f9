/*
 * Orders progress statistics by progress in descending order: 80 sorts before 50, and equal values
 * compare as 0.
 */
package com.lantabex.android.xiyou.teacher

import java.util.Comparator

object ProgressStatisticsComparator : Comparator<ProgressStatistics> {
    override fun compare(first: ProgressStatistics, second: ProgressStatistics): Int {
        return if (first.progress < second.progress) 1 else if (first.progress > second.progress) -1 else 0
    }
}
