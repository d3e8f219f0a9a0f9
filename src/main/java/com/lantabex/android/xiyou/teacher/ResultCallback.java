/*
 * Adapts Retrofit's Callback to two abstract handlers: onResponse(Result) runs for a body whose
 * code is 200 or 0, and onFailure(code, msg) runs for everything else. A missing body and
 * transport errors are reported with code -1, and the listed codes also post a ReLogin event after
 * onFailure runs.
 */
package com.lantabex.android.xiyou.teacher;

import androidx.annotation.NonNull;

import com.elvavio.android.app.model.Result;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResultCallback<T> implements Callback<Result<T>> {
    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        try {
            Result<T> result = response.body();
            if (result == null) {
                onFailure(-1, "服务器返回数据错误，请稍后重试");
                return;
            }
            if (result.getCode() == 200 || result.getCode() == 0) {
                onResponse(result);
                return;
            }
            // Appending "" turns a null message into the text "null", so the @NonNull msg
            // parameter never receives null.
            onFailure(result.getCode(), result.getMsg() + "");
            // these codes ask for a new login
            if (result.getCode() == 40014 || result.getCode() == 42001 || result.getCode() == 50001
                    || result.getCode() == 50002 || result.getCode() == 50004 || result.getCode() == 50005) {
                EventBus.getDefault().post(new ReLogin());
            }
        } catch (Exception e) {
            onFailure(call, e);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable t) {
        try {
            onFailure(-1, "网络不可用，请稍后重试");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onResponse(Result<T> result) throws Exception;

    public abstract void onFailure(int code, @NonNull String msg) throws Exception;
}
