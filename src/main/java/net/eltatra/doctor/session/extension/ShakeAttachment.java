/*
 * Holds one step byte and writes it as the data field step. getContent gives the start text for 0
 * and the end text for any other value, including 1.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A whiteboard session's start (0) or end (1). */
public class ShakeAttachment extends CustomAttachment {

    private final byte step;

    public ShakeAttachment(byte step) {
        super(TYPE_SHAKE);
        this.step = step;
    }

    public String getContent() {
        return step == 0 ? "发起了白板演示" : "白板演示已结束";
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("step", step);
        return data;
    }
}
