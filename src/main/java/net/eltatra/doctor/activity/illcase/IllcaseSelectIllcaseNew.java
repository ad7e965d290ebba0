/*
 * Lists one friend's ill cases so the user can pick some and return them to the caller. onCreate
 * runs two tasks in sequence. First, PersonalIndexesTask fetches the case index for the "dpnumber"
 * extra. If the index has entries, their guids are joined into one string for IllCaseListTask,
 * whose result fills the list. The selection map is shared with the adapter, and the OK button
 * serializes it with Gson into an "ids" extra under result code 1, which IllcaseSelectFriendNew
 * passes on.
 */
package net.eltatra.doctor.activity.illcase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllCaseSelectionAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.PersonalIndexesTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.util2.TaskExecutor;

/**
 * 选出哪个好友的病历展示
 * 
 * 
 */
public class IllcaseSelectIllcaseNew extends BaseActivity implements View.OnClickListener {
	IllCaseSelectionAdapter adapter;
	ArrayList<IllCaseInfo> illCaseInfoList;
	/**
	 * Each annotated field is paired with a view id. initView uses btn_back and illcase_selection
	 * directly, so they must already be assigned when onCreate calls it.
	 */
	@FieldOrdinal(R.id.illcase_selection_list)
	private ListView mListView;
	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;
	@FieldOrdinal(R.id.illcase_selection_ok)
	private Button illcase_selection;
	/**
	 * Shared with IllCaseSelectionAdapter, and whatever entries it holds when OK is pressed become
	 * the returned selection.
	 */
	private HashMap<Object, Object> map = new HashMap<Object, Object>();
	private StringBuffer stringBuffer;

	private void initView() {
		btn_back.setOnClickListener(this);
		illcase_selection.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.illcase_selection_ok:
			// With entries, the map becomes a JSON object string returned with result code 1. With
			// none, a toast asks for a case and no result is set. finish runs in both cases, so
			// the screen closes either way.
			if (map != null && map.size() > 0) {
				Gson gson = new Gson();
				String ids = gson.toJson(map);
				Intent intent = new Intent();
				intent.putExtra("ids", ids);
				Log.e("requestCode", "ids=" + ids);
				setResult(1, intent);
			} else {
				Toast.makeText(this, "选择一个病历", Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_select_illcase_new);
		initView();
		Intent intent = getIntent();
		stringBuffer = new StringBuffer();
		PersonalIndexesTask indexesTask = new PersonalIndexesTask(intent.getStringExtra("dpnumber"));
		indexesTask.setOnPostExecuteHandler(new PostExecuteHandler<CaseSync>() {

			@Override
			public void handle(CaseSync caseSync) {
				if (caseSync != null && caseSync.list != null && caseSync.list.size() > 0) {
					for (int i = 0; i < caseSync.list.size(); i++) {
						// Each guid is followed by a comma, so guids g1 and g2 give "g1,g2," as
						// the single argument to IllCaseListTask.
						stringBuffer.append(caseSync.list.get(i).guid + ",");
					}
					IllCaseListTask illCaseListTask = new IllCaseListTask();
					illCaseListTask.setOnPostExecuteHandler(new PostExecuteHandler<ArrayList<IllCaseInfo>>() {

						@Override
						public void handle(ArrayList<IllCaseInfo> illCaseInfoList) {
							// A null or empty case list leaves the list view without an adapter.
							if (illCaseInfoList != null && illCaseInfoList.size() > 0) {
								IllcaseSelectIllcaseNew.this.illCaseInfoList = illCaseInfoList;
								adapter = new IllCaseSelectionAdapter(IllcaseSelectIllcaseNew.this,
										IllcaseSelectIllcaseNew.this.illCaseInfoList, map);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					});
					TaskExecutor.execute(illCaseListTask, new String[] { stringBuffer.toString() });
				}

				// A null caseSync shows nothing. Only a non-null index with no entries shows the
				// "no cases" toast.
				if (caseSync != null && (caseSync.list == null || caseSync.list.size() == 0)) {
					Toast.makeText(IllcaseSelectIllcaseNew.this, "该好友暂无病例", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The indexes task gets no arguments here because the friend's number was given to its
		// constructor.
		TaskExecutor.execute(indexesTask, new NumberRecord[0]);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("聊天--选择病历");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("聊天--选择病历");
	}
}
