/*
 * Holds a student's safety-education detail: exam title, link and score, a protocol-signing flag,
 * per-video statuses and protocol upload resources.
 */
package com.elvavio.android.student.model.response

import com.elvavio.android.student.model.UploadResource

/**
 * Only examScore and secureProtocolSignUploadResources are nullable, so callers must handle their
 * absence; signSecureProtocol is an Int flag, not a Boolean.
 */
class SecureEducationStudentDetailResponse(
        /*"applyId": 0,
    "examTitle": "string",
    "examUrl": "string",
    "examScore": 0,
    "signSecureProtocol": 0,
    "secureEducationVideoStatusVOList": [
        {}
    ],
    "secureProtocolUploadResources": {}*/

        val applyId: Long,
        val examTitle: String,
        val examUrl: String,
        val examScore: Int?,
        //是否已签订的安全协议
        val signSecureProtocol: Int,
        val secureEducationVideoStatusVOList: List<SecureEducationVideoStatusVO>,
        val secureProtocolUploadResources: UploadResource,
        val secureProtocolSignUploadResources: UploadResource?,
)
