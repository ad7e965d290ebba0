/*
 * Lets the user pick one illness case and hands that case's Guid on to member selection. onCreate
 * starts a background load, and its post-execute handler builds the list adapter around the shared
 * map, which the OK button later reads. When the map holds any entry, OK starts
 * ClinicRoomSelectMemberActivity with the Guid under the "ids" extra; otherwise a short toast asks
 * for a case. onResume and onPause mark the screen as one analytics page.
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
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadIllCasePageTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class ClinicAddByIllcaseActivity extends BaseActivity implements View.OnClickListener {

    @FieldOrdinal(R.id.btn_back)
    private ImageButton btn_back;
    @FieldOrdinal(R.id.illcase_selection_ok)
    private Button illcase_selection;
    @FieldOrdinal(R.id.illcase_selection_list)
    private ListView mListView;
    /**
     * The same map instance is handed to IllCaseSelectionAdapter, and onClick reads its "Guid"
     * entry from it, so this field must not be replaced.
     */
    private HashMap<Object, Object> map = new HashMap<Object, Object>();

    private void initView() {
        btn_back.setOnClickListener(this);
        illcase_selection.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.illcase_selection_ok:
                // A non-empty map counts as a selection, and its "Guid" value is then dereferenced
                // with no check of its own, so whatever fills the map must also put that key.
                if (map != null && map.size() > 0) {
                    Intent intent = IntentHelper.createIntent(this, ClinicRoomSelectMemberActivity.class);
                    // The Guid becomes a string under "ids", the extra that
                    // ClinicRoomSelectMemberActivity reads in its onCreate.
                    intent.putExtra("ids", map.get("Guid").toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "选择一个病历", Toast.LENGTH_SHORT).show();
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

        LoadIllCasePageTask loadTask = new LoadIllCasePageTask();
        loadTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<IllCaseInfo>>() {
            @Override
            public void handle(List<IllCaseInfo> result) {
                // On a null result no adapter is set, so nothing receives the map; it stays empty
                // and OK only shows the toast.
                if (result != null) {
                    IllCaseSelectionAdapter adapter = new IllCaseSelectionAdapter(ClinicAddByIllcaseActivity.this, result,map);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The empty IllCaseInfoDao array is the task's whole argument list, so the task runs with
        // no DAO arguments.
        TaskExecutor.execute(loadTask, new IllCaseInfoDao[0]);



    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the analytics
        // library can pair the two calls.
        MobclickAgent.onPageEnd("会诊室--选择病历");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会诊室--选择病历");
    }
}
