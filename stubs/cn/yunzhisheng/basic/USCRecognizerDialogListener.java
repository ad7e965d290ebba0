package cn.yunzhisheng.basic;

import cn.yunzhisheng.common.USCError;

/** Stand-in for the Yunzhisheng speech SDK: the text heard, then the end (error null when none). */
public interface USCRecognizerDialogListener {

    void onResult(String text, boolean isLast);

    void onEnd(USCError error);
}
