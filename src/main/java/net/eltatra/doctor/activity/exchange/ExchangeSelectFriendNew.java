/*
 * Lists the user's friends sorted by pinyin, with a letter side bar for jumping, and opens the
 * case-selection screen for the tapped friend. onCreate shows a loading dialog, binds the views
 * and starts a friend load. The load's handler removes duplicates, sorts the result and installs
 * the adapter. Result code 1 from the next screen closes this one with the same code.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.FriendSelectAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.request.LoadFriendsTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.widget.SideBar;

public class ExchangeSelectFriendNew extends BaseActivity implements View.OnClickListener{

	/**
	 * Replaced by the sorted, de-duplicated list once loaded, so tap positions line up with the
	 * adapter's rows.
	 */
	private List<DoctorContactItem> listFriends;

	/**
	 * Null until friends load, which the side bar listener checks for.
	 */
	private FriendSelectAdapter adapter;



	private SideBar sideBar;
	private TextView textDialog;
	private UserDao userDao;

	/**
	 * Holds a LoadingDialog, so LoadingDialog must be a ProgressDialog subtype.
	 */
	private ProgressDialog dialog;
	private PinyinComparator<DoctorContactItem> pinyinComparator;

	private ListView mListView;
	private ImageButton btnOk;

	private void initView(){
		btnOk = (ImageButton) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(ExchangeSelectFriendNew.this, ExchangeSelectIllcaseNew.class);
				// The position indexes listFriends directly, which holds the same order the
				// adapter shows.
				intent.putExtra("dpnumber", listFriends.get(i).getUser().getDpNumber());
				startActivityForResult(intent, 0);
			}
		});
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		textDialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(textDialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if(adapter != null){
					// The touched letter's first character is mapped to the first row of that
					// section. -1 means no friend starts with it, and the list stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mListView.setSelection(position);
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0 && resultCode == 1){
			setResult(1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; btnOk is registered with this listener but falls
		// through.
		switch (v.getId()){
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_select_friend_new);
		dialog = new LoadingDialog(ExchangeSelectFriendNew.this,"正在加载好友...");
		// Shown before the views are bound and dismissed by the load handler whether or not
		// friends come back.
		dialog.show();
		initView();
		listFriends = new ArrayList<DoctorContactItem>();
		pinyinComparator = new PinyinComparator<DoctorContactItem>();
		LoadFriendsTask task = new LoadFriendsTask();
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<DoctorContactItem>>() {
			@Override
			public void handle(List<DoctorContactItem> result) {
				dialog.dismiss();
				// A null or empty result leaves the list with no adapter.
				if(null != result && result.size() > 0){
					List<DoctorContactItem> discriptionList = new ArrayList<DoctorContactItem>();
					// Duplicates are dropped while keeping first occurrences in order, then the
					// list is sorted by pinyin.
					List<DoctorContactItem> noDuplicateList = ListUtil.removeDuplicateWithOrder(result);
					Collections.sort(noDuplicateList,pinyinComparator);
					listFriends = noDuplicateList;
					adapter = new FriendSelectAdapter(ExchangeSelectFriendNew.this, noDuplicateList);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}});
		// Before Honeycomb only execute is available; later versions run the task on the shared
		// ThreadPoolManager pool.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(2);
		} else {
			task.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), 2);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
