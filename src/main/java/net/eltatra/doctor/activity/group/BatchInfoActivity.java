/*
 * Shows the members of one batch in a grid and lets the user dissolve the batch, start a batch
 * chat, add members or open a member's profile. The batch id arrives as the intent extra batchId.
 * initData loads the members with AccessBatchMemberTask, turns each User into a map in listmap and
 * hands that list to the adapter; onItemClick later reads both listmap and the adapter's items.
 * Dissolving removes the batch through BatchInfoDao, clears its members and deletes the matching
 * session, then returns to the batch manager screen.
 */
package net.eltatra.doctor.activity.group;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.message.BatchMessageChatActivity;
import net.eltatra.doctor.activity.message.BatchMessageChatManagerActivity;
import net.eltatra.doctor.activity.picker.MultiUserPickerChatActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.adapter.GroupInfoAdapter;
import net.eltatra.doctor.dao.BatchInfoDao;
import net.eltatra.doctor.dao.BatchMemberDao;
import net.eltatra.doctor.dao.impl.BatchInfoDaoImpl;
import net.eltatra.doctor.dao.impl.BatchMemberDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.manager.ThreadManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.AccessBatchMemberTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.StringUtils;

public class BatchInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * initView uses these injected views right after setContentView, so they must be bound by
	 * then.
	 */
	@ControlInjection(R.id.gridView1)
	private GridView mGridView;
	@ControlInjection(R.id.btn_back)
	private ImageButton btn_back;
	@ControlInjection(R.id.btn_quit)
	private Button btn_quit;
	@ControlInjection(R.id.group_name)
	private TextView title_name;
	@ControlInjection(R.id.btn_conversation)
	private Button btn_conversation;
	private String batchId;

	private GroupInfoAdapter adapter;

	/**
	 * Holds one map per member with keys userType, userId, name and header; its size also decides
	 * which grid position opens the member picker.
	 */
	private List<HashMap<String, Object>> listmap = new ArrayList<>();

	private BatchInfoDao infoDao = null;

	private BatchMemberDao memberDao = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_groupinfo);
		initView();
		initData();
	}

	private void initView() {
		infoDao = new BatchInfoDaoImpl();
		memberDao = new BatchMemberDaoImpl();
		title_name.setText("群发成员");
		batchId = getIntent().getStringExtra("batchId");

		btn_quit.setText("解散群发");
		btn_conversation.setText("发起群发");

		adapter = new GroupInfoAdapter(this);

		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		btn_quit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_conversation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_quit:
			ConfirmDialog dialog = new ConfirmDialog(this, "提示", "确定要解散群发");
			dialog.show();
			// The handler is set after show(), and its body acts only after the user confirms and
			// deleteBatch reports success; a failed delete leaves the screen as it was, with no
			// message.
			dialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {
				@Override
				public void handle() {

					if (infoDao.deleteBatch(batchId)) {
						
						// 清除群聊相关信息以及群聊成员
						List<String> list = memberDao.getBatchMember(batchId);
						String memberIds = StringUtils.ListToCommaString(list);
						memberDao.KickMember(batchId);
						
						Session session = new SessionDaoImpl()
								.getSessionByTargetId(memberIds);
						// The session is deleted only if one exists for that target id and it
						// carries an id.
						if (session != null && session.getSessionId() != null) {
							new SessionDaoImpl().deleteSession(session
									.getSessionId());
						}
						
						Intent intent = IntentManager.createIntent(BatchInfoActivity.this, BatchMessageChatManagerActivity.class);
						startActivity(intent);
						finish();
						Toast.makeText(getApplicationContext(), "解散成功", Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		case R.id.btn_conversation:
			Intent intent = IntentManager.createIntent(this, BatchMessageChatActivity.class);
			intent.putExtra("batchId", batchId);
			startActivity(intent);
			// The info screen closes once the batch chat opens.
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position equal to listmap.size() - 1, the last loaded entry, opens the picker in
		// update mode for this batch; with three entries that is position 2, and with none no
		// position matches.
		if (position == listmap.size() - 1) {
			Intent intent = IntentManager.createIntent(this, MultiUserPickerChatActivity.class);
			intent.putExtra("update", true);
			intent.putExtra("batchId", batchId);
			startActivity(intent);
		} else {
			String useId = ((HashMap) parent.getAdapter().getItem(position))
					.get("userId").toString();
			// Tapping your own entry opens DMineActivity instead of a profile.
			if (!AppUtils.getInstance().getCurrentUser().equals(useId)) {

				int userType = Integer.valueOf(((HashMap) parent.getAdapter()
						.getItem(position)).get("userType").toString());
				// userType 1 opens FriendIntroduceActivity and 2 opens PatientIntroduceActivity,
				// both with the id under user_id; any other type does nothing.
				if (userType == 1) {
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putString("user_id", useId);
					intent.putExtras(data);
					intent.setClass(this, FriendIntroduceActivity.class);
					startActivity(intent);
				} else if (userType == 2) {
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putString("user_id", useId);
					intent.putExtras(data);
					intent.setClass(this, PatientIntroduceActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = IntentManager.createIntent(BatchInfoActivity.this, DMineActivity.class);
				startActivity(intent);
			}
		}
	}

	private void initData() {
		AccessBatchMemberTask task = new AccessBatchMemberTask();
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<User>>() {
			@Override
			public void handle(List<User> result) {
				// A null result leaves the grid unchanged; otherwise listmap is rebuilt from
				// scratch in the order the task returned.
				if (result != null) {
					listmap.clear();
					int size = result.size();
					for (int i = 0; i < size; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userType", result.get(i).getUserType());
						map.put("userId", result.get(i).getDpNumber());
						map.put("name", result.get(i).getRealName());
						map.put("header", result.get(i).getHeader());
						listmap.add(map);
					}
					adapter.addData(listmap);
				}
			}
		});
		// executeOnExecutor is available only from Honeycomb on, so older devices use plain
		// execute; newer ones run the load on ThreadManager's shared pool.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(batchId);
		} else {
			task.executeOnExecutor(ThreadManager.getInstance().getThreadPool(), batchId);
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("群发列表");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("群发列表");
	}
}
