/*
 * Shows the user's phone contacts as matched against the server, with a search box that filters
 * them. On start, contacts from the local contacts DAO are sorted by pinyin. A background task
 * then loads contacts from CloudDbo, posts them as JSON to the server, stores each returned
 * contact through CloudDbo, and rebuilds the list from CloudDbo before binding it. Each edit of
 * the search box re-filters rosterItemList into the adapter, so filtering only works once that
 * load has created the adapter.
 */
package net.eltatra.doctor.activity.friend;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.ContactsAdapter;
import net.eltatra.doctor.dao.impl.ContactsDaoImpl;
import net.eltatra.doctor.database.CloudDbo;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.PhoneContactor;
import net.eltatra.doctor.entity.PinyinComparator;
import net.eltatra.doctor.manager.MessageManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.CharacterParser;
import net.eltatra.doctor.utils.JsonUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.ClearEditText;

public class FriendsAddByRosterActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton btn_back;
	private ClearEditText friends_add_search_keyword;
	private ListView friends_add_byroster_rosterlist;
	private ProgressDialog progressDialog;
	private String number = null;
	/**
	 * Created with this activity as context when the instance is built, before onCreate runs.
	 */
	private CloudDbo cloudDbo = new CloudDbo(this);
	/**
	 * Rows behind both the list and the search; the load replaces them twice.
	 */
	private List<PhoneContactor> rosterItemList;
	private ContactsAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_add_byroster);
		initView();
	}

	private void initView() {
		rosterItemList = new ContactsDaoImpl(this).getAllContacts();
		friends_add_search_keyword = (ClearEditText) findViewById(R.id.friends_add_search_keyword);
		btn_back = (ImageButton) findViewById(R.id.byphone_back);
		btn_back.setOnClickListener(this);
		friends_add_byroster_rosterlist = (ListView) findViewById(R.id.friends_add_byroster_rosterlist);
		friends_add_search_keyword.setOnClickListener(this);
		
		
		// This sorted list is replaced during the load, and no adapter is built from it.
		Collections.sort(rosterItemList, new PinyinComparator());

		getServiceContactsList();
		
		friends_add_byroster_rosterlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		
		friends_add_search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				number = friends_add_search_keyword.getText().toString();
				// runOnUiThread runs the filter at once here, because text callbacks already
				// arrive on the UI thread.
				runOnUiThread(filterPhone);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
							
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.byphone_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	private final Runnable filterPhone = new Runnable() {
		@Override
		public void run() {
			List<PhoneContactor> filterDateList = new ArrayList<PhoneContactor>();
			// Nothing happens until the adapter exists, and a query of 12 or more characters
			// leaves the last result on screen. An empty query matches every row, since
			// indexOf("") is 0 and every string starts with "".
			if(number != null && number.length() < 12 && adapter != null){
				filterDateList.clear();
				// All-digit queries match phone numbers and other queries match names; a row
				// matches if the field contains the query or its CharacterParser spelling starts
				// with it. Example: "138" keeps every contact whose phone contains 138.
				if (StringUtils.isNumber(number)) {
					CharacterParser characterParser = CharacterParser
							.getInstance();
					for (PhoneContactor sortModel : rosterItemList) {
						String phone = sortModel.getPhone();
						if (phone.indexOf(number.toString()) != -1
								|| characterParser.getSpell(phone).startsWith(
										number.toString())) {
							filterDateList.add(sortModel);
						}
					}
				} else {
					CharacterParser characterParser = CharacterParser
							.getInstance();
					for (PhoneContactor sortModel : rosterItemList) {
						String name = sortModel.getName();
						if (name.indexOf(number.toString()) != -1
								|| characterParser.getSpell(name).startsWith(
										number.toString())) {
							filterDateList.add(sortModel);
						}
					}
				}
				
				// Matches are sorted by pinyin again before the adapter shows them.
				Collections.sort(filterDateList, new PinyinComparator());
				adapter.updateListView(filterDateList);
			}
			
		}
	};
	
	private void getServiceContactsList(){
		 // The dialog stays up until onPostExecute dismisses it.
		 final ProgressDialog dlg = new CustomProgressDialog(this, "正在加载数据...");
		 dlg.show();
		 AsyncTask<Void, Void, List<PhoneContactor>> getPhonebookListTask = new AsyncTask<Void, Void, List<PhoneContactor>>(){
				@Override
				protected List<PhoneContactor> doInBackground(Void... params) {
				  List<PhoneContactor> list = null;
				  MessageManager manager=new MessageManager();
				  // Contacts found by the current user's remark are serialised to JSON and sent as
				  // the "contacts" parameter.
				  rosterItemList = cloudDbo.getPhoneContactorListByRemark(AppUtils.getInstance().getCurrentUser());
				  Map<String, String> parameters = new HashMap<String, String>();
				  parameters.put("contacts", JsonUtils.getPhoneContactorJSONString(rosterItemList));
				try {
					list = manager.getPhoneContactorList(HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/api/user/uploadContacts", parameters, "utf-8"));
				    String jsonString = HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/api/user/uploadContacts", parameters, "utf-8");
				    LogUtil.e("==============", "rString:"+JsonUtils.getPhoneContactorJSONString(rosterItemList));
				    LogUtil.e("==============", "jsonString:"+jsonString);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
				  return list;
				}

				@Override
				protected void onPostExecute(List<PhoneContactor> result) {
					try {
						// Each returned contact is written back through CloudDbo before the
						// reload, so the rows shown include the server's updates.
						if(result != null && result.size()>0){
							  for (PhoneContactor phoneContactor : result) {
								  cloudDbo.updatePhoneContacts(phoneContactor);
							  }
						}
						  LogUtil.e("======================","result:"+result);
						  // The search filters the same rows that the list shows.
						  rosterItemList = cloudDbo.getPhoneContactorListByDpnumber(AppUtils.getInstance().getCurrentUser());
						  adapter = new ContactsAdapter(rosterItemList, FriendsAddByRosterActivity.this);		
						  friends_add_byroster_rosterlist.setAdapter(adapter);
						  adapter.notifyDataSetChanged();
		
						  dlg.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

		// Plain execute puts this load on the shared serial AsyncTask queue on newer platforms.
		getPhonebookListTask.execute();
		
	}
}
