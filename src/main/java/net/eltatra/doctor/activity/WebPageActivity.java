/*
 * Shows the page named by the "url" intent extra in an embedded web view, under a bar with back
 * and share buttons, and lets the page's own script change how sharing works. onCreate reads the
 * extras and hides parts of the bar by URL substring. It then fills the current user into the URL,
 * configures the web view, exposes two script interfaces and builds a two-item share popup. The
 * share button dispatches on shareType, which page script can set along with the shared URL, title
 * and icon. WebPageClient shows a loading dialog from page start to page finish and keeps
 * same-host navigation inside the view.
 */
package net.eltatra.doctor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.popWindow.RightTopMenuPopup;
import net.eltatra.doctor.activity.settings.ShareActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.bean.TextMessage;
import net.eltatra.doctor.dao2.MessageDao3;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.WebJsBridge;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.DoctorWebView;

public class WebPageActivity extends BaseActivity{
    public static final int OPEN_RECOGNISE_REQUEST = 9210;

	/**
	 * onCreate uses these views right after setContentView without assigning them, so they must
	 * already be filled from the annotated ids by then.
	 */
	@FieldOrdinal(R.id.webpage_back)
	ImageButton btn_back;
	@FieldOrdinal(R.id.webpage_title)
	TextView titleView;
	@FieldOrdinal(R.id.webpage_share)
	ImageButton btn_share;
	@FieldOrdinal(R.id.top_relative)
    RelativeLayout actionBar2;
	@FieldOrdinal(R.id.webpage_webview) DoctorWebView webView;
	private String title = "";
	private ProgressDialog progressDialog = null;

    /**
     * These start from the intent extras and can be overwritten by page script through
     * setShareContent; url keeps the raw extra, before user substitution and ServerSetting.apply.
     */
    private String shareTitle = "";
	private String url = "";
    private String icon = "";
    private String content;

    /**
     * Created only at the end of onCreate's non-blank-URL branch, so the script-driven show/hide
     * methods check it for null.
     */
    private Handler handler = null;
    private RightTopMenuPopup shareMenu = null;
    public static final int SINGLE_USER_PICKER_SHARE_RESULT = 2008;
    /**
     * 0 opens ShareActivity, 1 sends inside the app, 2 drops down shareMenu; setShareType keeps it
     * within 0..2.
     */
    private int shareType = 0;
    private int is_notification;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webpage);

		// Missing extras leave these fields null rather than "", which is why title and url are
		// null-checked below.
		title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("shareTitle");
        icon = getIntent().getStringExtra("icon");
		url = getIntent().getStringExtra("url");
		content = getIntent().getStringExtra("content");
        String cridString = getIntent().getStringExtra("crid");
        // A non-empty "crid" clears the unread count of the System session with that id.
        if (cridString != null && !"".equals(cridString)){
            NIMClient.getService(MsgService.class).clearUnreadCount(cridString, SessionTypeEnum.System);
        }

		// The checks run in order and the first match wins, so a URL containing both "oncologist"
		// and "calculate" also hides the title.
		if(url != null && url.contains("activitySubscribe")){
			titleView.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            actionBar2.setBackgroundColor(Color.parseColor("#da8322"));
        }else if(url != null && url.contains("activityJapantravel")){
            titleView.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
        }else if(url != null && url.contains("oncologist")){
            titleView.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
        }else if(url != null && url.contains("calculate")){
            btn_share.setVisibility(View.GONE);
        }

        // Every "${dpnumber}" in the loaded copy becomes the current user, while the url field
        // keeps the placeholder, so shares carry it unsubstituted.
        String load_url = url;
        if(load_url != null && !load_url.equals("") && net.eltatra.doctor.util2.PrefsHelper.getInstance().getCurrentUser() != null){
            load_url = load_url.replace("${dpnumber}", net.eltatra.doctor.util2.PrefsHelper.getInstance().getCurrentUser());
        }

        if (title != null) {
            titleView.setText(title);
        }
		// The listeners, web view settings, script interfaces, share menu and handler are all set
		// up only when there is a non-blank URL to load.
		if(!StringUtils.isNullOrBlank(load_url)){
			if(load_url.lastIndexOf(".apk")!=-1){


			}
			
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Steps back through the page history first and closes the screen only when
					// there is none.
					if(webView.canGoBack())
						webView.goBack();
					else
						finish();
				}
			});

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (shareType){
                        case 0:
                            shareOutSide();
                            break;
                        case 1:
                            shareInSide();
                            break;
                        case 2:
                            Display display = getWindowManager().getDefaultDisplay();
                            int w = display.getWidth();
                            if (shareMenu != null){
                                // The popup's x offset is the display width minus 160dp; at 3
                                // pixels per dp on a 1080px display that is 1080 - 480 = 600.
                                int offset = ViewUtils.convertDipToPixels(getResources(), 160);
                                shareMenu.showAsDropDown(findViewById(R.id.webpage_share), w - offset);
                            }
                            break;
                    }

                }
            });
			webView.getSettings().setJavaScriptEnabled(true);
            // Appends a token with the app's current version to the default user agent, so every
            // request from the page carries it.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" MicroDoctor/"+ PrefsHelper.getInstance().getCurrentVersion());
			webView.requestFocus();
			webView.setInitialScale(39);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, hence the version check.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
                     webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // From Honeycomb on, the zoom buttons are hidden through the settings method; older
            // versions get a replaced private zoom controller instead.
            if(Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                  setZoomControlGoneX(webView.getSettings(), new Object[]{false});
            }else{
                 setZoomControlGone(webView);
            }

            WebJsBridge bridge = new WebJsBridge(this);

            // Page script reaches the bridge as window.eltatra, and this activity's
            // @JavascriptInterface methods as window.webview.
            webView.addJavascriptInterface(bridge, "eltatra");
            webView.addJavascriptInterface(this, "webview");
            webView.setWebViewClient(new WebPageClient());
			
			if(load_url != null){
				webView.loadUrl(ServerSetting.apply(load_url));
			}
            // Both menu items call the same methods as share types 0 and 1.
            shareMenu = new RightTopMenuPopup(WebPageActivity.this);
            shareMenu.addMenu(new RightTopMenuPopup.MenuItem2("\u5206\u4eab",
                    R.drawable.card_share_icon, new RightTopMenuPopup.MenuItemClickListener() {
                @Override
                public void onMenuItemClick(RightTopMenuPopup.MenuItem2 menuItem) {
                    shareOutSide();
                }
            }));

            shareMenu.addMenu(new RightTopMenuPopup.MenuItem2("\u53d1\u7ed9\u597d\u53cb",
                    R.drawable.card_share_icon, new RightTopMenuPopup.MenuItemClickListener() {
                @Override
                public void onMenuItemClick(RightTopMenuPopup.MenuItem2 menuItem) {
                    shareInSide();
                }
            }));

            // Constructed on the main thread, so runnables posted to it run where the views may be
            // touched.
            handler = new Handler();

		}
	}

    /**
     * Sends the current field values, including any url, shareTitle or icon the page script
     * replaced; title and content come only from the intent.
     */
    private void shareOutSide(){
        Intent intent = new Intent();
        intent.putExtra("url",url);
        intent.putExtra("content",content);
        intent.putExtra("title",title);
        intent.putExtra("shareTitle",shareTitle);
        intent.putExtra("icon",icon);
        intent.setClass(WebPageActivity.this, ShareActivity.class);
        startActivity(intent);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		try{
			webView.clearCache(true);
			webView.removeAllViews();
			webView.destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no page history it finishes and still hands the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The onPageStart in onResume and this onPageEnd use the same page name, so each visible
		// stretch is timed as one page view.
		MobclickAgent.onPageEnd("\u8bbf\u95eeWebView");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("\u8bbf\u95eeWebView");
	}

	/**
	 * The dialog is made lazily and reused; because stopProgressDialog drops it, the next page
	 * start builds a fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null)
			progressDialog = new LoadingDialog(this,
					"\u6b63\u5728\u52a0\u8f7d,\u8bf7\u7a0d\u540e...");
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			// A dismiss that throws, such as after the window is gone, is only logged, and the
			// field is still cleared.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}

	class WebPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			startProgressDialog();
		}

		// A link to another host than the page's own opens in the browser, away from the
		// page's script interfaces.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Hosts are compared against the page being shown; if getUrl is null, String.valueOf
			// gives "null", whose parsed host is null, so the target opens outside.
			Uri target = Uri.parse(url);
			Uri origin = Uri.parse(String.valueOf(view.getUrl()));
			if (target.getHost() != null && target.getHost().equals(origin.getHost())) {
				view.loadUrl(url);
			} else {
				try {
					// ACTION_VIEW throws when no app can handle the link, for example a scheme
					// nothing claims; that is logged, and returning true still keeps the view from
					// loading it.
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

	}

	/**
	 * Called from page script; a null or empty argument keeps the earlier value, so the page can
	 * change only the icon, for instance.
	 */
	@JavascriptInterface
	public void setShareContent(String url,String shareTitle,String icon){
		if(url != null && !url.equals(""))
			this.url = url;
		if(shareTitle != null && !shareTitle.equals(""))
			this.shareTitle = shareTitle;
		if(icon != null && !icon.equals(""))
			this.icon = icon;
	}

    /**
     * Values outside 0..2 are ignored and leave the current type in place.
     */
    @JavascriptInterface
    public void setShareType(int type){
        if (type >= 0 && type <= 2){
            shareType =  type;
        }
    }

    /**
     * View changes must run on the main thread, so these are posted through handler rather than
     * run from the script's thread.
     */
    Runnable runnableUIGone = new Runnable() {
        @Override
        public void run() {
            WebPageActivity.this.btn_share.setVisibility(View.GONE);
        }
    };

    Runnable runnableUIVisible = new Runnable() {
        @Override
        public void run() {
            WebPageActivity.this.btn_share.setVisibility(View.VISIBLE);
        }
    };

    @JavascriptInterface
    public void hiddenShareButton(){
        // The new thread only posts to handler, so the visibility change itself still runs on the
        // main thread; with no handler the call does nothing.
        if (btn_share != null && handler != null && runnableUIGone != null){
            new Thread(){
                @Override
                public void run() {
                handler.post(runnableUIGone);
                }
            }.start();
        }

    }
    @JavascriptInterface
    public void showShareButton(){
        if (btn_share != null && handler != null && runnableUIVisible != null){
            new Thread(){
                @Override
                public void run() {
                handler.post(runnableUIVisible);
                }
            }.start();
        }
    }

    /**
     * Through reflection, WebView's private mZoomButtonsController field is replaced with a new
     * controller whose zoom controls are hidden; a missing field or denied access is logged and
     * the defaults stay.
     */
    public void setZoomControlGone(View view) {
        Class classType;

        Field field;

        try {

            classType = WebView.class;

            field = classType.getDeclaredField("mZoomButtonsController");

            field.setAccessible(true);

            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(

                    view);

            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

            try {

                field.set(view, mZoomButtonsController);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();

            } catch (IllegalAccessException e) {

                e.printStackTrace();

            }

        } catch (SecurityException e) {

            e.printStackTrace();

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        }
    }

    // Hides the zoom buttons by calling setDisplayZoomControls(false) through reflection
    public void setZoomControlGoneX(WebSettings webSettings, Object[] objects){
        Class classType = webSettings.getClass();
        try {
            Class[] getMethodParams = new Class[objects.length];
            for (int i = 0; i < objects.length; i++) {
                getMethodParams[i] = objects[i].getClass();
            }
            // getMethods includes inherited public methods; the first one named
            // setDisplayZoomControls is invoked with false, and if none exists nothing changes.
            Method[] methods = classType.getMethods();
            for (int j = 0; j < methods.length; j++) {
                if (methods[j].getName().equals("setDisplayZoomControls")) {
                    try {
                        methods[j].invoke(webSettings, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void shareInSide() {
        // The 36-character UUID loses its four hyphens, leaving a 32-character id.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        TextMessage message = new TextMessage();
        message.setMessageId(uuid);
        message.setData(url);
        message.setIsread(1);
        message.setFrom(net.eltatra.doctor.util2.PrefsHelper.getInstance().getCurrentUser());
        message.setTime(new Date().getTime());
        // The message is stored, marked read and holding the current url, before the picker opens
        // with its id under "messageid".
        new MessageDao3().addMessage(message);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),
                SingleUserPickerActivity.class);
        intent.putExtra("messageid", uuid);
        startActivityForResult(intent, SINGLE_USER_PICKER_SHARE_RESULT);
    }
}
