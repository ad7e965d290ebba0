/*
 * Lists the stored batch groups and lets the user open one or start a new group send. The list is
 * read from the DAO again on every onStart, so changes made on other screens show on return.
 * Tapping a row opens BatchInfoActivity with that batch's group id as the "batchId" extra. The add
 * button opens the multi-user picker and closes this screen.
 */
package net.eltatra.doctor.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.group.BatchInfoActivity;
import net.eltatra.doctor.activity.picker.MultiUserPickerChatActivity;
import net.eltatra.doctor.adapter.ListBatchAdapter;
import net.eltatra.doctor.dao.BatchInfoDao;
import net.eltatra.doctor.dao.impl.BatchInfoDaoImpl;
import net.eltatra.doctor.entity.BatchChat;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;

public class BatchMessageChatManagerActivity extends BaseActivity implements View.OnClickListener {
	
	private ListBatchAdapter adapter = null;
	private BatchInfoDao infoDao;
	/**
	 * Read again on each onStart; item clicks index into it by position.
	 */
	private List<BatchChat>mList;
	@ControlInjection(R.id.btn_back)
	private ImageButton btn_back;
	@ControlInjection(R.id.chat_add)
	private ImageButton chat_add;
	@ControlInjection(R.id.lv_batch)
	private ListView lv_batch;
	private BatchChat batch;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.doctor_activity_message_batch_manager);
		btn_back.setOnClickListener(this);
		chat_add.setOnClickListener(this);
		infoDao = new BatchInfoDaoImpl();
		lv_batch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				batch = mList.get(position);
				Intent intent = IntentManager.createIntent(BatchMessageChatManagerActivity.this, BatchInfoActivity.class);
				intent.putExtra("batchId", String.valueOf(batch.getBatchGroupId()));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// A fresh list and a fresh adapter are built on every start.
		mList = infoDao.getBatchs();
		adapter=new ListBatchAdapter(this);
		adapter.addData(mList);
		lv_batch.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.chat_add:
			Intent inManager = IntentManager.createIntent(BatchMessageChatManagerActivity.this, MultiUserPickerChatActivity.class);
			startActivity(inManager);
			// This screen is finished after the picker starts, so going back from the picker does
			// not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
