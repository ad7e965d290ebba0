/*
 * Shows one contact's cases and returns the one the user marks, also starting a sync of that case.
 * onCreate takes the dpnumber extra and runs PersonalIndexesTask for that contact, then feeds the
 * guids it returns to IllCaseListTask. The resulting cases are bound to IllCaseSelectionAdapter
 * together with the shared map. OK reads the illcase and dpnumber entries from that map, so a
 * selection must be stored there before OK returns anything.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllCaseSelectionAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.SyncIllCaseTask;
import net.eltatra.doctor.task2.PersonalIndexesTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;

/**
 * 选择病历
 * Receives a friend's "dpnumber" and returns that friend's number plus one selected case.
 */

public class ClinicSelectIllcaseNew extends BaseActivity implements View.OnClickListener{

    ArrayList<IllCaseInfo> illCaseInfoList;
    IllCaseSelectionAdapter adapter;
    @FieldOrdinal(R.id.btn_back)
    private ImageButton btn_back;

    @FieldOrdinal(R.id.illcase_selection_ok)
    private Button illcase_selection;

    @FieldOrdinal(R.id.illcase_selection_list)
    private ListView mListView;
    /**
     * Collects the guids from the index result into the comma-joined string passed to
     * IllCaseListTask.
     */
    private StringBuffer stringBuffer;



   /**
    * Selection state shared with the adapter; this class only reads the illcase and dpnumber keys.
    */
   private HashMap<Object,Object> map=new HashMap();

    private void initView() {
        btn_back.setOnClickListener(this);
       illcase_selection.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.illcase_selection_ok:

              ArrayList<IllCaseInfo> list = new ArrayList<IllCaseInfo>();
                // Read before the size check; with nothing selected it is null, but it is only
                // used inside the non-empty branch.
                IllCaseInfo illCaseInfo = (IllCaseInfo)map.get("illcase");

              // An empty map means no case has been chosen, so the screen stays open and shows a
              // prompt instead.
              if(map!=null&&map.size()>0){
                  Intent intent = new Intent(ClinicSelectIllcaseNew.this,ClinicSelectFriendNew.class);
                  intent.putExtra("illcase",(Serializable)map.get("illcase"));
                  intent.putExtra("dpnumber",(String)map.get("dpnumber"));
                  list.add(illCaseInfo);
                  // The sync task gets a one-element list holding the chosen case and is not
                  // awaited; the result is set and the screen closes right away.
                  TaskExecutor.execute(new SyncIllCaseTask(),list);
                  // The intent only carries the illcase and dpnumber extras back to the caller;
                  // its target class is not started.
                  setResult(RESULT_OK,intent);
                  finish();
              }
              else {
                  Toast.makeText(ClinicSelectIllcaseNew.this,"选择一个病历",Toast.LENGTH_SHORT).show();
              }
                break;
            case R.id.btn_back:
                finish();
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
            indexesTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<CaseSync>() {
                @Override
                public void handle(CaseSync result) {
                    if(result!=null&&result.list!=null&&result.list.size()>0){
                        for(int i=0;i<result.list.size();i++){
                            // Each guid is followed by a comma, so indexes g1 and g2 give g1,g2,
                            // with a trailing comma.
                            stringBuffer.append(result.list.get(i).guid + ",");
                        }
                        IllCaseListTask task = new  IllCaseListTask();
                        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ArrayList<IllCaseInfo>>() {
                            @Override
                            public void handle(ArrayList<IllCaseInfo> result) {
                                // An empty case list leaves the ListView without an adapter and
                                // shows no message.
                                if(result!=null&&result.size()>0){

                                    illCaseInfoList=result;
                                    adapter = new IllCaseSelectionAdapter(ClinicSelectIllcaseNew.this,illCaseInfoList,map);
                                    mListView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        TaskExecutor.execute(task,stringBuffer.toString());
                    }
                    // The toast appears only when the index lookup itself yields nothing,
                    // mirroring the first check.
                    if(result==null||result.list==null||result.list.size()==0){
                        ToastUtil.showToast("该好友暂无病例");
                    }

                }
            });
        TaskExecutor.execute(indexesTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same analytics page name.
        MobclickAgent.onPageEnd("会诊室--选择病历");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会诊室--选择病历");
    }
}
