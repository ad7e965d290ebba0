/*
 * Sends user info changes to the NIM UserService. The public single-field update wraps its pair in
 * a map and hands it to the private map version. That version logs a success, shows a toast and
 * logs when a failure carries an exception, and then forwards the result to the caller's callback.
 */
package net.eltatra.doctor.contact.userinfo;

import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.application.AppContext;
import net.eltatra.doctor.util2.LogUtils;

/**
 * 通讯录 -- 用户资料更新
 */
public class UserInfoUpdater {

    private static final String TAG = UserInfoUpdater.class.getSimpleName();

    public static void update(UserInfoFieldEnum field, Object value, RequestCallbackWrapper<Void> callback) {
        // The capacity is 1 because exactly one entry goes in.
        Map<UserInfoFieldEnum, Object> map = new HashMap<UserInfoFieldEnum, Object>(1);
        map.put(field, value);

        update(map, callback);
    }

    private static void update(final Map<UserInfoFieldEnum, Object> fields, final RequestCallbackWrapper<Void> callback) {
        NIMClient.getService(UserService.class).updateUserInfo(fields ).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    LogUtils.i(TAG, "update userInfo success, update fields count=" + fields.size());
                } else if (exception != null) {
                    Toast.makeText(AppContext.getContext(), R.string.user_info_update_failed , Toast.LENGTH_SHORT).show();
                    LogUtils.i(TAG, "update userInfo failed, exception=" + exception.getMessage());
                }

                // The callback may be null. When it is given, it receives the raw code, result and
                // exception for every outcome, after the logging and the toast.
                if(callback != null) {
                    callback.onResult(code, result, exception);
                }
            }
        });
    }
}
