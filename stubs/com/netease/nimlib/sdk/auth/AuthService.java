package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the NetEase NIM SDK: sign-in. A login succeeds when the replacement server says it
 * issued the token to the account, and fails with 302 otherwise.
 */
public class AuthService {

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final NimLocal.Call<LoginInfo> call = new NimLocal.Call<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean valid = NimLocal.checkToken(info.getAccount(), info.getToken());
                    NimLocal.post(new Runnable() {
                        @Override
                        public void run() {
                            if (valid) {
                                signIn(info.getAccount());
                            }
                            call.finish(valid ? 200 : 302, info, null);
                        }
                    });
                } catch (IOException e) {
                    call.finish(0, null, e);
                }
            }
        }).start();
        return call;
    }

    private static void signIn(String account) {
        NimLocal.account = account;
        NimLocal.emit(NimLocal.statusObservers, StatusCode.LOGINED);
        List<CustomNotification> waiting = NimLocal.listOf(NimLocal.offlineNotifications, account);
        for (CustomNotification notification : waiting) {
            NimLocal.emit(NimLocal.notificationObservers, notification);
        }
        waiting.clear();
    }

    public void logout() {
        NimLocal.account = null;
        NimLocal.emit(NimLocal.statusObservers, StatusCode.UNLOGIN);
    }

    /** The type of the client that signed in elsewhere when this one was last kicked out (16 web, 4 PC, 32 server). */
    public int getKickedClientType() {
        return NimLocal.kickedClientType;
    }
}
