/*
 * Shows the user's ill cases so one can be chosen, and on OK opens the member selection screen for
 * a clinic room with that case's guid. onCreate starts a page load and wraps its result in
 * IllCaseSelectionAdapter, handing it the activity's map. The OK handler reads the "Guid" entry
 * from that same map.
 */
package net.eltatra.doctor.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllCaseSelectionAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.BaseTask.PostExecuteHandler;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadIllCasePageTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class WebClinicAddByIllcaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This class never puts anything in the map, so only the adapter that receives it can fill it.
	 * A non-empty map means a case is selected.
	 */
	private HashMap<Object, Object> map = new HashMap<Object, Object>();

	@FieldOrdinal(R.id.illcase_selection_list)
	private ListView mListView;
	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.illcase_selection_ok)
	private Button illcase_selection;

	private void initView() {

		btn_back.setOnClickListener(this);

		illcase_selection.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finish();
			break;
		case R.id.illcase_selection_ok: // 完成

			// An empty map means nothing is selected, so only a toast is shown.
			if (map != null && map.size() > 0) {

				Intent intent = IntentHelper.createIntent(this, ClinicRoomSelectMemberActivity.class);
				// The guid is passed as a string in the "ids" extra. This activity is not
				// finished, so going back returns here.
				intent.putExtra("ids", map.get("Guid").toString());
				startActivity(intent);

			} else {

				Toast.makeText(WebClinicAddByIllcaseActivity.this, "选择一个病历", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clinic_select_illcase);

		initView();

		LoadIllCasePageTask illCasTask = new LoadIllCasePageTask();
		illCasTask.setOnPostExecuteHandler(new PostExecuteHandler<List<IllCaseInfo>>() {
            @Override
			public void handle(List<IllCaseInfo> t) {

                // A null result leaves the list without an adapter, while an empty list still
                // installs one.
                if (t != null) {

                    IllCaseSelectionAdapter adapter = new IllCaseSelectionAdapter(
                            WebClinicAddByIllcaseActivity.this, t, map);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
		});

		TaskExecutor.execute(illCasTask, new IllCaseInfoDao[0]);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会诊室--选择病历");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会诊室--选择病历");
	}


}
