/*
 * Carries a user id and its new blocked state; ProfileActivity posts it on EventBus.
 */
package com.tencent.qcloud.ui

class BlockEvent(val identify: String, val blocked: Boolean)
