package com.alipay.e.a;

import android.app.Activity;

import com.alipay.android.app.sdk.AliPay;

/**
 * Stand-in for the Alipay SDK's payment task, under the name that widget/PayMethod2 calls it by: it
 * answers as {@link AliPay} does (unpaid unless test code sets AliPay.paid).
 */
public class b {

    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    public String pay(String order, boolean showLoading) {
        return new AliPay(activity, null).pay(order);
    }
}
