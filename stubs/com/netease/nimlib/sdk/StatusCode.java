package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: the online status of the client. */
public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, PWD_ERROR,
    /** Signed out by the server, as when the account signs in on another device (NimLocal.kick). */
    KICKOUT;

    /** The states after which the client does not sign in again by itself. */
    public boolean wontAutoLogin() {
        return this == PWD_ERROR || this == KICKOUT;
    }
}
