/*
 * Reports one share event for a doctor to the statistics service and only logs what comes back.
 * The four strings go into a SharePeopleStatisticsAsg, a handler is attached to a new
 * SharePeopleStatisticsTask, and AsyncTaskUtils runs the task. The caller gets nothing back, and a
 * failure never reaches it.
 */
package net.eltatra.doctor.config;

import android.util.Log;

import java.util.Map;

import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.SharePeopleStatisticsTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;

public class SharePeople {

    private static final String TAG = SharePeople.class.getSimpleName();

    public static void sharePeople(final String doctorNumber, String shareChannel, String shareContent, String shareStatus){
        SharePeopleStatisticsTask.SharePeopleStatisticsAsg sharePeopleStatisticsAsg =
                new SharePeopleStatisticsTask.SharePeopleStatisticsAsg(doctorNumber, shareChannel, shareContent, shareStatus);
        SharePeopleStatisticsTask sharePeopleStatisticsTask = new SharePeopleStatisticsTask();
        // The handler is set before the task is executed, so it is already in place when the task
        // finishes.
        sharePeopleStatisticsTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Map<String, String>>() {
            @Override
            public void handle(Map<String, String> itemMap) {
                if (itemMap != null) {
                    // Any non-empty ResultCode is logged at info level, error codes included. For
                    // example, ResultCode "0" prints "ResultCode=0,Result=..." and does not give
                    // the failure warning. Only a missing or empty code counts as failure here.
                    if (itemMap.get("ResultCode") != null && !itemMap.get("ResultCode").equals("")) {
                        Log.i(TAG, "ResultCode=" + itemMap.get("ResultCode") + ",Result=" + itemMap.get("Result"));
                    } else {
                        Log.w(TAG, "分享统计失败");
                    }
                } else {
                    // A null map is treated the same way as a missing ResultCode.
                    Log.w(TAG, "分享统计失败");
                }
            }
        });
        AsyncTaskUtils.execute(sharePeopleStatisticsTask, sharePeopleStatisticsAsg);
    }
}
