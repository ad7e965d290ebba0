/*
 * Shows the contacts that the server matched from the phone's address book in a pinyin-sorted
 * list, with a letter side bar and a search box. On start, initView wires the views and listeners.
 * It then reads the device contacts, posts them as JSON in the background and, when matching users
 * come back, replaces the current user's stored phone book with them. Either way the stored list
 * is then reloaded from the local database, de-duplicated, sorted and given to a new adapter, and
 * that list also becomes the source for filtering. Each edit of the search box reruns the filter
 * over sourceDateList, matching by substring or pinyin prefix.
 */
package net.eltatra.doctor.activity.friend;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.ContactAdapter;
import net.eltatra.doctor.bean.PhoneContact;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.bean.PhoneContactItem;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.ContactReader;
import net.eltatra.doctor.database.DatabaseManager;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.NetworkDataClient;
import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtil;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.widget.ClearEditText;
import net.eltatra.doctor.widget.SideBar;

public class FriendAddByContant extends Activity {
	private ClearEditText mClearEditText;
	/**
	 * Holds the full sorted, de-duplicated list from the last load. Filtering reads it without
	 * changing it, and each load replaces it.
	 */
	private List<PhoneContactItem> sourceDateList = new ArrayList<PhoneContactItem>();
	private ContactAdapter adapter;
	private String filterText;
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PinyinComparator<PhoneContactItem> pinyinComparator;// 根据拼音来排列ListView里面的数据类
	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;// ListView
	private ImageButton btn;
	/**
	 * Built during field initialization with this activity as its context, before onCreate runs.
	 */
	private DatabaseManager cloudDbo = new DatabaseManager(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pinyinComparator = new PinyinComparator<>();
		setContentView(R.layout.addfriend_bycontact);
		initView();
	}

	private void bindEvent() {
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole box text rather than the callback's arguments and stores it in
				// filterText, which the filter runnable reads.
				filterText = mClearEditText.getText().toString();

				if (filterText != null || filterText != "") {
					judgeChar(filterText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<PhoneContactItem> filterDateList = new ArrayList<>();
		if (sourceDateList != null && adapter != null) {
			// Empty text restores the de-duplicated full list instead of filtering it.
			if (TextUtils.isEmpty(filterStr)) {
				List<PhoneContactItem> filterDateListNoRepeat = ListUtil.removeDuplicateWithOrder(sourceDateList);
				adapter.updateListView(filterDateListNoRepeat);
			} else {
				filterDateList.clear();
				try {
					for (PhoneContactItem sortModel : sourceDateList) {
						String name = sortModel.getUser().getName();
						// A contact matches if its name contains the text or its full spelling
						// starts with it; the comparison is case-sensitive.
						if (name.indexOf(filterStr) != -1 || characterParser.getSpell(name).startsWith(filterStr)) {

							filterDateList.add(sortModel);
						}
					}

					// 根据a-z进行排序
					Collections.sort(filterDateList, pinyinComparator);
					adapter.updateListView(filterDateList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getServiceContactsList() {
		final LoadingDialog dialog = new LoadingDialog(this, "正在加载数据");
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncTask<Void, Void, List<PhoneContactItem>> task = new AsyncTask<Void, Void, List<PhoneContactItem>>() {
			@Override
			protected List<PhoneContactItem> doInBackground(Void... params) {
				List<PhoneContactItem> phoneContactItemList = new ArrayList<>();
				// Runs off the UI thread and wraps each stored contact of the current user as an
				// item for the adapter.
				List<PhoneContact> users = cloudDbo.getPhoneContactorListByDpnumber(PrefsHelper.getInstance().getCurrentUser());
				LogUtils.e("FriendAddByContant", "users.size():" + users.size());
				HashSet<String> userset = new HashSet<>();
				if (users != null && users.size() > 0) {
					for (PhoneContact user : users) {
						phoneContactItemList.add(new PhoneContactItem(user));
						userset.add(user.getDpnumber());
					}

				}
				Log.e("friends", phoneContactItemList.toString());
				return phoneContactItemList;
			}

			@Override
			protected void onPostExecute(List<PhoneContactItem> result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.toString();
				List<PhoneContactItem> nullList = new ArrayList<>();
				// 升序
				List<PhoneContactItem> contacts = ListUtil.removeDuplicateWithOrder(result);
				Collections.sort(contacts, pinyinComparator);
				sourceDateList = contacts;
				// Each load creates a new adapter, replacing any earlier one.
				adapter = new ContactAdapter(FriendAddByContant.this, contacts , Constance.FRIENDSORT);
				sortListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};

		task.execute();
	}

	private void getServiceContactsListFrom() {
		final LoadingDialog dialog = new LoadingDialog(this, "正在加载数据");
		dialog.show();
		AsyncTask<Void, Void, List<PhoneContact>> task = new AsyncTask<Void, Void, List<PhoneContact>>() {

			@Override
			protected List<PhoneContact> doInBackground(Void... params) {
				String jsonStr = null;
				NetworkDataClient client = new NetworkDataClient();
				ContactReader reader = new ContactReader(FriendAddByContant.this);
				// Device contacts are read here and serialized into the single contacts form field
				// of the post.
				ArrayList<PhoneContact> list = reader.getContact(FriendAddByContant.this);

				Map<String, String> map = new HashMap<>();
				map.put("contacts", JsonUtil.getPhoneContactorJSONString(list));
				List<PhoneContact> users = null;
				try {
					jsonStr = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/uploadContacts", map);
					// Only a RuntimeException from the post or the parse is caught; users then
					// stays null.
					users = client.getPhoneContactorList(jsonStr);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				return users;
			}

			@Override
			protected void onPostExecute(List<PhoneContact> doctors) {
				// doctors is empty when the upload failed (HttpUtil then answers null)
				if (doctors != null && doctors.size() > 0) {
					// The stored phone book is cleared and refilled only when the server returned
					// at least one user; otherwise the old rows remain.
					cloudDbo.deletePhoneBook(PrefsHelper.getInstance().getCurrentUser());
					for (PhoneContact c : doctors) {
						cloudDbo.insertPhoneBook(c);

						LogUtils.e("-=-=-=-=-=-=-=-=-=", c.toString());
					}
				}
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is reloaded from the database whether or not the upload worked, so the
				// screen shows either the fresh phone book or the one stored before.
				getServiceContactsList();
			}

		};
		task.execute();

	}

	private void initView() {
		btn = (ImageButton) this.findViewById(R.id.about_btn_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		View emptyView = findViewById(R.id.empty);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// The empty view is shown while the list has no adapter or the adapter has no rows.
		sortListView.setEmptyView(emptyView);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Listeners are bound before loading starts, which is why the side bar and the filter
		// check for a null adapter until the first load finishes.
		bindEvent();

		getServiceContactsListFrom();
	}

	/**
	 * 判断输入框中输入的内容
	 * Filters the list by the latest text, whatever it holds.
	 */
	public void judgeChar(String str) {
		// It is called from the text watcher on the UI thread, so runOnUiThread runs the filter at
		// once, and the filter uses filterText as read at that moment.
		runOnUiThread(filterRunnable);
	}

	private final Runnable filterRunnable = new Runnable() {

		@Override
		public void run() {
			filterData(filterText);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls pair up across resume and pause, so each visible period of
		// this screen is reported once to the analytics library.
		MobclickAgent.onPageStart("通讯录添加好友");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通讯录添加好友");
	}
}
