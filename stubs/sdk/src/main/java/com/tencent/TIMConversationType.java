// Stand-in for com.tencent.TIMConversationType (Tencent IM SDK).
package com.tencent;

public enum TIMConversationType { Invalid, C2C, Group, System }
