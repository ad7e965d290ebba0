package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay SDK, a payment service: a payment answers unpaid (6001, not paid) unless test
 * code sets {@link #paid}, when it answers 9000 (paid).
 */
public class AliPay {

    /** Set by tests only: whether payments go through. */
    public static boolean paid;

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String order) {
        return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + (paid ? order : "") + "}";
    }
}
