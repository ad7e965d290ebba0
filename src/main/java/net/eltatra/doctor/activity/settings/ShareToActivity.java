/*
 * Presents share targets for a link passed in the launching intent. The link goes to WeChat
 * directly, to QQ and the two weibo services through the OneKeyShare panel, or to an SMS flow for
 * contacts. onCreate must run regToWx before any click, because both WeChat paths call
 * api.sendReq. Each share path reports a channel code, the link and the status field to
 * ShareHelper.sharePeople; status is static, so the WeChat paths report whatever value the last
 * panel callback left. A background profile load replaces dpnumber when it returns, so reports
 * sent before that use the intent's value.
 */
package net.eltatra.doctor.activity.settings;

import app.menu.OneKeyShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.request.LoadUserProfileTask;
import net.eltatra.doctor.task2.SendSmsTask;
import net.eltatra.doctor.task2.ShareHelper;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.BitmapUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;

/**
 * 分享到界面
 * 包括微信好友 微信朋友圈 弹出分享列表
 *
 */
public class ShareToActivity extends Activity implements View.OnClickListener {
    /**
     * WeChat handle created in regToWx; it stays null until onCreate has called that method.
     */
    private IWXAPI api;

    /**
     * Set from the url extra in onCreate; both the WeChat messages and the panel read it, and
     * every report sends it without the timeline suffix.
     */
    private String urlShare = "";// 活动链接

    private String name = "健康小助手";
    private String dpnumber = "";

    /**
     * Set only inside the panel callbacks; a platform name other than the three handled leaves
     * whatever code was stored before.
     */
    private String shreChannel;// 记录分享渠道
    /**
     * Static, so it outlives this activity and is shared by every instance. The panel callbacks
     * overwrite it, and the WeChat paths send it as they find it, starting from "1".
     */
    private static String status = "1";// 记录分享状态 1为成功 2为失败 3为取消

    /**
     * Replaced by the content extra in onCreate; both WeChat senders return early while it is null
     * or empty.
     */
    private String content = "";
    private String shareTitle = "";
    private String imageString = "http://www.app-host.example/images/share.png";

    private LoadUserProfileTask obtaintask;// 获取用户信息参数
    private String parameters;
    private static String phone;


    /**
     * Sends a web-page message to WeChat. A flag containing "1" targets a chat and anything else
     * the timeline, so "12" still goes to a chat. Null or empty content returns before anything is
     * sent or reported. For the timeline, the suffix is appended after the message already holds
     * the page object, so the sent link carries it: "a?b=1" becomes "a?b=1&type=timeline", and "a"
     * becomes "a?type=timeline".
     */
    @SuppressWarnings("deprecation")
	private void FragSettingWXShare(String flag) {
        if (content == null || content.equals("")) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = urlShare;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;// 分享title
        msg.description = content;// 分享内容

        // The thumbnail always comes from the bundled drawable, not from imageString.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.img_photo);// 分享图片可以自定义加载
        msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("健康助手");
        req.message = msg;
        if (flag.contains("1")) {// 好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {// 朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // 朋友圈项目链接加上后缀type类型，判断从朋友圈访问过来的
            if (webpage.webpageUrl.contains("?")) {
                webpage.webpageUrl += "&type=timeline";
            } else {
                webpage.webpageUrl += "?type=timeline";
            }
        }
        // The report follows immediately after the request is handed over, not after WeChat
        // replies, with "22" for a chat and "23" for the timeline.
        api.sendReq(req);
        if (flag.contains("1")) {
            ShareHelper.sharePeople(dpnumber, "22", urlShare, status);
        } else {
            ShareHelper.sharePeople(dpnumber, "23", urlShare, status);
        }
    }

    /**
     * Reads the whole resource behind the URL into memory in 2048-byte chunks and decodes it. It
     * returns null when opening or reading throws IOException or when the bytes are not a
     * decodable image. It does network I/O, so callers run it off the main thread, as the
     * AsyncTasks below do.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 2048);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 2048);
            copy(in, out);
            // Without this flush, up to 2048 bytes still held by the buffer would be missing from
            // data.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            data = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds the same message as FragSettingWXShare, but link, text and thumbnail come from the
     * arguments and the title is the content behind a fixed prefix. The report uses weblink
     * without the timeline suffix.
     */
    @SuppressWarnings("deprecation")
	private void WebWXShare(String flag, String weblink, String content,
                            Bitmap picture) {
        if (content == null || content.equals("")) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = weblink;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "健康助手：" + content;// 分享title
        msg.description = content;// 分享内容
        msg.thumbData = BitmapUtil.bmpToByteArray(picture, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("健康助手");
        req.message = msg;
        if (flag.contains("1")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {// 朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // 朋友圈项目链接加上后缀type类型，判断从朋友圈访问过来的
            if (webpage.webpageUrl.contains("?")) {
                webpage.webpageUrl += "&type=timeline";
            } else {
                webpage.webpageUrl += "?type=timeline";
            }
        }
        api.sendReq(req);
        // 调用统计接口
        if (flag.contains("1")) {
            ShareHelper.sharePeople(dpnumber, "22", weblink, status);
        } else {
            ShareHelper.sharePeople(dpnumber, "23", weblink, status);
        }
    }

    /**
     * Makes the request id unique per millisecond by appending the current time: type "abc" at 42
     * ms gives "abc42", and a null type gives "42".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Loops until read returns -1 and writes only the count actually read, so a final short read
     * of 300 bytes writes 300, not 2048.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[2048];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Downloads imageString on a worker thread, then shares it to the WeChat timeline on the main
     * thread. A null bitmap ends the share silently, and exceptions from the send are only
     * printed.
     */
    private void getGroupNetImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return GetLocalOrNetBitmap(imageString);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    try {
                        WebWXShare("2", urlShare, content, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }.execute();
    }

    /**
     * Same as getGroupNetImage, but passes flag "1" so the message goes to a WeChat chat.
     */
    private void getNetImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return GetLocalOrNetBitmap(imageString);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    try {
                        WebWXShare("1", urlShare, content, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }.execute();
    }

    /**
     * Starts the profile load; a returned user overwrites name and dpnumber, while a null user
     * keeps the current values.
     */
    private void initData() {
        obtaintask = new LoadUserProfileTask(this);
        obtaintask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
            @Override
            public void handle(User user) {
                if (user != null) {
                    name = user.getRealName();
                    dpnumber = user.getDpNumber();
                }
            }
        });

        // executeOnExecutor only exists from Honeycomb on, so older versions use plain execute;
        // newer ones run on the app's shared pool.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            obtaintask.execute(new String[]{});
        } else {
            obtaintask.executeOnExecutor
                    (ThreadPoolManager.getInstance().getThreadPool(),new String[]{});
        }
    }

    /**
     * All six share buttons and the back button route to this activity's onClick.
     */
    private void initView() {
        Button wechatFriend = (Button) this.findViewById(R.id.button1);
        Button wechatTimeline = (Button) this.findViewById(R.id.button2);
        Button qq = (Button) this.findViewById(R.id.button3);
        Button tencentWeibo = (Button) this.findViewById(R.id.button4);
        Button sinablog = (Button) this.findViewById(R.id.button5);
        Button contacts = (Button) this.findViewById(R.id.button6);
        Button back = (Button) this.findViewById(R.id.back);

        wechatFriend.setOnClickListener(this);

        wechatTimeline.setOnClickListener(this);
        qq.setOnClickListener(this);
        tencentWeibo.setOnClickListener(this);
        sinablog.setOnClickListener(this);
        contacts.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Creates the WeChat handle and registers the app id with WeChat; this must happen before any
     * sendReq.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Asks the SMS task for message text. When ResultCode is "0" and Result is non-empty, it opens
     * MailListActivity with the returned content and the usertype. Any other non-null code shows a
     * toast. A null map, or a missing or empty Result, only closes the dialog.
     */
    private void shareContacts(final String usertype) {
        SendSmsTask.SmsParams smsParams = new SendSmsTask.SmsParams("1", dpnumber, "android");
        smsParams.setParameters(parameters);
        smsParams.setUsertype(usertype);
        smsParams.setPhone(phone);
        smsParams.setPreview("1");
        SendSmsTask smsTask = new SendSmsTask();
        // Shown by the task's pre-execute hook and closed in its post hook.
        final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍等...");
        smsTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        smsTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
            @Override
            public void handle(Map<String, String> map) {
                try {
                    // Dismiss is wrapped because the window may already be gone when the task
                    // returns.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (map != null) {
                    if (map.get("ResultCode") != null && map.get("Result") != null
                            && !map.get("Result").equals("")) {
                        if (map.get("ResultCode") != null) {
                            if (map.get("ResultCode").equals("0")) {
                                if (usertype.equals("1")) {
                                    Intent intent = new Intent(
                                            ShareToActivity.this,
                                            MailListActivity.class);
                                    intent.putExtra("content",
                                            map.get("content"));
                                    intent.putExtra("usertype", usertype);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(
                                            ShareToActivity.this,
                                            MailListActivity.class);
                                    intent.putExtra("content",
                                            map.get("content"));
                                    intent.putExtra("usertype", usertype);
                                    startActivity(intent);
                                }
                            } else {
                                ToastUtil.showToast("用户的账号不存在");
                            }
                        }
                    }
                }
            }
        });
        TaskExecutor.execute(smsTask, smsParams);
    }

    /**
     * Configures and opens the OneKeyShare panel for one platform name. The three callbacks differ
     * only in status: error sets "2", complete "1", cancel "3". Each maps QQ to "24", TencentWeibo
     * to "2" and SinaWeibo to "1", then reports with urlShare; an empty platform name reports
     * nothing.
     */
    private void showShare(boolean silent, final String platform, boolean showContentEdit) {
        final OneKeyShare oks = new OneKeyShare();
        // 分享发生后的回调
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                status = "2";
                if (platform != null && !platform.equals("")) {
                    if (platform.equals("QQ")) {
                        shreChannel = "24";
                    } else if (platform.equals("TencentWeibo")) {
                        shreChannel = "2";
                    } else if (platform.equals("SinaWeibo")) {
                        shreChannel = "1";
                    }
                    ShareHelper.sharePeople(dpnumber, shreChannel, urlShare, status);
                }
            }

            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> k) {
                status = "1";
                if (platform != null && !platform.equals("")) {
                    if (platform.equals("QQ")) {
                        shreChannel = "24";
                    } else if (platform.equals("TencentWeibo")) {
                        shreChannel = "2";
                    } else if (platform.equals("SinaWeibo")) {
                        shreChannel = "1";
                    }
                    ShareHelper.sharePeople(dpnumber, shreChannel, urlShare, status);
                }

            }

            @Override
            public void onCancel(Platform plat, int action) {
                status = "3";
                if (platform != null && !platform.equals("")) {
                    if (platform.equals("QQ")) {
                        shreChannel = "24";
                    } else if (platform.equals("TencentWeibo")) {
                        shreChannel = "2";
                    } else if (platform.equals("SinaWeibo")) {
                        shreChannel = "1";
                    }
                    ShareHelper.sharePeople(dpnumber, shreChannel, urlShare, status);
                }

            }
        });
        oks.setNotification(R.drawable.ic_launcher,
                getString(R.string.app_name));
        // address是接收短信的地址
        oks.setAddress("12345678901");
        // title标题
        if (shareTitle.equals(content)) {
            // Reached when shareTitle equals content, which onCreate forces when the shareTitle
            // extra is missing, empty or "我". Such shares get the resource title instead of
            // repeating the text.
            oks.setTitle(getString(R.string.evenote_title));
        } else {
            oks.setTitle(shareTitle);
        }
        // titleUrl标题链接URL
        oks.setTitleUrl(urlShare);
        // text是分享文本
        if (platform.contains("QQ")) {
            // Any platform name containing "QQ" gets the content alone. Others get content, a
            // space and the link, so "hi" with link "u" gives "hi u".
            oks.setText(content);
        } else {
            oks.setText(content + " " + urlShare);
        }
        // imagePath是图片的本地路径
        oks.setImagePath("file:///android_asset/share.png");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://www.app-host.example/images/share.png");
        // url是分享链接
        oks.setUrl(urlShare);
        // filePath是本地文件路径
        oks.setFilePath("/sdcard/test.jpg");
        // comment是评论
        oks.setComment(content);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(urlShare);
        // venueName是分享社区名称
        oks.setVenueName("健康助手");
        // venueDescription是分享社区描述
        oks.setVenueDescription("健康助手");
        // latitude是纬度数据
        oks.setLatitude(23.056082f);
        // longitude是经度数据
        oks.setLongitude(113.38571f);

        // Forwarded as given; every call in onClick passes false.
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 编辑页面显示为Dialog模式
        oks.setDialogMode();

        // 在自动授权时禁用SSO方式
         oks.disableSSOWhenAuthorize();

        // 在九宫格设置自定义的图标
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon);
        String label = getResources().getString(R.string.app_name);
        // Tapping the custom grid icon only shows a toast with the ShareSDK version and closes the
        // panel.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {

                String text = "Customer Logo -- ShareSDK "
                        + ShareSDK.getSDKVersionName();
                Toast.makeText(ShareToActivity.this, text, Toast.LENGTH_SHORT).show();
                oks.finish();
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        oks.show(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons 1 and 2 go straight to WeChat, 3 to 5 open the share panel, and 6 starts the SMS
        // contacts flow with usertype "1".
        switch (v.getId()) {
            case R.id.button1:// 分享到微信好友
                FragSettingWXShare("1");
                break;
            case R.id.button2:// 分享到朋友圈
                FragSettingWXShare("2");
                break;
            case R.id.button3:// 分享到QQ
                showShare(false, "QQ", true);
                break;
            case R.id.button4:// 分享到腾讯微博
                showShare(false, "TencentWeibo", true);
                break;
            case R.id.button5:// 分享到新浪微博
                showShare(false, "SinaWeibo", true);
                break;
            case R.id.button6:// 分享到通讯录好友
                shareContacts("1");
                break;
            case R.id.back:// 返回
                finish();
                break;
        }
    }

    /**
     * Reads the share data first, then registers with WeChat before wiring the buttons, so no
     * click can reach a null api. The profile load starts last.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // 获得Intent
        Intent intent = getIntent();
        urlShare = intent.getStringExtra("url");
        imageString = intent.getStringExtra("icon");
        imageString = "http://www.app-host.example/images/share.png";
        dpnumber = intent.getStringExtra("dpnumber");// 点评号
        content = intent.getStringExtra("content");
        shareTitle = intent.getStringExtra("shareTitle"); // 分享标题
        // Example: with no shareTitle extra and content "x", shareTitle becomes "x", which later
        // makes showShare use the resource title.
        if (shareTitle == null || shareTitle.equals("") || shareTitle.equals("我")) {
            shareTitle = content;
        }
        regToWx();
        initView();
        initData();

        // 窗口铺满屏幕
        Window window = this.getWindow();
        window.setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press event finishes the activity; repeats from a held key skip this, and
        // super still handles every event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume; both calls must use the same page name for the page
        // time to be counted.
        MobclickAgent.onPageEnd("分享页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("分享页");
    }
}
