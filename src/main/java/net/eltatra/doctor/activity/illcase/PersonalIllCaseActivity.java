/*
 * Shows one doctor's ill cases in a pull-to-refresh list, preferring records already stored on the
 * device and then refreshing them from the server. Each load reads a cached case index from
 * preferences. If that index is non-empty, it loads matching rows from the local database and
 * starts a network refresh. Otherwise it goes to the network only. The network path fetches an
 * index, then the details for its guids, copies versions onto them, saves them with
 * SyncIllCaseTask, and reloads from the database so the adapter always shows saved rows. Load type
 * 0 means the first load or a pull-down refresh, and 1 means load more. Both types share the Guid,
 * page, type and lastposition fields with the async callbacks.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.NewIllCaseListAdapter;
import net.eltatra.doctor.base.BaseActivity;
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
import net.eltatra.doctor.task.PersonalIndexTask;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.JsonUtil;
import net.eltatra.doctor.widget.RefreshListView;

public class PersonalIllCaseActivity extends BaseActivity {
    private RefreshListView rListView;

    private ProgressDialog progressDialog;
    private NewIllCaseListAdapter mAdapter;
    private ArrayList<CaseSync.CaseEntry> mIndexList = new ArrayList<CaseSync.CaseEntry>();

    private Gson gson;
    /**
     * Created in onCreate. It is only used by a load-more request to look up the stored version of
     * the last known case.
     */
    IllCaseInfoDao dao = null;

    private String dpnumber;
    /**
     * Guid of the last entry in the most recently seen index, set by loadingData or by the network
     * index callback. A later load-more reads it to fill the request's time.
     */
    private String Guid;// 唯一标示

    /**
     * Both lists are cleared and refilled every time a database load returns rows, so they hold
     * only the latest index and its records, not an accumulation.
     */
    private ArrayList<CaseSync.CaseEntry> AllIndexList = new ArrayList<CaseSync.CaseEntry>();
    private ArrayList<IllCaseInfo> AllInfoList = new ArrayList<IllCaseInfo>();

    /**
     * Row count requested by load-more. It grows by 10 before each use, so the first load-more
     * asks for 20. From 90 the next step reaches 100 and wraps to 10, so the ninth load-more asks
     * for 10. A refresh does not reset it.
     */
    int page = 10;

    /**
     * Load type of the last database load that returned rows. The handler reads it to decide
     * whether to restore the scroll position.
     */
    private int type = -1;
    /**
     * Index of the last entry in the cached index, used as the scroll target after a load-more.
     */
    public int lastposition = 0;

    /**
     * Called from several async callbacks per load, so it can run more than once. Any exception
     * from dismiss is printed and ignored.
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

    /**
     * The extra key "dpnumber" must match the one read in getData.
     */
    public static void start(Context context, String dpnumber) {
        Intent intent = new Intent();
        intent.putExtra("dpnumber", dpnumber);
        intent.setClass(context, PersonalIllCaseActivity.class);
        context.startActivity(intent);
    }

    private void getData() {
        // Must run before initView, because every load builds its request from dpnumber.
        dpnumber = (String) getIntent().getExtras().get("dpnumber");

    }

    private void initData() {
        loadingData(0);
    }

    /**
     * The message code 1000 is not checked. The handler runs two seconds after a load ends and
     * stops the list's header and footer indicators.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (rListView != null) {
                rListView.hideFooterView();
                rListView.hideHeaderView();
                // Reads the field type, which holds the last database load's type, so the scroll
                // is restored only after a load-more.
                if (type == 1) {
                    rListView.setSelection(lastposition);
                }
            }
        }
    };

    private void initView() {

        rListView = (RefreshListView) findViewById(R.id.personal_illcase);
        mAdapter = new NewIllCaseListAdapter(PersonalIllCaseActivity.this,
                R.layout.item_illcase_list, 1,rListView);
        rListView.setAdapter(mAdapter);

        // The dialog is shown before the first load so that the load's callbacks can dismiss it.
        // It must already have been built in onCreate.
        progressDialog.show();
        initData();

        rListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onDownPullRefresh() {

                loadingData(0);

            }


            // 加载更多时
            @Override
            public void onLoadingMore() {

                loadingData(1);

            }
        });

        findViewById(R.id.about_btn_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

    }

    /**
     * The parameter type shadows the field of the same name. The field changes only when a
     * database load returns rows.
     */
    private void loadingData(int type) {

        // cached case index for this user; shown from the database first, then refreshed from the network
        String history = PrefsUtil.getString(PersonalIllCaseActivity.this,"illcase_home_index_personal_" + dpnumber,"").trim();
        // An empty string, "[]" and an object with an empty "list" all count as no cache, and in
        // that case only the network is used.
        if(history==null || "".equals(history)||"[]".equals(history.trim())||"{\"list\":[]}".trim().equals(history.trim())){
            getDataByNet(type);
        }else{
            CaseSync index = JsonUtil.json2bean(history, CaseSync.class);

            // With a usable cache, the database query and the network refresh run at the same
            // time. Both end in mAdapter.addData, so the later one decides what is shown. For
            // example, 15 cached entries give lastposition 14.
            if (index.list != null && index.list.size() > 0) {
                lastposition = index.list.size() - 1;
                Guid = index.list.get(index.list.size() - 1).guid;
                getDataByDatabase(type, index);
                getDataByNet(type);
            }
        }


    }

    /**
     * Loads the local records for the index's entries. The index is kept for pairing with the
     * results in the adapter.
     */
    public void getDataByDatabase(final int loadType, final CaseSync illCaseHomeIndex) {


        LoadIllCaseInfosTask task = new LoadIllCaseInfosTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<IllCaseInfo>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void handle(List<IllCaseInfo> illCaseInfoList) {
                // A null or empty result leaves the adapter, the dialog and the type field
                // unchanged.
                if(illCaseInfoList!=null && illCaseInfoList.size() > 0){
                    if (loadType == 0) {
                        AllIndexList.clear();
                        AllInfoList.clear();
                        AllIndexList.addAll(illCaseHomeIndex.list);
                        AllInfoList.addAll(illCaseInfoList);
                        // For a refresh, the adapter gets the fresh lists. For a load-more it gets
                        // AllInfoList and AllIndexList, which hold the same contents at this
                        // point.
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
                    handler.sendEmptyMessageDelayed(1000, 2000);
                }


            }
        });
        TaskExecutor.execute(task, illCaseHomeIndex.list);

    }

    /**
     * Chains three tasks: the index request, the details request for the index's guids, and the
     * store into the database, followed by a database reload.
     */
    public void getDataByNet(final int loadType) {

        PersonalIndexTask task = new PersonalIndexTask(dpnumber, "");
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<CaseSync>() {
            @Override
            public void handle(final CaseSync illCaseHomeIndex) {
                if (illCaseHomeIndex != null && illCaseHomeIndex.list != null && illCaseHomeIndex.list.size() > 0) {
                        // Joins the guids with a trailing comma, for example "a,b,c,". The last
                        // guid is kept in Guid for the next load-more.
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
                                        // Versions are copied by position. The details must come
                                        // back in index order; extra index entries are skipped.
                                        illCaseInfoList.get(i).setVersion(illCaseHomeIndex.list.get(i).version);
                                    }

                                    // Saves the details, then shows them by reloading from the
                                    // database rather than using the network objects directly.
                                    SyncIllCaseTask syncIllCaseTask = new SyncIllCaseTask();
                                    syncIllCaseTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void handle(Boolean b) {

                                            // Both branches make the same call, and the Boolean
                                            // result of the store is not checked.
                                            if (loadType == 0) {
                                                getDataByDatabase(loadType, illCaseHomeIndex);
                                            } else {
                                                getDataByDatabase(loadType, illCaseHomeIndex);
                                            }
                                            closeDialog();
                                            handler.sendEmptyMessageDelayed(1000, 2000);
                                        }
                                    });
                                    TaskExecutor.execute(syncIllCaseTask, illCaseInfoList);

                                } else {
                                    closeDialog();
                                    handler.sendEmptyMessageDelayed(1000, 2000);
                                }
                            }
                        });
                        TaskExecutor.execute(detailsTask, sb.toString());


                } else {
                    // An empty or missing index ends the load the same way.
                    closeDialog();
                    handler.sendEmptyMessageDelayed(1000, 2000);
                }
            }
        });
        // The request is built after the callback is attached and is run only at the end of the
        // method.
        NumberRecord nr = new NumberRecord();
        nr.dpNumber = dpnumber;
        // For a load-more, time is the stored version of the last guid seen. It stays unset when
        // there is no Guid or the record is not in the database.
        if (loadType == 1) {
            if (Guid != null && !"".equals(Guid)) {
                IllCaseInfo illCase = dao.getIllCaseInfoById(Guid);
                if (illCase != null) {
                    nr.time = illCase.getVersion();
                }
            }
        }
        // A refresh always asks for 10 rows.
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
     * Order matters here: the layout, the dao and the dialog must exist before getData and
     * initView, because initView starts the first load at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_illcase);
        gson = new Gson();
        dao = new IllCaseInfoDaoImpl();
        progressDialog = new LoadingDialog(this,"正在加载数据");

        getData();

        initView();
    }
}
