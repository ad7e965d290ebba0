package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.alipay.android.app.sdk.AliPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (old package), a sharing and payment service. Every share is accepted and
 * kept in {@link #sent}. A payment is refused (unpaid) unless test code sets {@link #paid}; a paid one sends
 * the provider's notice of the order (its prepay id as out_trade_no, result_code SUCCESS) to the app's server,
 * as AliPay's does.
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
                if (request instanceof PayReq) {
                    final String order = ((PayReq) request).prepayId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AliPay.notice("out_trade_no=" + order + "&result_code=SUCCESS");
                        }
                    }).start();
                }
                return true;
            }
        };
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }
}
