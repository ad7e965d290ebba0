/*
 * Builds the member list for a batch send from a name field and a checkable, pinyin-sorted list of
 * every user, with an alphabet side bar for jumping. When started with "update" true, the batch
 * named by "batchId" is looked up and its name is locked; otherwise the user types a new name.
 * AccessAllUserTask loads the users, and its callback creates the adapter, so the list stays empty
 * and the side bar is ignored until loading ends. The OK button passes the name, the checked dp
 * numbers and the batch id to BatchAddTask. On a non-null result it opens BatchMessageChatActivity
 * for the returned batch group.
 */
package net.eltatra.doctor.activity.picker;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.message.BatchMessageChatActivity;
import net.eltatra.doctor.adapter.GroupAdapter;
import net.eltatra.doctor.dao.impl.BatchInfoDaoImpl;
import net.eltatra.doctor.entity.BatchChat;
import net.eltatra.doctor.entity.PinyinComparator;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.manager.ThreadManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.AccessAllUserTask;
import net.eltatra.doctor.task.local.BatchAddTask;
import net.eltatra.doctor.utils.CollectionUtils;
import net.eltatra.doctor.widget.SideBar;

public class MultiUserPickerChatActivity extends BaseActivity implements View.OnClickListener{

	@ControlInjection(R.id.listview)
	private ListView mListView;
	
	@ControlInjection(R.id.btn_back)
	private ImageButton btn_back;
	
	@ControlInjection(R.id.btn_ok)
	private ImageButton btn_ok;
	
	@ControlInjection(R.id.dialog)
	private TextView dialog;
	
	@ControlInjection(R.id.sidrbar)
	private SideBar sideBar;
	
	@ControlInjection(R.id.ed_batch_name)
	private EditText ed_batch_name;
	
	private GroupAdapter adapter;
	
	private PinyinComparator<SortFriends> pinyinComparator;
	
	/**
	 * Friends in displayed order; replaced by the sorted list once loading ends, and indexed by
	 * row position on click.
	 */
	private List<SortFriends> listFriends;  
	
	/**
	 * Dp numbers of the checked rows, in the order they were checked.
	 */
	private ArrayList<String> list;
	
	private boolean isUpdate=false;
	
	private String batchId=null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.doctor_acticity_picker_multi_chat);
		
		isUpdate=getIntent().getBooleanExtra("update", false);
		if(isUpdate){
			batchId=getIntent().getStringExtra("batchId");
		}
		
		// initView runs before listFriends and list are assigned; this works because its listeners
		// read those fields only when a click or touch happens.
		initView();
		
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		listFriends=new ArrayList<SortFriends>();
		list=new ArrayList<String>();
		pinyinComparator=new PinyinComparator<SortFriends>();
		
		AccessAllUserTask task=new AccessAllUserTask();
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<SortFriends>>() {

			@Override
			public void handle(List<SortFriends> result) {
				// Duplicates are dropped through CollectionUtils, then the result is sorted by the
				// pinyin comparator; the adapter gets this same list, so row positions match
				// listFriends.
				List<SortFriends> friends=CollectionUtils.removeDuplicateWithOrder(result);
				Collections.sort(friends, pinyinComparator);
				listFriends=friends;
				adapter = new GroupAdapter(MultiUserPickerChatActivity.this, friends);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged(); 
				
			}
		});
		// From Honeycomb on, plain execute would queue behind other AsyncTasks on one serial
		// thread, so the shared pool is used instead.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			task.execute();
		}else{
			task.executeOnExecutor(ThreadManager.getInstance().getThreadPool());
		}
	}
	
	/**
	* 绑定界面元素并添加事件
	*/
	private void initView() {
		
		if(isUpdate){
			BatchInfoDaoImpl daoImpl=new BatchInfoDaoImpl();
			String batchName=daoImpl.getBatchName(batchId);
			ed_batch_name.setText(batchName);
			ed_batch_name.setFocusable(false);
			
		}
		
		//列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) view.getTag();
						holder.checkeState.toggle();
						// Checking a row appends its dp number and unchecking removes one
						// occurrence of it, keeping list in step with the boxes.
						GroupAdapter.getIsSelected().put(position, holder.checkeState.isChecked());
						if(holder.checkeState.isChecked()==true){
							list.add(listFriends.get(position).getUser().getDpNumber());
						}else{
							list.remove(listFriends.get(position).getUser().getDpNumber());
						}
				}
		});
		//设置右边触摸监听
		sideBar.setTextView(dialog);
		//弹起在SideBar上事件
		sideBar.setOnTouchingLetterChangedListener(new 
		SideBar.OnTouchingLetterChangedListener() {
		
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// Only the first character of the touched letter is used; -1 means no section
					// matches, so the list stays where it is.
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
			this.finish();
			break;
		case R.id.btn_ok:
			final String name=ed_batch_name.getText().toString();
			// An empty name stops here with a toast asking for a batch name.
			if(name==null||name.length()<=0){
				Toast.makeText(this, "请填写群发名称", Toast.LENGTH_LONG).show();
				break;
			}
			// Update mode skips the member-count check and passes the stored batchId; in create
			// mode batchId is still null.
			if(isUpdate){
				BatchAddTask addTask=new BatchAddTask();
				addTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<BatchChat>() {

					@Override
					public void handle(BatchChat newBatchChat) {
						// A null result shows a toast asking the user to choose members and keeps
						// the screen open for another try.
						if(newBatchChat!=null){
							Intent intent=IntentManager.createIntent(MultiUserPickerChatActivity.this, BatchMessageChatActivity.class);
							intent.putExtra("batchId", String.valueOf(newBatchChat.getBatchGroupId()));
							MultiUserPickerChatActivity.this.startActivity(intent);
							MultiUserPickerChatActivity.this.finish();
						}else{
							Toast.makeText(MultiUserPickerChatActivity.this, "请选择成员", Toast.LENGTH_LONG).show();
						}
					}
				});
				addTask.execute(name, list,batchId);
			}else{
				// New batches need at least two checked members; for example, with one checked row
				// a toast appears and nothing is sent.
				if(list.size()<2){
					Toast.makeText(getApplicationContext(), "成员个数不能少于两人", Toast.LENGTH_LONG).show();
					break;
				}
				BatchAddTask addTask=new BatchAddTask();
				addTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<BatchChat>() {
	
					@Override
					public void handle(BatchChat newBatchChat) {
						if(newBatchChat!=null){
							Intent intent=IntentManager.createIntent(MultiUserPickerChatActivity.this, BatchMessageChatActivity.class);
							intent.putExtra("batchId", String.valueOf(newBatchChat.getBatchGroupId()));
							MultiUserPickerChatActivity.this.startActivity(intent);
							MultiUserPickerChatActivity.this.finish();
						}else{
							Toast.makeText(MultiUserPickerChatActivity.this, "请选择成员", Toast.LENGTH_LONG).show();
						}
					}
				});
				addTask.execute(name, list,batchId);
				
			}
			break;
		}
	}

}
