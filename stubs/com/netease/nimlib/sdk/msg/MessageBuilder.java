/*
 * Builds messages locally from the given session, kind, text and attachment, and sends or uploads
 * nothing itself.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Stand-in for the NetEase NIM SDK: builds the messages that the app sends. */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessage(null, sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        return new IMMessage(null, sessionId, sessionType, MsgTypeEnum.custom, content, attachment);
    }

    /** There is no cloud history, roaming or sync here, so the config changes nothing. */
    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        return createCustomMessage(sessionId, sessionType, content, attachment);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new IMMessage(null, sessionId, sessionType, MsgTypeEnum.file, displayName,
                new FileAttachment(file.getPath(), displayName));
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new IMMessage(null, sessionId, sessionType, MsgTypeEnum.image, displayName,
                new ImageAttachment(file.getPath(), displayName));
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new IMMessage(null, sessionId, sessionType, MsgTypeEnum.video, displayName,
                new VideoAttachment(file.getPath(), displayName));
    }

    /** A copy of the message (its kind, content and attachment) to send in another session. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        return new IMMessage(null, sessionId, sessionType, message.getMsgType(), message.getContent(), message.getAttachment());
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude,
                                                  double longitude, String address) {
        return new IMMessage(null, sessionId, sessionType, MsgTypeEnum.location, address,
                new LocationAttachment(latitude, longitude, address));
    }
}
