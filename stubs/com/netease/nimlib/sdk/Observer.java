package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: an observer of events, called on the main looper. */
public interface Observer<T> {

    void onEvent(T event);
}
