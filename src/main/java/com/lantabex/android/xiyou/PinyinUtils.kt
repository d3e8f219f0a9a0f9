/*
 * Builds a lowercase initials key from text: every character above code 128 is replaced by the
 * first letter of its first toneless pinyin reading, other characters are copied unchanged, and
 * the result is then cleaned.
 */
package com.lantabex.android.xiyou

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

object PinyinUtils {

    /**
     * 获取汉字串拼音首字母，英文字符不变
     *
     */
    fun getFirstSpell(chinese: String): String {
        val pybf = StringBuffer()
        val arr = chinese.toCharArray()
        val defaultFormat = HanyuPinyinOutputFormat()
        defaultFormat.caseType = HanyuPinyinCaseType.LOWERCASE
        defaultFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE
        for (i in arr.indices) {
            // A character whose pinyin lookup returns null adds nothing to the output.
            if (arr[i].toInt() > 128) {
                try {
                    val temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat)
                    if (temp != null) {
                        pybf.append(temp!![0][0])
                    }
                } catch (e: BadHanyuPinyinOutputFormatCombination) {
                    e.printStackTrace()
                }

            } else {
                pybf.append(arr[i])
            }
        }

        // Removing every non-word character also drops spaces and punctuation, so "北京 abc" becomes
        // "bj abc" and then "bjabc".
        val result = pybf.toString().replace("\\W".toRegex(), "").trim { it <= ' ' }

        return result
    }
}
