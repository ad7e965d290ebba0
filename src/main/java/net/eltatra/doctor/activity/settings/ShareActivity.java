/*
 * Shows a share panel that sends a link or an app invitation to WeChat chats or Moments, to QQ and
 * two Weibo platforms through a share dialog, or to a contact list picked by audience. onCreate
 * reads the link, text, title and status from the launching Intent, registers the WeChat API,
 * wires the buttons and starts loading the user profile, whose name and number later fill
 * invitation titles. WeChat shares report the channel and status through ShareHelper right after
 * sending; the dialog-based shares report from their callbacks. Every button except back also runs
 * the optional daily-vitality update.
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
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog.OnItemsSelectListener;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.request.LoadUserProfileTask;
import net.eltatra.doctor.task2.DailySignTask;
import net.eltatra.doctor.task2.DailySignTask.DailySignParams;
import net.eltatra.doctor.task2.SendSmsTask;
import net.eltatra.doctor.task2.SendSmsTask.SmsParams;
import net.eltatra.doctor.task2.ShareHelper;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.BitmapUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.util2.TaskExecutor;

public class ShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Link being shared; also passed to ShareHelper as the reported URL.
	 */
	private String urlShare = "";
	/**
	 * Defaults for the invitation title; replaced only when the profile task delivers a non-null
	 * User, so a share made before that uses these values.
	 */
	private String name = "贴心小宝";
	private String dpnumber = "";
	private String content = "";
	private String title = "";

	private LoadUserProfileTask obtaintask;
	/**
	 * Static, so the value is shared by every instance; onCreate sets it from the "MSG_CCALLBACK"
	 * extra and the share-dialog callbacks overwrite it with "1", "2" or "3".
	 */
	private static String status = "1";
	/**
	 * Address of the thumbnail downloaded before a WeChat link share.
	 */
	private String imageString = "http://www.doctorapp.example/images/share.png";
	private String parameters;
	private String phone;

	/**
	 * Set from the "updateVitality" extra; gates updateVitality and the refresh broadcast on back.
	 */
	private boolean needUpdateVitality = false;

	/**
	 * Created in regToWx during onCreate; every WeChat send goes through it.
	 */
	private IWXAPI api;

	/**
	 * Channel code reported by the share-dialog callbacks; a platform name other than the three
	 * mapped ones leaves it at its previous value.
	 */
	private String shreChannel;

	/**
	 * Sends the fixed app-invitation page to WeChat; tag picks chat ("1") or Moments (else) and id
	 * picks the invitation text for doctors ("1"), users ("2") or either ("3").
	 */
	private void FragSettingWXShare(String tag, String id) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=net.eltatra.doctor#opened";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = name + "(用户号：" + dpnumber + ")" + "  邀请你使用--贴心医生--交流软件";
		// Checks use contains, so any id holding the digit matches; an id matching none leaves the
		// description unset.
		if (id.contains("1")) {
			msg.description = "推荐一款很好的医患交流应用软件，像微信一样让您随时与用户交流咨询，并帮助您建立和管理用户档案，赶快来下载试用吧。http://t.cn/R4PqBCz 安装后点击“联系人”模块的右上角标识，可以添加好友，我的账号 ："
					+ PrefsHelper.getInstance().getCurrentUser();
		} else if (id.contains("2")) {
			msg.description = "推荐一款很好的医患交流应用软件，像微信一样让您随时与医生交流咨询，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得先上传病历，然后点击“添加好友”，加我的医生号 ："
					+ PrefsHelper.getInstance().getCurrentUser();
		} else if (id.contains("3")) {
			msg.description = "推荐一款很好的医患交流应用软件，像微信一样让医生与用户可以随时交流咨询，并帮助医生建立和管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ："
					+ PrefsHelper.getInstance().getCurrentUser();
		}

		// The thumbnail comes from a bundled drawable, so no download is needed on this path.
		msg.thumbData = BitmapUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.img_photo), true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("贴心医生");
		req.message = msg;
		if (tag.contains("1")) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
		//////////-----自己打的点
		if (tag.contains("1")) {
			ShareHelper.sharePeople(dpnumber, "22", urlShare, status);
		} else {
			ShareHelper.sharePeople(dpnumber, "23", urlShare, status);
		}

	}

	/**
	 * Downloads the URL's bytes into memory through 2 KB buffers and decodes them; returns null on
	 * an I/O error or when the bytes are not a decodable image. It blocks on the network, so
	 * callers run it in doInBackground.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 2048);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 2048);
			// Bytes are copied into dataStream through the buffered out, so the flush below must
			// come before toByteArray or the last buffered chunk would be missing.
			copy(in, out);

			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Each stream is closed in its own try so a failure closing out still lets in be
			// closed.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares an arbitrary webpage to WeChat with content as both title suffix and description and
	 * the given bitmap as thumbnail; the tag and the "22"/"23" report follow the same rule as
	 * FragSettingWXShare.
	 */
	private void WebWXShare(String tag, String url, String content, Bitmap image) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "贴心医生：" + content;
		msg.description = content;

		msg.thumbData = BitmapUtil.bmpToByteArray(image, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("贴心医生");
		req.message = msg;
		if (tag.contains("1")) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
		//------自己打的点	
		if (tag.contains("1")) {
			ShareHelper.sharePeople(dpnumber, "22", url, status);
		} else {
			ShareHelper.sharePeople(dpnumber, "23", url, status);
		}
	}

	/**
	 * Makes a request tag unique by appending the current millisecond time, e.g. "贴心医生" and 1234
	 * give "贴心医生1234"; a null type yields just the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[2 * 1024];
		int read;
		// read returns -1 only at end of stream; each pass writes just the bytes actually read.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		Intent data = getIntent();
		urlShare = data.getStringExtra("url");
		content = data.getStringExtra("content");
		title = data.getStringExtra("title");
		imageString = data.getStringExtra("icon");
		// Writes the static status that all later reports reuse until a dialog callback changes
		// it.
		status = data.getStringExtra("MSG_CCALLBACK");
		needUpdateVitality = data.getBooleanExtra("updateVitality", false);
		imageString = "http://www.doctorapp.example/images/share.png";
		// The WeChat API must exist before the buttons are wired, since clicks use it.
		regToWx();
		initView();
		initData();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Downloads the thumbnail off the main thread, then shares the link to Moments (tag "2"); if
	 * the download yields null the share is skipped without any message.
	 */
	private void getGroupNetImage() {
		AsyncTask<Void, Void, Bitmap> at = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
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
		};
		at.execute();
	}

	/**
	 * Same as getGroupNetImage but shares to a WeChat chat (tag "1").
	 */
	private void getNetImage() {
		AsyncTask<Void, Void, Bitmap> at = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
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
		};
		at.execute();
	}

	/**
	 * Loads the current user profile asynchronously and stores the real name and number used in
	 * invitation titles and reports.
	 */
	private void initData() {
		obtaintask = new LoadUserProfileTask(this);
		obtaintask.setOnPostExecuteHandler(new PostExecuteHandler<User>() {
			@Override
			public void handle(User t) {
				if (t != null) {
					name = t.getRealName();
					dpnumber = t.getDpNumber();
				}
			}
		});
		// Below Honeycomb the task uses the default executor; otherwise it runs on the app's
		// shared thread pool.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			obtaintask.execute(new String[0]);
		} else {
			obtaintask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), new String[0]);
		}
	}

	private void initView() {
		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		Button button3 = (Button) findViewById(R.id.button3);
		Button button4 = (Button) findViewById(R.id.button4);
		Button button5 = (Button) findViewById(R.id.button5);
		Button button6 = (Button) findViewById(R.id.button6);
		Button back = (Button) findViewById(R.id.back);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Requests the invitation SMS preview for the chosen audience (usertype "1" doctors, "2"
	 * users) with a loading dialog around the request; on ResultCode "0" with a non-empty Result
	 * it opens MailListActivity with the returned content.
	 */
	private void shareContacts(final String usertype) {
		SmsParams smsParams = new SmsParams("1", dpnumber, "android");
		smsParams.setParameters(parameters);
		smsParams.setUsertype(usertype);
		smsParams.setPhone(phone);
		smsParams.setPreview("1");

		SendSmsTask mailCheckTask = new SendSmsTask();
		final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍等...");

		mailCheckTask.setOnPreExecuteHandler(new PreExecuteHandler() {
			@Override
			public void handle()
			{
				dialog.show();
			}
		});
		mailCheckTask.setOnPostExecuteHandler(new PostExecuteHandler<Map<String, String>>() {

			@Override
			public void handle(Map<String, String> t)
			{
				// Dismissal is wrapped because the activity may already be gone when the task
				// finishes.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null map, or a missing or empty Result, only dismisses the dialog and shows
				// nothing.
				if (null != t) {
					if (t.get("ResultCode") != null && t.get("Result") != null && !t.get("Result").equals("")) {
						if (t.get("ResultCode") != null && t.get("ResultCode").equals("0")) {
							if (usertype.equals("1")) {
								Intent intent = new Intent(ShareActivity.this, MailListActivity.class);
								intent.putExtra("content", t.get("content"));
								intent.putExtra("usertype", usertype);
								startActivity(intent);
							} else {
								Intent intent = new Intent(ShareActivity.this, MailListActivity.class);
								intent.putExtra("content", t.get("content"));
								intent.putExtra("usertype", usertype);
								startActivity(intent);
							}
						} else {
							ToastUtil.showToast("用户的账号不存在");
						}
					}
				}
			}
		});
		TaskExecutor.execute(mailCheckTask, new SmsParams[]{smsParams});
	}

	/**
	 * Opens the share dialog for the named platform; the callbacks map QQ to "24", TencentWeibo to
	 * "2" and SinaWeibo to "1" and report status "2" on error, "1" on success and "3" on cancel.
	 */
	private void showShare(boolean silent, final String platform, boolean dialog) {
		// A null content, or no current user, falls back to the app name text so the trim calls
		// below have a value.
		if (null == content || null == PrefsHelper.getInstance().getCurrentUser()) {
			content = "贴心医生";
		}
		final OneKeyShare oks = new OneKeyShare();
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
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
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

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setAddress("12345678901");
		if (StringUtils.isNotBlank(title)) {
			oks.setTitle(title);
		} else {
			oks.setTitle(getString(R.string.evenote_title));
		}
		oks.setTitleUrl(urlShare);
		// The marker "FragSetting" as content means an app invitation, so the fixed invitation
		// text with the current account is used instead of the passed text.
		if ("FragSetting".equals(content.trim())) {
			oks.setText("推荐一款很好的医患交流应用软件，像微信一样让医生与用户可以随时交流咨询，并帮助医生建立和管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ："
					+ PrefsHelper.getInstance().getCurrentUser());
		} else {
			oks.setText("贴心医生：" + content);
		}
		// Links containing "overseasMedicine" get their own preview image; all others get the
		// default one.
		if (urlShare.contains("overseasMedicine")) {
			oks.setImageUrl("http://www.doctorapp.example/images/overseas.png");
		} else {
			oks.setImageUrl("http://www.doctorapp.example/images/share.png");
		}
		oks.setUrl(urlShare);
		oks.setFilePath("/sdcard/test.jpg");
		if ("FragSetting".equals(content.trim())) {

			oks.setComment("推荐一款很好的医患交流应用软件，像微信一样让医生与用户可以随时交流咨询，并帮助医生建立和管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ："
					+ PrefsHelper.getInstance().getCurrentUser());
		} else {
			oks.setComment("贴心医生：" + content + urlShare);
		}

		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(urlShare);
		oks.setVenueName("贴心医生");
		oks.setVenueDescription("贴心医生");
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.385711f);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();

		// Adds a custom logo entry to the dialog; tapping it shows the share library version and
		// closes the dialog.
		oks.setCustomerLogo(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon), this.getResources().getString(R.string.app_name), new View.OnClickListener() {
			public void onClick(android.view.View v) {
				String text = "Customer Logo -- ShareSDK " + ShareSDK.getSDKVersionName();
				Toast.makeText(ShareActivity.this, text, Toast.LENGTH_SHORT).show();
				oks.finish();
			}
		});

		oks.show(this);
	}

	/**
	 * Runs the daily-sign task for the share vitality item and broadcasts a refresh of the daily
	 * button state, only when the flag is set and a non-empty current user exists.
	 */
	private void updateVitality() {
		if (needUpdateVitality && PrefsHelper.getInstance().getCurrentUser() != null && !PrefsHelper.getInstance().getCurrentUser().equals("")) {
			DailySignParams params = new DailySignParams(PrefsHelper.getInstance().getCurrentUser(), Constance.DAILY_VITALITY_SHARE, null);
			TaskExecutor.execute(new DailySignTask(), new DailySignParams[]{params});
			sendBroadcast(new Intent(Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1:
				// A null content shares nothing on the WeChat buttons, though updateVitality still
				// runs.
				if (null != content) {
					if ("FragSetting".equals(content.trim())) {
						// For an invitation the audience is asked first: "医生" sends the doctor
						// text (id "1"), any other choice the user text (id "2"), both to a chat.
						ItemsSelectDialog dialog = new ItemsSelectDialog(this, "请选择您要分享的人群", StringUtils.packKeyValuePairArray(new String[]{"医生", "用户"}));
						dialog.show();
						dialog.setOnItemsSelectListener(new OnItemsSelectListener() {
							@Override
							public void hander(KeyValuePair<String, Integer> data) {
								if ("医生".equals(data.getKey().toString().trim())) {
									FragSettingWXShare("1", "1");// 推荐给医生时添加相关参数
								} else {
									FragSettingWXShare("1", "2");// 推荐给用户时添加参数
								}
							}
						});
					} else {
						getNetImage();
					}
				}
				updateVitality();
				break;
			case R.id.button2:
				if (null != content) {
					if ("FragSetting".equals(content.trim())) {
						// Moments invitations use the audience-neutral text (id "3").
						FragSettingWXShare("2", "3");// 加好友时不区分医生与用户加好友，添加参数
					} else {
						getGroupNetImage();
					}
				}
				updateVitality();
				break;
			case R.id.button3:
				showShare(false, "QQ", true);
				updateVitality();
				break;
			case R.id.button4:
				showShare(false, "TencentWeibo", true);
				updateVitality();
				break;
			case R.id.button5:
				showShare(false, "SinaWeibo", true);
				updateVitality();
				break;
			case R.id.button6:
				// Audience choice maps "医生" to usertype "1" and anything else to "2" for the SMS
				// preview request.
				ItemsSelectDialog dialog = new ItemsSelectDialog(this, "请选择您要分享的人群", StringUtils.packKeyValuePairArray(new String[]{"医生", "用户"}));
				dialog.show();
				dialog.setOnItemsSelectListener(new OnItemsSelectListener() {
					@Override
					public void hander(KeyValuePair<String, Integer> data) {
						if ("医生".equals(data.getKey().toString().trim())) {
							shareContacts("1");// 推荐给医生使用参数1
						} else {
							shareContacts("2");// 推荐给用户使用参数2
						}
					}
				});
				// Runs as soon as the dialog is shown, before any audience is chosen.
				updateVitality();
				break;
			case R.id.back:
				// Back still refreshes the daily button state when vitality tracking was
				// requested, but does not run the sign task.
				if (needUpdateVitality) {
					sendBroadcast(new Intent(Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS));
				}
				this.finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int count = event.getRepeatCount();
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press finishes the activity; auto-repeated events from a held key
				// are ignored here and go straight to the default handling.
				if (count == 0) {
					this.finish();
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Ends the analytics page record that onResume starts under the same page name.
		MobclickAgent.onPageEnd("分享页");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("分享页");
	}
}
