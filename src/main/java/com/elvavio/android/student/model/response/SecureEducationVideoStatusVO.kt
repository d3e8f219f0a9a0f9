/*
 * Pairs a video's name with an integer status code and its UploadResource; no field is nullable.
 */
package com.elvavio.android.student.model.response

import com.elvavio.android.student.model.UploadResource

class SecureEducationVideoStatusVO(
        /*"videoName": "string",
    "status": 0
    "videoUploadResources": {}*/

        val videoName:String,
        val status:Int,
        val videoUploadResources:UploadResource
)
