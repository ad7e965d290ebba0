package cn.yunzhisheng.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yunzhisheng speech SDK, a device (microphone) and recognition service: there is no
 * microphone here, so show() hears no speech, gives no text and reports the end, with no error, on the
 * main looper.
 */
public class USCRecognizerDialog {

    private USCRecognizerDialogListener listener;

    public USCRecognizerDialog(Context context, String appKey) {
    }

    public void setListener(USCRecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void setSampleRate(int rate) {
    }

    public void setEngine(String engine) {
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnd(null);
                }
            }
        });
    }
}
