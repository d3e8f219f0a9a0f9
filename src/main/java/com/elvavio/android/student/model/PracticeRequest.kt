/*
 * Groups the optional configuration sections of a practice request; every field starts null, so
 * any section never assigned stays null.
 */
package com.elvavio.android.student.model

import com.lantabex.android.xiyou.student.StudentTaskResponse

class PracticeRequest {
    var journalConfig: JournalConfig? = null
    var scoreConfig: ScoreConfig? = null

    //申请变更
    var changeConfig: ChangeConfig? = null

    //签到
    var signInConfig: SignInConfig? = null

    //参与手册
    var manualConfigs: List<ManualConfig>? = null

    //签署协议
    var protocolConfigs: List<ProtocolConfig>? = null

    /**
     * Reuses the warning type nested in the task response model rather than a local class.
     */
    var warnings: List<StudentTaskResponse.TaskStudentConfigDetail2.Warning>? = null

    //安全协议
    var securityProtocolConfig: SecurityProtocolConfig? = null
}
