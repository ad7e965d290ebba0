/*
 * Shows the members of one discussion room in a grid, with a button that opens the room's message
 * screen and tiles that open member profiles or the add-member screen. The room id comes from the
 * intent extra roomId. initData loads the members with AccessDiscussRoomUserTask and flattens each
 * User into a map in listmap, which onItemClick then reads. The quit button is labelled but hidden
 * and has no click case, so only back and conversation react.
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.clinic.ClinicRoomAddGroup;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.message.ClinicRoomMessageActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.adapter.GroupInfoAdapter;
import net.eltatra.doctor.dao.DiscussRoomInfoDao;
import net.eltatra.doctor.dao.DiscussRoomMembersDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.manager.ThreadManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.AccessDiscussRoomUserTask;
import net.eltatra.doctor.utils.AppUtils;

public class DiscussRoomInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ControlInjection(R.id.gridView1)
	private GridView mGridView;
	@ControlInjection(R.id.btn_back)
	private ImageButton btn_back;
	@ControlInjection(R.id.btn_quit)
	private Button btn_quit;
	@ControlInjection(R.id.group_name)
	private TextView tv_name;
	@ControlInjection(R.id.btn_conversation)
	private Button btn_conversation;
	/**
	 * Room id from the launching intent, passed unchanged to the loader and to every screen opened
	 * from here.
	 */
	private String roomId;

	private GroupInfoAdapter adapter;

	private List<HashMap<String, Object>> listmap = new ArrayList<HashMap<String, Object>>();

	private DiscussRoomInfoDao infoDao = null;

	private DiscussRoomMembersDao memberDao = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_clinic_info);
		initView();
		initData();
	}

	private void initView() {
		infoDao = new DiscussRoomInfoDaoImpl();
		memberDao = new DiscussRoomMembersDaoImpl();
		adapter = new GroupInfoAdapter(this);
		roomId = getIntent().getStringExtra("roomId");

		btn_quit.setText("退出会诊室");
		// INVISIBLE hides the button but keeps its space in the layout.
		btn_quit.setVisibility(View.INVISIBLE);
		btn_conversation.setText("进入讨论");

		btn_quit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_conversation.setOnClickListener(this);

		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	private void initData() {
		AccessDiscussRoomUserTask task = new AccessDiscussRoomUserTask();
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<User>>() {
			@Override
			public void handle(List<User> result) {
				if (result != null) {
					// Each successful load replaces the whole list, so entries keep the order the
					// task returned them in.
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
		// Devices older than Honeycomb fall back to execute because executeOnExecutor is not
		// available there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(roomId);
		} else {
			task.executeOnExecutor(ThreadManager.getInstance().getThreadPool(), roomId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_conversation:
			Intent intent = IntentManager.createIntent(this, ClinicRoomMessageActivity.class);
			intent.putExtra("roomId", roomId);
			startActivity(intent);
			// Finishing here means Back from the discussion does not return to this screen.
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last loaded entry opens ClinicRoomAddGroup in update mode, passing the room id under
		// the key batchId, and this screen closes; an empty list never matches because size - 1 is
		// -1.
		if (position == listmap.size() - 1) {
			Intent intent = IntentManager.createIntent(this, ClinicRoomAddGroup.class);
			intent.putExtra("update", true);
			intent.putExtra("batchId", roomId);
			startActivity(intent);
			finish();
		} else {
			String useId = ((HashMap) parent.getAdapter().getItem(position))
					.get("userId").toString();
			// Your own entry opens DMineActivity; others are routed by userType, 1 to
			// FriendIntroduceActivity and 2 to PatientIntroduceActivity, and any other value does
			// nothing.
			if (!AppUtils.getInstance().getCurrentUser().equals(useId)) {

				int userType = Integer.valueOf(((HashMap) parent.getAdapter()
						.getItem(position)).get("userType").toString());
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
				Intent intent = IntentManager.createIntent(DiscussRoomInfoActivity.this, DMineActivity.class);
				startActivity(intent);
			}
		}
	}
	
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, bracketing one analytics page visit.
		MobclickAgent.onPageStart("会诊室列表");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会诊室列表");
	}
}
