/*
 * Multi-select picker that sends the case record named by the "guid" extra to the contacts the
 * user checks. Contacts load off the main thread through LoadContactsTask. Its callback removes
 * duplicates, sorts by pinyin, stores the result in listFriends and installs FriendCheckAdapter.
 * Row taps keep three things in step: the row's check box, the adapter's selection map keyed by
 * position, and list, which holds the checked dp numbers. The OK button hands guid and list to
 * BatchMessageTask, and the screen closes once the task reports back.
 */
package net.eltatra.doctor.activity.picker;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.FriendCheckAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.BatchMessageTask;
import net.eltatra.doctor.request.LoadContactsTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.SideBar;

public class SendIllCasePickerActivity extends BaseActivity implements View.OnClickListener {
	@FieldOrdinal(R.id.about_title)
	private TextView title;
	@FieldOrdinal(R.id.listview)
	private ListView mListView;

	@FieldOrdinal(R.id.dialog)
	private TextView dialog;

	@FieldOrdinal(R.id.sidrbar)
	private SideBar sideBar;

	private FriendCheckAdapter adapter;

	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.btn_ok)
	private ImageButton btn_ok;

	/**
	 * Empty until the load task finishes. Row positions index into it, so it must be the same list
	 * the adapter was given.
	 */
	private List<DoctorContactItem> listFriends;
	/**
	 * Dp numbers of the checked contacts in the order they were checked; this is the recipient
	 * list that the OK button sends.
	 */
	private ArrayList<String> list;
	private String guid;
	private PinyinComparator<DoctorContactItem> pinyinComparator;

	private void initView() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the adapter storing its FriendViewHolder as each row's tag.
				FriendCheckAdapter.FriendViewHolder holder = (FriendCheckAdapter.FriendViewHolder) view.getTag();
				holder.checkeState.toggle();
				// The box is toggled first and isChecked is read afterwards, so taps alternately
				// add and remove the same dp number and a checked row has one entry in list.
				FriendCheckAdapter.getIsSelected().put(position, holder.checkeState.isChecked());
				if (holder.checkeState.isChecked()) {
					list.add(listFriends.get(position).getUser().getDpNumber());
				} else {
					list.remove(listFriends.get(position).getUser().getDpNumber());
				}
			}
		});
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// The adapter maps the touched letter to its first row. A result of -1 means
					// no contact falls under that letter, and the list stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
		title.setText("发送病历");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// The guid is checked before the recipients, so with neither set only the
			// missing-record message is shown.
			if (guid != null && !guid.equals("")) {
				if (list.size() > 0) {
					BatchMessageTask.BatchMessageRequest request = new BatchMessageTask.BatchMessageRequest(guid, list);
					BatchMessageTask batchMessageTask = new BatchMessageTask();
					batchMessageTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
						@Override
						public void handle(Boolean aBoolean) {
							if (aBoolean) {
								Toast.makeText(SendIllCasePickerActivity.this, "发送成功！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SendIllCasePickerActivity.this, "发送失败！", Toast.LENGTH_LONG).show();
							}
							// The screen closes after success and after failure; the toast is the
							// only feedback.
							finish();

						}
					});
					TaskExecutor.execute(batchMessageTask, request);
				} else {
					Toast.makeText(this, "请选择接收者", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "没有选择病历", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_acticity_picker_multi_chat);
		// This screen hides that part of the layout.
		findViewById(R.id.ed_relative_layout).setVisibility(View.GONE);
		guid = getIntent().getStringExtra("guid");
		// initView runs before listFriends and list are created. This works because its listeners
		// only fire after onCreate returns.
		initView();
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		listFriends = new ArrayList<DoctorContactItem>();
		list = new ArrayList<String>();
		pinyinComparator = new PinyinComparator<DoctorContactItem>();
		LoadContactsTask loadContactsTask = new LoadContactsTask();
		loadContactsTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<DoctorContactItem>>() {
			@Override
			public void handle(List<DoctorContactItem> doctorContactItems) {
				List<DoctorContactItem> contacts = ListUtil.removeDuplicateWithOrder(doctorContactItems);

				// 根据a-z进行排序源数据
				Collections.sort(contacts, pinyinComparator);
				listFriends = contacts;
				adapter = new FriendCheckAdapter(SendIllCasePickerActivity.this, contacts);
				mListView.setAdapter(adapter);

				adapter.notifyDataSetChanged();
			}
		});
		// Before Honeycomb, execute() already ran tasks in parallel. From Honeycomb on it runs
		// them one at a time on a shared serial executor, so the app's thread pool is passed
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadContactsTask.execute();
		} else {
			loadContactsTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool());
		}

	}
}
