/*
 * Shows a paged list of recommended doctors for the current user and lets the user open a doctor's
 * profile from a row. onCreate reads the type, title and category extras, then initView wires the
 * back button and scroll listener, and initData requests page 1 through RecommendDoctorListTask.
 * Each response overwrites the shared paging state (pID, pageCount, category, gender), and the
 * next query is built from that state. Stopping the list at its last row loads the next page into
 * infoList, the list the adapter also holds. An empty or failed first load posts runnableShow,
 * which offers adding a case or finding a doctor instead.
 */
package net.eltatra.doctor.activity.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IllCaseAddActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorMatchResult;
import net.eltatra.doctor.bean.DoctorSearchResult;
import net.eltatra.doctor.bean.FindDoctorResult;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.FindDoctorRecordListTask;
import net.eltatra.doctor.task2.RecommendDoctorListTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoaderUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;

/**
 * The activity is its own scroll listener; initView registers it on the list, and
 * onScrollStateChanged drives paging.
 */
public class RecommandDoctorActivity extends BaseActivity implements AbsListView.OnScrollListener{

    /**
     * Assigned through the FieldOrdinal annotation from the given view id, not by any statement in
     * this class; later uses check it for null before touching it.
     */
    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton backBtn;

    @FieldOrdinal(R.id.doctor_list)
    private ListView listView;

    @FieldOrdinal(R.id.doctor_recommand_title)
    private TextView activityTitle;

    @FieldOrdinal(R.id.doctor_recommand_nodata_layout)
    private LinearLayout noDataLayout;

    /**
     * Created only when a first-page load returns rows; loadMoreData refreshes it only if it
     * already exists.
     */
    private DoctorListAdapter mAdapter;



    /**
     * Total page count from the latest response; stays 0 until one arrives, so no further page can
     * be requested before the first load succeeds.
     */
    private int pageCount = 0;

    /**
     * Page number reported by the latest response; the next page asked for is pID + 1, or 1 when
     * pID is below 1.
     */
    private int pID = 0;
    /**
     * Starts from the "category" extra and is then replaced by each response's category, which the
     * next query sends back.
     */
    private String category = null;
    /**
     * Stays 0 until a response supplies a gender; it is passed along with every later query.
     */
    private int gender = 0;

    /**
     * From the "type" extra; sent with every page query and handed to the adapter constructor.
     */
    private String type = null;

    private String title = null;


    /**
     * The same list object is passed to the adapter, so rows appended here are what the adapter
     * shows once it is notified.
     */
    private List<DoctorSearchResult> infoList = new ArrayList<DoctorSearchResult>();

    /**
     * Number of the row that was last before a load-more started; used to scroll back to it once
     * the new rows arrive.
     */
    private String curId = "";

    /**
     * Two-step toggle: the first idle stop at the bottom sets it, the second starts the load and
     * clears it.
     */
    private boolean loadMore = false;

    /**
     * Created with the activity, so posted runnables run on the thread that built the activity,
     * one after another in post order.
     */
    private Handler handler = new Handler();

    /**
     * 根据医生编号查找其在列表中的位置，找不到返回-1
     */
    private int findPosById(String num) {
        // Linear scan that returns the first index whose doctor number equals num; returns -1 for
        // an empty list or a blank num.
        if (infoList != null && infoList.size() > 0 && StringUtils.isNotBlank(num) && !"".equals(num)) {
            for(int i = 0;i < infoList.size();i++){
                if (infoList.get(i) != null && infoList.get(i).getDpnumber().equals(num)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 无数据
     */
    Runnable runnableShow = new Runnable() {
        @Override
        public void run() {
            // Hides the list, shows the empty-state layout and sets its two click listeners;
            // running it again replaces the listeners rather than adding more.
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.VISIBLE);
                // Looked up by id on each run; tapping it opens the screen for adding an illness
                // case.
                LinearLayout addIllCaseLayout = (LinearLayout) findViewById(R.id.doctor_recommand_add_illcase);
                if (addIllCaseLayout != null) {
                    addIllCaseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentHelper.createIntent(RecommandDoctorActivity.this, IllCaseAddActivity.class);
                            IntentHelper.startIntent(RecommandDoctorActivity.this, intent);
                        }
                    });
                }
                LinearLayout findDoctorLayout = (LinearLayout) findViewById(R.id.doctor_recommand_find_doctor);
                if (findDoctorLayout != null) {
                    findDoctorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fetches the current user's find-doctor records, showing a loading
                            // dialog while the task runs.
                            FindDoctorRecordListTask task = new FindDoctorRecordListTask();
                            final LoadingDialog dialog = new LoadingDialog(RecommandDoctorActivity.this, "正在加载，请稍等...");
                            task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                                @Override
                                public void handle() {
                                    dialog.show();
                                }
                            });
                            task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<FindDoctorResult>() {
                                @Override
                                public void handle(FindDoctorResult result) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A result code of 0 with at least one record opens the record
                                    // list with those records; any other outcome, including a null
                                    // result, opens the manual search screen. Both screens receive
                                    // needRecommand = 1.
                                    if (result != null && result.getResultCode() == 0 && result.getList() != null && result.getList().size() > 0) {
                                        Intent intent = IntentHelper.createIntent(RecommandDoctorActivity.this, FindDoctorRecordListActivity.class);
                                        intent.putParcelableArrayListExtra("recordList", (ArrayList<? extends android.os.Parcelable>) result.getList());
                                        intent.putExtra("needRecommand", 1);
                                        IntentHelper.startIntent(RecommandDoctorActivity.this, intent);
                                    } else {
                                        Intent intent = IntentHelper.createIntent(RecommandDoctorActivity.this, FindDoctorByManualActivity.class);
                                        intent.putExtra("needRecommand", 1);
                                        IntentHelper.startIntent(RecommandDoctorActivity.this, intent);
                                    }
                                }
                            });
                            // The only task argument is the current user id; finish() is called
                            // right after the task is started, not when it completes.
                            TaskExecutor.execute(task, new String[]{PrefsHelper.getInstance().getCurrentUser()});
                            finish();
                        }
                    });
                }
            }
        }
    };

    /**
     * 有数据
     */
    Runnable runnableHide = new Runnable() {
        @Override
        public void run() {
            // The reverse of runnableShow: hides the empty-state layout and shows the list.
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 隐藏无数据
     */
    private void hideNoData() {
        // Visibility changes are posted, not applied directly, so they run in call order on the
        // handler's thread. In initData a non-null result with an empty list calls hideNoData and
        // then showNoData, so the empty state ends up showing.
        if (runnableHide != null && handler != null) {
            handler.post(runnableHide);
        }
    }

    /**
     * 显示无数据
     */
    private void showNoData() {
        if (runnableShow != null && handler != null) {
            // Posts runnableShow; see runnableHide for how the order of posts decides the final
            // state.
            handler.post(runnableShow);
        }
    }

    /**
     * 初始化
     */
    void initView(){
        // Back simply finishes the activity.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
        // The title is replaced only when the "title" extra is non-blank; otherwise the layout's
        // own text stays.
        if (StringUtils.isNotBlank(title) && !"".equals(title)) {
            activityTitle.setText(title);
        }
    }

    /**
     * 加载第一页数据
     */
    void initData() {
        // Always asks for page 1, using the category from the intent and gender 0, because no
        // response has arrived yet.
        final LoadingDialog ld = new LoadingDialog(this, "正在加载，请稍候...");
        RecommendDoctorListTask task = new RecommendDoctorListTask();
        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                ld.show();
            }
        });
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<DoctorMatchResult>() {
            @Override
            public void handle(DoctorMatchResult result) {
                try {
                    ld.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-null result adopts its paging state first. A non-empty list replaces
                // infoList and installs a new adapter; an empty list or a null result shows the
                // empty state.
                if (result != null){
                    hideNoData();
                    pID = result.getPage();
                    pageCount = result.getTotal();
                    category = result.getCategory();
                    gender = result.getGender();
                    if (result.getList() != null && result.getList().size() > 0) {
                        infoList.clear();
                        infoList.addAll(result.getList());
                        mAdapter = new DoctorListAdapter(RecommandDoctorActivity.this, infoList, type);
                        listView.setAdapter(mAdapter);
                    } else {
                        showNoData();
                    }
                } else {
                    showNoData();
                }
            }
        });
        // The query runs only when a current user id is stored. With no user, no dialog appears
        // and neither layout is toggled.
        if (StringUtils.isNotBlank(PrefsHelper.getInstance().getCurrentUser()) && !"".equals(PrefsHelper.getInstance().getCurrentUser())) {
            TaskExecutor.execute(task, new RecommendDoctorListTask.DoctorMatchQuery[]{new RecommendDoctorListTask.DoctorMatchQuery(1, category, PrefsHelper.getInstance().getCurrentUser(), gender, type)});
        }
    }

    /**
     * 上拉加载更多
     */
    private void loadMoreData(int pageId){
        // Pages outside 1..pageCount are ignored. Example: pID = 2 and pageCount = 5 give a
        // request for page 3; a request for page 6 would do nothing.
        if (pageId >= 1 && pageId <= pageCount) {
            final LoadingDialog ld = new LoadingDialog(this, "正在加载，请稍候...");
            RecommendDoctorListTask task = new RecommendDoctorListTask();
            task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                @Override
                public void handle() {
                    ld.show();
                }
            });
            task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<DoctorMatchResult>() {
                @Override
                public void handle(final DoctorMatchResult bean) {
                    try {
                        ld.dismiss();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // Paging state is updated from every non-null response, and the returned rows
                    // are appended to infoList even when none came back.
                    if (bean != null) {
                        pID = bean.getPage();
                        pageCount = bean.getTotal();
                        category = bean.getCategory();
                        gender = bean.getGender();
                        if (bean.getList() != null && infoList != null) {
                            infoList.addAll(bean.getList());
                            if (mAdapter != null) {
                                // addData is given the same infoList object, so its effect is the
                                // notifyDataSetChanged call. setSelection then scrolls to the row
                                // saved in curId. Example: with 20 rows loaded, curId is row 19's
                                // number; after 20 more are appended, findPosById returns 19, and
                                // that row is scrolled to.
                                mAdapter.addData(infoList);
                                listView.setSelection(findPosById(curId));
                            }
                        }
                    }
                }
            });
            TaskExecutor.execute(task, new RecommendDoctorListTask.DoctorMatchQuery[]{new RecommendDoctorListTask.DoctorMatchQuery(pageId, category, PrefsHelper.getInstance().getCurrentUser(), gender, type)});
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // The extras are read before initView and initData, because both use title, type or
        // category.
        super.onCreate(bundle);
        setContentView(R.layout.activity_recommand_doctor);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            title = intent.getStringExtra("title");
            category = intent.getStringExtra("category");
        }
        initView();
        initData();
    }

    /**
     * Left empty; all paging is decided in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Acts only when scrolling stops with the last row visible and pID is below
                // pageCount. The first such stop only arms loadMore; a second stop at the bottom
                // starts the load and clears the flag again.
                if (listView.getLastVisiblePosition() == listView.getCount() - 1 && pID < pageCount) {
                    if (loadMore) {
                        // Saves the current last row's number before the load so the view can
                        // return to it afterwards.
                        curId = infoList.get(infoList.size() - 1).getDpnumber();
                        loadMoreData(pID < 1 ? 1 : pID + 1);
                        loadMore = false;
                    } else {
                        loadMore = true;
                    }
                }
                break;
        }
    }

    /**
     * Adapter over the shared doctor list; each row shows photo, name, title, department,
     * hospital, specialty, distance, rank, fee and five status icons.
     */
    private class DoctorListAdapter extends BaseAdapter{

        private Context context;
        private List<DoctorSearchResult> list;
        private DoctorSearchResult bean;

        public DoctorListAdapter(final Context context, final List<DoctorSearchResult> list,final String type) {
            super();
            this.context = context;
            this.list = list;
        }

        /**
         * Replaces the held list reference and redraws the rows; callers here pass the list the
         * adapter already holds.
         */
        public void addData(final List<DoctorSearchResult> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list != null?list.size():0;
        }

        @Override
        public Object getItem(final int position) {
            return list != null?list.get(position):null;
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Copies characters from the start until len is reached or the string ends. Example:
         * ("ABCDEF", 4) gives "ABCD", and ("AB", 4) gives "AB". It counts Java char units, and a
         * len of 0 gives an empty string.
         */
        public String SubString(String s,int len){
            char array[] = s.toCharArray();
            StringBuffer sb =new StringBuffer();
            for(int i = 0;i<array.length && i!=len;i++){
                sb.append(array[i]);
            }
            return sb.toString();
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            ViewHolder viewHolder;
            // A holder is reused only from a view that carries a tag; otherwise the row layout is
            // inflated with no parent and each child view is looked up.
            if (v != null && v.getTag() != null) {
                viewHolder = (ViewHolder) v.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);

                v = inflater.inflate(R.layout.recommand_doctor_newitem,null);
                viewHolder = new ViewHolder();
                viewHolder.doctorHeader = (CircularImage) v.findViewById(R.id.recommand_doctor_header);
                viewHolder.doctorName = (TextView) v.findViewById(R.id.recommand_doctor_name);
                viewHolder.doctorTitle = (TextView) v.findViewById(R.id.recommand_doctor_title);
                viewHolder.doctorDepartment = (TextView) v.findViewById(R.id.recommand_doctor_department);
                viewHolder.doctorHospital = (TextView) v.findViewById(R.id.recommand_doctor_hospital);
                viewHolder.goodat = (TextView) v.findViewById(R.id.recommand_doctor_goodat);
                viewHolder.distance = (TextView) v.findViewById(R.id.recommand_doctor_distance_txt);
                viewHolder.rankVal = (TextView) v.findViewById(R.id.recommand_doctor_rank_val);
                viewHolder.icon_1 = (ImageView) v.findViewById(R.id.recommand_doctor_icon_1);
                viewHolder.icon_2 = (ImageView) v.findViewById(R.id.recommand_doctor_icon_2);
                viewHolder.icon_3 = (ImageView) v.findViewById(R.id.recommand_doctor_icon_3);
                viewHolder.icon_4 = (ImageView) v.findViewById(R.id.recommand_doctor_icon_4);
                viewHolder.icon_5 = (ImageView) v.findViewById(R.id.recommand_doctor_icon_5);
                viewHolder.minFee = (TextView) v.findViewById(R.id.recommand_doctor_money);

            }
            // The bean field is overwritten on every bind; the click listener reads
            // list.get(position) again instead of using it.
            bean = list.get(position);
            if (bean != null) {
                try {
                    // A non-empty header URL is loaded; otherwise the bundled default head image
                    // is shown. Exceptions and OutOfMemoryError are caught and printed so the rest
                    // of the row is still filled.
                    if (bean.getHeader() != null && !"".equals(bean.getHeader())) {
                        ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(bean.getHeader()), viewHolder.doctorHeader, ImageLoaderUtils.getDefaultDisplayOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.doctorHeader, ImageLoaderUtils.getDefaultDisplayOptions());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                try{
                // Status 2 shows the enabled versions of icons 1 and 2, and any other status shows
                // their disabled versions; icons 3 to 5 are always shown disabled.
                if(bean.getStatus() == 2){
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_enable_1), viewHolder.icon_1, ImageLoaderUtils.getDefaultDisplayOptions());
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_enable_2), viewHolder.icon_2, ImageLoaderUtils.getDefaultDisplayOptions());
                }else{
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_disable_1), viewHolder.icon_1, ImageLoaderUtils.getDefaultDisplayOptions());
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_disable_2), viewHolder.icon_2, ImageLoaderUtils.getDefaultDisplayOptions());
                }
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_disable_3), viewHolder.icon_3, ImageLoaderUtils.getDefaultDisplayOptions());
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_disable_4), viewHolder.icon_4, ImageLoaderUtils.getDefaultDisplayOptions());
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_item_func_icon_disable_5), viewHolder.icon_5, ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // A blank title sets empty text instead of leaving the view's previous text.
                if(StringUtils.isNotBlank(bean.getTitle()) && !"".equals(bean.getTitle())) {
                    viewHolder.doctorTitle.setText(bean.getTitle());
                }else {
                    viewHolder.doctorTitle.setText("");
                }

                // Shows the fee followed by a "from" suffix, for example a fee of "50" gives
                // "¥50起"; a null or empty fee shows a fixed 20.
                if (bean.getMinFee() != null && !"".equals(bean.getMinFee())) {
                    viewHolder.minFee.setText("¥" + bean.getMinFee() + "起");
                } else {
                    viewHolder.minFee.setText("¥20" + "起");
                }

                // Names longer than four characters are cut to four and followed by "...", so a
                // six-character name shows its first four plus "..."; shorter names show in full,
                // and a missing name shows a generic "doctor" label.
                if(bean.getRealname() != null && !"".equals(bean.getRealname())) {
                    if(bean.getRealname().length() > 4) {
                        String preName = SubString(bean.getRealname(),4);
                        viewHolder.doctorName.setText(preName + "...");
                    }else{
                        String preName = SubString(bean.getRealname(),4);
                        viewHolder.doctorName.setText(preName);
                    }
                }else{
                    viewHolder.doctorName.setText("医生");
                }
                viewHolder.doctorDepartment.setText(bean.getDepartment());
                viewHolder.doctorHospital.setText(bean.getHospital());
                // The specialty prefix is always shown, followed by nothing when the doctor has no
                // specialty.
                if(bean.getGoodat() != null && !"".equals(bean.getGoodat())) {
                    viewHolder.goodat.setText("擅长：" + bean.getGoodat());
                }else{
                    viewHolder.goodat.setText("擅长：");
                }
                // The value 999999999, any negative value and anything at or above 99000 all show
                // "99km". Between 1000 (exclusive) and 99000, the value is cast to int and divided
                // by 1000, so 45678 shows "45  km". At 1000 or below it shows metres with one
                // decimal, so 850 shows "850.0  m".
                if (bean.getDistance() == 999999999 || bean.getDistance() < 0) {
                    viewHolder.distance.setText("99km");
                } else if(bean.getDistance() < 99000) {
                    if (bean.getDistance() > 1000) {
                        int distance = (int)bean.getDistance() / 1000;
                        viewHolder.distance.setText(distance + "  km");
                    } else {
                        // The pattern always prints at least one integer digit and exactly one
                        // decimal digit, for example 0.5 prints "0.5".
                        DecimalFormat decimalFormat = new DecimalFormat("######0.0");
                        String str2= decimalFormat.format(bean.getDistance());
                        viewHolder.distance.setText(str2 + "  m");
                    }
                } else {
                    viewHolder.distance.setText("99km");
                }
                // Ranks from 1 to 998 are shown as they are, 999 and above are capped at "999",
                // and 0 or below shows "1".
                if(bean.getRecommendIndex() > 0 && bean.getRecommendIndex() < 999) {
                    String index = bean.getRecommendIndex() + "";
                    viewHolder.rankVal.setText(index);
                } else if(bean.getRecommendIndex() >= 999) {
                    viewHolder.rankVal.setText("999");
                } else {
                    viewHolder.rankVal.setText("1");
                }
                // A fresh listener is set on every bind; it re-reads the row's doctor from the
                // list at the bound position.
                v.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(final View v) {
                        DoctorSearchResult bean = list.get(position);
                        final ProgressDialog dialog = new LoadingDialog(RecommandDoctorActivity.this,"正在查找...");
                        // Only a numeric doctor number triggers a profile lookup; otherwise the
                        // tap does nothing and the dialog is never shown.
                        if (StringUtils.isNumber(bean.getDpnumber())) {
                            PersonInfoTask task = new PersonInfoTask();
                            task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                                @Override
                                public void handle() {
                                    dialog.show();
                                }
                            });
                            task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
                                @Override
                                public void handle(final User user) {
                                    Intent intent = IntentHelper.createIntent(RecommandDoctorActivity.this, FriendsInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    // A found user fills the bundle. A blank real name falls back
                                    // to the doctor number, and missing department, hospital,
                                    // title, specialty and marital status get fixed placeholder
                                    // texts.
                                    if (user != null) {
                                        bundle.putBoolean("needsendsms", true);
                                        bundle.putInt("isNull", Constance.TYPE_NOTNULL);
                                        bundle.putInt("gender", user.getGender());
                                        bundle.putString("realName", StringUtils.isNullOrBlank(user.getRealName()) ? user.getDpNumber() : user.getRealName());
                                        bundle.putInt("userTpye", user.getUserType());
                                        bundle.putString("userId", user.getDpNumber());
                                        bundle.putString("office", user.getProperties().get("department") == null ? "未知 " : user.getProperties().get("department"));
                                        bundle.putString("hospital", user.getProperties().get("hospital") == null ? "未知 " : user.getProperties().get("hospital"));
                                        bundle.putString("header", user.getHeader() == null ? null : user.getHeader());
                                        bundle.putString("profession", user.getProperties().get("title") == null ? "其它" : user.getProperties().get("title"));
                                        bundle.putString("remark", user.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : user.getProperties().get("goodat"));
                                        bundle.putLong("birthday", user.getBirthday());
                                        bundle.putInt("location", user.getLocation());
                                        bundle.putInt("status", user.getStatus());
                                        bundle.putString("maritalStatus", user.getProperties().get("maritalStatus") == null ? "保密" : user.getProperties().get("maritalStatus"));
                                        // Checks the local friend table: only a stored friend with
                                        // relation 3 is marked FRIEND_ADD_YES; any other relation,
                                        // or no stored friend, gives FRIEND_ADD_NO.
                                        UserFriendDao dao = new UserFriendDao();
                                        User fr = dao.getFriendById(user.getDpNumber());
                                        if (fr == null) {
                                            bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
                                        } else {
                                            if (fr.getRelation() == 3) {
                                                bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_YES);
                                            } else {
                                                bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
                                            }
                                        }
                                        // The dialog is closed before the profile screen starts;
                                        // the not-found branch below closes it too before showing
                                        // its toast.
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(RecommandDoctorActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // Started directly with the doctor number as its only argument, rather
                            // than through TaskExecutor.
                            task.execute(new String[]{bean.getDpnumber()});
                        }
                    }
                });
            }

            return v;
        }

        /**
         * Holds a row's child views so they are looked up once per inflate.
         */
        public class ViewHolder{
            public CircularImage doctorHeader;
            public TextView doctorName;
            public TextView doctorTitle;
            public TextView doctorDepartment;
            public TextView doctorHospital;
            public TextView goodat;
            public TextView distance;
            public TextView rankVal;
            public ImageView icon_1;
            public ImageView icon_2;
            public ImageView icon_3;
            public ImageView icon_4;
            public ImageView icon_5;
            public TextView minFee;
            public RelativeLayout timeTypeLayout;
        }
    }
}
