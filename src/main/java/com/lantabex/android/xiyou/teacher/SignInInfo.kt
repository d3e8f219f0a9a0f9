/*
 * Holds a list of per-day sign-in records, with companion helpers that look a record up by day or
 * turn the list into calendar marks. findSignDetail formats a millisecond time as yyyy-MM-dd and
 * matches it against queryTime. The two mark-data helpers parse queryTime and re-key each record
 * by an unpadded yyyy-M-d date string.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

class SignInInfo {

    var dataList = ArrayList<SignInDetail>()

    /**
     * Declared inner, so each detail can only be built from a SignInInfo instance.
     */
    inner class SignInDetail: Serializable {

        var queryTime: String? = null

        // These day flags count as set only when equal to 1, as getMarkDataForApp checks.
        var trueDate: Int = 0

        var falseDate: Int = 0

        var noSignDate: Int = 0

        var waitDate: Int = 0

        var acceptDate: Int = 0

        var noacceptDate: Int = 0

        // 签到内容
        var signTime: Long? = null

        var type: Int? = null

        var taskId: Long = 0

        //任务名字
        var taskName: String? = null

        //签到照片
        var picUrls: String? = null

        var lat: Double? = null

        var lng: Double? = null

        var province: String? = null

        var city: String? = null

        var district: String? = null

        var street: String? = null
    }

    companion object {

        /**
         * queryTime must be stored zero-padded to match, so a time on the 5th of March looks for
         * "-03-05". An empty list or no match returns null, and with duplicate days the first
         * match wins.
         */
        fun findSignDetail(time: Long, dataList: ArrayList<SignInDetail>): SignInDetail? {
            val queryTime = TimeUtils.millis2String(time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))

            dataList.forEach {
                if (it.queryTime == queryTime) {
                    return it
                }
            }
            return null
        }

        fun getMarkData(dataList: ArrayList<SignInDetail>): HashMap<String, String> {
            val markData = HashMap<String, String>()

            dataList.forEach {
                // A null or blank queryTime cannot be parsed, so that record adds no mark.
                if (StringUtils.isTrimEmpty(it.queryTime)) {
                    return@forEach
                }
                // Re-formats a padded day such as "-03-05" into "-3-5" and marks it "0". Records
                // on the same day collapse into one key.
                markData[TimeUtils.millis2String(TimeUtils.string2Millis(it.queryTime, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), SimpleDateFormat("yyyy-M-d", Locale.getDefault()))] = "0"
            }

            return markData
        }

        fun getMarkDataForApp(timeStr: String, dataList: ArrayList<SignInDetail>):HashMap<String, String> {

            val markData = HashMap<String, String>()

            dataList.forEach {
                if (StringUtils.isTrimEmpty(it.queryTime)) {
                    return@forEach
                }
                // Here queryTime holds only the tail of the date, and timeStr plus a hyphen must
                // complete the yyyy-MM-dd pattern.
                val signInDate = TimeUtils.millis2String(TimeUtils.string2Millis(timeStr + "-" + it.queryTime, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), SimpleDateFormat("yyyy-M-d", Locale.getDefault()))
                // The branch order sets priority: noSignDate beats trueDate, then falseDate, then
                // waitDate. A record with none of these set adds no key, acceptDate and
                // noacceptDate are never read, and a later record on the same day overwrites an
                // earlier one.
                when{
                    it.noSignDate == 1 -> {
                        markData[signInDate] = "4"
                    }
                    it.trueDate == 1 -> {
                        markData[signInDate] = "1"
                    }
                    it.falseDate == 1 -> {
                        markData[signInDate] = "2"
                    }
                    it.waitDate == 1 -> {
                        markData[signInDate] = "3"
                    }
                }
            }
            return markData
        }
    }
}
