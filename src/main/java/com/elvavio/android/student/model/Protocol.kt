/*
 * A serializable record of the signing state for one application, with its agreement upload and
 * signed-copy upload.
 */
package com.elvavio.android.student.model

import java.io.Serializable

data class Protocol(
    val signed: Boolean = false,
    val applyId: Long,
    val signSecureProtocol: Int,
    val secureProtocolUploadResources: UploadResource?,
    val secureProtocolSignUploadResources: UploadResource?,
): Serializable
