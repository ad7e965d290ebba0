/*
 * Turns calls from page JavaScript in a WebView, exposed through @JavascriptInterface, into native
 * actions on the stored context: dialogs, a clipboard copy, an activity sign-up request, a user
 * lookup that opens a profile screen, sharing and dialing. Apart from the context given at
 * construction, no state is kept between calls, so they need no particular order. Network work
 * goes through ActivityApplyTask and PersonInfoTask, and their post-execute handlers pick the UI
 * outcome from the result. Sharing reads the current user from PrefsHelper, and openChat also
 * checks the local friend table through UserFriendDao.
 */
package net.eltatra.doctor.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.activity.settings.ShareToActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.ActivityApplyTask;
import net.eltatra.doctor.util.IntentHelper;

public class WebJsBridge {
    /**
     * Set once in the constructor and used by the bridge methods to build dialogs and toasts, read
     * the clipboard service and start activities.
     */
    private Context context;

    public WebJsBridge(Context context) {
        this.context = context;
    }

    /**
     * js中弹框
     */
    @JavascriptInterface
    public void alert(String title, String content) {
        // A null title becomes the default "信息", while an empty or any other title passes through
        // unchanged, and null content becomes an empty string; for example alert(null, null) shows
        // "信息" with an empty body.
        title = title != null ? (title.equals("") ? "" : title) : "信息";
        content = content != null ? (content.equals("") ? "" : content) : "";
        // Uses showAlert, whereas confirm below calls show on the same dialog type with the same
        // defaulting of title and content.
        new ConfirmDialog(context, title, content).showAlert();
    }

    /**
     * 报名
     *
     * @param activityType 活动类型
     */
    @JavascriptInterface
    public void apply(String activityType) {
        // Only the type "overseasMedicine" starts a request; a blank, null or any other value does
        // nothing, and the blank check runs first so equals is never called on null.
        if (StringUtils.isNotBlank(activityType) && activityType.equals("overseasMedicine")) {
            ActivityApplyTask activityApplyTask = new ActivityApplyTask();
            activityApplyTask.setOnPostExecuteHandler(new PostExecuteHandler<String>() {
                @Override
                public void handle(String response) {
                    // Four literal responses are handled: "error" and "false" show toasts, "true"
                    // shows a custom dialog and the text "null" shows a toast; a null response or
                    // any other text shows nothing.
                    if (response != null) {
                        if (response.equals("error")) {
                            ToastUtil.showToast("出错");
                        } else if (response.equals("false")) {
                            ToastUtil.showToast("报名失败");
                        } else if (response.equals("true")) {
                            // The dialog is shown before its window content is replaced with the
                            // sure_dialog layout, and that layout's text_button only cancels it.
                            final AlertDialog dlg = new AlertDialog.Builder(context).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            window.setContentView(R.layout.sure_dialog);
                            TextView textView = (TextView) window.findViewById(R.id.text_button);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.cancel();
                                }
                            });
                        } else if (response.equals("null")) {
                            ToastUtil.showToast("暂不支持");
                        }
                    }
                }
            });
            TaskExecutor.execute(activityApplyTask);
        }
    }

    /**
     * js中确认框
     */
    @JavascriptInterface
    public void confirm(String title, String content) {
        title = title != null ? (title.equals("") ? "" : title) : "信息";
        content = content != null ? (content.equals("") ? "" : content) : "";
        new ConfirmDialog(context, title, content).show();
    }

    /**
     * 复制到粘贴板
     */
    @SuppressLint("NewApi")
    @JavascriptInterface
    public void copyPaste(String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(context, "已成功复制到黏贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * 查找用户并打开其资料界面
     *
     * @param dpNumber 用户号码
     */
    @JavascriptInterface
    public void openChat(String dpNumber) {
        // Only a non-null 8-character number is looked up; for example "1234567" has 7 characters,
        // so no task runs and the error confirm dialog appears instead.
        if (null != dpNumber && (!dpNumber.equals("")) && dpNumber.length() == 8) {
            final ProgressDialog loadingDlg = new LoadingDialog(context, "正在查找...");
            PersonInfoTask personInfoTask = new PersonInfoTask();
            // The loading dialog opens before the task runs and is dismissed in both branches of
            // the post-execute handler below.
            personInfoTask.setOnPreExecuteHandler(new PreExecuteHandler() {
                @Override
                public void handle() {
                    loadingDlg.show();
                }
            });
            personInfoTask.setOnPostExecuteHandler(new PostExecuteHandler<User>() {
                @Override
                public void handle(User user) {
                    Intent startFriendsInfo = IntentHelper.createIntent(WebJsBridge.this.context, FriendsInfoActivity.class);
                    Bundle bundle = new Bundle();
                    if (user != null) {
                        bundle.putInt("isNull", Constance.TYPE_NOTNULL);
                        bundle.putInt("gender", user.getGender());
                        // When the real name is null or blank, the dp number is shown as the name
                        // instead.
                        String realName = StringUtils.isNullOrBlank(user.getRealName()) ? user.getDpNumber() : user.getRealName();
                        bundle.putString("realName", realName);
                        bundle.putInt("userTpye", user.getUserType());
                        bundle.putString("userId", user.getDpNumber());
                        // Each missing property falls back to a fixed display string, so the
                        // profile screen gets a value under each of these keys.
                        bundle.putString("office", user.getProperties().get("department") == null ? "未知 " : user.getProperties().get("department"));
                        if (user.getProperties().get("hospital") != null) {
                            bundle.putString("hospital", user.getProperties().get("hospital"));
                        } else {
                            bundle.putString("hospital", "未知 ");
                        }
                        bundle.putString("header", user.getHeader() == null ? null : user.getHeader());
                        bundle.putString("profession", user.getProperties().get("title") == null ? "其它" : user.getProperties().get("title"));
                        bundle.putString("remark", user.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : user.getProperties().get("goodat"));
                        bundle.putLong("birthday", user.getBirthday());
                        bundle.putInt("location", user.getLocation());
                        bundle.putInt("status", user.getStatus());
                        bundle.putString("maritalStatus", user.getProperties().get("maritalStatus") == null ? "保密" : user.getProperties().get("maritalStatus"));
                        bundle.putBoolean("saveStatus", true);
                        UserFriendDao userFriendDao = new UserFriendDao();
                        // add_or_no is 1 only when a local friend record exists with relation 3;
                        // no record, or any other relation, gives 2.
                        User friendByDpNumber = userFriendDao.getFriendById(user.getDpNumber());
                        if (null == friendByDpNumber) {
                            bundle.putInt("add_or_no", 2);
                        } else if (friendByDpNumber.getRelation() == 3) {
                            bundle.putInt("add_or_no", 1);
                        } else {
                            bundle.putInt("add_or_no", 2);
                        }
                        // Dismissal is wrapped so that an exception from it is only printed and
                        // the profile screen still opens.
                        try {
                            loadingDlg.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        startFriendsInfo.putExtras(bundle);
                        WebJsBridge.this.context.startActivity(startFriendsInfo);
                    } else {
                        try {
                            loadingDlg.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(WebJsBridge.this.context, "该用户不存在", Toast.LENGTH_LONG).show();
                    }
                }
            });
            personInfoTask.execute(dpNumber);
        } else {
            confirm("错误", "用户不存在！");
        }
    }

    /**
     * 分享
     *
     * @param shareUrl   网页链接地址
     * @param shareTitle 分享标题
     * @param shareDesc  分享内容
     */
    @JavascriptInterface
    public void shareByMe(String shareUrl, String shareTitle, String shareDesc) {
        // The current user is appended with "?" as a dpnumber query parameter and also passed on
        // as the dpNumber argument; for example "page" with user 12345678 becomes
        // "page?dpnumber=12345678".
        shareUrl += "?dpnumber=" + PrefsHelper.getInstance().getCurrentUser();
        shareTo(shareUrl, shareTitle, shareDesc, PrefsHelper.getInstance().getCurrentUser());
    }

    @JavascriptInterface
    public void shareTo(String shareUrl, String shareTitle, String shareDesc, String dpNumber) {
        // The four arguments are handed to ShareToActivity as intent extras under the keys url,
        // shareTitle, dpnumber and content.
        Intent intent = new Intent();
        intent.putExtra("url", shareUrl);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("dpnumber", dpNumber);
        intent.putExtra("content", shareDesc);
        intent.setClass(context, ShareToActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void startSignning() {
        if (PrefsHelper.getInstance().getUserType().equals("doctor") && this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
        }
    }

    /**
     * 咨询
     */
    @JavascriptInterface
    public void zixun(String phoneNo) {
        // A blank number does nothing; ACTION_DIAL opens the dialer with the tel: number filled in
        // and leaves placing the call to the user.
        if (StringUtils.isNotBlank(phoneNo)) {
            Intent it = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNo, null));
            context.startActivity(it);
        }
    }

}
