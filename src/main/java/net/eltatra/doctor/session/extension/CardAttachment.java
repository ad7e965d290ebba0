/*
 * Carries one account number and writes it as the only data field, dpnumber. That is the key
 * CustomAttachmentParser reads back for the card kind.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A doctor's card: the account (dpnumber) whose card it is. */
public class CardAttachment extends CustomAttachment {

    private final String dpnumber;

    public CardAttachment(String dpnumber) {
        super(TYPE_CARD);
        this.dpnumber = dpnumber;
    }

    public String getDpnumber() {
        return dpnumber;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("dpnumber", dpnumber);
        return data;
    }
}
