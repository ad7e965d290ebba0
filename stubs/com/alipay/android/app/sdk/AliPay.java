package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.constance.Constance;

/**
 * Stand-in for the Alipay SDK, a payment service: a payment answers unpaid (6001, not paid) unless test
 * code sets {@link #paid}, when it answers 9000 (paid) and, as the provider does, sends its notice of the
 * paid order (out_trade_no, total_fee, trade_status) to the app's server at the notify address the app names.
 */
public class AliPay {

    /** Set by tests only: whether payments go through. */
    public static boolean paid;

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String order) {
        Matcher no = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(order);
        Matcher fee = Pattern.compile("total_fee=\"([^\"]*)\"").matcher(order);
        if (paid && no.find() && fee.find()) {
            notice("out_trade_no=" + no.group(1) + "&total_fee=" + fee.group(1) + "&trade_status=TRADE_SUCCESS");
        }
        return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + (paid ? order : "") + "}";
    }

    /** Posts a provider's notice (a form) to the app's server. */
    public static void notice(String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.apply(Constance.EXCHANGE_PAY_NOTIFY)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            connection.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
