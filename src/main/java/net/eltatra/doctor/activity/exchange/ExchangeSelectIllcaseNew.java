/*
 * Lets the user pick one of a user's medical cases and pass it on to a doctor-selection screen.
 * onCreate reads the "dpnumber" extra and runs PersonalIndexesTask for it. The guids it returns
 * are joined into one string and handed to IllCaseListTask, whose cases fill the list through
 * IllcaseSelectionAdapter. Tapping a case opens ExchangeSelectDoctorActivity2 for a result, and a
 * result code of 1 from that screen closes this one with the same code.
 */
package net.eltatra.doctor.activity.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllcaseSelectionAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.task2.PersonalIndexesTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class ExchangeSelectIllcaseNew extends BaseActivity implements View.OnClickListener{
	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;
	@FieldOrdinal(R.id.illcase_selection_list)
	private ListView mListView;
	private IllcaseSelectionAdapter adapter;
	private ArrayList<IllCaseInfo> illCaseInfoList;
	private String dpnumber;
	private StringBuffer stringBuffer;
	/**
	 * The adapter is only created once the case list arrives, so the list has no rows to tap
	 * before then, and adapter.getGuid is never reached while the adapter is unset.
	 */
	private void initView() {
		btn_back.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				Intent intent = new Intent(ExchangeSelectIllcaseNew.this,ExchangeSelectDoctorActivity2.class);
				intent.putExtra("dpnumber", dpnumber);
				intent.putExtra("guid", adapter.getGuid(position));
				// Request code 0 is the one that onActivityResult matches.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing result code 1 back up lets the screen that opened this one close too; any other
		// code leaves this screen open so another case can be picked.
		if (requestCode == 0 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_select_illcase_new);
		initView();
		Intent intent = getIntent();
		// Collects the case guids for the second task and is filled only once, inside the
		// PersonalIndexesTask callback.
		stringBuffer= new StringBuffer();
		dpnumber = intent.getStringExtra("dpnumber");
		PersonalIndexesTask personalIndexesTask = new PersonalIndexesTask(dpnumber);
		personalIndexesTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<CaseSync>() {
			@Override
			public void handle(CaseSync caseSync) {
				if (caseSync != null && caseSync.list != null && caseSync.list.size()>0) {
					int size = caseSync.list.size();
					for (int i = 0; i < size; i++) {
						// Each guid is followed by a comma, so guids "a" and "b" give "a,b,",
						// trailing comma included, as the IllCaseListTask argument.
						stringBuffer.append(caseSync.list.get(i).guid +",");
					}
					IllCaseListTask illCaseListTask = new IllCaseListTask();
					illCaseListTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ArrayList<IllCaseInfo>>() {
						@Override
						public void handle(ArrayList<IllCaseInfo> result) {
							// A null or empty result leaves the list without an adapter, so no
							// rows are shown.
							if (result != null && result.size()>0) {
								illCaseInfoList = result;
								adapter = new IllcaseSelectionAdapter(ExchangeSelectIllcaseNew.this,illCaseInfoList);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					});
					TaskExecutor.execute(illCaseListTask, stringBuffer.toString());
				}
				// This is the exact opposite of the earlier check, so each callback runs either
				// the case-list request or the toast, never both.
				if (caseSync == null || caseSync.list == null || caseSync.list.size() == 0) {
					Toast.makeText(ExchangeSelectIllcaseNew.this, "", Toast.LENGTH_SHORT).show();
				}
			}
		});
		TaskExecutor.execute(personalIndexesTask);
	}
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one in onResume so the analytics page start and end pair
		// up.
		MobclickAgent.onPageEnd("会诊室--选择病历");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会诊室--选择病历");
	}
}
