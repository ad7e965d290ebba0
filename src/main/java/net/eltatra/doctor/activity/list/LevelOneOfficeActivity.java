/*
 * Lists first-level departments from the "office" database and returns the name chosen on a deeper
 * screen. onCreate copies the cursor rows into level_one as id/name pairs, and getData turns the
 * names into adapter items. A tap opens LevelTwoOfficeActivity with that row's id and name.
 * Whatever comes back as leveloneName is returned to this screen's caller with result code 1234.
 */
package net.eltatra.doctor.activity.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.database.RegionDatabaseHelper;

public class LevelOneOfficeActivity extends BaseActivity {
	private ListView listView;
	private Cursor cOffice;
	/*
	 * 一级科室
	 */
	String[][] level_one;
	/**
	 * Row count of the cursor; asList reads only this many rows of level_one.
	 */
	int level_oneCount = 0;
	private int[] images = new int[] { R.drawable.clinic_00_icon, R.drawable.clinic_01_icon, R.drawable.clinic_02_icon, R.drawable.clinic_03_icon,
			R.drawable.clinic_04_icon, R.drawable.clinic_05_icon, R.drawable.clinic_06_icon, R.drawable.clinic_07_icon, R.drawable.clinic_08_icon,
			R.drawable.clinic_09_icon, R.drawable.clinic_10_icon, R.drawable.clinic_11_icon, R.drawable.clinic_12_icon, R.drawable.clinic_13_icon,
			R.drawable.clinic_14_icon, R.drawable.clinic_15_icon, R.drawable.clinic_16_icon, R.drawable.clinic_17_icon, R.drawable.clinic_18_icon };

	public List<String> asList(String[][] args) {
		List<String> listToReturn = new ArrayList<String>();
		// Rows with a null name are skipped, so adapter positions match level_one indexes only
		// while every name is non-null; the click handler indexes level_one directly by position.
		for (int i = 0; i < level_oneCount; i++) {
			if (args[i][1] != null)
				listToReturn.add(args[i][1]);
		}
		return listToReturn;
	}

	public List<String> getData() {
		List<String> data = new ArrayList<String>();
		List<String> mList = new ArrayList<String>() {
		};

		List<String> ds = asList(level_one);

		for (int i = 0; i < ds.size(); i++) {
			data.add(ds.get(i));
		}
		return data;
	}

	public List<HashMap<String, Object>> getData2() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			returnResult(data.getStringExtra("leveloneName"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_level_one_office);

		listView = (ListView) findViewById(R.id.lv_level_one);

		RegionDatabaseHelper dbHelper = new RegionDatabaseHelper(this, "office");
		cOffice = dbHelper.getLevelOneOffice();
		level_oneCount = cOffice.getCount();
		// Sized from the cursor count before reading: each entry holds one cursor row, with [i][0]
		// the id and [i][1] the name.
		level_one = new String[level_oneCount][2];
		for (int i = 0; i < level_oneCount; i++) {
			level_one[i][0] = cOffice.getString(0);
			level_one[i][1] = cOffice.getString(1);
			cOffice.moveToNext();
		}

		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_list, getData()));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
				Intent intent = new Intent(LevelOneOfficeActivity.this, LevelTwoOfficeActivity.class);
				// The row id and name are sent under leveloneId and leveloneName; request code 1
				// is not checked when the result comes back.
				intent.putExtra("leveloneId", level_one[pos][0]);
				intent.putExtra("leveloneName", level_one[pos][1]);
				startActivityForResult(intent, 1);
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor stays open while the activity lives and is closed here; the null check covers
		// a destroy that happens before onCreate assigned it.
		if (cOffice != null)
			cOffice.close();
	}

	void returnResult(String name) {
		Intent intent = new Intent();
		intent.putExtra("leveloneName", name);
		// Uses result code 1234 rather than RESULT_OK, so a caller that checks the code must
		// compare against 1234.
		setResult(1234, intent);
		finish();
	}
}
