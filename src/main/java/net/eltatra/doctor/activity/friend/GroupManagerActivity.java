/*
 * Lists the chat groups the user has joined, read from GroupInfoDao. A tapped group opens
 * GroupInfoActivity, and the add button opens FriendAddGroup. The list is loaded in onCreate and
 * again in every onResume, so groups created on the add screen show up on return.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.group.GroupInfoActivity;
import net.eltatra.doctor.adapter.ListGroupAdapter;
import net.eltatra.doctor.dao.GroupInfoDao;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.manager.IntentManager;

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private ImageButton group_add;
	private ListView lvGroup;
	private ListGroupAdapter adapter;
	private GroupInfoDao infoDao;
	/**
	 * Positions from the ListView index into this list, so it must hold the same entries in the
	 * same order that the adapter was last given.
	 */
	private List<ChatGroup> groups = new ArrayList<ChatGroup>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_friend_group_manger);
		initView();

		infoDao = new GroupInfoDaoImpl();
		adapter = new ListGroupAdapter(this);
		groups = infoDao.getJoinGroups();
		adapter.addData(groups);
		lvGroup.setAdapter(adapter);

	}

	private void initView() {
		lvGroup = (ListView) this.findViewById(R.id.lv_group);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		group_add = (ImageButton) findViewById(R.id.group_add);
		btn_back.setOnClickListener(this);
		group_add.setOnClickListener(this);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = IntentManager.createIntent(GroupManagerActivity.this, GroupInfoActivity.class);
				// The extra is named groupName but carries the group's id.
				intent.putExtra("groupName", groups.get(position).getGroupId());
				startActivity(intent);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.group_add:
			Intent addGroupIntent = IntentManager.createIntent(this, FriendAddGroup.class);
			startActivity(addGroupIntent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// onResume also runs right after onCreate, so on first launch getJoinGroups is called
		// twice; reassigning groups keeps click lookups pointing at the newest list.
		groups = infoDao.getJoinGroups();
		adapter.addData(groups);
		lvGroup.setAdapter(adapter);
	}
}
