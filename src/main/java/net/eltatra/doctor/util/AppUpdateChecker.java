/*
 * Checks in the background whether the server offers a newer app version, and reports the answer
 * through a callback on the thread that called isUpdateAPK, which needs a Looper for the
 * no-argument Handler. A worker thread fetches and parses the version JSON and compares its
 * version with the one stored in preferences. It posts what=1 with the AppVersion when the
 * server's version is higher, and what=2 otherwise. The Handler turns what=1 into a positive
 * callback with the URL and feature list, and any other code into a negative one.
 */
package net.eltatra.doctor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import net.eltatra.doctor.bean.AppVersion;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;
import net.eltatra.doctor.util2.PrefsHelper;

public class AppUpdateChecker {

	private PackageInfo packageInfo;

	public interface UpdateCallback {
		void downLoadCallBack(boolean isUpdate, String apkUrl,
				List<String> versionDescrition);
	}

	/**
	 * packageInfo is left null if the lookup fails.
	 */
	public AppUpdateChecker(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			packageInfo = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	public void isUpdateAPK(final UpdateCallback callBack) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String apkUrl = "";
					List<String> versionDescription = null;
					final AppVersion appVersion = (AppVersion) msg.obj;
					apkUrl = appVersion.getUrl();
					versionDescription = appVersion.getNewFeatures();
					callBack.downLoadCallBack(true, apkUrl, versionDescription);
				} else {
					callBack.downLoadCallBack(false, null, null);
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// If the network is unavailable, the response is null, parsing gives null or any
				// step throws, no message is sent and the callback is never called.
				try {
					// 检测网络是否连接
					if (HttpUtil.isNetworkAvailable()) {
						String json = HttpUtil.doGet("https://www.app-service.example/appVersion");
						if(json != null) {
							final AppVersion appVersion = JsonUtils.json2bean(json, AppVersion.class);
							Message msg = Message.obtain();
							if (appVersion != null) {
								if (appVersion.getVersion() <= PrefsHelper.getInstance().getCurrentVersion()) {
									msg.what = 2;
									handler.sendMessage(msg);
								} else {
									msg.what = 1;
									msg.obj = appVersion;
									handler.sendMessage(msg);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
