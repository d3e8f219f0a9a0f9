/*
 * Credit score summary for a student's practice applications; callers must handle a null baseScore
 * and a null application list.
 */
package com.elvavio.android.student.model.response

import com.elvavio.android.student.model.PracticeScore

class MyPracticeAndCreditsScoreResponse (
    /**
     * 权重已获取分数
     */
    val acquiredScore : Float ,
    /**
     * 基础实践学分
     */
    val baseScore : Float? ,
    /**
     * 申请的实践学分总数
     */
    val applyTotalScore : Float  ,

    /**
     * 学生实践审核申请信息列表
     */
    val practiceApplicationList : List<PracticeScore>?
)
