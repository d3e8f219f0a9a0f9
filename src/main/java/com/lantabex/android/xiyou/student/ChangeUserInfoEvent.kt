package com.lantabex.android.xiyou.student

/**
 * 个人信息更改 事件
 */
class ChangeUserInfoEvent {

}
