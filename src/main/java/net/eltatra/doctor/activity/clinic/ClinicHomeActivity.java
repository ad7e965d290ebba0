/*
 * Shows clinic consultations under three bottom tabs, with a header switch between doctor-created
 * and patient-created entries, and buttons that open the publish, help and detail screens.
 * onResume restores the last tab and creator choice from the "clinicHomeCheck" preference and
 * styles the tabs. It then calls initData, which runs ClinicRoomListTask with the user's number, a
 * type derived from tabState and, except on the My tab, a createType. The task callback fills the
 * shared list field, hands it to ClinicListAdapter and posts a delayed message that hides the
 * refresh header and footer. Pull-down reloads through initData, while reaching the end calls
 * moreData to append the next page as long as total is above nowPage. Changing tab or creator
 * stores the choice in the preference and reloads the list.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ActivityInfo2;
import net.eltatra.doctor.bean.ClinicInfo;
import net.eltatra.doctor.bean.ClinicPage;
import net.eltatra.doctor.bean.QueryParams;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.ClinicRoomListTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RefreshListView;

public class ClinicHomeActivity extends BaseActivity {
    /**
     * Selected bottom tab: 0 live, 1 appointment, 2 my. getType maps it to the request type, and
     * the click handlers skip all work when the tapped tab is already selected.
     */
    private int tabState = 0;
    private TextView zhibo_text, appointment_text, my_text;// 直播文字，预约文字，我的文字
    private ImageView zhibo_icon, appointment_icon, my_icon;// 直播Icon，预约Icon，我的Icon
    private View line1, line2, line3;// 下边线1，线2，线3
    private LinearLayout directseedingBt, makeanappointmentBt, myBt;//直播按钮， 预约按钮，我的按钮

    private RefreshListView rListView;// listview控件
    private RelativeLayout twoBT;// 发布按钮和发布会诊按钮布局
    private LinearLayout headView;// headview布局
    private LinearLayout patients_reward;
    private LinearLayout doctor_start;// 医生发起病人悬赏按钮，发布会诊按钮，
    private TextView head_tab_one_text, head_tab_two_text;
    private ImageView head_tab_one_icon, head_tab_two_icon;
    private ProgressDialog progressDialog;
    /**
     * Server page count and last loaded page. onLoadingMore calls moreData only while total
     * exceeds nowPage, so with both at 1 reaching the end just hides the footer after two seconds.
     */
    private int total = 1;
    private int nowPage = 1;
    private Button image_and_text_bt, video_bt_new;// 发布图文会诊，视频会诊按钮
    /**
     * Current data list. initData replaces it with a new object on every reload, and the adapter
     * only sees it once a load callback hands it over, so until then the adapter may still hold
     * the previous list or null.
     */
    private ArrayList<ClinicInfo> list;// listview的数据list
    private ActivityInfo2 mRulesBean;
    private ImageView nodataIma, question_mark_icon;
    private TextView text;
    private FrameLayout noDataShowView;

    /**
     * Any message hides the refresh header and footer; the what value is not checked. Load paths
     * post it with a 2000 ms delay, so the indicators stay visible for two seconds after each
     * result.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (rListView != null) {
                rListView.hideHeaderView();// 隐藏头部和底部
                rListView.hideFooterView();
            }
        }
    };

    //现在的创建方型（0：医生，1：病人）
    private int currentCreateType = 0;

    /**
     * Row views cached on each recycled row through setTag, so getView skips findViewById after
     * the first inflate. startTime is bound to the view with id doctorNum.
     */
    class ItemViewHolder{
        TextView doctorName;//医生名
        TextView statetext;//状态
        TextView startTime;//开始时间
        TextView disease;//病情
        TextView category;//分类
        TextView clinic_type;
        CircularImage head;//头像
        View pay_red;//待支付提示
    }

    /**
     * Creates the rules bean lazily and returns the same instance afterwards. The help click
     * overwrites its three arrays on every tap before sending it.
     */
    public ActivityInfo2 getRulesBean() {
        if (mRulesBean == null) {
            mRulesBean = new ActivityInfo2();
        }
        return mRulesBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_home);
        // Guide defaults to 1, so the guide screen opens only when a caller passes 0 explicitly.
        int guideFlag = this.getIntent().getIntExtra("Guide", 1);//判断是否有引导页

        // Views and the adapter must exist before onResume, which styles the tabs and loads data
        // through them.
        initView();

        if (guideFlag == 0) {
            // 打开引导页
            Intent intent = new Intent(ClinicHomeActivity.this,
                    ClinicGuideActivity.class);
            intent.putExtra("type", "clinie_text");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the last tab and creator choice. Each stored key fixes both tabState and
        // currentCreateType, and an unknown value falls back to the live tab with doctor entries.
        // The My tab leaves the header switch styling as it was.
        String clinicCheck = PrefsUtil.getString(this, "clinicHomeCheck", "zhibo_doctor");
        if (clinicCheck.equals("zhibo_doctor")){
            tabState = 0;
            currentCreateType = 0;
            showZhiboTab();
            setHeadTabDoctorCheck();
        } else if (clinicCheck.equals("yuyue_doctor")) {
            tabState = 1;
            currentCreateType = 0;
            showAppointment();
            setHeadTabDoctorCheck();
        }else if (clinicCheck.equals("my_all")) {
            tabState = 2;
            currentCreateType = 3;
            showMyTab();
        } else if (clinicCheck.equals("zhibo_patient")) {
            tabState = 0;
            currentCreateType = 1;
            showZhiboTab();
            setHeadTabPatientCheck();
        } else if (clinicCheck.equals("yuyue_patient")) {
            tabState = 1;
            currentCreateType = 1;
            showAppointment();
            setHeadTabPatientCheck();
        } else {
            tabState = 0;
            currentCreateType = 0;
            showZhiboTab();
            setHeadTabDoctorCheck();
        }

        //加载框
        progressDialog = new LoadingDialog(this, "正在加载数据,请稍等");

        //加载数据
        initData(getType(), currentCreateType);
    }

    /**
     * Maps tabState to the request type: live 0 gives 2, appointment 1 gives 1, my 2 gives 0, and
     * any other value also gives 0.
     */
    private int getType() {
        int type = 0;
        if (tabState == 0) {
            type = 2;
        } else if (tabState == 1) {
            type = 1;
        } else if (tabState == 2) {
            type = 0;
        } else {
            type = 0;
        }
        return type;
    }

    private void initData(int type, int createType) {
        // Each reload replaces list with a new empty ArrayList. The adapter keeps the old list
        // until the callback hands it the new one. The callback ignores its result unless its own
        // list is still the current one, so only the latest initData call fills the list.
        final ArrayList<ClinicInfo> loadList = new ArrayList<ClinicInfo>();
        list = loadList;
        ClinicRoomListTask task = new ClinicRoomListTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicPage>() {
            @Override
            public void handle(ClinicPage clinicPage) {
                if (loadList != list) {
                    return;
                }
                if (clinicPage != null && clinicPage.ClinicList != null && clinicPage.ClinicList.size() > 0) {
                    // total and nowPage come from the server page, so a reload resets paging to
                    // whatever the server returns.
                    total = clinicPage.total;
                    list.addAll(clinicPage.ClinicList);
                    nowPage = clinicPage.page;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With append false, the list the adapter held before is cleared, and the
                    // adapter then switches to the freshly filled list.
                    appAdapter.setDataList(list, false);




                    // Hides the pull and load indicators two seconds later.
                    handler.sendEmptyMessageDelayed(1000, 2000);


                    // This branch runs only with at least one row added, so the empty view is
                    // hidden here.
                    if (list != null && list.size() != 0) {
                        showOrGoneNoDataView(View.GONE);
                    } else {
                        showOrGoneNoDataView(View.VISIBLE);
                    }
                } else {
                    // Empty, null or list-less page: the adapter's current list is cleared and the
                    // empty view shown. total and nowPage keep their previous values. A failing
                    // dismiss is only printed, and loading continues.
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(appAdapter!=null){
                        appAdapter.clearAll();
                        handler.sendEmptyMessageDelayed(1000, 2000);
                    }

                }
            }
        });
        // dpnumber identifies the current user. The check reads the field rather than the
        // createType argument; every caller passes the field, so the two agree. On the My tab it
        // is 3, createType stays unset, and the server gets no creator filter.
        QueryParams params = new QueryParams();
        params.dpnumber = PrefsHelper.getInstance().getCurrentUser();
        params.type = String.valueOf(type);
        if (currentCreateType != 3) {
            params.createType = String.valueOf(createType);
        }
        TaskExecutor.execute(task, new QueryParams[]{params});
    }

    private void initView() {
        // The help icon opens the rules screen that clinicListener builds.
        findViewById(R.id.doubt).setOnClickListener(clinicListener);//跳转到如何观看以及参与会诊页面

        //底部按钮
        directseedingBt = (LinearLayout) findViewById(R.id.directseeding);//直播
        zhibo_icon = (ImageView) findViewById(R.id.zhibo_icon);
        zhibo_text = (TextView) findViewById(R.id.zhibo_text);
        line1 = findViewById(R.id.b_xian1);
        makeanappointmentBt = (LinearLayout) findViewById(R.id.appointment);//预约
        appointment_icon = (ImageView) findViewById(R.id.appointment_icon);
        appointment_text = (TextView) findViewById(R.id.appointment_text);
        line2 = findViewById(R.id.b_xian2);
        myBt = (LinearLayout) findViewById(R.id.my);//我的
        my_icon = (ImageView) findViewById(R.id.my_icon);
        my_text = (TextView) findViewById(R.id.my_text);
        line3 = findViewById(R.id.b_xian3);
        // 监听
        directseedingBt.setOnClickListener(clinicListener);
        makeanappointmentBt.setOnClickListener(clinicListener);
        myBt.setOnClickListener(clinicListener);


        //headview
        headView = (LinearLayout) View.inflate(this,
                R.layout.clinic_home_listview_header, null);
        twoBT = (RelativeLayout) headView.findViewById(R.id.twoBT);//发布、发布会诊按钮布局
        patients_reward = (LinearLayout) headView.findViewById(R.id.patients_reward);
        head_tab_one_text = (TextView) headView.findViewById(R.id.head_tab_one_text);
        head_tab_one_icon = (ImageView) headView.findViewById(R.id.head_tab_one_icon);
        head_tab_two_text = (TextView) headView.findViewById(R.id.head_tab_two_text);
        head_tab_two_icon = (ImageView) headView.findViewById(R.id.head_tab_two_icon);
        doctor_start = (LinearLayout) headView.findViewById(R.id.doctor_start);
        patients_reward.setOnClickListener(clinicListener);//发起类型切换
        doctor_start.setOnClickListener(clinicListener);
        image_and_text_bt = (Button) findViewById(R.id.image_and_text_bt); //（发起）图文会诊
        video_bt_new = (Button) findViewById(R.id.video_bt_new); //（发起）视频会诊
        image_and_text_bt.setOnClickListener(clinicListener);
        video_bt_new.setOnClickListener(clinicListener);

        // 没有数据时显示
        noDataShowView = (FrameLayout)headView.findViewById(R.id.demonstration_view);
        nodataIma = (ImageView)headView.findViewById(R.id.nodatashow_icon);
        question_mark_icon = (ImageView)headView.findViewById(R.id.question_mark_icon);
        text = (TextView)headView.findViewById(R.id.text);
        nodataIma.setOnClickListener(clinicListener);
        text.setOnClickListener(clinicListener);
        question_mark_icon.setOnClickListener(clinicListener);
        //判断list是否有数据决定是否显示问号
        if (list != null && list.size() != 0) {
            showOrGoneNoDataView(View.GONE);
        } else {
            showOrGoneNoDataView(View.VISIBLE);
        }


        //listview
        rListView = (RefreshListView) findViewById(R.id.listview);
        rListView.addHeaderView(headView);
        // The adapter starts with no list and reports zero rows until a load callback passes one
        // through setDataList.
        appAdapter = new ClinicListAdapter(list);
        rListView.setAdapter(appAdapter);
        rListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onDownPullRefresh() {
                // Pull-down drops the loaded pages and reloads with the current tab and creator.
                initData(getType(), currentCreateType);
            }

            @Override
            public void onLoadingMore() {
                // Only fetches when the server reported more pages; otherwise it just hides the
                // footer after the delay.
                if (total > nowPage) {
                    moreData(getType());
                } else {
                    handler.sendEmptyMessageDelayed(1000,2000);
                }
            }
        });
    }


    /**
     * One listener serves every clickable view in the layout and the header, switching on the view
     * id. Ids with no case are ignored.
     */
    View.OnClickListener clinicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.doubt:
                    //帮助页面
                    ActivityInfo2 rulesBean = getRulesBean();
                    rulesBean.ImagerArr = new int[]{R.drawable.shape_02_help,
                            R.drawable.shape_04_help, R.drawable.shape_03_help,
                            R.drawable.shape_help};
                    rulesBean.titleArr = new String[]{"怎样观看直播会诊？",
                            "怎样发布会诊？", "怎样加入预约会诊？", "未按时进行会诊处罚？"};
                    rulesBean.explainArr = new String[]{"您可以在直播会诊大厅，寻找正在进行并且对其感兴的会诊，点击进入参观，但您中途加入不能打扰会诊的正常进行。",
                            "如您需要为您的患者邀请别科室，或更专业的专家进行会诊，您在征求患者同意后，可会诊需求。您只需在会诊大厅【点击发布会诊】，填写详细的会诊信息，在患者付款后会诊请求便已发出。",
                            "您可以在预约会诊中找到已经发起的会诊，并申请加入。如果发起方同意你的会诊请求。那么在【我的会诊】列表中可看到您键入的会诊，点击便可进入此次会诊。会诊费用会在会诊结束后的每周2统一转拨给参与会诊的医生。",
                            "请医生按时参与已达成协议的会诊。对于未按时参与会诊或无故爽约的医生，系统会根据处罚细则进行处罚"};
                    Intent intent = new Intent(ClinicHomeActivity.this, ClinicRulesActivity.class);
                    Bundle bundle = new Bundle();
                    // The bean travels as a Serializable under "RulesBean", and the screen title
                    // goes in a separate extra.
                    bundle.putSerializable("RulesBean", rulesBean);
                    intent.putExtras(bundle);
                    intent.putExtra("ActivityTitle", "会诊规则");
                    startActivity(intent);
                    break;

                case R.id.directseeding:
                    //直播按钮
                    if (tabState != 0) {
                        tabState = 0;
                        currentCreateType = 0;
                        setHeadTabDoctorCheck();
                        showZhiboTab();
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "zhibo_doctor");
                        initData(getType(), currentCreateType);
                    }
                    break;
                case R.id.appointment:
                    //预约按钮
                    if (tabState != 1) {
                        tabState = 1;
                        currentCreateType = 0;
                        setHeadTabDoctorCheck();
                        showAppointment();
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "yuyue_doctor");
                        initData(getType(), currentCreateType);
                    }
                    break;
                case R.id.my:
                    //我的按钮
                    if (tabState != 2) {
                        tabState = 2;
                        currentCreateType = 3;
                        // Hides the empty view before the reload. Right after initData, list is
                        // the fresh empty object, so the check below shows the empty view again
                        // until the callback fills rows.
                        showOrGoneNoDataView(View.GONE);
                        showMyTab();
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "my_all");
                        initData(getType(), currentCreateType);
                        //判断list是否有数据决定是否显示问号
                        if (list != null && list.size() != 0) {
                            showOrGoneNoDataView(View.GONE);
                        } else {
                            showOrGoneNoDataView(View.VISIBLE);
                        }
                    }
                    break;

                // Stores a key for the current tab with the doctor creator. On the My tab the key
                // stays my_all, so the next onResume returns currentCreateType to 3 even after a
                // switch changed it.
                case R.id.doctor_start:
                    //发起常会诊医生切换按钮
                    checkedDoctor();
                    if (tabState == 0){
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "zhibo_doctor");
                    } else if (tabState == 1){
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "yuyue_doctor");
                    } else if (tabState == 2) {
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "my_all");
                    }
                    break;
                // Mirrors the doctor case, using the patient keys.
                case R.id.patients_reward:
                    //发起会诊病人切换按钮
                    checkedPatient();
                    if (tabState == 0){
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "zhibo_patient");
                    } else if (tabState == 1){
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "yuyue_patient");
                    } else if (tabState == 2) {
                        PrefsUtil.putString(ClinicHomeActivity.this, "clinicHomeCheck", "my_all");
                    }
                    break;
                case R.id.image_and_text_bt:
                    // 图文会诊
                    {
                        Intent publishIntent = new Intent(ClinicHomeActivity.this, ClinicVideoPublicNew.class);
                        publishIntent.putExtra("clinicType", 0);
                        // Image-text publishing sends clinicType 0. createType comes from the
                        // logged-in user type: 0 for "doctor", and 1 for anything else, including
                        // a null type.
                        if ("doctor".equals(PrefsHelper.getInstance().getUserType())) {
                            publishIntent.putExtra("createType", 0);
                        } else {
                            publishIntent.putExtra("createType", 1);
                        }
                        startActivity(publishIntent);
                    }
                    break;
                case R.id.video_bt_new:
                    // 视频会诊
                    {
                        Intent publishIntent = new Intent(ClinicHomeActivity.this, ClinicVideoPublicNew.class);
                        // Same as the image-text button, except clinicType is 1 for video.
                        publishIntent.putExtra("clinicType", 1);
                        if ("doctor".equals(PrefsHelper.getInstance().getUserType())) {
                            publishIntent.putExtra("createType", 0);
                        } else {
                            publishIntent.putExtra("createType", 1);
                        }
                        startActivity(publishIntent);
                    }
                    break;

                case R.id.nodatashow_icon:
                case R.id.text:
                case R.id.question_mark_icon:
                    //暂无数据页面
                    Intent doubt = new Intent(ClinicHomeActivity.this, WebPageActivity.class);
                    doubt.putExtra("url", "http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/clinichelp?type=" + PrefsHelper.getInstance().getUserType());
                    doubt.putExtra("title", "会诊专题");
                    startActivity(doubt);
                    break;
            }
        }

    };


    /**
     * 医生图标的点击改变
     */
    private void checkedDoctor() {
        // Does nothing when doctor is already selected, so repeated taps don't reload. From the My
        // tab's value 3 it switches to 0 and reloads.
        if (currentCreateType != 0) {
            setHeadTabDoctorCheck();
            currentCreateType = 0;
            initData(getType(), currentCreateType);
        }
    }

    /**
     * 设置病人图标的点击改变
     */
    private void checkedPatient() {
        // Same guard for patient: a reload happens only when the filter actually changes to 1.
        if (currentCreateType != 1) {
            setHeadTabPatientCheck();
            currentCreateType = 1;
            initData(getType(), currentCreateType);
        }
    }

    /**
     * 显示空数据信息
     *
     * @param show 可见性
     */
    public void showOrGoneNoDataView(int show) {
        // The container and its three children always get the same visibility value.
        noDataShowView.setVisibility(show);
        nodataIma.setVisibility(show);
        text.setVisibility(show);
        question_mark_icon.setVisibility(show);
    }

    private void moreData(int type) {
        // If nothing is loaded yet, or a reload has just replaced list with an empty one, no page
        // is requested and the indicators are hidden at once.
        if (list == null || list.size() == 0) {
            if (rListView != null) {
                rListView.hideHeaderView();// 隐藏头部和底部
                rListView.hideFooterView();
            }
            return;
        }

        // Next page to request. It equals nowPage when no further page exists.
        final int nextPage = total > nowPage ? nowPage + 1 : nowPage;
        ClinicRoomListTask task = new ClinicRoomListTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicPage>() {
            @Override
            public void handle(ClinicPage clinicPage) {
                // Rows are appended to whichever list is current when the result arrives, and the
                // adapter keeps that same object (append true). An empty result leaves nowPage
                // unchanged, so the next scroll asks for the same page again.
                if (clinicPage != null && clinicPage.ClinicList != null && clinicPage.ClinicList.size() > 0 && list != null) {
                    list.addAll(clinicPage.ClinicList);
                    nowPage = nextPage;
                    appAdapter.setDataList(list, true);
                    if (list != null && list.size() != 0) {
                        showOrGoneNoDataView(View.GONE);
                    } else {
                        showOrGoneNoDataView(View.VISIBLE);
                    }
                }
                // Posted on every result, including an empty or null one, so the footer always
                // closes.
                handler.sendEmptyMessageDelayed(1000,2000);
            }
        });
        QueryParams params = new QueryParams();
        params.dpnumber = PrefsHelper.getInstance().getCurrentUser();
        params.type = String.valueOf(type);
        if (currentCreateType != 3) {
            params.createType = String.valueOf(currentCreateType);
        }
        // nowPage advances only when the requested page comes back with rows. For example, with
        // nowPage 1 and total 3, page "2" is requested and nowPage becomes 2 once it arrives. If
        // total is not above nowPage, no page is set on the params.
        if (total > nowPage) {
            params.page = String.valueOf(nextPage);
        }
        TaskExecutor.execute(task, new QueryParams[]{params});
    }

    /**
     * 显示直播按钮逻辑
     */
    private void showZhiboTab() {
        // Live tab: the publish buttons are shown, this tab's icon, text colour and underline are
        // marked selected, and the other two tabs are greyed.
        twoBT.setVisibility(View.VISIBLE);
        zhibo_icon.setImageResource(R.drawable.makeanappointment_blue);
        zhibo_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_chick));
        line1.setVisibility(View.VISIBLE);

        appointment_icon.setImageResource(R.drawable.direct_seeding_gray);
        appointment_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_nochick));
        line2.setVisibility(View.INVISIBLE);

        my_icon.setImageResource(R.drawable.myclinic_gray);
        my_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_nochick));
        line3.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示预约按钮逻辑
     */
    private void showAppointment() {
        // Appointment tab: the publish buttons stay visible, and only this tab is marked selected.
        twoBT.setVisibility(View.VISIBLE);
        appointment_icon.setImageResource(R.drawable.direct_seeding_blue);
        appointment_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_chick));
        line2.setVisibility(View.VISIBLE);

        my_icon.setImageResource(R.drawable.myclinic_gray);
        my_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_nochick));
        line3.setVisibility(View.INVISIBLE);

        zhibo_icon.setImageResource(R.drawable.makeanappointment_gray);
        zhibo_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_nochick));
        line1.setVisibility(View.INVISIBLE);

    }

    /**
     * "我的会诊"显示
     */
    public void showMyTab() {
        // The My tab hides the publish button row and leaves the header creator styling untouched.
        twoBT.setVisibility(View.GONE);
        zhibo_icon.setImageResource(R.drawable.makeanappointment_gray);
        zhibo_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_nochick));
        line1.setVisibility(View.INVISIBLE);

        appointment_icon.setImageResource(R.drawable.direct_seeding_gray);
        appointment_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_nochick));
        line2.setVisibility(View.INVISIBLE);

        my_icon.setImageResource(R.drawable.myclinic_blue);
        my_text.setTextColor(getResources().getColor(
                R.color.clinic_home_tab_text_chick));
        line3.setVisibility(View.VISIBLE);
    }

    /**
     * 发起会诊列表（医生）选中时
     */
    private void setHeadTabDoctorCheck() {
        // Styling only: doctor is highlighted and patient greyed. The filter value itself is set
        // by the callers.
        head_tab_one_icon.setImageDrawable(getResources().getDrawable(R.drawable.write_blue));
        head_tab_one_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
        head_tab_two_icon.setImageDrawable(getResources().getDrawable(R.drawable.money_gray));
        head_tab_two_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
    }

    /**
     * 发起会诊列表（病人）选中时
     */
    private void setHeadTabPatientCheck() {
        head_tab_one_icon.setImageDrawable(getResources().getDrawable(R.drawable.write_gray));
        head_tab_one_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
        head_tab_two_icon.setImageDrawable(getResources().getDrawable(R.drawable.money_blue));
        head_tab_two_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
    }



    /**
     * 列表适配器
     */
    private ClinicListAdapter appAdapter;

    class ClinicListAdapter extends BaseAdapter {

        /**
         * Held by reference, not copied. It is the activity's list field or an earlier one, so
         * clearing it empties that list as well.
         */
        private ArrayList<ClinicInfo> dataList;

        public ClinicListAdapter(ArrayList<ClinicInfo> dataList) {
            this.dataList = dataList;
        }

        /**
         * Empties the held list, refreshes the view and shows the empty state. With no list held
         * it does nothing, including not showing the empty view.
         */
        public void clearAll(){
            if(dataList!=null){
                dataList.clear();
                notifyDataSetInvalidated();
                showOrGoneNoDataView(View.VISIBLE);

            }

        }

        /**
         * With append false, the previous list is emptied in place before the new reference is
         * stored. If both were the same object, that would also clear the incoming rows, so
         * callers pass a new list when append is false. With append true, the same list comes back
         * after addAll and nothing is cleared.
         */
        public void setDataList(ArrayList<ClinicInfo> list, boolean append) {
            if (!append && dataList != null) {
                dataList.clear();
            }
            this.dataList = list;
            this.notifyDataSetInvalidated();
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows, so the view stays empty before the first load.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row once and reuses it through the holder. It then binds the avatar, remark,
         * category, name, start time, state and type from the ClinicInfo at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;

            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(ClinicHomeActivity.this, R.layout.clinic_home_listview_item, null);
                holder.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
                holder.startTime = (TextView) convertView.findViewById(R.id.doctorNum);
                holder.clinic_type = (TextView) convertView.findViewById(R.id.clinic_type);
                holder.disease = (TextView) convertView.findViewById(R.id.disease);
                holder.statetext = (TextView) convertView.findViewById(R.id.statetext);
                holder.head = (CircularImage) convertView.findViewById(R.id.head);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.pay_red = convertView.findViewById(R.id.pay_red);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // position comes from getCount, so dataList is non-null here.
            final ClinicInfo infoBean = dataList.get(position);

            // Falls back to the bundled head drawable when no avatar URL is given.
            if (infoBean.header != null && !"".equals(infoBean.header)) {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(infoBean.header), holder.head, ImageLoader2.getDefaultDisplayOptions());
            } else {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head), holder.head, ImageLoader2.getDefaultDisplayOptions());
            }
            // An empty remark clears the text so a recycled row shows no old value. An empty
            // category gets three spaces instead.
            if(infoBean.remark!=null && !"".equals(infoBean.remark)){
                holder.disease.setText(infoBean.remark);
            }else{
                holder.disease.setText("");
            }
            if(infoBean.category!=null && !"".equals(infoBean.category)){
                holder.category.setText(infoBean.category);
            }else{
                holder.category.setText("   ");
            }

            holder.doctorName.setText(infoBean.realname);
            // startTime is read as epoch milliseconds held in a string; a value that doesn't parse
            // as a long throws here. A formatter is built for each row, using the device's default
            // zone and locale.
            SimpleDateFormat formatStart = new SimpleDateFormat("MM-dd HH:mm");
            String date = formatStart.format(new Date(Long
                    .valueOf(infoBean.startTime.trim())));
            
            holder.startTime.setText(date);
            int clinic_state_txt_color=0;
            String clinic_state_txt="";
            // Reset on every bind because row views are recycled; only state 2 shows the unpaid
            // dot.
            holder.pay_red.setVisibility(View.GONE);
            // Maps state to a label and colour: -30 cancelled, -2 expired, -1 done, 0 a countdown
            // from the start time, 1 in progress, 2 awaiting payment. Any other state leaves an
            // empty label with colour value 0.
            switch (infoBean.state) {

                case -30:
                    clinic_state_txt="已取消";
                    clinic_state_txt_color=getResources().getColor(R.color.clinic_home_item_state_wait_start);
                    break;
                case -2:
                    clinic_state_txt="已过期";
                    clinic_state_txt_color=getResources().getColor(R.color.clinic_home_item_state_wait_start);
                    break;
                case -1:
                    clinic_state_txt="已完成";
                    clinic_state_txt_color=getResources().getColor(R.color.clinic_home_item_state_wait_start);
                    break;
                case 0:
                    // Positive while the start is still ahead. For example, a start one hour away
                    // gives 3,600,000 ms, which is passed to DateUtils.
                    long difference = Long.valueOf(infoBean.startTime) - System.currentTimeMillis();
                    clinic_state_txt= DateUtils.getDifferenceTime(difference);
                    clinic_state_txt_color=getResources().getColor(R.color.clinic_home_item_state_wait_start);
                    break;
                case 1:
                    clinic_state_txt="进行中";
                    clinic_state_txt_color=getResources().getColor(R.color.clinic_home_item_state_inging);
                    break;
                case 2:
                    holder.pay_red.setVisibility(View.VISIBLE);
                    clinic_state_txt="待支付";
                    clinic_state_txt_color=getResources().getColor(R.color.clinic_home_item_state_wait_pay);
                    break;
                default:
                    break;
            }
            holder.statetext.setText(clinic_state_txt);
            holder.statetext.setTextColor(clinic_state_txt_color);

            // clinicType 1 is shown as video; every other value is shown as image-text.
            if (infoBean.clinicType == 1) {
                holder.clinic_type.setText("视频");
                holder.clinic_type.setTextColor(getResources().getColor(R.color.clinic_home_item_state_video));
                holder.clinic_type.setBackgroundResource(R.drawable.clinic_home_listview_item_textbg);
            } else {
                holder.clinic_type.setText("图文");
                holder.clinic_type.setTextColor(getResources().getColor(R.color.clinic_home_item_state_pictext));
                holder.clinic_type.setBackgroundResource(R.drawable.clinic_home_listview_item_textbg_pictext);
            }
            //跳转
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // createType 0 opens the doctor-created detail screen, and any other value
                    // opens the patient reward detail screen. Both receive the id and clinicType
                    // as strings.
                    if (infoBean.createType == 0) {
                        Intent intent = new Intent(ClinicHomeActivity.this, ClinicDetailsActivity.class);
                        intent.putExtra("payId", Integer.toString(infoBean.id));
                        intent.putExtra("clinicType", Integer.toString(infoBean.clinicType));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ClinicHomeActivity.this, ClinicDetailsPatientRewardActivity.class);
                        intent.putExtra("payId", Integer.toString(infoBean.id));
                        intent.putExtra("clinicType", Integer.toString(infoBean.clinicType));
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

    }

}
