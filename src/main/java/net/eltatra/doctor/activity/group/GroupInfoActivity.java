/*
 * Shows a chat group's members in a grid and lets the user quit the group, open its chat, add
 * members or open a member's profile. initView loads the ChatGroup record from GroupInfoDaoImpl
 * using the id passed under the "groupName" extra, and wires the listeners. onStart then runs
 * AccessGroupMemberTask for that id. It turns each returned User into a map that both the adapter
 * and onItemClick read by the keys "userType", "userId", "name" and "header". The static isLoaded
 * flag decides whether onStart fetches members at all.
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

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.friend.FriendAddGroup;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.message.GroupMessageChatActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.adapter.GroupInfoAdapter;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.manager.ThreadManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.AccessGroupMemberTask;
import net.eltatra.doctor.task.network.GroupDeleteTask;
import net.eltatra.doctor.utils.AppUtils;

public class GroupInfoActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds one map per member, rebuilt from the latest AccessGroupMemberTask result; onItemClick
	 * uses its size to recognise the last grid position.
	 */
	private List<HashMap<String, Object>> listmap = new ArrayList<HashMap<String, Object>>();
	@ControlInjection(R.id.gridView1)
	private GridView gridview;
	private GroupInfoAdapter adapter;
	@ControlInjection(R.id.btn_back)
	private ImageButton btn_back;
	@ControlInjection(R.id.btn_quit)
	private Button btn_quit;
	@ControlInjection(R.id.btn_conversation)
	private Button btn_conversation;
	private String groupId;
	@ControlInjection(R.id.group_name)
	private TextView title_name;
	private ChatGroup chatGroup;

	/**
	 * Public and static, so every instance shares it; onStart fetches members only while it is
	 * true and clears it, and initView sets it again.
	 */
	public static boolean isLoaded = true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_groupinfo);

		initView();
	}

	private void initView() {
		// Setting it here makes the first onStart after creation load the members. A later onStart
		// of the same instance, such as after returning from a child screen, skips the reload
		// unless the flag is true again.
		isLoaded = true;
		groupId = getIntent().getStringExtra("groupName");
		// The group must be found locally, because its name goes into the title at once and
		// onClick later reads its id and name for the chat screen.
		chatGroup = new GroupInfoDaoImpl()
				.getChatGroupByGroupId(groupId);
		adapter = new GroupInfoAdapter(this);
		title_name.setText(chatGroup.getGroupName());
		gridview.setAdapter(adapter);

		btn_quit.setOnClickListener(this);
		btn_conversation.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		gridview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_quit:
			// Quitting takes two steps: the group is deleted only after the user confirms this
			// dialog.
			ConfirmDialog confirmDialog = new ConfirmDialog(GroupInfoActivity.this, null, "删除并退出后，将不再接收此群聊信息");
			confirmDialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {
				@Override
				public void handle() {
					// On a true result the screen closes; on false the user gets a toast and the
					// screen stays open.
					GroupDeleteTask task = new GroupDeleteTask();
					task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
						@Override
						public void handle(Boolean result) {
							if (result) {
								finish();
							} else {
								Toast.makeText(GroupInfoActivity.this, "操作失败...", Toast.LENGTH_LONG).show();
							}
						}
					});
					// Before Honeycomb the task is started with execute; from Honeycomb on it runs
					// on the ThreadManager pool through executeOnExecutor.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						task.execute(groupId);
					} else {
						task.executeOnExecutor(ThreadManager.getInstance().getThreadPool(), groupId);
					}
				}
			});
			confirmDialog.show();
			break;
		case R.id.btn_conversation:
			Intent intent = IntentManager.createIntent(GroupInfoActivity.this,GroupMessageChatActivity.class);
			Bundle bundle = new Bundle();
			// The id and name come from the locally loaded ChatGroup, not from the extras this
			// screen was started with.
			bundle.putString("groupId", chatGroup.getGroupId());
			bundle.putString("groupName", chatGroup.getGroupName());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position equal to listmap's last index opens FriendAddGroup in update mode for this
		// group and finishes this screen; with 4 maps, position 3 takes this branch.
		if (position == listmap.size() - 1) {
			Intent intent = IntentManager.createIntent(GroupInfoActivity.this, FriendAddGroup.class);
			intent.putExtra("update",true);
			intent.putExtra("groupName", groupId);
			
			startActivity(intent);
			finish();
		} else {
			// The item is read back from the adapter, and its "userId" value identifies the tapped
			// member.
			String useId = ((HashMap) parent.getAdapter().getItem(position))
					.get("userId").toString();
			// Tapping the current user's own entry opens DMineActivity; any other member opens a
			// profile screen chosen by userType.
			if(!AppUtils.getInstance().getCurrentUser().equals(useId)){
				int userType = Integer.valueOf(((HashMap)parent.getAdapter().getItem(position)).get("userType").toString());
				// Type 1 opens FriendIntroduceActivity and type 2 opens PatientIntroduceActivity,
				// both with the id under "user_id"; any other type does nothing.
				if (userType == 1) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("user_id", useId);
					intent.putExtras(bundle);
					intent.setClass(GroupInfoActivity.this,
							FriendIntroduceActivity.class);
					startActivity(intent);
				} else if (userType == 2) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("user_id", useId);
					intent.putExtras(bundle);
					intent.setClass(GroupInfoActivity.this,
							PatientIntroduceActivity.class);
					startActivity(intent);
				}
			}else{
				Intent intent = IntentManager.createIntent(GroupInfoActivity.this, DMineActivity.class);
				startActivity(intent);
			}
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Guarded by isLoaded, so returning to the screen does not refetch the members unless the
		// flag is set again.
		if(isLoaded){
			isLoaded = false;
			AccessGroupMemberTask task = new AccessGroupMemberTask();
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<User>>() {
				@Override
				public void handle(List<User> result) {
					// A null result leaves the previous list and adapter untouched; otherwise
					// listmap is cleared first so members are not duplicated across loads.
					if(result != null){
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
						// The whole rebuilt list is handed to the adapter once, after the loop.
						adapter.addData(listmap);
					}
				}
			});
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				task.execute(groupId);
			} else {
				task.executeOnExecutor(ThreadManager.getInstance().getThreadPool(), groupId);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same page name, so each visible period
		// is tracked as one page view.
		MobclickAgent.onPageStart("群组列表");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("群组列表");
	}
}
