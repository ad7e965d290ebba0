/*
 * Each subclass passes its kind to the constructor and overrides packData. toJson wraps that data
 * with the kind and ignores its send flag. For example, a card gives
 * {"type":2,"data":{"dpnumber":...}}.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** The app's own message attachments, sent as {"type": kind, "data": {...}} and read back by CustomAttachmentParser. */
public abstract class CustomAttachment implements MsgAttachment {

    /**
     * These kind numbers are package-private. Each must stay distinct and must match the parser's
     * cases.
     */
    static final int TYPE_GUESS = 1;
    static final int TYPE_CARD = 2;
    static final int TYPE_STICKER = 3;
    static final int TYPE_SHAKE = 4;
    static final int TYPE_TIP = 5;
    static final int TYPE_ILLCASE = 6;

    private final int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * This is the default data for a kind with nothing to send: an empty object.
     */
    protected JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("data", packData());
        return json.toJSONString();
    }
}
