package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/** Stand-in for the NetEase NIM SDK: observers of the online status. */
public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimLocal.observe(NimLocal.statusObservers, observer, register);
    }
}
