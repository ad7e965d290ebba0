package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: the answer of a call that may take a while (login). */
public interface AbortableFuture<T> extends InvocationFuture<T> {
}
