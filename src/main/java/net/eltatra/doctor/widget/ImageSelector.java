/*
 * Shows a bottom popup offering to take a photo with the camera or pick one from the in-app album,
 * and starts the chosen activity for a result on the hosting Activity. The request codes
 * IMAGE_FROM_CAMERA and IMAGE_FROM_ALBUM tell which choice returned. A camera capture is written
 * to the static file field, which gets a fresh GUID-named file on each camera click.
 */
package net.eltatra.doctor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.AlbumActivity;
import net.eltatra.doctor.manager.DirectoryManager;

public class ImageSelector {
	private Context context;
	private ArrayList<String> dataList = new ArrayList<String>();
	
	public static final int IMAGE_FROM_ALBUM = 1400;
	public static final int IMAGE_FROM_CAMERA = 1401;
	/**
	 * Uri of a GUID-named jpg in the image directory, fixed when the selector is created and
	 * returned by every show() call; the camera capture is written to file instead.
	 */
	private Uri picPath = Uri
			.fromFile(new File(DirectoryManager
					.getDirectory(DirectoryManager.DIR.IMAGE),String.valueOf(StringUtils.generateGUID()) + ".jpg"));
	
	public static File file = null;

	
	public ImageSelector(Context context) {
		this.context = context;
		// Placeholder entry; getIntentArrayList drops anything containing "default", so the album
		// is started with an empty selection list.
		dataList.add("camera_default");
	}
	
	/**
	 * The context must be an Activity whose layout contains message_layout, because the popup is
	 * anchored there and both results are delivered to that Activity.
	 */
	public Uri show(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popmenu, null);
		
		final PopupWindow window_image = new PopupWindow(layout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		final Button btn_camera = (Button) layout.findViewById(R.id.pop_addGroup);
		btn_camera.setText("照相");
		Button btn_album = (Button) layout.findViewById(R.id.pop_addPatient);
		btn_album.setText("相册");
		Button pop_cancel = (Button) layout.findViewById(R.id.pop_cancel);
		
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				file = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.IMAGE),
						StringUtils.generateGUID()+"c.jpg");
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                ((Activity) context).startActivityForResult(intent,IMAGE_FROM_CAMERA);
				// A failing dismiss is only logged, since the camera activity has already been
				// started.
				try {
					window_image.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent,IMAGE_FROM_ALBUM);
                try {
                    window_image.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		pop_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					window_image.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		window_image.setAnimationStyle(R.style.popuStyle);
		window_image.setBackgroundDrawable(null);
		window_image.showAtLocation((View) ((Activity) context).findViewById(R.id.message_layout), Gravity.BOTTOM, 0, 0);
		return picPath;
	}
	
	/**
	 * Copies the list without any entry containing "default"; for ["camera_default", "/a.jpg"] it
	 * returns ["/a.jpg"].
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String str : dataList) {
			if (!str.contains("default")) {
				tDataList.add(str);
			}
		}
		return tDataList;
	}
	
}
