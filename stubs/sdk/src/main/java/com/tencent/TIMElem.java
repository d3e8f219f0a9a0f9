// Stand-in for com.tencent.TIMElem (Tencent IM SDK): one part of a message.
package com.tencent;

public abstract class TIMElem {
}
