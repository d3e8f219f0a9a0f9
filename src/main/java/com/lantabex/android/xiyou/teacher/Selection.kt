/*
 * Serializable record of one student submission whose nullable fields are filled in after
 * construction, with typed views that convert the string type and the packed picture URL string.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.StringUtils

import java.io.Serializable

open class Selection : Serializable {
    var studentId: String? = null
    var studentName: String? = null
    var status: Int? = null
    var id: Int = 0
    var title: String? = null
    var nickname: String? = null
    var realName: String? = null
    var icon: String? = null
    var commitTime: String? = null
    var content: String? = null
    private var picUrls: String? = null
    var thumbTime: String? = null
    var commentCount = -1
    var likeCount = -1
    var type: String? = null
    var excellent: Int? = null
    var comment: String? = null
    var score: Int? = null

    val typeInt: Int
        get() = try {
            // A null type also falls into the fallback, because valueOf throws
            // NumberFormatException on null.
            Integer.valueOf(type)
        } catch (e: Exception) {
            // falls back to 1 when type is not numeric
            1
        }

    /**
     * Strips brackets and quotes, then splits on commas, so ["a.jpg","b.jpg"] gives a.jpg and
     * b.jpg, while blank input or [] gives an empty array.
     */
    fun getPicUrls(): Array<String> {
        if (StringUtils.isTrimEmpty(picUrls)) {
            return arrayOf()
        }
        val picsString: String? = picUrls!!.replace("[", "").replace("]", "").replace("\"", "")
        return if (StringUtils.isTrimEmpty(picsString)) {
            arrayOf()
        } else picsString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }
}
