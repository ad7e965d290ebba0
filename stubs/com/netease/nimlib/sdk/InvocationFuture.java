package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: the answer of a call, given to the callback on the main looper. */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
