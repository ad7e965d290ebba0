package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetEase NIM SDK: the friends of each account. A direct add makes both accounts
 * friends; a request is kept, with its text, as a system message of the other account, who agrees to it
 * (both become friends) or refuses it.
 */
public class FriendService {

    public InvocationFuture<Void> addFriend(AddFriendData data) {
        String me = NimLocal.account;
        if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
            link(me, data.getAccount());
            link(data.getAccount(), me);
        } else {
            SystemMessage request = new SystemMessage(SystemMessageType.AddFriend, me, me);
            request.setContent(data.getMsg());
            NimLocal.listOf(NimLocal.systemMessages, data.getAccount()).add(request);
        }
        return NimLocal.done(null);
    }

    public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        if (agree) {
            link(NimLocal.account, account);
            link(account, NimLocal.account);
        }
        return NimLocal.done(null);
    }

    private static void link(String account, String friend) {
        List<String> list = NimLocal.listOf(NimLocal.friends, account);
        if (!list.contains(friend)) {
            list.add(friend);
        }
    }

    public InvocationFuture<Void> deleteFriend(String account) {
        NimLocal.listOf(NimLocal.friends, NimLocal.account).remove(account);
        NimLocal.listOf(NimLocal.friends, account).remove(NimLocal.account);
        return NimLocal.done(null);
    }

    public boolean isMyFriend(String account) {
        return NimLocal.listOf(NimLocal.friends, NimLocal.account).contains(account);
    }

    public List<String> getFriendAccounts() {
        return new ArrayList<>(NimLocal.listOf(NimLocal.friends, NimLocal.account));
    }
}
