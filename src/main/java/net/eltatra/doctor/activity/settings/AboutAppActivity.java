/*
 * Settings screen that shows the installed version and routes each row tap to an action. The
 * actions are: finishing, checking for an APK update, opening the site in a browser, opening
 * feedback, opening a timeline web page or the info screen, or logging out. Logout goes through a
 * confirmation dialog. Confirming clears the stored current user and the IM session, then logout
 * wipes local caches, account state and the friend table, and onLogout returns to LoginActivity
 * and closes the home activity. onResume and onPause bracket the screen as one analytics page.
 */
package net.eltatra.doctor.activity.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.application.AppContext;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.ApkUpdateDialog;
import net.eltatra.doctor.state.AccountManager;
import net.eltatra.doctor.util.AppUpdateChecker;
import net.eltatra.doctor.util.AppUpdateChecker.UpdateCallback;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.ToastUtil;

import uikit.ChatAccountHolder;
import uikit.ChatCache;

public class AboutAppActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout about_appversion, about_app_we;
    private TextView app_version;
    private ImageButton btn_back;
    ProgressDialog dialog = null;


    /**
     * Returns the versionName of this app's own package, or null if the lookup throws for any
     * reason.
     */
    private String getAppInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return null;
    }

    private void initView() {
        // getAppInfo runs twice here, once for the label text and once for the log line.
        app_version = (TextView) findViewById(R.id.user_info11);
        app_version.setText("当前版本  " + getAppInfo());
        LogUtils.e("aaa", getAppInfo());

        btn_back = (ImageButton) findViewById(R.id.about_btn_back);
        btn_back.setOnClickListener(this);

        about_appversion = (RelativeLayout) findViewById(R.id.about_appversion);
        about_appversion.setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.about_web)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.about_feedback)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.about_app)).setOnClickListener(this);

        // Each listener registered in initView leads to a matching case in onClick. A view
        // registered without a case there would be ignored on tap.
        findViewById(R.id.about_app_we).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.about_qustion)).setOnClickListener(this);


        findViewById(R.id.quit_account).setOnClickListener(this);
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Local teardown runs in this order: chat account cache, account manager, AppContext,
        // image memory and disk caches, ChatCache, then the friend table.
        ChatAccountHolder.clearCache(); // 1、清空缓存
        AccountManager.logout(); // 2、清空账号状态管理器
        AppContext.clear(); // 3、清空AppContext
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ChatCache.getInstance().reset(); // 4、清空ChatCache缓存

        UserFriendDao dao = new UserFriendDao();
        // The delete result is only logged, and logout continues whether or not any rows were
        // removed.
        boolean deleted = dao.deleteAllUser();
        Log.e("DoctorDeBug_delete", "b:" + deleted);
    }

    private void onLogout() {
        logout();

        Intent intent = new Intent(AboutAppActivity.this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and drops the
        // activities above it, rather than stacking another login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        try {
            // The home activity is reached through the PrefsHelper application and finished as
            // well. Any exception here, for example when no home activity is held, is printed and
            // ignored, so the user still lands on the login screen.
            PrefsHelper.getInstance().getApplication().getHomeActivity().finish();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AboutAppActivity.this);
        builder.setMessage("确认退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming first blanks the stored current user and logs out of the IM
                        // AuthService, then runs the local teardown and navigation in onLogout.
                        PrefsHelper.getInstance().setCurrentUser("");
                        NIMClient.getService(AuthService.class).logout();
                        onLogout();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and changes no state.
                        dialog.dismiss();
                        return;
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn_back:
                finish();
                break;
            case R.id.about_appversion:
                // The checker reports through downLoadCallBack. When isUpdate is true, the
                // download URL and word list go to ApkUpdateDialog; otherwise an
                // already-up-to-date toast is shown.
                AppUpdateChecker checker = new AppUpdateChecker(this);
                checker.isUpdateAPK(new UpdateCallback() {

                    @Override
                    public void downLoadCallBack(boolean isUpdate,
                                                 String app_url, List<String> studywords_list) {
                        if (isUpdate) {
                            new ApkUpdateDialog(AboutAppActivity.this, app_url, studywords_list).isUpDateAPK();
                        } else {
                            Toast.makeText(AboutAppActivity.this, "您现在的版本已经是最新的了！", Toast.LENGTH_LONG).show();
                        }
                    }

                });

                break;
            case R.id.about_web:
                Uri uri = Uri.parse("http://www.clinic-site.example/");
                // ACTION_VIEW with an http URI hands the site to whichever browser the system
                // resolves.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.about_qustion:
                // This row shows only an unavailable toast and opens nothing.
                ToastUtil.showToast("暂时无法访问");
                break;
            case R.id.about_feedback:
                Intent intent2 = new Intent();
                intent2.setClass(getApplicationContext(), FredBackActivity.class);
                startActivity(intent2);
                break;
            case R.id.about_app:
                // The timeline page opens in WebPageActivity with four string extras: icon,
                // shareTitle, title and url. The share title and title carry the same text.
                Intent it = IntentHelper.createIntent(this, WebPageActivity.class);
                it.putExtra("icon", "http://www.clinic-site.example/images/share.png");
                it.putExtra("shareTitle", "我们的脚印");
                it.putExtra("title","我们的脚印");
                it.putExtra("url", "http://203.0.113.10:18680/DoctorAPI/app/timeline.jsp");
                IntentHelper.startIntent(this, it);
                break;
            case R.id.about_app_we:
                IntentHelper.startIntent(this, IntentHelper.createIntent(this, AboutAppWeActivity.class));
                break;
            case R.id.quit_account:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume, so each visible span of this screen
        // is recorded as one page view under the same name.
        MobclickAgent.onPageEnd("关于软件");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于软件");
    }
}
