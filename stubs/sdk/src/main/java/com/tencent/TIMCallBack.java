// Stand-in for com.tencent.TIMCallBack (Tencent IM SDK): outcome of a call with no value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
