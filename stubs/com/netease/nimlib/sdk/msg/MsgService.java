package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NetEase NIM SDK: messages between the accounts signed in from this process. A sent
 * message is kept by the sender and by each receiver (the other account of a P2P session, or the
 * team's other members), unread for the receiver; a receiver that is signed in gets it through
 * MsgServiceObserve. Recent contacts and unread counts are worked out from what the signed-in account
 * holds.
 */
public class MsgService {

    private MsgAttachmentParser parser;

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // The resend flag is ignored here, whereas the SDK uses it to mark a retry of a message
        // whose earlier send failed.
        return sendMessageAs(NimLocal.account, message);
    }

    /** Sends as the given account would from its own device (for tests: the other side of a session). */
    public InvocationFuture<Void> sendMessageAs(String from, IMMessage message) {
        message.setFromAccount(from);
        // The message is marked success at once, while in the SDK it stays in the sending state
        // until the server answers.
        message.setStatus(MsgStatusEnum.success);
        keep(from, message);
        List<String> receivers = new ArrayList<>();
        if (message.getSessionType() == SessionTypeEnum.Team) {
            receivers.addAll(NimLocal.members(message.getSessionId()));
        } else {
            receivers.add(message.getSessionId());
        }
        receivers.remove(from);
        for (String receiver : receivers) {
            String sessionId = message.getSessionType() == SessionTypeEnum.Team ? message.getSessionId() : from;
            keep(receiver, message.receivedIn(sessionId, receivedAttachment(message)));
        }
        return NimLocal.done(null);
    }

    private MsgAttachment receivedAttachment(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (parser != null && attachment != null && message.getMsgType() == MsgTypeEnum.custom) {
            return parser.parse(attachment.toJson(false));
        }
        return attachment;
    }

    /** Keeps the message for the account; a signed-in receiver is told (NimLocal hands in the server's notices here). */
    public void keep(String account, IMMessage message) {
        NimLocal.listOf(NimLocal.messages, account).add(message);
        if (account != null && account.equals(NimLocal.account)) {
            if (message.getFromAccount() != null && !account.equals(message.getFromAccount())) {
                NimLocal.emit(NimLocal.messageObservers, Collections.singletonList(message));
            }
            recentChanged(message);
        }
    }

    private void recentChanged(IMMessage message) {
        for (RecentContact contact : queryRecentContactsBlock()) {
            if (contact.getContactId().equals(message.getSessionId()) && contact.getSessionType() == message.getSessionType()) {
                NimLocal.emit(NimLocal.recentObservers, Collections.singletonList(contact));
            }
        }
    }

    /** Keeps a message for the signed-in account only, as it is; notify tells the observers. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        NimLocal.listOf(NimLocal.messages, NimLocal.account).add(message);
        if (notify) {
            NimLocal.emit(NimLocal.messageObservers, Collections.singletonList(message));
            recentChanged(message);
        }
        return NimLocal.done(null);
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : NimLocal.listOf(NimLocal.messages, NimLocal.account)) {
            if (uuids.contains(message.getUuid())) {
                found.add(message);
            }
        }
        return found;
    }

    /** The messages of one session that the signed-in account holds, oldest first. */
    public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : NimLocal.listOf(NimLocal.messages, NimLocal.account)) {
            if (message.getSessionId().equals(sessionId) && message.getSessionType() == sessionType) {
                found.add(message);
            }
        }
        return found;
    }

    /** The sessions of the signed-in account, the one with the newest message first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return NimLocal.done(queryRecentContactsBlock());
    }

    private List<RecentContact> queryRecentContactsBlock() {
        List<IMMessage> messages = NimLocal.listOf(NimLocal.messages, NimLocal.account);
        Map<String, IMMessage> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            IMMessage message = messages.get(i);
            String key = message.getSessionType() + "/" + message.getSessionId();
            if (!last.containsKey(key)) {
                last.put(key, message);
                unread.put(key, 0);
            }
            if (message.getStatus() == MsgStatusEnum.unread) {
                unread.put(key, unread.get(key) + 1);
            }
        }
        List<RecentContact> contacts = new ArrayList<>();
        for (Map.Entry<String, IMMessage> entry : last.entrySet()) {
            contacts.add(new RecentContact(entry.getValue(), unread.get(entry.getKey())));
        }
        return contacts;
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (RecentContact contact : queryRecentContactsBlock()) {
            count += contact.getUnreadCount();
        }
        return count;
    }

    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        IMMessage changed = null;
        for (IMMessage message : NimLocal.listOf(NimLocal.messages, NimLocal.account)) {
            if (message.getStatus() == MsgStatusEnum.unread && message.getSessionId().equals(sessionId)
                    && message.getSessionType() == sessionType) {
                message.setStatus(MsgStatusEnum.read);
                changed = message;
            }
        }
        if (changed != null) {
            recentChanged(changed);
        }
    }

    public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
        Iterator<IMMessage> it = NimLocal.listOf(NimLocal.messages, NimLocal.account).iterator();
        while (it.hasNext()) {
            IMMessage message = it.next();
            if (message.getSessionId().equals(sessionId) && message.getSessionType() == sessionType) {
                it.remove();
            }
        }
    }

    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        notification.setFromAccount(NimLocal.account);
        String to = notification.getSessionId();
        if (to.equals(NimLocal.account)) {
            NimLocal.emit(NimLocal.notificationObservers, notification);
        } else if (!notification.isSendToOnlineUserOnly()) {
            NimLocal.listOf(NimLocal.offlineNotifications, to).add(notification);
        }
        if (!to.equals(NimLocal.account) && notification.getConfig() != null && notification.getConfig().enablePush) {
            NimLocal.showPush(to, notification.getApnsText() != null ? notification.getApnsText() : notification.getContent());
        }
        return NimLocal.done(null);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }
}
