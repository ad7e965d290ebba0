/*
 * Shows the user's friends as a checklist sorted by pinyin, and collects the DpNumber of each
 * checked friend into list. onCreate sets up the listeners in initView and then runs
 * LoadFriendsTask. When the task finishes, its handler removes duplicates from the friends, sorts
 * them, stores them in listFriends and installs a new FriendCheckAdapter over that same list. A
 * tapped row's position therefore indexes listFriends and the adapter's selection map in the same
 * order. The side bar jumps the list to the first row of the touched letter.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.ProgressDialog;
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
import net.eltatra.doctor.adapter.FriendCheckAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadFriendsTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.widget.SideBar;

public class WebClinicRoomSelectMemberActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * DpNumbers of the checked friends, in tap order; remove(Object) drops the first equal entry
	 * only.
	 */
	private ArrayList<String> list;
	@FieldOrdinal(R.id.listview)
	private ListView mListView;
	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;
	@FieldOrdinal(R.id.btn_ok)
	private ImageButton btn_ok;
	@FieldOrdinal(R.id.sidrbar)
	private SideBar sideBar;
	@FieldOrdinal(R.id.dialog)
	private TextView dialog;
	private FriendCheckAdapter adapter;
	private PinyinComparator<DoctorContactItem> pinyinComparator;
	/**
	 * Replaced, not refilled, when the load finishes, so it always holds the list that the current
	 * adapter shows.
	 */
	private List<DoctorContactItem> listFriends;
	private String ids;

	private void initView() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FriendCheckAdapter.FriendViewHolder holder = (FriendCheckAdapter.FriendViewHolder) view
						.getTag();
				// Checked state is flipped on the row's own view holder and then read back. It is
				// recorded in the map that FriendCheckAdapter exposes through the class itself,
				// keyed by list position.
				holder.checkeState.toggle();
				// 根据position存入选中的状态s
				FriendCheckAdapter.getIsSelected().put(position,
						holder.checkeState.isChecked());

				// 保存相关数据
				if (holder.checkeState.isChecked()) {
					list.add(listFriends.get(position).getUser().getDpNumber());
				} else {
					list.remove(listFriends.get(position).getUser()
							.getDpNumber());
				}
			}
		});

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if(adapter!=null){
					// Only the first character of the touched letter is looked up. A result of -1
					// means no row starts in that section, so the list stays where it is.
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

		}
	}

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_select_members);
		mDialog = new LoadingDialog(this, "\u6b63\u5728\u521b\u5efa...");
		ids = getIntent().getStringExtra("ids");
		initView();
		list = new ArrayList<String>();
		LoadFriendsTask loadFriendsTask = new LoadFriendsTask();
		pinyinComparator = new PinyinComparator<>();
		listFriends = new ArrayList<>();
		loadFriendsTask
				.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<DoctorContactItem>>() {
					@Override
					public void handle(List<DoctorContactItem> result) {

						// Duplicates are removed while keeping first-seen order, before sorting,
						// so each friend gets one row.
						List<DoctorContactItem> friends = ListUtil.removeDuplicateWithOrder(result);

						Collections.sort(friends, pinyinComparator);
						// Assigned before the adapter is built so item taps resolve positions
						// against the sorted order the adapter shows.
						listFriends = friends;

						adapter = new FriendCheckAdapter(
								WebClinicRoomSelectMemberActivity.this, friends);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});

		// From Honeycomb on, execute() would queue behind other AsyncTasks on the default serial
		// executor, so the task runs on the app's shared thread pool instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadFriendsTask.execute(1);
		} else {
			loadFriendsTask.executeOnExecutor(ThreadPoolManager.getInstance()
					.getThreadPool(), 1);
		}

	}

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts, so paired visits are timed.
		MobclickAgent.onPageEnd("\u4f1a\u8bca\u5ba4--\u9009\u62e9\u6210\u5458");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("\u4f1a\u8bca\u5ba4--\u9009\u62e9\u6210\u5458");
	}

}
