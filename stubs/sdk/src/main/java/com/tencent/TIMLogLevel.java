// Stand-in for com.tencent.TIMLogLevel (Tencent IM SDK).
package com.tencent;

public enum TIMLogLevel { OFF, ERROR, WARN, INFO, DEBUG }
