package com.lantabex.android.xiyou.teacher;

/**
 * 消息
 */
public class Notify {
}
