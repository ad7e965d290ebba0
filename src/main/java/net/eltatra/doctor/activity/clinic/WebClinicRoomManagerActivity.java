/*
 * Lists the discussion rooms read from DiscussRoomDao and refreshes them from session broadcasts
 * while the screen is started. onStart rebuilds the adapter and registers the receiver, and onStop
 * unregisters it, so updates arrive only between the two. The add button opens WebIllCaseActivity
 * on a case selection page for the current user, with type "5".
 */
package net.eltatra.doctor.activity.clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.WebIllCaseActivity;
import net.eltatra.doctor.adapter.DiscussRoomAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.DiscussRoomInfo;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.DiscussRoomDao;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;

public class WebClinicRoomManagerActivity extends BaseActivity implements View.OnClickListener {

    private List<DiscussRoomInfo>  list = null;
    private DiscussRoomAdapter     mAdapter;
    @FieldOrdinal(R.id.lv_clinic)
    private ListView               mListView;
    @FieldOrdinal(R.id.btn_back)
    private ImageButton            btn_back;

    @FieldOrdinal(R.id.clinic_add)
    private ImageButton clinic_add;

    /**
     * Created once in onCreate, then registered and unregistered on each start/stop cycle.
     */
    private SessionReceiver        receiver;

    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.btn_back:
                finish();
                break;
            // 创建会诊室
            case R.id.clinic_add:

            	Intent intent = IntentHelper.createIntent(this, WebIllCaseActivity.class);
            	// The page URL carries the current user's number as its dpnumber query parameter.
            	intent.putExtra("url", "http://203.0.113.10:4000/illcase/select?dpnumber="+PrefsHelper.getInstance().getCurrentUser());
            	intent.putExtra("type", "5");
            	startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clinic_roommanager);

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
        IntentFilter filter = new IntentFilter(Constance.ACTION_SESSION);
        // Priority 900 puts this receiver ahead of lower-priority receivers when the broadcast is
        // sent as an ordered broadcast.
        filter.setPriority(900);
        registerReceiver(receiver, filter);

        // A new adapter is built on every start, so coming back to the screen reloads the rooms
        // from DiscussRoomDao.
        list = new DiscussRoomDao().getDiscussRoom();
        mAdapter = new DiscussRoomAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.addData(list);
        mAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {

            // Unregistering a receiver that is not registered throws. The catch prints the stack
            // trace and lets onStop complete.
            unregisterReceiver(receiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SessionReceiver extends BroadcastReceiver {

        @Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any intent whose action is not exactly this literal string is ignored.
            if (!action.equals("dp.itrigosun.session"))
                return;
            list = new DiscussRoomDao().getDiscussRoom();
            // Reads the full room list again and passes it to the existing adapter's addData.
            mAdapter.addData(list);
        }
    };

}
