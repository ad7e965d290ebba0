/*
 * Lets the user pick friends for a chat group and either create a new group or, when started with
 * the "update" extra, add the picked friends to an existing one. onCreate loads friends in the
 * background, drops duplicates, sorts them by pinyin and binds them to the list. Tapping a row
 * toggles its check box and keeps the list of selected dpNumbers in step. The OK button sends the
 * group name or ID, the selected numbers and the update flag to GroupAddTask, shows a progress
 * dialog while it runs, and on success opens the group's info screen and closes. A side bar jumps
 * the list to the first friend under a touched letter.
 */
package net.eltatra.doctor.activity.friend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.group.GroupInfoActivity;
import net.eltatra.doctor.adapter.GroupAdapter;
import net.eltatra.doctor.config.ParamsConf;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.PinyinComparator;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.manager.ThreadManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.AccessFriendTask;
import net.eltatra.doctor.task.network.GroupAddTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CollectionUtils;
import net.eltatra.doctor.widget.SideBar;

public class FriendAddGroup extends BaseActivity implements View.OnClickListener{

	private EditText groupName;
	private ImageButton btnOk;
	private GroupAdapter adapter;
	/**
	 * True only in update mode; it decides whether the task gets the group ID or the typed name.
	 */
	private boolean updated = false;
	/**
	 * Group ID in update mode, read from the "groupName" extra.
	 */
	private String str_groupId;
	private ProgressDialog dialog;
	private PinyinComparator<SortFriends> pinyinComparator;
	private ListView mListView;
	private SideBar sideBar;
	private TextView textDialog;
	/**
	 * dpNumbers of the currently checked friends, in the order they were checked; this is the
	 * member list sent to GroupAddTask.
	 */
	private ArrayList<String> list ;
	/**
	 * Sorted, de-duplicated friends the adapter shows; list row positions index into it.
	 */
	private List<SortFriends> listFriends;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_addgroup);
		
		dialog = new CustomProgressDialog(this, "正在创建群组...");
		
		initView();
		// In update mode the "groupName" extra carries a group ID, the name is looked up in the
		// local group table, and the field is locked so only members change. Appending "" turns a
		// missing extra into the text "null".
		if(this.getIntent().getBooleanExtra("update", false)){

			str_groupId = this.getIntent().getStringExtra("groupName")+"";
			String str_groupName = new GroupInfoDaoImpl().getGroupName(str_groupId);			
			groupName.setText(str_groupName);
			groupName.setEnabled(false);
			updated = true;
		}
		listFriends = new ArrayList<SortFriends>();
		list = new ArrayList<String>();
		pinyinComparator = new PinyinComparator<SortFriends>();
		AccessFriendTask task = new AccessFriendTask();
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<SortFriends>>() {

			@Override
			public void handle(List<SortFriends> result) {
				result.toString();
				List<SortFriends> list = new ArrayList<SortFriends>();
				// Duplicates are dropped before sorting, and the same list goes to listFriends and
				// the adapter, so a clicked position maps to the friend shown in that row.
				list = CollectionUtils.removeDuplicateWithOrder(result);
				Collections.sort(list, pinyinComparator);
				listFriends = list;
				adapter = new GroupAdapter(FriendAddGroup.this, list);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial queue; the
		// app's thread pool lets this load run beside other tasks.
		if (Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB) {
			task.execute(1);
		}else{
			task.executeOnExecutor(ThreadManager.getInstance().getThreadPool(), 1);
		}
	}
	
	private void initView(){
		groupName = (EditText) findViewById(R.id.ed_group_name);
		btnOk = (ImageButton) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				  // The new check state is also recorded in GroupAdapter's map, keyed by row
				  // position.
				  GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) view.getTag();
                  holder.checkeState.toggle(); // 改变CheckBox的状态 
                  GroupAdapter.getIsSelected().put(position, holder.checkeState.isChecked());
                  // 将CheckBox的选中状况记录下来 
                  if(holder.checkeState.isChecked()){
                	  list.add(listFriends.get(position).getUser().getDpNumber());
                  }else{
                	  list.remove(listFriends.get(position).getUser().getDpNumber());
                  }

			}
		});
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		textDialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(textDialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// adapter is null until the friend load finishes; getPositionForSection gives -1
				// when no friend starts with that letter, and then the list does not move.
				if(adapter != null){
					// 跳到该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if(position != -1){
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
			
			this.finish();
			break;
		case R.id.btn_ok:
			// In update mode the field holds the looked-up name, so an empty stored name also
			// blocks the request here.
			final String groupN = groupName.getText().toString();
			if(TextUtils.isEmpty(groupN)){
				Toast.makeText(this, "请输入群组名", Toast.LENGTH_LONG).show();
			}else{
				GroupAddTask task = new GroupAddTask();
				task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

					@Override
					public void handle() {
						dialog.show();
					}
				});
				task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

					@SuppressLint("InlinedApi")
					@Override
					public void handle(Boolean result) {
						// dismiss can throw if the dialog's window is gone; the error is only
						// logged so the result is still handled.
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(result){
							// The new group's ID is read from ParamsConf; when it is blank the
							// screen just closes. It goes under the "groupName" key, the same key
							// onCreate reads as a group ID.
							if(StringUtils.isNotBlank(ParamsConf.NEWGROUP_GROUPID)){
								Intent intent = IntentManager.createIntent(FriendAddGroup.this, GroupInfoActivity.class);
								intent.putExtra("groupName", ParamsConf.NEWGROUP_GROUPID);
								startActivity(intent);
							}
							FriendAddGroup.this.finish();
						}else{
							Toast.makeText(FriendAddGroup.this, "群组建立失败", Toast.LENGTH_LONG).show();
						}
					}
				});
				// The task gets, in this order, the group ID or typed name, the selected dpNumbers
				// and the update flag.
				if(updated){
					AsyncTaskUtils.execute(task,str_groupId,list,updated);
				}else{
					AsyncTaskUtils.execute(task,groupN,list,updated);
				}
				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics SDK can pair them for each visit.
		MobclickAgent.onPageStart("群组添加好友");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("群组添加好友");
	}
	
	
}
