/*
 * Shows a person's ill cases in a plain list, loading them only from the network when it is
 * reachable and then displaying them from the local database. The person comes from the "userId"
 * intent extra. The network path fetches the person's case index, requests the details for the
 * joined guids, copies the index versions onto them and stores them. It then reloads the stored
 * rows so the adapter shows what was saved. Within this class only initData calls loadingData, and
 * it always passes 0, so the load-more branches are reached only if another caller passes 1.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.request.LoadIllCaseInfosTask;
import net.eltatra.doctor.request.SyncIllCaseTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.task2.PersonalIndexesTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class PersonalIllcaseListActivity extends Activity implements View.OnClickListener {


    private ListView rListView;

    private ProgressDialog progressDialog;
    private IllCaseListAdapter mAdapter;
    View view = null;


    IllCaseInfoDao dao = null;

    private String personDpnumber;

    /**
     * Seeded in onCreate with the current time in milliseconds, then replaced by the last guid of
     * each fetched index.
     */
    private String Guid;// 唯一标示
    boolean dataupdate = false;
    LayoutInflater inflater = null;
    /**
     * Load-more row count. It steps 20, 30 and so on up to 90, then wraps from 100 back to 10.
     */
    int page = 10;

    /**
     * Cleared and refilled on every database load that returns rows.
     */
    private ArrayList<CaseSync.CaseEntry> AllIndexList = new ArrayList<CaseSync.CaseEntry>();
    private ArrayList<IllCaseInfo> AllInfoList = new ArrayList<IllCaseInfo>();

    public int lastposition = 0;

    private int type = -1;

    /**
     * Any exception from dismiss is printed and ignored, because several callbacks may close the
     * dialog.
     */
    private void closeDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    private void initData() {
        loadingData(0);
    }

    /**
     * Generic helper that parses JSON into the given class with a new Gson instance on each call.
     */
    public static <T> T json2bean(String json, Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(json, cls);
    }

    /**
     * Loads only when the network is available; otherwise it shows a toast asking to check the
     * connection. On the network branch the dialog is closed when the load ends.
     */
    private void loadingData(int type) {

        if (PrefsHelper.isNetworkAvailable(PersonalIllcaseListActivity.this)) {
            getDataByNet(type);
        } else {
            // Offline, the dialog shown in onCreate is closed here, because no callback will run
            // to close it.
            closeDialog();
            Toast.makeText(PersonalIllcaseListActivity.this, "请检查网络连接", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Queries the local database for the index's entries and hands the records and the index to
     * the adapter. A null or empty result changes nothing and leaves the dialog open.
     */
    public void getDataByDatabase(final int loadType, final CaseSync illCaseHomeIndex) {
        LoadIllCaseInfosTask task = new LoadIllCaseInfosTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<IllCaseInfo>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void handle(List<IllCaseInfo> illCaseInfoList) {

                if (illCaseInfoList != null && illCaseInfoList.size() > 0) {
                    if (loadType == 0) {
                        AllIndexList.clear();
                        AllInfoList.clear();
                        AllIndexList.addAll(illCaseHomeIndex.list);
                        AllInfoList.addAll(illCaseInfoList);
                        // A refresh passes the fresh lists. A load-more passes the All lists,
                        // which were just refilled with the same contents.
                        mAdapter.addData(illCaseInfoList, illCaseHomeIndex.list, loadType);
                    } else {

                        AllIndexList.clear();
                        AllInfoList.clear();
                        AllIndexList.addAll(illCaseHomeIndex.list);
                        AllInfoList.addAll(illCaseInfoList);

                        mAdapter.addData(AllInfoList, AllIndexList, loadType);

                    }

                    closeDialog();
                    type = loadType;
                }


            }
        });
        TaskExecutor.execute(task, illCaseHomeIndex.list);

    }

    /**
     * Chains the index request, the details request, the database store and the database reload.
     * Every failing step closes the dialog.
     */
    public void getDataByNet(final int loadType) {

        PersonalIndexesTask task = new PersonalIndexesTask(personDpnumber);
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<CaseSync>() {
            @Override
            public void handle(final CaseSync illCaseHomeIndex) {
                if (illCaseHomeIndex != null && illCaseHomeIndex.list != null && illCaseHomeIndex.list.size() > 0) {
                        // Builds a comma-joined guid list with a trailing comma and keeps the last
                        // guid for the next load-more.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < illCaseHomeIndex.list.size(); i++) {
                            sb.append(illCaseHomeIndex.list.get(i).guid + ",");
                            if (i == illCaseHomeIndex.list.size() - 1) {

                                Guid = illCaseHomeIndex.list.get(i).guid;

                            }
                        }

                        IllCaseListTask detailsTask = new IllCaseListTask();
                        detailsTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ArrayList<IllCaseInfo>>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void handle(ArrayList<IllCaseInfo> illCaseInfoList) {
                                if (illCaseInfoList != null && illCaseInfoList.size() > 0) {

                                    for (int i = 0; i < illCaseHomeIndex.list.size() && i < illCaseInfoList.size(); i++) {
                                        // Versions are matched by position, so the detail list
                                        // must follow index order; extra index entries are skipped.
                                        illCaseInfoList.get(i).setVersion(illCaseHomeIndex.list.get(i).version);
                                    }

                                    // After the store, the rows are reloaded from the database
                                    // whatever the Boolean result is, and both branches below are
                                    // identical.
                                    SyncIllCaseTask syncIllCaseTask = new SyncIllCaseTask();
                                    syncIllCaseTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void handle(Boolean b) {

                                            if (loadType == 0) {
                                                getDataByDatabase(loadType, illCaseHomeIndex);
                                            } else {
                                                getDataByDatabase(loadType, illCaseHomeIndex);
                                            }
                                            closeDialog();
                                        }
                                    });
                                    TaskExecutor.execute(syncIllCaseTask, illCaseInfoList);

                                } else {
                                    // No details came back, so only the dialog is closed.
                                    closeDialog();
                                }
                            }
                        });
                        TaskExecutor.execute(detailsTask, sb.toString());


                } else {
                    // The index was null or empty, so the list keeps its current contents.
                    closeDialog();
                }
            }
        });
        NumberRecord nr = new NumberRecord();
        nr.dpNumber = personDpnumber;
        // Load-more sends the stored version of the last seen guid as time.
        if (loadType == 1) {
            if (Guid != null && !"".equals(Guid)) {
                IllCaseInfo illCase = dao.getIllCaseInfoById(Guid);
                nr.time = illCase.getVersion();
            }
        }
        // A refresh always requests 10 rows and leaves page as it is.
        if (loadType == 0) {
            nr.num = String.valueOf(10);

        } else {
            page = page + 10;
            if (page == 100) {
                page = 10;
            }
            nr.num = String.valueOf(page);
        }

        TaskExecutor.execute(task, nr);
    }

    /**
     * Only the back button is handled, and it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn_back:
                finish();
                break;
        }
    }

    /**
     * Sets up the dao, Guid and person number before any load, because getDataByNet reads all
     * three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new IllCaseInfoDaoImpl();
        Guid = Long.toString(System.currentTimeMillis());
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // request's person number.
        personDpnumber = getIntent().getStringExtra("userId");
        setContentView(R.layout.person_illcasefragement);
        progressDialog = new LoadingDialog(PersonalIllcaseListActivity.this,"正在加载数据");

        findViewById(R.id.about_btn_back).setOnClickListener(this);
        // In a newly created activity view is null and dataupdate is false, so this block runs on
        // every creation.
        if (view == null || dataupdate) {
            dataupdate = false;

            // The dialog is shown before initData so that the load's callbacks or the offline
            // branch can close it.
            progressDialog.show();
            rListView = (ListView) findViewById(R.id.pulldownview1);
            mAdapter = new IllCaseListAdapter(PersonalIllcaseListActivity.this,
                    R.layout.item_person_illcase, 0,rListView);
            rListView.setAdapter(mAdapter);

            initData();
        }
    }


}
