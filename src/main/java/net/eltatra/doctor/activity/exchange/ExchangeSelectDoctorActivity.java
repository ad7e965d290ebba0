/*
 * Lets a doctor choose a colleague for an exchange from a list that ExchangeDoctorListTask
 * fetches, and narrow that list by city and by department. onCreate reads the patient dpnumber,
 * binds the header controls and starts the fetch. The post-execute handler caches the raw JSON
 * under key "result" in the CITY preferences and shows the parsed list. Each header click parses
 * that cache into resultList. The city and office pickers reply through onActivityResult, which
 * rebuilds chengList or keList from resultList and sets a new adapter. Tapping a row opens the
 * detail screen for that doctor and patient.
 */
package net.eltatra.doctor.activity.exchange;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.list.LevelOneOfficeActivity;
import net.eltatra.doctor.activity.list.ProvinceListActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.database.PublicDataDbHelper;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.ExchangeDoctorListTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.CircularImage;

public class ExchangeSelectDoctorActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "ExchangeSelectDoctorActivity";
	/**
	 * Request code for the office picker. The city picker uses the literal 2.
	 */
	private static final int CHOOSE_OFFICE = 413;// 疾病科室选择成功

	private ListView doctorListView;
	
	/**
	 * Page window for the single fetch: with pageNo 1 and pageSize 20, the task receives 0 and 20.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Full list from the fetch. It is shown at start and shown again by cancel_select.
	 */
	private List<User> professors;
	/**
	 * Patient dpnumber from the launch intent, passed to the detail screen with each chosen
	 * doctor.
	 */
	private String patientDpnumber = "";
	private ExchangeSelectDoctorAdapter doctorAdapter;
	private TextView select_keshi, cancel_select, select_chengshi;
	/**
	 * Department name returned by the office picker. It is matched as a substring of each user's
	 * department property.
	 */
	private String office = "选择科室";
	private String cityname = "选择城市";
	private String cityLabel = "选择城市";
	/**
	 * Result of the latest city filter. It is also the base the office filter narrows when a city
	 * label is showing.
	 */
	private ArrayList<User> chengList = new ArrayList<User>();
	/**
	 * Result of the latest office filter.
	 */
	private ArrayList<User> keList = new ArrayList<User>();
	/**
	 * Location ids that a doctor's getLocation() must appear in to pass the city filter: either
	 * one city id or every city id of a province.
	 */
	private ArrayList<Integer> locationList = new ArrayList<Integer>();
	private String locationId;
	private SharedPreferences sp;
    private PublicDataDbHelper myDB;
	private String jsonString;
	/**
	 * Parsed anew on every header click. onActivityResult filters from it, so it holds whatever
	 * the click that opened the picker loaded.
	 */
	private ArrayList<User> resultList;
	private Context ctx;
    /**
     * initView runs before initData because the fetch handler writes to doctorListView, which
     * initView binds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_select_doctor);
        patientDpnumber = getIntent().getStringExtra("dpnumber");
        initView();
        initData();
    }

    private void initView() {
    	select_keshi = (TextView) findViewById(R.id.select_keshi);
		select_keshi.setOnClickListener(this);
		cancel_select = (TextView) findViewById(R.id.cancel_select);
		cancel_select.setOnClickListener(this);
		select_chengshi = (TextView) findViewById(R.id.select_chengshi);
		select_chengshi.setOnClickListener(this);
    	doctorListView = (ListView) findViewById(R.id.exchange_doctor_list);
    	findViewById(R.id.about_btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    /**
     * Fetches the first page once. The dialog is shown in the pre-execute hook and dismissed at
     * the start of the post-execute hook.
     */
    private void initData() {
    	final CustomProgressDialog dialog = new CustomProgressDialog(ExchangeSelectDoctorActivity.this, "正在加载,请稍后...");
    	final ExchangeDoctorListTask exchangeDoctorListTask = new ExchangeDoctorListTask();
    	exchangeDoctorListTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
			
			@Override
			public void handle() {
				dialog.show();
			}
		});
    	exchangeDoctorListTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
			
			@Override
			public void handle(String result) {
				try {
					dialog.dismiss();
					ctx = ExchangeSelectDoctorActivity.this;
					sp = ctx.getSharedPreferences("CITY",
							MODE_PRIVATE);
					// Caching the raw response lets onClick rebuild resultList without another
					// network call. commit writes the value before returning.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("result", result);
					editor.commit();
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<User>>(){}.getType();
					// If the response cannot be parsed, the catch prints the error and professors
					// keeps its previous value. A null or empty list only logs a warning.
					professors = gson.fromJson(result, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (professors != null && professors.size() > 0) {
					doctorAdapter = new ExchangeSelectDoctorAdapter(professors);
					doctorListView.setAdapter(doctorAdapter);
					doctorAdapter.notifyDataSetChanged();
					initFont(doctorListView);
				} else {
					Log.w(TAG, "返回数据为空....");
				}
			}
		});
    	// Passes the item window for pageNo and pageSize, for example 0 and 20 on the first page.
    	AsyncTaskUtils.execute(exchangeDoctorListTask, (pageNo-1)*pageSize, pageNo*pageSize);
    }

	/**
	 * Handles replies from both pickers and from the detail screen. A null Intent changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		myDB = new PublicDataDbHelper(this, "publicdata");
		if (data != null) {
			String result = data.getStringExtra("result");
			// A result extra containing "ok" closes this activity. Such a reply can come from the
			// detail screen started with code 1111.
			if (result != null && !result.equals("") && result.contains("ok")) {
				finish();
			}
			switch (requestCode) {
			case 2:
				cityname = data.getStringExtra("cityname");
				locationId=data.getStringExtra("cityid");
				// Drops the ids of the previous city choice before adding the new ones.
				locationList.removeAll(locationList);
				// When the picker returns the "all" entry, cityid is a province id. The label
				// becomes the province name, and every city row from the cursor is accepted, so a
				// province with three cities gives three ids. Otherwise cityid names one city, the
				// label combines province and city, and only that id is accepted.
				if(cityname.equals("全部")){
					cityLabel = myDB.getProvinceById(Integer.valueOf(locationId));
					PublicDataDbHelper datahelper = new PublicDataDbHelper(this,"publicdata");
					Cursor cursor = datahelper.getCityCursor(locationId);
					while (cursor.moveToNext()) {
						// Column 0 of each row is read as a numeric city id. Integer.valueOf
						// throws NumberFormatException on a non-numeric value.
						locationList.add(Integer.valueOf(cursor.getString(0)));
					}
					cursor.close();
					datahelper.close();
				}else{
					cityLabel=myDB.getProAndCityBy(Integer.valueOf(locationId));
					locationList.add(Integer.valueOf(locationId));
					
				}
				select_chengshi.setText(cityLabel);
				// chengList is rebuilt from scratch on every city pick, so a new city never
				// narrows an older city result.
				chengList.removeAll(chengList);
				// Compares the label just set with the placeholder that cancel_select writes. A
				// picked city label takes the else branch.
				if (select_chengshi.getText().equals("选择城市")) {
					if (select_keshi.getText().equals("选择科室")) {
						for (int i = 0; i < resultList.size(); i++) {
							if (locationList.contains(resultList.get(i).getLocation())) {
								chengList.add(resultList.get(i));
							}
						}
						doctorAdapter = new ExchangeSelectDoctorAdapter(chengList);
						doctorListView.setAdapter(doctorAdapter);
						doctorAdapter.notifyDataSetChanged();
						initFont(doctorListView);
					} else {
						for (int i = 0; i < keList.size(); i++) {
							if (locationList.contains(keList.get(i).getLocation())) {
								chengList.add(keList.get(i));
							}
					}
						doctorAdapter = new ExchangeSelectDoctorAdapter(chengList);
						doctorListView.setAdapter(doctorAdapter);
						doctorAdapter.notifyDataSetChanged();
						initFont(doctorListView);
					}
				} else {
					if (select_chengshi.getText().equals("选择城市")) {
					} else {
						// With no department chosen, only the city filter applies, over the full
						// list.
						if (select_keshi.getText().equals("选择科室")) {
							for (int i = 0; i < resultList.size(); i++) {
								if (locationList.contains(resultList.get(i).getLocation())) {
									chengList.add(resultList.get(i));
								}
							}
							doctorAdapter = new ExchangeSelectDoctorAdapter(chengList);
							doctorListView.setAdapter(doctorAdapter);
							doctorAdapter.notifyDataSetChanged();
							initFont(doctorListView);
						} else {
							for (int i = 0; i < resultList.size(); i++) {
								// With both filters set, the department must contain the office
								// label, matching by substring as the office branch below does.
								if (locationList.contains(resultList.get(i).getLocation()) &&
										resultList.get(i).getProperties().get("department").contains(select_keshi.getText())) {
									chengList.add(resultList.get(i));
								}
							}
							doctorAdapter = new ExchangeSelectDoctorAdapter(chengList);
							doctorListView.setAdapter(doctorAdapter);
							doctorAdapter.notifyDataSetChanged();
							initFont(doctorListView);
						}
					}
				}
				break;
			case CHOOSE_OFFICE:
				// The new office label replaces the old one, and keList is rebuilt. When a city
				// label is showing, the department match runs over chengList, so both filters
				// combine. Otherwise it runs over resultList.
				office = data.getStringExtra("leveloneName");
				select_keshi.setText(office);
				keList.removeAll(keList);
				if (select_keshi.getText().equals("选择科室")) {
					if (select_chengshi.getText().equals("选择城市")) {
						for (int i = 0; i < resultList.size(); i++) {
							// Each user must carry a department property, since contains is called
							// on it directly.
							if (resultList.get(i).getProperties().get("department").contains(office)) {
								keList.add(resultList.get(i));
							}
						}
						doctorAdapter = new ExchangeSelectDoctorAdapter(keList);
						doctorListView.setAdapter(doctorAdapter);
						doctorAdapter.notifyDataSetChanged();
						initFont(doctorListView);
					}else{
						for (int i = 0; i < chengList.size(); i++) {
							if (chengList.get(i).getProperties().get("department").contains(office)) {
								keList.add(chengList.get(i));
							}
						}
						doctorAdapter = new ExchangeSelectDoctorAdapter(keList);
						doctorListView.setAdapter(doctorAdapter);
						doctorAdapter.notifyDataSetChanged();
						initFont(doctorListView);
					}
				} else {
					if (select_keshi.getText().equals("选择科室")) {
					}else{
						if(select_chengshi.getText().equals("选择城市")){
							for (int i = 0; i < resultList.size(); i++) {
								if (resultList.get(i).getProperties().get("department").contains(office)) {
									keList.add(resultList.get(i));
								}
							}
							doctorAdapter = new ExchangeSelectDoctorAdapter(keList);
							doctorListView.setAdapter(doctorAdapter);
							doctorAdapter.notifyDataSetChanged();
							initFont(doctorListView);
						}else{
							for (int i = 0; i < chengList.size(); i++) {
								if (chengList.get(i).getProperties().get("department").contains(office)) {
									keList.add(chengList.get(i));
								}
							}
							doctorAdapter = new ExchangeSelectDoctorAdapter(keList);
							doctorListView.setAdapter(doctorAdapter);
							doctorAdapter.notifyDataSetChanged();
							initFont(doctorListView);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Every click first rebuilds resultList from the cached JSON. If parsing yields null, for
	 * example when nothing is cached yet, an empty list is used.
	 */
	@Override
	public void onClick(View v) {
		sp = getSharedPreferences("CITY",
				MODE_PRIVATE);
		jsonString = sp.getString("result", "");
    	Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<User>>(){}.getType();
		resultList = gson.fromJson(jsonString, type);
		if (resultList == null) {
			resultList = new ArrayList<User>();
		}
		switch(v.getId()){
		// Resets both labels to the placeholders that the filter branches test against, then shows
		// professors again. If no fetch has produced a list yet, only the labels change.
		case R.id.cancel_select:
			select_chengshi.setText("选择城市");
			select_keshi.setText("选择科室");
			if (professors == null) {
				break;
			}
			professors.remove(professors);
			doctorAdapter = new ExchangeSelectDoctorAdapter(professors);
			doctorListView.setAdapter(doctorAdapter);
			doctorAdapter.notifyDataSetChanged();
			initFont(doctorListView);
			break;
		case R.id.select_keshi:
			// The office picker's reply is expected to carry leveloneName.
			Intent keshi_intent=new Intent(this, LevelOneOfficeActivity.class);
			// Request code 413 is matched by CHOOSE_OFFICE in onActivityResult.
			startActivityForResult(keshi_intent,CHOOSE_OFFICE);
			break;
		case R.id.select_chengshi:
			// The target extra tells the province picker which flow called it. Its reply arrives
			// under request code 2 with cityname and cityid.
			Intent addressIntent = IntentManager.createIntent(ExchangeSelectDoctorActivity.this, ProvinceListActivity.class);
			addressIntent.putExtra("target", "exchange_city");
			this.startActivityForResult(addressIntent, 2);
			break;
		}
	}

	/**
	 * Holds a reference to whatever list it is given, not a copy. A new adapter is created for
	 * each filter result.
	 */
	class ExchangeSelectDoctorAdapter extends BaseAdapter {
		
		class ViewHolder {
			private CircularImage header;
			private TextView name;
			private TextView title;
			private TextView hospital;
			private TextView goodat;
			private RelativeLayout extendBtn;
			private ImageView extendUp;
			private ImageView extendDown;
			private View underLine;
			private ImageView signed;
			private ImageView notSign;
		}
		
		private List<User> users;
		
		public ExchangeSelectDoctorAdapter(List<User> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever a different list is set.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row with no ViewHolder tag is inflated fresh. Otherwise its cached child views are
			// reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(ExchangeSelectDoctorActivity.this).inflate(R.layout.item_exchange_select_doctor_list, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.header = ((CircularImage) convertView.findViewById(R.id.item_exchange_select_doctor_header));
				viewHolder.name = ((TextView) convertView.findViewById(R.id.item_exchange_select_doctor_name));
				viewHolder.title = ((TextView) convertView.findViewById(R.id.item_exchange_select_doctor_title));
				viewHolder.hospital = ((TextView) convertView.findViewById(R.id.item_exchange_select_doctor_hospital));
				viewHolder.goodat = ((TextView) convertView.findViewById(R.id.item_exchange_select_doctor_goodat));
				viewHolder.extendBtn = ((RelativeLayout) convertView.findViewById(R.id.item_extend_btn));
				viewHolder.extendUp = (ImageView) convertView.findViewById(R.id.item_extend_up);
				viewHolder.extendDown = (ImageView) convertView.findViewById(R.id.item_extend_down);
				viewHolder.underLine = convertView.findViewById(R.id.under_line);
				viewHolder.signed = (ImageView) convertView.findViewById(R.id.sign_icon_signed);
				viewHolder.notSign = (ImageView) convertView.findViewById(R.id.sign_icon_not_sign);
				convertView.setTag(viewHolder);
			}
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			User user = users.get(position);
			// Image loading failures, including OutOfMemoryError, are only printed. The rest of
			// the row is still filled.
			try {
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()), viewHolder.header, ImageLoaderUtils.getDefaultDisplayOptions());
			} catch(Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
			viewHolder.name.setText(user.getRealName());
			// title, hospital and goodat are read from the properties map and cast to
			// CharSequence.
			viewHolder.title.setText((CharSequence) user.getProperties().get("title"));
			viewHolder.hospital.setText((CharSequence) user.getProperties().get("hospital"));
			viewHolder.goodat.setText((CharSequence) user.getProperties().get("goodat"));
			//sign
			if (user.getStatus() == DMineActivity.AUTH_SUCESS) {
				viewHolder.signed.setVisibility(View.VISIBLE);
				viewHolder.notSign.setVisibility(View.GONE);
			} else {
				viewHolder.signed.setVisibility(View.GONE);
				viewHolder.notSign.setVisibility(View.VISIBLE);
			}
			//extend
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Text longer than three lines is clamped to three, and the down arrow and
					// toggle are shown. Shorter text is unclamped and the toggle is hidden, which
					// also clears a clamp left on a recycled row.
					if (viewHolder.goodat.getLineCount() > 3) {
						viewHolder.goodat.setMaxLines(3);
						viewHolder.extendUp.setVisibility(View.GONE);
						viewHolder.extendDown.setVisibility(View.VISIBLE);
						viewHolder.underLine.setVisibility(View.VISIBLE);
						viewHolder.extendBtn.setVisibility(View.VISIBLE);
						viewHolder.extendBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The arrows hold the state: a hidden up arrow means collapsed.
								// Both branches call ViewUtils.expandTextView on goodat and differ
								// only in which arrow they show.
								if (viewHolder.extendUp.getVisibility() == View.GONE) {
									viewHolder.extendUp.setVisibility(View.VISIBLE);
									viewHolder.extendDown.setVisibility(View.GONE);
									ViewUtils.expandTextView(viewHolder.goodat);
								} else {
									viewHolder.extendUp.setVisibility(View.GONE);
									viewHolder.extendDown.setVisibility(View.VISIBLE);
									ViewUtils.expandTextView(viewHolder.goodat);
								}
							}
						});
					} else {
						viewHolder.goodat.setMaxLines(Integer.MAX_VALUE);
						viewHolder.extendBtn.setVisibility(View.GONE);
						viewHolder.underLine.setVisibility(View.GONE);
					}
				}
			}.execute();
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks up the user from the adapter's list at click time. The detail screen
					// replies under request code 1111, which onActivityResult checks for the "ok"
					// result.
					User user = users.get(position);
					Intent intent = IntentManager.createIntent(ExchangeSelectDoctorActivity.this, ExchangeDoctorInfoActivity.class);
					intent.putExtra("doctor", user.getDpNumber());
					intent.putExtra("patient", patientDpnumber);
					IntentManager.startIntentForResult(ExchangeSelectDoctorActivity.this, intent, 1111);
				}
			});
			return convertView;
		}
		
	}

}
