package com.netease.nimlib.sdk.rts;

/** Stand-in for the NetEase NIM SDK (whiteboard): the callback of a call. */
public interface RTSCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
