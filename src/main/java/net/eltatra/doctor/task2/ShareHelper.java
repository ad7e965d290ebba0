/*
 * Starts a share-statistics report. It builds the params, attaches a handler that logs either the
 * result code and text or a warning, and runs a SharePeopleTask through TaskExecutor.
 */
package net.eltatra.doctor.task2;

import android.util.Log;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.TaskExecutor;

import java.util.Map;

/**
 * @Description : 分享统计帮助类
 */
public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * 分享统计
     */
    public static void sharePeople(String fromDpnumber, String shareChannel, String shareContent, String status) {
        SharePeopleTask.SharePeopleParams params = new SharePeopleTask.SharePeopleParams(fromDpnumber, shareChannel, shareContent, status);
        SharePeopleTask sharePeopleTask = new SharePeopleTask();
        sharePeopleTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
            @Override
            public void handle(Map<String, String> stringStringMap) {
                if (stringStringMap != null) {
                    // A reply counts as reported only when it has a non-empty "ResultCode". A null
                    // map or a missing code logs the same failure warning.
                    if (stringStringMap.get("ResultCode") != null && !stringStringMap.get("ResultCode").equals("")) {
                        Log.i(TAG, "ResultCode=" + stringStringMap.get("ResultCode") + ",Result=" + stringStringMap.get("Result"));
                    } else {
                        Log.w(TAG, "分享统计失败");
                    }
                } else {
                    Log.w(TAG, "分享统计失败");
                }
            }
        });
        TaskExecutor.execute(sharePeopleTask, params);
    }
}
