/*
 * Builds and shows two alert dialogs for an APK update. One asks whether to download the app. The
 * other lists update notes. When the user accepts either one, the download URL goes to
 * UpdateAPKService as the "url" Intent extra. The download prompt casts mContext to Activity and
 * finishes it on both buttons, so it needs an Activity context; the update dialog never finishes
 * anything.
 */
package net.eltatra.doctor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import net.eltatra.doctor.service.UpdateAPKService;
import net.eltatra.doctor.util2.LogUtils;

public class ApkUpdateDialog {

	/**
	 * Update notes shown as list rows by isUpDateAPK; only the three-argument constructor sets
	 * them.
	 */
	private String[] strings;
	private Context mContext;
	private String url;

	public ApkUpdateDialog(Context mContext, String url) {
		super();
		this.mContext = mContext;
		this.url = url;
	}
	public ApkUpdateDialog(Context mContext, String url,List<String> updatecontent) {
		super();
		this.mContext = mContext;
		this.url = url;
		// Copies the list into a new array sized to the list, so later changes to the list don't
		// reach the dialog.
		strings = updatecontent.toArray(new String[updatecontent.size()]);
	}
	/**
	 * 弹出提示是否下载更新APK 取消点击，dismiss提示框并结束当前Activity，否则启动下载服务并结束当前Activity
	 */
	public void isDownLoadAPK() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("提示");

		builder.setMessage("是否下载此应用");

		// 第一个参数，显示的同意按钮中的文本，第二个参数，接口OnClickListener

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				LogUtils.logInfo("setPositiveButton", "onClick");
				Intent downloadIntent = new Intent(mContext,
						UpdateAPKService.class);
				downloadIntent.putExtra("url", url);
				LogUtils.logInfo("setPositiveButton", "ss");
				// The service starts before finish(), so the download goes on after this Activity
				// closes.
				mContext.startService(downloadIntent);
				((Activity) mContext).finish();

			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {

					dialog.dismiss();

				} catch (Exception e) {

					e.printStackTrace();

				}

				((Activity) mContext).finish();

			}

		});

		AlertDialog dialog = builder.create();
		try {
			// show() can throw if the Activity behind mContext is no longer running; the failure
			// is only logged and no dialog appears.
			dialog.show();
		} catch (Exception e) {
			LogUtils.logInfo("TAG", "login activiy is destory");
		}
	}
	public void isUpDateAPK() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("有版本更新");
		// The notes are shown as list items in place of a message body.
		builder.setItems(strings, null);

		// 第一个参数，显示的同意按钮中的文本，第二个参数，接口OnClickListener

		builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				LogUtils.logInfo("setPositiveButton", "onClick");
				Intent downloadIntent = new Intent(mContext,
						UpdateAPKService.class);
				downloadIntent.putExtra("url", url);
				// This dialog adds a "titleId" extra, which the download prompt does not send.
				downloadIntent.putExtra("titleId", "Doctor");
				LogUtils.logInfo("setPositiveButton", "ss");
				// Unlike the download prompt, accepting here leaves the current Activity open.
				mContext.startService(downloadIntent);

			}

		});

		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {

					dialog.dismiss();

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

		});

		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
			LogUtils.logInfo("TAG", "login activiy is destory");
		}
	}
}
