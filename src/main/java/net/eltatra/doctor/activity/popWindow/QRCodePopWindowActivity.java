/*
 * Shows a small panel with cancel, share and save buttons for an image file whose path and a user
 * name arrive as the "path" and "userName" extras. Sharing sends a file Uri to every activity that
 * accepts an image/jpeg ACTION_SEND, except those whose package or class name contains
 * "bluetooth", and the panel finishes straight after starting the chooser. Saving inserts a
 * MediaStore image row, decodes the file through BitmapUtil2 and writes it into that row as JPEG,
 * then passes the row's file to FileUtils.reloadMedia. If writing fails, the row is deleted again.
 */
package net.eltatra.doctor.activity.popWindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.FileUtils;

/**
 * 二维码分享操作面板
 */
public class QRCodePopWindowActivity extends Activity implements OnClickListener {
	/**
	 * Used only to build the saved row's display name and description; a missing extra gives
	 * "QRCODE_null".
	 */
	private String userName;
	private RelativeLayout btnCancel, btnShare, btnSave;

	private void initView() {
		btnCancel = (RelativeLayout) findViewById(R.id.btn_cancel);
		btnShare = (RelativeLayout) findViewById(R.id.btn_share);
		btnSave = (RelativeLayout) findViewById(R.id.btn_save_picture);

		btnCancel.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * Set in onCreate from the "path" extra; share turns it into a file Uri and save decodes the
	 * bitmap from it.
	 */
	private String imagePath;


	/**
	 * Builds one explicit LabeledIntent per matching activity, so the chooser lists only the
	 * filtered apps with their own labels and icons. For example, three matches with one Bluetooth
	 * target leave two intents: the first becomes the chooser's base intent and the second goes
	 * into EXTRA_INITIAL_INTENTS.
	 */
	private void localShare() {
		File f = new File(imagePath);

		Intent share = new Intent(Intent.ACTION_SEND);

		Uri uri = Uri.fromFile(f);

		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setType("image/jpeg");

		PackageManager pm = getPackageManager();
		// MATCH_DEFAULT_ONLY limits results to activities declaring the DEFAULT category, the ones
		// an implicit start could reach.
		final List<ResolveInfo> rList = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

		if (!rList.isEmpty()) {
			List<LabeledIntent> intents = new ArrayList<LabeledIntent>();

			for (ResolveInfo ri : rList) {
				Intent target = new Intent(android.content.Intent.ACTION_SEND);
				target.setType("image/jpeg"); // 分享的类型

				ActivityInfo info = ri.activityInfo;

				// Substring test on both the package and the class name, so any target with
				// "bluetooth" in either is left out.
				if (info.packageName.contains("bluetooth") || info.name.contains("bluetooth")) {
					continue;// 屏蔽 蓝牙分享
				}

				if (info.packageName.contains("com.suning.netdisk")) {
				}

				target.putExtra(Intent.EXTRA_STREAM, uri);
				target.setComponent(new ComponentName(info.packageName, info.name));
				intents.add(new LabeledIntent(target, info.packageName, ri.loadLabel(pm), ri.icon));
			}

			if (!intents.isEmpty()) {
				// remove(0) takes the first target out of the list so it is not offered twice,
				// once as the base intent and again as an initial intent.
				Intent chooser = Intent.createChooser(intents.remove(0), "分享贴心医生给好友");
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
				chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooser);
				return;
			}
		}

		// Reached when nothing matched or every match was filtered; this plain chooser uses the
		// implicit intent, so no filtering applies here.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(share, "分享贴心医生给好友"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_share:
				// share qrcode
				localShare();
				// The chooser runs as its own activity, so the panel can close right after
				// starting it.
				finish();
				break;

			case R.id.btn_save_picture:
				// save qrcode to photo library
				ContentValues values = new ContentValues(3);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, "QRCODE_" + userName);
				values.put(MediaStore.Images.Media.DESCRIPTION, "用户" + userName + "贴心医生头像");
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

				// Any failure while decoding the file, opening this row's stream or compressing
				// lands in the catch below and shows the failure toast.
				Uri savePictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				OutputStream outStream = null;
				boolean saved = false;
				try {
					Bitmap bm = BitmapUtil2.getImageFromFile(imagePath);
					outStream = getContentResolver().openOutputStream(savePictureUri);
					// JPEG quality 80 on the 0 to 100 scale.
					bm.compress(CompressFormat.JPEG, 80, outStream);
					saved = true;
					Toast.makeText(QRCodePopWindowActivity.this, "保存到图库", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(QRCodePopWindowActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				} finally {
					// finish only runs here, after the image was written and the stream has closed
					// without an IOException.
					// If the stream was never opened, the panel stays open after the failure
					// toast.
					if (outStream != null) {
						try {
							outStream.flush();
							outStream.close();

							// Only after a full write is the row's Uri turned into a File and
							// handed to FileUtils.reloadMedia with the JPEG type.
							if (saved) {
								File saveFile = FileUtils.convertUriToFile(savePictureUri, QRCodePopWindowActivity.this);
								FileUtils.reloadMedia(saveFile, QRCodePopWindowActivity.this, "image/jpeg");

								finish();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Removes the freshly inserted row when nothing was written, so no empty entry
					// stays in the image store.
					if (!saved && savePictureUri != null) {
						getContentResolver().delete(savePictureUri, null, null);
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popwindow_qrcode);
		initView();

		// The extras are read after initView; clicks can only arrive once onCreate has returned,
		// so both fields are set by then.
		userName = getIntent().getStringExtra("userName");
		imagePath = getIntent().getStringExtra("path");
	}
}
