/*
 * Runs the login screen. A button press checks the typed name and password and sends them to the
 * app server through LoginTask. An accepted status leads to an instant-messaging token from
 * NeteasyTokenTask, then a NIM SDK login with the returned account number and that token. Every
 * failed step calls onLoginDone to clear the pending request and hide the progress dialog before
 * showing a toast. On SDK success, credentials and token go to PrefsHelper and UserAccountStore,
 * notifications and caches are set up, and HomeActivity replaces this screen. When started through
 * start with the kick-out flag, it clears local user data and says which client type took the
 * session.
 */
package net.eltatra.doctor.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.register.FindPasswordInputPhoneActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.bean.LoginInfo2;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.task.NeteasyTokenTask;
import net.eltatra.doctor.task.LoginTask;
import net.eltatra.doctor.util2.UserAccountStore;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.NotificationPrefs;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.application.AppContext;
import net.eltatra.doctor.widget.InputMethodRelativeLayout;
import net.eltatra.doctor.request.LoadUserProfileTask;

import uikit.permission.PermissionRequester;
import uikit.cache.DataCacheBuilder;
import uikit.ChatCache;
import uikit.common.ui.dialog.EasyAlertDialogHelper;
import uikit.ChatAccountHolder;

/**
 * Acts as click listener for its three buttons and as keyboard size listener for the root layout;
 * both are wired in initView.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, InputMethodRelativeLayout.SizeChangeListener {

    /**
     * initView calls methods on these id-annotated view fields, so they must be non-null by the
     * time onCreate reaches it.
     */
    @FieldOrdinal(R.id.login_layout)
    private InputMethodRelativeLayout login_layout;

    @FieldOrdinal(R.id.btn_login_in)
    private Button btn_login;

    @FieldOrdinal(R.id.btn_password)
    private Button btn_getpassword;

    @FieldOrdinal(R.id.btn_register)
    private Button btn_register;

    @FieldOrdinal(R.id.login_ed_name)
    private EditText ed_username;

    @FieldOrdinal(R.id.login_ed_password)
    private EditText ed_password;


    /**
     * Trimmed name typed by the user; doLogin stores it as the current account, so onClick must
     * set it before a login completes.
     */
    private String username;

    /**
     * Trimmed password typed by the user; doLogin stores this field as the current password, not
     * the parameter passed to LoginByServer.
     */
    private String password;

    private ProgressDialog progressDialog;

    /**
     * Intent extra key written by start and read by onParseIntent and onKeyDown.
     */
    private static final String KICK_OUT = "KICK_OUT";

    private static boolean kitOut=false;

    /**
     * Pending SDK login, set in doLogin and reset to null by onLoginDone.
     */
    private AbortableFuture<LoginInfo> loginRequest;


    /**
     * Request code handed to PermissionRequester for the storage permission request.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;

    private void initView() {
        // Shown in onClick before the server request and dismissed through onLoginDone on every
        // failure branch.
        progressDialog = new LoadingDialog(this,"正在登录");

        login_layout.setOnSizeChangedListenner(this);

        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_getpassword.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Permissions are requested first, then views are wired, then the kick-out extra is
        // parsed, which can put a dialog over the laid-out screen.
        requestBasicPermission();
        initView();
        onParseIntent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Clears local data of the signed-in user: chat account cache, image memory and disk caches,
     * chat cache, stored friend rows, and the current-user preference. It does not sign out of the
     * SDK; onKeyDown does that separately.
     */
    private void logout() {
        ChatAccountHolder.clearCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ChatCache.getInstance().reset();
        UserFriendDao dao = new UserFriendDao();
        boolean deleted = dao.deleteAllUser();
        Log.e("DoctorDeBug_delete", "b:" + deleted);
        PrefsHelper.getInstance().setCurrentUser("");
    }

    /**
     * First of three login steps. Runs LoginTask with account and password, then branches on the
     * returned status string. Four known error statuses, and a null result, end the attempt with a
     * toast; any other status goes on to getTokenByServer. For example "could not match" dismisses
     * the dialog and reports a wrong password.
     */
    public void LoginByServer(final String account, String password) {

        LoginTask task = new LoginTask();
        task.setOnPostExecuteHandler(new PostExecuteHandler<LoginInfo2>() {
            @Override
            public void handle(LoginInfo2 result) {
                // A null result lands in the outer else and is reported as a network error.
                if(result!=null){
                String status = result.getStatus();
                if (status.equals("phone not found")) {
                    onLoginDone();
                    Toast.makeText(getApplication(), "账号未找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (status.equals("could not match")){
                    onLoginDone();
                    Toast.makeText(getApplication(), "密码错误", Toast.LENGTH_SHORT).show();
                    return;}
                else{
                    // Comparison is exact, including the double space inside the expected string.
                    if(status.equals("token error  token")){
                        onLoginDone();
                        Toast.makeText(getApplication(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }if(status.equals("account were block")){
                        onLoginDone();
                        Toast.makeText(getApplication(), "您的账号已被管理员禁用，请联系管理员。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any status not among the four error strings counts as accepted.
                    getTokenByServer(result);
                }

            }else{
                    onLoginDone();
                    Toast.makeText(getApplication(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }}
        });


        // Account and password are passed in this order as the task's string array.
        TaskExecutor.execute(task, new String[]{account, password});
    }

    /**
     * Final step: logs in to NIM with the account number and token from getTokenByServer. Every
     * callback path ends in onLoginDone, and only onSuccess leaves this screen.
     */
    public void doLogin(final String account, final String nettoken, final String usertype) {

        LoginInfo info = new LoginInfo(account, nettoken);

        loginRequest = NIMClient.getService(AuthService.class).login(info);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onException(Throwable exception) {
                onLoginDone();

                Toast.makeText(getApplication(), "网络异常,请检查网络", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                // Codes 302 and 404 are shown as a wrong account or password, any other code as a
                // general failure; both messages append the code.
                if (code == 302 || code == 404) {
                    Toast.makeText(LoginActivity.this, "账号或密码错误:" + code, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(LoginInfo info1) {
                // account is the number from the server and username is the name typed here; they
                // are stored under separate keys.
                PrefsHelper.getInstance().setCurrentUser(account);
                PrefsHelper.getInstance().setCurrentPwd(password);
                PrefsHelper.getInstance().setCurrentAccount(username);
                PrefsHelper.getInstance().setUserToken(nettoken);
                PrefsHelper.getInstance().setUserType(usertype);
                ChatAccountHolder.setAccount(account);
                AppContext.setAccount(info1.getAccount());
                // Saved from the account the SDK returned in info1, not from the account
                // parameter.
                saveLoginInfo(info1.getAccount(),nettoken);
                Log.e("aa", "account " + account + " username " + username + " info1.getAccount() " + info1.getAccount());

                // 初始化消息提醒
                NIMClient.toggleNotification(NotificationPrefs.getNotificationToggle());

                // A stored status bar config wins; the app default is saved only when none exists,
                // so later changes to it persist across logins.
                if (NotificationPrefs.getStatusConfig() == null) {
                    NotificationPrefs.setStatusConfig(AppContext.getNotificationConfig());
                }
                NIMClient.updateStatusBarNotificationConfig(NotificationPrefs.getStatusConfig());

                // 构建缓存
                DataCacheBuilder.buildDataCacheAsync();
                // the account's own record, which screens read from user_friend
                new LoadUserProfileTask(LoginActivity.this).execute();

                // The dialog is dismissed before HomeActivity starts, and finishing this activity
                // keeps back from returning to the login screen.
                onLoginDone();

                // 进入主界面
                Intent jumpIntent = new Intent(getApplication(), HomeActivity.class);
                startActivity(jumpIntent);
                // 关闭界面
                LoginActivity.this.finish();

            }
        });

    }

    /**
     * Called on each path that ends an attempt. Any exception from dismissing is printed instead
     * of thrown, so the caller still goes on to show its toast.
     */
    private void onLoginDone() {
        try {
            loginRequest = null;
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Second step: requests a NIM token for the dpnumber from the server result. A null or empty
     * reply ends the attempt; otherwise doLogin starts with the dpnumber as account, the token and
     * the user type.
     */
    public void getTokenByServer(LoginInfo2 loginInfo2) {
        final String dpnumber = loginInfo2.getDpnumber();
        loginInfo2.getToken();
        final String type = loginInfo2.getUsertype();
        NeteasyTokenTask task = new NeteasyTokenTask();

        task.setOnPostExecuteHandler(new PostExecuteHandler<String>() {


            @Override
            public void handle(String result) {
                if (result == null || "".equals(result)) {
                    onLoginDone();

                    Toast.makeText(getApplication(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    doLogin(dpnumber, result, type);
                    // The dialog is dismissed here while the SDK login started just above is still
                    // running.
                    progressDialog.dismiss();
                }


            }
        });
        TaskExecutor.execute(task, new String[]{dpnumber});
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login_in:

                // Both values are trimmed before the blank checks, so whitespace-only input counts
                // as empty; the name is saved as log name even when it is blank.
                username = ed_username.getText().toString().trim();
                password = ed_password.getText().toString().trim();
                PrefsHelper.getInstance().setLogName(username);

                if (StringUtils.isNullOrBlank(username)) {
                    Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.isNullOrBlank(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressDialog.show();

                LoginByServer(username, password);


                break;
            case R.id.btn_password:
                //找回密码
                Intent getpass = IntentHelper.createIntent(LoginActivity.this, FindPasswordInputPhoneActivity.class);
                startActivity(getpass);
                break;
            // Registration finishes this screen, while password recovery leaves it on the back
            // stack.
            case R.id.btn_register:

                Intent intent = IntentHelper.createIntent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, a kicked-out session also exits through the application object. In every case
        // it signs out of NIM and clears local user data, then default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {

            PrefsHelper.getInstance().getApplication().exit();
        }
        NIMClient.getService(AuthService.class).logout();
        PrefsHelper.getInstance().setCurrentUser("");
        logout();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Hides register, password, tip and round views while the keyboard is shown and restores them
     * when it closes; padding converts 0 dip, so it is 0 in both states.
     */
    @Override
    public void onSizeChange(boolean shown, int w, int h) {
        int padding = ViewUtils.convertDipToPixels(getResources(), 0);
        if (shown) {
            btn_register.setVisibility(View.GONE);
            btn_getpassword.setVisibility(View.GONE);
            findViewById(R.id.btn_tip).setVisibility(View.GONE);
            findViewById(R.id.roundC).setVisibility(View.GONE);
            login_layout.setPadding(padding, padding, padding, padding);
        } else {
            btn_register.setVisibility(View.VISIBLE);
            btn_getpassword.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.roundC).setVisibility(View.VISIBLE);

            login_layout.setPadding(padding, padding, padding, padding);
        }

    }

    /**
     * Centers the dialog and sets its window to 250 by 400; LayoutParams width and height are in
     * pixels.
     */
    public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
        Window win = dlg.getWindow();

        WindowManager.LayoutParams lp = win.getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.width = 250;
        lp.height = 400;

        dlg.getWindow().setAttributes(lp);

    }

    /**
     * Acts only when the kick-out extra is true. It maps the kicked client type to a label, clears
     * local data, then shows a one-button alert with that label filled into the content string.
     */
    private void onParseIntent() {
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {

            int type = NIMClient.getService(AuthService.class).getKickedClientType();
            String client;
            // kicked client type: 16 web, 4 desktop, 32 server, otherwise mobile
            switch (type) {
                case 16:
                    client = "网页端";
                    break;
                case 4:
                    client = "电脑端";
                    break;
                case 32:
                    client = "服务端";
                    break;
                default:
                    client = "移动端";
                    break;
            }

            logout();

            EasyAlertDialogHelper.showOneButtonDiolag(LoginActivity.this, getString(R.string.kickout_notify),
                    String.format(getString(R.string.kickout_content), client), getString(R.string.ok), true, null);
        }

    }

    /**
     * CLEAR_TOP with SINGLE_TOP removes activities above an existing LoginActivity in the task;
     * the kick-out extra is read later through getIntent.
     */
    public static void start(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        context.startActivity(intent);
    }

    /**
     * Asks for external storage read and write at startup under BASIC_PERMISSION_REQUEST_CODE.
     */
    private void requestBasicPermission() {

        PermissionRequester.with(this)
                .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request();
    }
    /**
     * Persists the SDK account and token through UserAccountStore, alongside the PrefsHelper
     * values written in doLogin.
     */
    private void saveLoginInfo(final String account, final String token) {
        UserAccountStore.saveUserAccount(account);
        UserAccountStore.saveUserToken(token);
    }

}
