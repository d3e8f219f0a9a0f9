package com.elvavio.android.app.model

 /**
  * @name WeiXinApi
  * @description 微信api实体类
  * */
 class WeiXinApi (
         val openid: String,
         val access_token: String,
         val nickname: String,
         val sex: Int,
         val headimgurl: String,
         val unionid: String)
