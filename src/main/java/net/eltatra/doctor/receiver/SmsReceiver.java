/*
 * Handles incoming SMS broadcasts: it rebuilds each message from its PDU, logs the sender and
 * time, and forwards a six-character code to the app's own receivers. Two message shapes are
 * recognised. In one, the body starts with a fixed prefix and the code follows it. In the other,
 * the body contains a fixed marker and the code is the first six characters once a bracketed
 * prefix is removed. Each match goes out as an ordered broadcast limited to this package, with the
 * code in the "sms_body" extra and a separate action per shape.
 */
package net.eltatra.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.util2.LogUtils;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // "pdus" holds one raw byte array per message part, and each part is matched on
                // its own.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    for (Object object : pdus) {
                        SmsMessage message = SmsMessage.createFromPdu((byte[]) object);
                        if (message != null) {
                            Date date = new Date(message.getTimestampMillis());
                            // SimpleDateFormat built from a pattern uses the device's default
                            // locale and time zone.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateStr = format.format(date);
                            LogUtils.i("receive SMS ======================>", "number:" + message.getOriginatingAddress()
                                                                                         + "  time:" + dateStr);
                            String body = message.getDisplayMessageBody();
                            String verifyCode = "";
                            // Registration code: the prefix is removed and the next six characters
                            // are kept, so the prefix followed by "123456, valid for ..." yields
                            // "123456".
                            if (body != null && body.startsWith("【贴心医生】您的验证码是")) {
                                verifyCode = body.replace("【贴心医生】您的验证码是", "");
                                verifyCode = verifyCode.substring(0, 6);
                                Intent registCodeIntent = new Intent();
                                registCodeIntent.setAction(Constance.ACTION_REGIST_SMS_RECEIVED);
                                registCodeIntent.setPackage(context.getPackageName());
                                registCodeIntent.putExtra("sms_body", verifyCode);
                                // setPackage keeps the broadcast inside this app, and ordered
                                // delivery hands it to the matching receivers one at a time by
                                // priority.
                                context.sendOrderedBroadcast(registCodeIntent, null);
                            } else if(body != null && body.contains("（重置密码验证码）")){
                                body = body.replace("【贴心医生】", "");
                                verifyCode = body.substring(0, 6);
                                Intent passwordCodeIntent = new Intent();
                                passwordCodeIntent.setAction(Constance.ACTION_PASSWORD_SMS_RECEIVED);
                                passwordCodeIntent.setPackage(context.getPackageName());
                                passwordCodeIntent.putExtra("sms_body", verifyCode);
                                context.sendOrderedBroadcast(passwordCodeIntent, null);
                            }

                        }
                    }
                }
            }
        }
    }
}
