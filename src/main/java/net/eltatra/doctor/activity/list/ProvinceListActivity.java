/*
 * Lets the user pick a province and then a city, and possibly a hospital, and passes the outcome
 * to its own caller. onCreate loads (id, name) pairs from the "publicdata" database into
 * provinceMap, whose order matches the adapter's rows, so a tapped position indexes both. A tap
 * starts CityListActivity for a result, passing the province and the target extra.
 * onActivityResult then copies the city and hospital extras into this screen's result with code
 * 123 and closes it.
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
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.util.IntentHelper;

public class ProvinceListActivity extends BaseActivity {

	ListView datalist;
	/**
	 * Overwritten in onCreate by the "target" extra, which is null when the caller did not set it.
	 */
	private String target = "city";

	List<KeyValuePair<String, String>> provinceMap = new ArrayList<KeyValuePair<String, String>>();

	/**
	 * Builds the labels from the pair values in provinceMap order, so label i belongs to
	 * provinceMap entry i.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		for (KeyValuePair<String, String> pair : provinceMap) {
			data.add(pair.getValue());
		}

		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request and result codes are not checked, so any returned data is forwarded. A null
		// intent, as when the city screen is left without a result, keeps this list open.
		if (data != null) {
			returnResult(data.getStringExtra("cityname"), data.getStringExtra("cityid"), data.getStringExtra("hospitalname"), data.getStringExtra("hospitalid"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_addresslist);

		if (getIntent() != null) {
			target = getIntent().getStringExtra("target");
		}

		datalist = (ListView) findViewById(R.id.datalist);

		findViewById(R.id.about_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		DoctorDatabaseHelper dbHelper = new DoctorDatabaseHelper(this, "publicdata");
		Cursor rs = dbHelper.getProvinceCursor();
		while (rs.moveToNext()) {
			provinceMap.add(new KeyValuePair<String, String>(rs.getString(0), rs.getString(1)));
		}
		// The cursor is only needed to fill provinceMap, so it is closed right away.
		rs.close();

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_select_list, getData());

		datalist.setAdapter(arrayAdapter);

		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Intent intent = IntentHelper.createIntent(ProvinceListActivity.this, CityListActivity.class);
				intent.putExtra("provinceid", provinceMap.get(position).getKey());
				intent.putExtra("provincename", provinceMap.get(position).getValue());
				intent.putExtra("target", target);
				startActivityForResult(intent, 1);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	void returnResult(String cityName, String cityId, String hospitalName, String hospitalId 
			) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("cityname", cityName);
		resultIntent.putExtra("cityid", cityId);
		resultIntent.putExtra("hospitalid", hospitalId);
		resultIntent.putExtra("hospitalname", hospitalName);
		// Fixed code 123 rather than RESULT_OK, so callers must test for this value.
		ProvinceListActivity.this.setResult(123, resultIntent);
		ProvinceListActivity.this.finish();
	}
}
