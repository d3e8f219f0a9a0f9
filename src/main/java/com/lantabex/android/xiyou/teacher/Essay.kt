/*
 * Serializable model of a submitted piece of work with its comments, likes, score, status and
 * author. Nullable counters read back as -1 instead of null, picture URLs are kept as one string
 * and split into an array on demand, and pluginKey is mapped to a number.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.StringUtils

import java.io.Serializable

open class Essay : Serializable {
    /**
     * The getter turns a null field into -1, so callers never see null even though the type is
     * Int?.
     */
    var commentCount: Int? = -1
        get() = field ?: -1

    var commentTime: String? = null
    var commitTime: String? = null
    var comment: String? = null
    private var isExcellent: Int = 0
    private var isScore: Int = 0
    var content: String? = null//内容
    var createTime: String? = null//数据创建时间
    var excellent: Int? = null//标记为优秀数据
    var fullContent: String? = null//完整内容地址（网页）
    var icon: String? = null//头像地址
    var id: Long = 0//数据主键
    var latestComments: List<Comment>? = ArrayList()//点评信息
    var manualName: String = ""//提交方式
    var nickname: String? = null//原始昵称
    var pluginKey: String? = ""//作业类型
    private var picUrls: String? = null//图片地址
    var readId: String? = null//阅读记录ID
    var readTime: String? = null//阅读时间
    var realName: String? = null//真实姓名
    var score: Float? = null//评分
    var status: Int? = null//状态
    var studentId: String? = null
    var studentName: String? = null//学生姓名
    var thumbCount: Int? = -1//赞个数
        get() = field ?: -1

    var thumbTime: String? = null//赞时间
    var title: String? = null//标题


    fun isScore(): Int {
        return isScore
    }

    fun setScore(isScore: Int) {
        this.isScore = isScore
    }

    fun isExcellent(): Int {
        return isExcellent
    }

    fun setExcellent(isExcellent: Int) {
        this.isExcellent = isExcellent
    }


    /**
     * For example, ["a.jpg","b.jpg"] with its quotes becomes a.jpg,b.jpg and then the array
     * [a.jpg, b.jpg]. A blank value, or one made only of brackets and quotes, gives an empty
     * array. The return inside the if expression exits the whole function.
     */
    fun getPicUrls(): Array<String> {
       val pic = if (StringUtils.isTrimEmpty(picUrls)) {
            return emptyArray()
        } else {
            picUrls!!.replace("[", "").replace("]", "").replace("\"", "")
        }
       if (StringUtils.isTrimEmpty(pic)) {
           return emptyArray()
       }
       // dropLastWhile removes only trailing empty parts, so "a,b," gives [a, b], while an empty
       // part in the middle is kept.
       return pic.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    companion object {
        const val STATUS_DRAFT = 9//草稿
    }

    /**
     * Never returns null despite the Int? type: a null or unrecognised pluginKey falls through to
     * 5.
     */
    fun getPluginKeyToInt():Int?{
        when(pluginKey){
            "JOURNAL"->{
                return 1
            }
            "SUMMARY"->{
                return 2
            }
            "WEEKLY"->{
                return 3
            }
            "MONTHLYSUMMARY"->{
                return 4
            }
        }
        return 5
    }
}
