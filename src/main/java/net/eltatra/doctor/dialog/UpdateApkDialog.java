/*
 * Offers an app download or a version update in an alert dialog and, when the user agrees, starts
 * UpdateAPKService with the download url. isDownLoadAPK closes the host activity on either answer,
 * so mContext must be an Activity. isUpDateAPK lists the version notes and leaves the activity
 * open.
 */
package net.eltatra.doctor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import net.eltatra.doctor.service.UpdateAPKService;
import net.eltatra.doctor.utils.LogUtil;

public class UpdateApkDialog {
	private Context mContext;
	private String url;
	private String[] strings;
	
	public UpdateApkDialog(Context mContext,String url,List<String> versionMessage) {
		super();
		this.mContext = mContext;
		this.url = url;
		// Only this constructor fills strings: a two-line list gives a two-item array, and a null
		// list throws here.
		strings =  versionMessage.toArray(new String[versionMessage.size()]);
	}
	
	public UpdateApkDialog(Context mContext,String url) {
		super();
		this.mContext = mContext;
		this.url = url;
	}

	public void isDownLoadAPK() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("是否下载此应用");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				LogUtil.i("setPositiveButton", "onClick");
				Intent intent = new Intent(mContext,
						UpdateAPKService.class);
				intent.putExtra("url", url);
				LogUtil.i("setPositiveButton", "ss");
				// The cast throws ClassCastException if mContext is not an Activity. Finishing
				// right after starting the service leaves the download to the service.
				mContext.startService(intent);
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
		try {
			// If the activity is already gone, show() can throw. The error is only logged and no
			// dialog appears.
			builder.create().show();
		} catch (Exception e) {
			LogUtil.i("TAG", "login activiy is destory");
		}
	}


	public void isUpDateAPK() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("有版本更新");
		// A null listener leaves the version lines as display only.
		builder.setItems(strings, null);
		builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				LogUtil.i("setPositiveButton", "onClick");
				Intent intent = new Intent(mContext,
						UpdateAPKService.class);
				intent.putExtra("url", url);
				// Unlike isDownLoadAPK, this path also sends a titleId extra and does not finish
				// the activity.
				intent.putExtra("titleId", "Doctor");
				LogUtil.i("setPositiveButton", "ss");
				mContext.startService(intent);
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
		try {
			builder.create().show();
		} catch (Exception e) {
			LogUtil.i("TAG", "login activiy is destory");
		}
	}

}
