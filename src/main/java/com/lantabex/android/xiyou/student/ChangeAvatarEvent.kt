package com.lantabex.android.xiyou.student

import java.io.File

/**
 * 文件描述：头像修改成功事件
 */
class ChangeAvatarEvent(val file: File)
