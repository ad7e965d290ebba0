/*
 * Logs into the NIM SDK with the dpnumber and token given at construction, by way of AuthService.
 * doLogin starts the request and keeps its future in loginRequest. On success, the callback
 * persists the dpnumber, password, username and user type through PrefsHelper, sets the chat and
 * app accounts, stores the SDK account and token with UserAccountStore, and applies the
 * notification settings. On failure or exception, it clears the future and shows a Toast with the
 * error code or exception text.
 */
package net.eltatra.doctor.util2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import net.eltatra.doctor.application.AppContext;
import uikit.ChatAccountHolder;

/**
 * 管理与网易云信的登录
 *
 */
public class LoginHelper {
    private Context context;

    private String dpnumber;

    private String password;

    private String token;

    private String username;

    /**
     * Set by doLogin. Only the failure and exception paths null it through onLoginDone; the
     * success path leaves it set.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    private String userTypeString;

    /**
     * Only stores the values and does no network work. The password is not sent to NIM; it is
     * written to preferences only after a successful login.
     */
    public LoginHelper(Context context, String dpnumber, String token, String username, String password, String userType) {
        this.context = context;
        this.dpnumber = dpnumber;
        this.password = password;
        this.token = token;
        this.username = username;
        this.userTypeString = userType;

    }

    private void onLoginDone() {
        try {
            loginRequest = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveLoginInfo(final String account, final String token) {

        UserAccountStore.saveUserAccount(account);
        UserAccountStore.saveUserToken(token);
    }

    public void doLogin() {
        final LoginInfo info = new LoginInfo(dpnumber, token);
        loginRequest = NIMClient.getService(AuthService.class).login(info);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                Log.d("aa", "Success ****************");
                // PrefsHelper.getInstance relies on PrefsHelper.initial having stored the
                // application beforehand. The dpnumber goes under the preferences key username,
                // and the username under account.
                PrefsHelper.getInstance().setCurrentUser(dpnumber);
                PrefsHelper.getInstance().setCurrentPwd(password);
                PrefsHelper.getInstance().setCurrentAccount(username);
                PrefsHelper.getInstance().setUserType(userTypeString);
                ChatAccountHolder.setAccount(username);
                // AppContext receives the account reported back by the SDK, while
                // ChatAccountHolder above gets the username passed to the constructor.
                AppContext.setAccount(param.getAccount());
                // 保存登录信息
                saveLoginInfo(param.getAccount(), token);
                // 初始化消息提醒
                NIMClient.toggleNotification(NotificationPrefs.getNotificationToggle());
                // 状态栏消息提醒
                if (NotificationPrefs.getStatusConfig() == null) {
                    // On the first login no status bar config is stored yet, so AppContext's
                    // default config is saved before the update call below reads it.
                    NotificationPrefs.setStatusConfig(AppContext.getNotificationConfig());
                }
                NIMClient.updateStatusBarNotificationConfig(NotificationPrefs.getStatusConfig());
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                // Codes 302 and 404 produce the wrong account or password message. Every other
                // code gets a generic login failure message that includes the code.
                if (code == 302 || code == 404) {
                    Toast.makeText(context, "账号或密码错误2:" + code, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onException(Throwable exception) {
                onLoginDone();
                Toast.makeText(context, "异常:" + exception.toString(), Toast.LENGTH_SHORT).show();

            }
        });
    }
}
