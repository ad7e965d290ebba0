/*
 * Shows the level-two offices under the level-one office named by the "leveloneId" extra, read
 * from the "office" database, and sends the chosen name back to the caller. onCreate copies each
 * cursor row's two columns into levelTwoOffices, and then getData and asList turn column 1 into
 * the list's labels. Both depend on onCreate having set level_TwoCount and filled the array first.
 * A tap, or a lookup with no rows, ends the screen through returnResult.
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
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.database.RegionDatabaseHelper;

/**
 * 获取二级科室
 */
public class LevelTwoOfficeActivity extends BaseActivity {

	/**
	 * Kept open for the activity's lifetime and closed in onDestroy.
	 */
	private Cursor cOffice;
	private ListView listView;

	/**
	 * Row count taken from the cursor; it bounds both the copy loop and asList.
	 */
	int level_TwoCount = 0;
	String[][] levelTwoOffices;

	/**
	 * Collects column 1 of the first level_TwoCount rows and skips null names; a zero count gives
	 * an empty list.
	 */
	public List<String> asList(String[][] arrays) {
		List<String> strs = new ArrayList<String>();
		for (int i = 0; i < level_TwoCount; ++i) {
			if (arrays[i][1] != null) {
				strs.add(arrays[i][1]);
			}
		}

		return strs;
	}

	public List<String> getData() {

		return asList(levelTwoOffices);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_level_two_office);
		Intent getintent = getIntent();
		String levelOneId = getintent.getStringExtra("leveloneId");

		listView = (ListView) findViewById(R.id.lv_level_two);

		RegionDatabaseHelper dbHelper = new RegionDatabaseHelper(this, "office");

		cOffice = dbHelper.getLevelTwoOffice(levelOneId);

		level_TwoCount = cOffice.getCount();

		// no level-two offices: hand back the level-one name
		if (0 == level_TwoCount) {
			String leveloneName = getintent.getStringExtra("leveloneName");
			returnResult(leveloneName);
		}

		// finish() inside returnResult does not stop onCreate, so the steps below still run with a
		// zero-length array and an empty list.
		levelTwoOffices = new String[level_TwoCount][2];

		// Each pass reads the row the cursor is on and then advances, so bounding the loop by
		// getCount keeps it from stepping past the last row.
		for (int i = 0; i < level_TwoCount;) {
			levelTwoOffices[i][0] = cOffice.getString(0);
			levelTwoOffices[i][1] = cOffice.getString(1);
			++i;
			cOffice.moveToNext();
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_select_list, getData());
		listView.setAdapter(arrayAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				String levelTwoName = levelTwoOffices[position][1];
				returnResult(levelTwoName);

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != cOffice)
			cOffice.close();
	}

	void returnResult(String officeName) {
		Intent resultIntent = new Intent();
		// The same key carries either a level-one or a level-two name, so the caller reads one
		// extra in both cases.
		resultIntent.putExtra("leveloneName", officeName);
		LevelTwoOfficeActivity.this.setResult(RESULT_OK, resultIntent);
		LevelTwoOfficeActivity.this.finish();
	}
}
