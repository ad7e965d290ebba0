package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the NetEase NIM SDK: the requests kept for the signed-in account, newest first, and their answers. */
public class SystemMessageService {

    public List<SystemMessage> querySystemMessagesBlock(int offset, int limit) {
        List<SystemMessage> all = new ArrayList<>(NimLocal.listOf(NimLocal.systemMessages, NimLocal.account));
        Collections.reverse(all);
        return all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
    }

    public void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        for (SystemMessage message : NimLocal.listOf(NimLocal.systemMessages, NimLocal.account)) {
            if (message.getMessageId() == messageId) {
                message.setStatus(status);
            }
        }
    }
}
