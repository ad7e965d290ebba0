package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: the result codes. */
public interface ResponseCode {

    int RES_SUCCESS = 200;

    int RES_EXCEPTION = 1000;
}
