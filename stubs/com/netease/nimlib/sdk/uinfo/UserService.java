package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.Map;

/**
 * Stand-in for the NetEase NIM SDK: profiles. The app keeps its profiles on its own server and reads
 * none back from NIM, so an update is accepted and not kept.
 */
public class UserService {

    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        return NimLocal.done(null);
    }
}
