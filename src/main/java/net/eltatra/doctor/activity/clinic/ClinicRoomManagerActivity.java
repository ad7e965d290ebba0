/*
 * Lists discussion rooms read from DiscussRoomDao and opens case selection to add a new one. Each
 * onStart registers a receiver for session broadcasts, reloads the rooms and sets a fresh adapter.
 * onStop unregisters the receiver. While the screen is started, each session broadcast reloads the
 * rooms into the current adapter. Tapping a room only shows a toast.
 */
package net.eltatra.doctor.activity.clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.DiscussRoomAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.DiscussRoomInfo;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.DiscussRoomDao;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ToastUtil;

public class ClinicRoomManagerActivity extends BaseActivity implements
		OnClickListener {

	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.clinic_add)
	private ImageButton clinic_add;

	@FieldOrdinal(R.id.lv_clinic)
	private ListView mListView;

	private DiscussRoomAdapter mAdapter;

	private SessionReceiver receiver;

	private List<DiscussRoomInfo> list = null;

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 返回
		case R.id.btn_back:
			finish();
			break;

		// 添加会诊室
		case R.id.clinic_add:
			Intent intent2 = IntentHelper.createIntent(this,
					ClinicAddByIllcaseActivity.class);
			startActivity(intent2);

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_roommanager);
		// Created once and reused: it is registered in every onStart and unregistered in every
		// onStop.
		receiver = new SessionReceiver();

		btn_back.setOnClickListener(this);
		clinic_add.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会诊室列表");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会诊室列表");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The priority only matters for ordered broadcasts, where 900 puts this receiver ahead of
		// lower-priority ones.
		IntentFilter filter = new IntentFilter(Constance.ACTION_SESSION);
		filter.setPriority(900);
		this.registerReceiver(receiver, filter);

		// Reloading here, not in onCreate, means returning from ClinicAddByIllcaseActivity shows
		// the current rooms, with a new adapter each time.
		list = new DiscussRoomDao().getDiscussRoom();
		mAdapter = new DiscussRoomAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.addData(list);
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ToastUtil.showToast("会诊消息");
				
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// the catch logs the error so onStop still completes.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SessionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registration happens in onStart after mAdapter is first needed, so by the time a
			// broadcast arrives the adapter exists; the reloaded list goes to that same adapter.
			if (intent.getAction().equals(Constance.ACTION_SESSION)) {
				list = new DiscussRoomDao().getDiscussRoom();
				mAdapter.addData(list);
			}
		}

	}
}
