/*
 * Shows the user's contacts as a pinyin-sorted list so one friend can be picked as the source of
 * ill cases. onCreate shows a loading dialog and starts LoadAllContactsTask, whose callback
 * dismisses the dialog, removes duplicates, sorts the contacts and installs the adapter. Tapping a
 * friend opens IllcaseSelectIllcaseNew with that friend's dpnumber. When that screen returns
 * result code 1 with data, the data is passed to this screen's caller as RESULT_OK and this screen
 * closes. A letter side bar jumps the list to the first entry for the touched letter.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.FriendSelectAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.request.LoadAllContactsTask;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.widget.SideBar;

/**
 * 选出哪个好友的病历展示
 * 
 * 
 */
public class IllcaseSelectFriendNew extends BaseActivity implements View.OnClickListener {

	private ListView mListView;

	private ImageButton btnOk;

	private FriendSelectAdapter adapter;

	private TextView textDialog;

	private SideBar sideBar;

	/**
	 * Replaced by the sorted list when loading finishes, so the positions the click handler gets
	 * match the adapter's entries.
	 */
	private List<DoctorContactItem> listFriends = null;

	private PinyinComparator<DoctorContactItem> pinyinComparator = null;

	private UserDao userDao;

	private ProgressDialog dialog;

	private void initView() {
		btnOk = (ImageButton) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);

		// 获得xml中的mListView
		mListView = (ListView) findViewById(R.id.listview);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IllcaseSelectFriendNew.this, IllcaseSelectIllcaseNew.class);
				// dpnumber identifies the friend for the case lookup in the next screen. Request
				// code 0 is not checked on return.
				intent.putExtra("dpnumber", listFriends.get(position).getUser().getDpNumber());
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
				if (adapter != null) {
					// Uses only the first character of the touched label, and -1 means no entry
					// starts with it, so the list stays where it is. The null check covers touches
					// made before the contacts have loaded.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
	}

	/**
	 * 方法说明: 从其他的Activity启动到当前的Activity上面来
	 * 
	 * @param activity
	 */
	public static void startActivityForResult(Activity activity, int requestCode) {
		// Launches this screen for result with the caller's own request code, which comes back to
		// the caller with the forwarded data.
		Intent intent = new Intent();
		intent.setClass(activity, IllcaseSelectFriendNew.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is what IllcaseSelectIllcaseNew sets after a case is chosen, and its "ids"
		// extra is forwarded unchanged. Any other result, or null data, keeps this screen open for
		// another pick.
		if (resultCode == 1 && data != null) {
			setResult(Activity.RESULT_OK, data);
			// 结束当前的页面
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has a case here, so a click on btnOk reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_select_friend_new);
		dialog = new LoadingDialog(this, "正在加载好友...");
		dialog.show();
		initView();
		listFriends = new ArrayList<DoctorContactItem>();
		pinyinComparator = new PinyinComparator<DoctorContactItem>();
		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();
		
		LoadAllContactsTask task = new LoadAllContactsTask();
		task.setOnPostExecuteHandler(new PostExecuteHandler<List<DoctorContactItem>>() {

			@Override
			public void handle(List<DoctorContactItem> contactItems) {
				dialog.dismiss();
				// Only a non-empty result fills the list. A null or empty result leaves it empty.
				if (contactItems != null && contactItems.size() > 0) {
					List<DoctorContactItem> newList = new ArrayList<DoctorContactItem>();
					// Duplicates are removed in first-seen order before the sort, so each contact
					// appears once.
					newList = ListUtil.removeDuplicateWithOrder(contactItems);
					// 根据a-z进行排序源数据
					Collections.sort(newList, pinyinComparator);
					listFriends = newList;
					adapter = new FriendSelectAdapter(IllcaseSelectFriendNew.this, newList);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}

		});
		// Before Honeycomb, execute() is used. Later versions run the task on the shared pool from
		// ThreadPoolManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool());
		}
		

	}

	@Override
	public void onPause() {
		super.onPause();
		// Page-end and page-start calls are paired in onPause and onResume so the analytics
		// library can time visits to this screen.
		MobclickAgent.onPageEnd("会诊室--选择好友");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会诊室--选择好友");
	}
}
