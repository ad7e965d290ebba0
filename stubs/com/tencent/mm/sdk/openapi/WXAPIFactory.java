package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (old package), a sharing and payment service. Every share is accepted and
 * kept in {@link #sent}. A payment is refused (unpaid) unless test code sets {@link #paid}.
 */
public class WXAPIFactory {

    public static final List<BaseReq> sent = new ArrayList<>();

    /** Set by tests only: whether payments go through. */
    public static boolean paid;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq request) {
                if (request instanceof PayReq && !paid) {
                    return false;
                }
                sent.add(request);
                return true;
            }
        };
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }
}
