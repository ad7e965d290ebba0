/*
 * Lets the user pick a hospital for a city from the local "publicdata" database, or enter a name
 * that is not listed. onCreate loads the rows once into hosList. Each edit of the search box runs
 * filterData, which gives the adapter either the full list or the entries whose name contains the
 * text or whose spell starts with it. When the filtered list is empty, the OK button appears and
 * returns the typed text with a null id. Every exit goes through returnResult, which sets the
 * hospital and hospitalid extras.
 */
package net.eltatra.doctor.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.HospitalSortAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.NameSpellItem;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.widget.ClearEditText;

public class HospitalListActivity extends BaseActivity {

	private ListView datalist;
	private ClearEditText mClearEditText;
	@FieldOrdinal(R.id.btn_ok)
	private ImageButton btn_ok;
	/**
	 * The full, unfiltered rows; filtering builds a separate list for matches.
	 */
	List<NameSpellItem> hosList = new ArrayList<NameSpellItem>();
	private HospitalSortAdapter adapter;
	private CharacterParser characterParser;
	private String filterText;

	/**
	 * Must run after setContentView, because it looks up datalist and mClearEditText, which
	 * onCreate and the filter use afterwards.
	 */
	private void initView(){
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 String content = mClearEditText.getText().toString();
		 		 // Empty text is ignored, so the OK button never returns an empty name.
		 		 if (content != null && content.length()>0) {
					 returnResult(null,content);
				}
			}
		});

		datalist = (ListView) findViewById(R.id.datalist);

		findViewById(R.id.about_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
	
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterText = mClearEditText.getText().toString();
				judgeChar(filterText);
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// The filter has already run synchronously, because runOnUiThread runs at once on
				// the UI thread.
				if(adapter.isEmpty()){
					btn_ok.setVisibility(View.VISIBLE);
				}else{
					btn_ok.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Reads the field filterText when it runs, not when it is posted.
	 */
	private final Runnable filterRunnable = new Runnable() {
		public void run() {
			filterData(filterText);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		
		this.initView();

		characterParser = CharacterParser.getInstance();
		adapter = new HospitalSortAdapter(this);
		Intent intent = getIntent();
		// Starts as "0"; if extras exist without cityid it becomes null. Both null and "0" take
		// the fallback branch below.
		String cityid = "0";
		if(intent.getExtras()!=null)
			cityid = intent.getExtras().getString("cityid");
		if(cityid == null)
			cityid = intent.getStringExtra("cityid");

		DoctorDatabaseHelper dbHelper = new DoctorDatabaseHelper(this, "publicdata");
		if(cityid!=null&&!cityid.equals("0")){
			Cursor cursor = dbHelper.getHospitalCursor(cityid);
			
			// A city with no hospitals returns id "-1" and the name 其他 and finishes; the loop
			// below then reads no rows.
			if(cursor.getCount()==0){
				returnResult("-1", "其他");
			}
			while (cursor.moveToNext()) {
				NameSpellItem item = new NameSpellItem();
				item.setId(cursor.getString(0));
				item.setName(cursor.getString(1));
				hosList.add(item);
			}
			cursor.close();
		}else{
			// With no usable city id, the hospitals of city id "4" are listed instead.
			Cursor cursor = dbHelper.getHospitalCursor("4");
			
			if(cursor.getCount()==0){
				returnResult("-1", "其他");
			}
			while (cursor.moveToNext()) {
				NameSpellItem item = new NameSpellItem();
				item.setId(cursor.getString(0));
				item.setName(cursor.getString(1));
				hosList.add(item);
			}
			cursor.close();
		}
		
		
		adapter.addData(hosList);

		datalist.setAdapter(adapter);
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
				// Reads the item through the adapter rather than hosList because, after filtering,
				// positions refer to the filtered list.
				NameSpellItem item = (NameSpellItem) adapter.getAdapter().getItem(pos);
				returnResult(item.getId(),item.getName());
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void filterData(String filterText) {
		List<NameSpellItem> mSortList = new ArrayList<NameSpellItem>();
		if ((hosList != null) && (adapter != null)) {
			if (TextUtils.isEmpty(filterText)) {
				// Empty text shows the full list again after passing hosList through
				// ListUtil.removeDuplicateWithOrder.
				ListUtil.removeDuplicateWithOrder(hosList);
				adapter.addData(hosList);
			} else {
				mSortList.clear();
				try {
					for (NameSpellItem si : hosList) {
						// An entry matches when its name contains the text anywhere or its spell
						// starts with it; for text "ab", spell "abc" matches but "cab" does not. A
						// null name or spell throws, and the catch then leaves the adapter
						// unchanged.
						if ((si.getName().indexOf(filterText) != -1) || si.getSpell().startsWith(filterText)) {
							mSortList.add(si);
						}
					}
					adapter.addData(mSortList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Finishes with RESULT_OK; the id is null for a typed name and "-1" when the city has no
	 * hospitals.
	 */
	void returnResult(String id, String hospital) {
		Intent intent = new Intent();
		intent.putExtra("hospital", hospital);
		intent.putExtra("hospitalid", id);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	 /**
	  * Filters the list by the latest text, whatever it holds.
	  */
	 public void judgeChar( String str )
	 {
		this.runOnUiThread(filterRunnable);
	 }

}
