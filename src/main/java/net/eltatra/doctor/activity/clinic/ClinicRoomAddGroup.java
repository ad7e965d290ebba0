/*
 * Screen for creating a consultation room, or changing an existing one, from a pinyin-sorted
 * friend list. Friends load through AccessFriendTask; its handler dedupes, sorts and stores the
 * list in listFriends and in a new GroupAdapter, so row positions and listFriends indexes agree.
 * Tapping a row flips its checkbox, records the state in GroupAdapter's selection map and adds or
 * removes that friend's dpNumber in list. The OK button sends either the typed name or, in update
 * mode, the existing group id, together with list and the update flag, to DiscussRoomAddTask,
 * which shows a progress dialog and closes the screen on success.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.GroupAdapter;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.PinyinComparator;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.ThreadManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.AccessFriendTask;
import net.eltatra.doctor.task.network.DiscussRoomAddTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CollectionUtils;
import net.eltatra.doctor.widget.SideBar;

public class ClinicRoomAddGroup extends BaseActivity implements View.OnClickListener {
	private ImageButton btnOk;
	private GroupAdapter adapter;
	private EditText groupName;
	// 排序的类
	private PinyinComparator<SortFriends> pinyinComparator;
	// 排序的list
	private List<SortFriends> listFriends;
	private ListView mListView;
	// 选中好友的号码
	private ArrayList<String> list;
	private SideBar sideBar;
	private TextView textDialog;
	private ProgressDialog dialog;

	/**
	 * Existing group id, set only in update mode; it is sent in place of the typed name.
	 */
	private String str_groupId;

	/**
	 * True when the launching intent asked for update mode; chooses which first argument
	 * DiscussRoomAddTask gets.
	 */
	private boolean updated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_addgroup);

        // Created once here and reused by every submit: shown in the task's pre-execute handler,
        // dismissed in its post-execute handler.
        dialog = new CustomProgressDialog(this, "会诊室创建成功...");
		initView();
		if (getIntent().getBooleanExtra("update", false)) {
			// Appending "" makes a missing extra become the text "null" rather than a null
			// reference, so getGroupName never gets null.
			str_groupId = getIntent().getStringExtra("batchId") + "";
			String str_groupName = new GroupInfoDaoImpl().getGroupName(str_groupId);
			groupName.setText(str_groupName);
			updated = true;
		}
		listFriends = new ArrayList<SortFriends>();
		list = new ArrayList<String>();

		pinyinComparator = new PinyinComparator<SortFriends>();
		// Loads the joined groups on a separate thread so the connection call does not block
		// onCreate on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ConnectionManager.getInstance().getConnection().getGroupProvider().getJoinedGroups();
			}
			
		}).start();
		AccessFriendTask task = new AccessFriendTask();
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<SortFriends>>() {

			@Override
			public void handle(List<SortFriends> result) {
			    result.toString();
				// Duplicates are removed while keeping first-seen order before sorting, so a
				// friend reported twice appears as one row.
				List<SortFriends> list = CollectionUtils.removeDuplicateWithOrder(result);
				// 根据a-z进行排序源数据
				Collections.sort(list, pinyinComparator);
				// listFriends is replaced by the same sorted list the adapter shows; the item
				// click handler indexes listFriends by row position, which is only correct while
				// both hold this one list.
				listFriends = list;
				adapter = new GroupAdapter(ClinicRoomAddGroup.this, list);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		// Before Honeycomb execute() already runs tasks in parallel; from Honeycomb on it would
		// run them one at a time, so the shared thread pool is passed explicitly. The argument 1
		// is passed through unchanged on both paths.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(1);
		} else {
			task.executeOnExecutor(ThreadManager.getInstance().getThreadPool(), 1);
		}
	}

	private void initView() {
		groupName = (EditText) this.findViewById(R.id.ed_group_name);
		btnOk = (ImageButton) this.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		ImageButton btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		// 点击条目时切换选中状态并记录所选好友
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's holder comes from the view's tag, so this relies on GroupAdapter
				// tagging every row view with its ViewHolder.
				GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) view.getTag();
				holder.checkeState.toggle();
				// The static selection map is keyed by row position, so the adapter can redraw the
				// checkbox state when the row is recycled.
				GroupAdapter.getIsSelected().put(position, holder.checkeState.isChecked());
				if (holder.checkeState.isChecked() == true) {
					// list keeps dpNumbers, not positions; unchecking removes the first equal
					// number, so the add and remove calls stay balanced as long as every toggle
					// passes through here.
					list.add(listFriends.get(position).getUser().getDpNumber());
				} else {
					list.remove(listFriends.get(position).getUser().getDpNumber());
				}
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
					// Jumps to the first row whose section matches the touched letter; -1 means no
					// friend starts with it, so the list is left where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// The name is read at click time, so edits made after the friends load are still
			// picked up; it is ignored in update mode.
			final String groupN = groupName.getText().toString();
			DiscussRoomAddTask task = new DiscussRoomAddTask();
			task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

				@Override
				public void handle() {
					dialog.show();
				}
			});
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

				@Override
				public void handle(Boolean result) {
					// Dismiss is guarded so that an exception from the dialog does not stop the
					// result from being handled below.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result) {
						finish();
					} else {
						Toast.makeText(ClinicRoomAddGroup.this, "会诊室建立失败", Toast.LENGTH_LONG).show();
					}
				}
			});
			// The task always receives three values in the same order: name or group id, the
			// selected dpNumbers, and the update flag that tells it which the first one is.
			if (updated) {
				AsyncTaskUtils.execute(task, str_groupId, list, updated);
			} else {
				AsyncTaskUtils.execute(task, groupN, list, updated);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会诊室--创建会诊室"); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会诊室--创建会诊室"); 
	}
}
