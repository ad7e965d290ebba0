/*
 * Reads the kind and the data object, then builds the matching attachment from the same keys each
 * packData writes.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/** Makes the app's attachments from what CustomAttachment.toJson wrote; an unknown kind gives null. */
public class CustomAttachmentParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        // A missing kind reads as 0 through getIntValue, which matches no case and so gives null.
        JSONObject object = JSON.parseObject(json);
        JSONObject data = object.getJSONObject("data");
        switch (object.getIntValue("type")) {
            case CustomAttachment.TYPE_GUESS:
                // An unknown throw number gives an attachment that holds a null Guess.
                return new GuessAttachment(GuessAttachment.Guess.fromValue(data.getIntValue("value")));
            case CustomAttachment.TYPE_CARD:
                return new CardAttachment(data.getString("dpnumber"));
            case CustomAttachment.TYPE_STICKER:
                return new StickerAttachment(data.getString("catalog"), data.getString("chartlet"));
            case CustomAttachment.TYPE_SHAKE:
                // The step is read back as a byte, matching the byte that ShakeAttachment stores.
                return new ShakeAttachment(data.getByteValue("step"));
            case CustomAttachment.TYPE_TIP:
                return new TipAttachment();
            case CustomAttachment.TYPE_ILLCASE:
                // fastjson rebuilds the case card from the data's fields through its no-argument
                // constructor and setters. So the data keys must keep the bean's property names.
                return data.toJavaObject(IllCaseAttachment.class);
            default:
                return null;
        }
    }
}
