// Stand-in for com.tencent.TIMValueCallBack (Tencent IM SDK): outcome of a call with a value.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
