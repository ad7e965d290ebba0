/*
 * Lists every image path in the device's external media store in a grid, newest first, and lets
 * the user tick paths. The ticked list starts as the caller's dataList extra and is returned under
 * the same key when done runs. select and done are protected so a subclass can change how a tick
 * is handled, as SignleAlbumActivity does.
 */
package net.eltatra.doctor.activity.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.ImageSelectAdapter;
import net.eltatra.doctor.base.BaseActivity;

/**
 * Album: the device's images in a grid. The paths in the "dataList" extra start ticked; 完成 gives
 * the ticked paths back in "dataList".
 */
public class AlbumActivity extends BaseActivity {

	protected ArrayList<String> selectedDataList;
	protected ImageSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// A missing extra yields null, so the code falls back to an empty list. Paths passed in
		// stay selected and are returned even if they are not in the store.
		selectedDataList = getIntent().getStringArrayListExtra("dataList");
		if (selectedDataList == null) {
			selectedDataList = new ArrayList<String>();
		}
		ArrayList<String> dataList = new ArrayList<String>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (c != null) {
			while (c.moveToNext()) {
				dataList.add(c.getString(0));
			}
			c.close();
		}
		adapter = new ImageSelectAdapter(this, dataList, selectedDataList);
		adapter.setOnItemClickListener((view, position, path, isChecked) -> select(path, isChecked));
		((GridView) findViewById(R.id.album_grid)).setAdapter(adapter);
		findViewById(R.id.album_back).setOnClickListener(v -> finish());
		findViewById(R.id.album_ok).setOnClickListener(v -> done());
	}

	protected void select(String path, boolean checked) {
		if (checked) {
			selectedDataList.add(path);
		} else {
			// remove(Object) drops only the first equal path, so a path added twice keeps one
			// copy.
			selectedDataList.remove(path);
		}
	}

	protected void done() {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("dataList", selectedDataList);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}
}
