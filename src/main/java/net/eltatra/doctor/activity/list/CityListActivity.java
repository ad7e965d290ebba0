/*
 * Lists the cities of a province from the local "publicdata" database and returns the chosen city
 * to the caller. With target "hospital", a tap opens HospitalListActivity for that city; when it
 * returns, its hospital extras go back together with the remembered city. With any other target,
 * the tap returns the city at once with empty hospital fields. With target "exchange_city", an
 * entry named 全部 and keyed by the province id heads the list.
 */
package net.eltatra.doctor.activity.list;

import android.app.Activity;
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

public class CityListActivity extends BaseActivity {
	ListView datalist;
	/**
	 * Holds id/name pairs in display order; the click handler relies on indexes here matching
	 * adapter positions.
	 */
	List<KeyValuePair<String, String>> cityMap = new ArrayList<KeyValuePair<String, String>>();

	private String target;
	private String cityId;
	private String cityName;

	private List<String> getData() {
		List<String> listItem = new ArrayList<String>();
		for (KeyValuePair<String, String> item : cityMap) {
			listItem.add(item.getValue());
		}
		return listItem;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			returnResult(data.getStringExtra("hospital"), data.getStringExtra("hospitalid"), cityId, cityName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_addresslist);

		datalist = (ListView) findViewById(R.id.datalist);
		
		findViewById(R.id.about_btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		String provinceid = intent.getStringExtra("provinceid");
		target = intent.getStringExtra("target");
		DoctorDatabaseHelper dbHelper = new DoctorDatabaseHelper(this, "publicdata");
		Cursor cursor = dbHelper.getCityCursor(provinceid);
		// A province with no cities becomes its own single city, using the province id and the
		// provincename extra; for exchange_city this entry is skipped because the 全部 entry added
		// below carries the same id.
		if(cursor.getCount()==0){
			cityName = intent.getStringExtra("provincename");
			cityId = provinceid;
			if (target == null || !target.equals("exchange_city")) { cityMap.add(new KeyValuePair<String, String>(cityId, cityName)); }
		}else{
			while (cursor.moveToNext()) {
				cityMap.add(new KeyValuePair<String, String>(cursor.getString(0), cursor.getString(1)));
			}
		}
		
		if(target != null && target.equals("exchange_city")){
			KeyValuePair<String,String> allEntry = new KeyValuePair<String, String>(provinceid,"全部");
			// Inserted at index 0 after the rows are read, so it is always first and every city
			// moves down one position.
			cityMap.add(0,allEntry);
		}
		cursor.close();


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_select_list, getData());
		datalist.setAdapter(adapter);
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
				if (target != null && target.equals("hospital")) {
					cityId = cityMap.get(pos).getKey();
					cityName = cityMap.get(pos).getValue();
					Intent intent = IntentHelper.createIntent(CityListActivity.this, HospitalListActivity.class);
					intent.putExtra("cityid", cityMap.get(pos).getKey());
					startActivityForResult(intent, 1);
				} else {
					cityId = cityMap.get(pos).getKey();
					cityName = cityMap.get(pos).getValue();
					returnResult("","", cityId, cityName);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Result extras are hospitalid, hospitalname, cityid and cityname, sent with RESULT_OK.
	 */
	void returnResult(String hospital,String hospitalId,String cityid,String cityname) {
		Intent intent = new Intent();
		intent.putExtra("hospitalid", hospitalId);
		intent.putExtra("hospitalname", hospital);
		intent.putExtra("cityid",cityid);
		intent.putExtra("cityname",cityname);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
