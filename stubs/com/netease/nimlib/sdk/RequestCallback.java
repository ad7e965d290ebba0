package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: the callback of a call. */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
