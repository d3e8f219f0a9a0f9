package com.elvavio.android.app.model

/**
 * 接口"修改个人基础信息" 本地参数服务.
 * 格式 : <br/> *
{
"degree": "string",<br/>
"major": "string",<br/>
"realName": "string",<br/>
"schoolId": "string",<br/>
"schoolName": "string",<br/>
"sid": "string",<br/>
"birthday": "long"<br/>
}

 */
class UpdatePersonalInfoRequest constructor(
        /** 姓名*/
        val realName:String?=null,
        /**学号*/
        val sid:String?=null,
        /**学校id*/

        val schoolId:String?=null,
        /**School name*/
        val schoolName:String?=null,
        /**专业[major]*/
        val major:String?=null,
        /**学历[degree]*/
        val degree:String?=null,

        /**生日*/
        val birthday:Long?=null)
