/*
 * Holds two strings, written under the keys catalog and chartlet. The parser reads them back in
 * that order for the constructor. Neither is checked, so a missing key comes back as null.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A sticker: its catalog and its name in it. */
public class StickerAttachment extends CustomAttachment {

    private final String catalog;
    private final String chartlet;

    public StickerAttachment(String catalog, String chartlet) {
        super(TYPE_STICKER);
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("catalog", catalog);
        data.put("chartlet", chartlet);
        return data;
    }
}
