/*
 * Shows a paged list of recommended patients for the signed-in user and opens a person's detail
 * screen when one is tapped. initData asks RecommendPatientTask for page 1 with the intent's
 * category, fills the shared infoList and attaches a PatientAdapter; later pages come from
 * loadMoreData when scrolling stops at the list's end. The activity and the adapter hold the same
 * infoList, so appended items appear after notifyDataSetChanged. A row tap or its add button runs
 * PersonInfoTask for that patient's number and starts FriendsInfoActivity with the returned
 * profile packed into extras. An empty or failed first load swaps the list for a no-data panel
 * through runnables posted on the handler.
 */
package net.eltatra.doctor.activity.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.PatientInfo;
import net.eltatra.doctor.bean.PatientPage;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.RecommendPatientTask;
import net.eltatra.doctor.task2.RecommendPatientTask.RecommendPatientQuery;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.widget.CircularImage;

/**
 * Acts as the list's own scroll listener, so paging is driven from onScrollStateChanged below
 * rather than a separate listener object.
 */
public class RecommandPatientActiviry extends BaseActivity implements OnScrollListener {
    /**
     * Gets one header row in initView, so a list position equals the item's index in infoList plus
     * getHeaderViewsCount().
     */
    @FieldOrdinal(R.id.doctor_list)
    private ListView listView;

    @FieldOrdinal(R.id.doctor_recommand_title)
    private TextView activityTitle;

    /**
     * Shown in place of the list when the first page brings no patients or no result at all;
     * runnableShow and runnableHide toggle it opposite to listView.
     */
    @FieldOrdinal(R.id.patient_recommand_nodata_layout)
    private LinearLayout noDataLayout;

    @FieldOrdinal(R.id.doctor_recommand_nodata_txt)
    private TextView noDataTxt;

    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton backBtn;

    @FieldOrdinal(R.id.recommand_doctor_func_layout)
    private RelativeLayout funcLayout;

    /**
     * Taken from getPageNo of the latest result; loadMoreData refuses any requested page above it,
     * and scrolling only pages while pID is below it.
     */
    private int pageCount = 0;

    /**
     * Taken from getNowNum of the latest result; the next request asks for pID + 1, or page 1
     * while pID is still below 1.
     */
    private int pID = 0;

    /**
     * Read from the launching intent and handed to PatientAdapter, which stores it in its own
     * field.
     */
    private String type = null;

    private String title = null;

    /**
     * Read from the launching intent and sent with every RecommendPatientQuery, both for page 1
     * and for later pages.
     */
    private String category = null;

    /**
     * Owned by the activity and shared by reference with the adapter; initData replaces its
     * contents, loadMoreData appends to it.
     */
    private List<PatientInfo> infoList = new ArrayList<PatientInfo>();

    private PatientAdapter mAdapter;

    /**
     * Number of the last patient shown before a page load, so the list can be scrolled back to
     * that row once the new page is appended.
     */
    private String curId = "";

    /**
     * Flips on each idle stop at the bottom; the first such stop only arms it and the second one
     * starts the load.
     */
    private boolean loadMore = false;

    private Context context;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and the
     * no-data runnables run there after the current callback returns.
     */
    private Handler handler = new Handler();

    /**
     * Linear search over infoList by patient number, used to keep the view on the same patient
     * after paging.
     */
    private int findPosById(String id) {
        if (infoList != null && infoList.size() > 0) {
            if (StringUtils.isNotBlank(id) && !"".equals(id)) {
                for (int i = 0; i < infoList.size(); i++) {
                    // Compares against each item's own getPdnumber, skipping null entries; the
                    // first match wins if two items share a number.
                    if (infoList.get(i) != null && infoList.get(i).getPdnumber().equals(id)) {
                        return i;
                    }
                }
            }
        }
        // -1 for an empty list, a blank id or no match; loadMoreData adds the header count to it,
        // so with one header the list jumps to position 0.
        return -1;
    }

    /**
     * 获得年龄
     *
     * @param birthDay 生日
     * @return 年龄
     */
    private int getAge(Date birthDay) {
        // Counts whole years between the birth date and the current time using year, month and
        // day-of-month fields only; the time of day is ignored.
        Calendar cal = Calendar.getInstance();

        // A birth date later than now raises IllegalArgumentException; getView catches it and
        // leaves the age text blank.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused: the current fields are read first, then it is moved to the
        // birth date, so this order must stay.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the plain year difference and subtracts one if this year's birthday has not
        // yet come, e.g. a difference of 30, same month, today day 10 and birth day 20 gives 29.
        int age = yearNow - yearBirth;

        // An earlier month always subtracts one; in the same month only an earlier day does, so on
        // the birthday itself the full difference is kept.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * Hides the list behind the no-data panel and makes its text close the screen when tapped.
     */
    Runnable runnableShow = new Runnable() {
        public void run() {
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noDataTxt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        RecommandPatientActiviry.this.finish();
                    }
                });
            }
        }
    };

    /**
     * Restores the list and hides the no-data panel; posted before each successful first-page
     * result is checked.
     */
    Runnable runnableHide = new Runnable() {
        public void run() {
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Both toggles post rather than change views directly, so they are applied in posting order on
     * the main thread.
     */
    private void hideNoData() {
        if (runnableHide != null && handler != null) {
            handler.post(runnableHide);
        }
    }

    private void showNoData() {
        if (runnableShow != null && handler != null) {
            handler.post(runnableShow);
        }
    }

    /**
     * Loads page 1 for the current user and rebuilds the adapter from it; page numbers and counts
     * from the result then drive all further paging.
     */
    void initData() {
        // Built before the task so both the pre and post handlers can reach the same dialog
        // instance.
        final ProgressDialog mDialog = new LoadingDialog(this, "正在加载，请稍候...");
        RecommendPatientTask task = new RecommendPatientTask();
        task.setOnPreExecuteHandler(new PreExecuteHandler() {
            public void handle() {
                mDialog.show();
            }
        });
        task.setOnPostExecuteHandler(new PostExecuteHandler<PatientPage>() {
            public void handle(PatientPage result) {

                // A failure to dismiss is only printed, so the result is still handled.
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    // The panel is hidden first and then shown again when the page has no
                    // patients; both posts run in this order, leaving the panel visible.
                    hideNoData();
                    pID = result.getNowNum();
                    pageCount = result.getPageNo();

                    if (result.getPatients() != null && result.getPatients().size() > 0) {
                        // Clearing keeps the same list object that later pages append to, while a
                        // fresh adapter is attached wrapping it.
                        infoList.clear();
                        infoList.addAll(result.getPatients());
                        mAdapter = new PatientAdapter(RecommandPatientActiviry.this, infoList, type);
                        listView.setAdapter(mAdapter);
                    } else {
                        showNoData();
                    }
                } else {
                    showNoData();
                }
            }
        });

        // Without a non-blank current user no request is made, the dialog never shows and the
        // screen stays as inflated.
        if (StringUtils.isNotBlank(PrefsHelper.getInstance().getCurrentUser()) && !"".equals(PrefsHelper.getInstance().getCurrentUser())) {
            TaskExecutor.execute(task, new RecommendPatientQuery[]{new RecommendPatientQuery(PrefsHelper.getInstance().getCurrentUser(), 1, category)});
        }
    }

    /**
     * Fetches one further page and appends it to infoList, then scrolls back to the row recorded
     * in curId.
     */
    private void loadMoreData(final int pid) {
        // Only pages from 1 to pageCount are requested, e.g. with pageCount 3 a request for page 4
        // or 0 returns at once without a task.
        if (pid < 1 || pid > pageCount) {
            return;
        }
        final ProgressDialog mDialog = new LoadingDialog(this, "正在加载，请稍候...");

        RecommendPatientTask task = new RecommendPatientTask();
        task.setOnPreExecuteHandler(new PreExecuteHandler() {
            public void handle() {
                mDialog.show();
            }
        });
        task.setOnPostExecuteHandler(new PostExecuteHandler<PatientPage>() {
            public void handle(PatientPage result) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    pID = result.getNowNum();
                    pageCount = result.getPageNo();
                    // An empty page is still appended as nothing, but pID and pageCount above are
                    // updated from it either way.
                    if (result.getPatients() != null && infoList != null) {
                        infoList.addAll(result.getPatients());
                        if (mAdapter != null) {
                            // Passes the list the adapter already holds, so the call amounts to a
                            // refresh; if the first load never created an adapter, appended items
                            // are not shown.
                            mAdapter.addData(infoList);
                            // Adds the header count to the index, e.g. curId found at index 9 with
                            // one header selects position 10, the same patient's row.
                            listView.setSelection(findPosById(curId) + listView.getHeaderViewsCount());
                        }
                    }
                }
            }
        });
        // Unlike initData this sends the current user without checking it is non-blank.
        TaskExecutor.execute(task, new RecommendPatientQuery[]{new RecommendPatientQuery(PrefsHelper.getInstance().getCurrentUser(), pid, category)});
    }

    /**
     * Wires the back button, adds the list header, registers the scroll listener and fills in
     * fixed title and no-data texts.
     */
    void initView() {
        if (backBtn != null) {
            backBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    RecommandPatientActiviry.this.finish();
                }
            });
        }

        if (listView != null) {
            // Added before initData sets an adapter, which older Android list views require for
            // header views.
            View headView = LayoutInflater.from(this).inflate(R.layout.patient_header, null);
            listView.addHeaderView(headView);
            listView.setOnScrollListener(this);
        }

        activityTitle.setText("用户推荐");
        // Colour and the underline from the HTML markup make the no-data text look like a link,
        // matching the finish-on-tap behaviour set in runnableShow.
        noDataTxt.setTextColor(Color.rgb(0, 0, 238));
        noDataTxt.setText(Html.fromHtml("<u>非常抱歉，“贴心医生”没有找到适合您的用户。建议您在设置功能中修改所在地和所在科室。特别提示：提高“帖心排名”会有大量用户与您主动联系。</u>"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView touches its views, and initView must run before
        // initData so the header and scroll listener exist when the adapter is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand_doctor_patient);
        Intent it = getIntent();
        if (it != null) {
            // Any of the three extras may be absent, leaving the field null; a null category is
            // sent as is in the query.
            type = it.getStringExtra("type");
            title = it.getStringExtra("title");
            category = it.getStringExtra("category");
        }

        context = this;
        initView();
        initData();

    }

    /**
     * Binds each PatientInfo to a recommendation row and hooks up the taps that open a person's
     * detail screen.
     */
    private class PatientAdapter extends BaseAdapter {
        private Context context;

        private List<PatientInfo> list;

        private String type = null;

        public PatientAdapter(Context context, List<PatientInfo> list, String type) {
            this.context = context;
            this.list = list;
            this.type = type;
        }

        /**
         * Swaps in the given list and refreshes; callers pass the activity's infoList, which is
         * the list already held.
         */
        public void addData(List<PatientInfo> datas) {
            this.list = datas;
            notifyDataSetChanged();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Fills a row from the patient at this position: avatar, publish date, location, name,
            // category, age, case note, gender styling and distance.
            ViewHolder holder = null;
            // A recycled view is reused with its holder only when it carries one as its tag;
            // otherwise a new row is inflated and its children looked up.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.recommand_patient_item_new, null);
                holder = new ViewHolder();
                holder.patientHeader = (CircularImage) convertView.findViewById(R.id.recommand_patient_header);
                holder.patientName = (TextView) convertView.findViewById(R.id.recommand_patient_name);
                holder.patientLoaction = (TextView) convertView.findViewById(R.id.recommand_patient_location);
                holder.patientRemark = (TextView) convertView.findViewById(R.id.recommand_patient_remark);
                holder.distance = (TextView) convertView.findViewById(R.id.recommand_patient_distance_txt);
                holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.recommand_patient_distance_layout);
                holder.addBtn = (Button) convertView.findViewById(R.id.btn_add);
                holder.patientAge = (TextView) convertView.findViewById(R.id.recommand_patient_age);
                holder.patientGenderIcon = (ImageView) convertView.findViewById(R.id.recommand_patient_gender);
                holder.patientCaseDetail = (TextView) convertView.findViewById(R.id.recommand_patient_case_detail);
                holder.patientBackground = (RelativeLayout)convertView.findViewById(R.id.recomand_patient_bk);
                holder.timeTypeTxt = (TextView)convertView.findViewById(R.id.recommand_patient_type_txt);
            }
            // A null entry leaves the row's views as they were and attaches no click handlers.
            final PatientInfo bean = list.get(position);
            if (bean != null) {
                try {
                    // Image loading errors, including OutOfMemoryError, are printed and swallowed
                    // so one bad avatar does not stop the row from binding.
                    Glide.with(context).load(bean.getHeader()).diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(holder.patientHeader);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (java.lang.OutOfMemoryError outMemoryError) {
                    outMemoryError.printStackTrace();
                }

                // Cleared first so a row whose birthday is missing or unparseable shows no age.
                holder.patientAge.setText("");
                if (bean.getActtime() != null && !bean.getActtime().equals("")) {
                    holder.timeTypeTxt.setText("发布日期: " + bean.getActtime());
                } else {
                    holder.timeTypeTxt.setText("");
                }

                if (StringUtils.isNotBlank(bean.getLocation()) && !"".equals(bean.getLocation())) {
                    holder.patientLoaction.setText(bean.getLocation());
                } else {
                    holder.patientLoaction.setText("");
                }
                holder.patientName.setText(bean.getRealname());
                if (!TextUtils.isEmpty(bean.getCategory()) && !bean.getCategory().equals("")) {
                    holder.patientRemark.setText(bean.getCategory());
                }
                if (!TextUtils.isEmpty(bean.getBirthday()) && !bean.getBirthday().equals("")) {
                    try {
                        // The birthday string is read as epoch milliseconds, e.g. a value that is
                        // not a whole number throws NumberFormatException and the age stays blank.
                        holder.patientAge.setText(String.valueOf(getAge(new Date(Long.valueOf(bean.getBirthday())))) + " 岁");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(bean.getIllcaseremark()) && !bean.getIllcaseremark().equals("")) {
                    holder.patientCaseDetail.setText(bean.getIllcaseremark());
                }
                // A known value picks matching icon and background drawables; an empty value falls
                // back to the male drawables, and any other value leaves them unchanged.
                if (!TextUtils.isEmpty(bean.getGender()) && !bean.getGender().equals("")) {
                    if (bean.getGender().equals("男")) {
                        holder.patientGenderIcon.setImageResource(R.drawable.sex_male);
                        holder.patientBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_recommand_male_bg));
                    } else if (bean.getGender().equals("女")) {
                        holder.patientGenderIcon.setImageResource(R.drawable.sex_female);
                        holder.patientBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_recommand_female_bg));
                    }
                } else {
                    holder.patientGenderIcon.setImageResource(R.drawable.sex_male);
                    holder.patientBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_recommand_male_bg));
                }

                // Stays -1 when the distance string is missing or not a number, and then goes to
                // the same branch as 999999999.
                double distance = -1;

                try {
                    distance = Double.parseDouble(bean.getDistance());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Values from 99000 up, and the two sentinel values, all print the same capped
                // text.
                if (distance != -1 && distance != 999999999) {
                    holder.distanceLayout.setVisibility(View.VISIBLE);
                    if (distance < 99000) {
                        if (distance > 1000) {
                            // The cast applies before the division, so 2500 becomes 2500 / 1000 =
                            // 2 and prints 2 km; exactly 1000 falls to the metre branch as 1000 m.
                            int k = (int) distance / 1000;
                            holder.distance.setText(k + "  km");
                        } else {
                            holder.distance.setText((int) distance + "  m");
                        }
                    } else {
                        holder.distance.setText(">99km");
                    }
                } else {
                    holder.distanceLayout.setVisibility(View.VISIBLE);
                    holder.distance.setText(">99km");
                }

                // Looks up the patient on tap and opens the detail screen, with the same steps as
                // the row click below.
                if (holder.addBtn != null) {
                    holder.addBtn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Read from the adapter's list at tap time using the position captured
                            // when the row was bound.
                            PatientInfo patient = list.get(position);
                            final ProgressDialog progressDialog = new LoadingDialog(RecommandPatientActiviry.this, "正在查找...");
                            // Only a numeric patient number starts the lookup; any other value
                            // makes the tap do nothing.
                            if (StringUtils.isNumber(patient.getPdnumber())) {
                                PersonInfoTask task = new PersonInfoTask();
                                task.setOnPreExecuteHandler(new PreExecuteHandler() {
                                    public void handle() {
                                        progressDialog.show();
                                    }
                                });
                                task.setOnPostExecuteHandler(new PostExecuteHandler<User>() {
                                    public void handle(User result) {
                                        Intent intent = IntentHelper.createIntent(RecommandPatientActiviry.this, FriendsInfoActivity.class);
                                        Bundle extras = new Bundle();
                                        if (result != null) {
                                            extras.putBoolean("needsendsms", true);
                                            extras.putInt("isNull", Constance.TYPE_NOTNULL);
                                            extras.putInt("gender", result.getGender());
                                            // Falls back to the account number when the real name
                                            // is null or blank.
                                            extras.putString("realName", StringUtils.isNullOrBlank(result.getRealName()) ? result.getDpNumber() : result.getRealName());
                                            extras.putInt("userTpye", result.getUserType());
                                            extras.putString("userId", result.getDpNumber());
                                            // Missing profile properties are replaced by fixed
                                            // default strings before being put into the extras.
                                            extras.putString("office", (result.getProperties().get("department") == null) ? "未知 " : result.getProperties().get("department"));
                                            extras.putString("hospital", (result.getProperties().get("hospital") == null) ? "未知 " : result.getProperties().get("hospital"));
                                            extras.putString("header", (result.getHeader() == null) ? null : result.getHeader());
                                            extras.putString("profession", (result.getProperties().get("title") == null) ? "其它" : result.getProperties().get("title"));
                                            extras.putString("remark", (result.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : result.getProperties().get("goodat")));
                                            extras.putLong("birthday", result.getBirthday());
                                            extras.putInt("location", result.getLocation());
                                            extras.putInt("status", result.getStatus());
                                            extras.putString("maritalStatus", (result.getProperties().get("maritalStatus") == null) ? "保密" : result.getProperties().get("maritalStatus"));
                                            // The local friend store decides the add flag: no
                                            // stored entry or any relation other than 3 gives
                                            // FRIEND_ADD_NO.
                                            User fd = new UserFriendDao().getFriendById(result.getDpNumber());
                                            if (fd == null) {
                                                extras.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
                                            } else {
                                                if (fd.getRelation() == 3) {
                                                    extras.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_YES);
                                                } else {
                                                    extras.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
                                                }
                                            }
                                            // The dialog is closed before the next screen starts;
                                            // a dismissal failure is printed and navigation still
                                            // goes ahead.
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Keys are passed as spelled here, so renaming one
                                            // changes what the launched screen receives under that
                                            // name.
                                            intent.putExtras(extras);
                                            startActivity(intent);

                                        } else {
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // A null lookup result closes the dialog and shows a
                                            // toast instead of opening a screen.
                                            Toast.makeText(RecommandPatientActiviry.this, "该用户不存在", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                task.execute(new String[]{patient.getPdnumber()});
                            }
                        }
                    });
                }

                // Set on every bind, replacing the previous listener, and runs the same lookup and
                // navigation as the add button.
                convertView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        PatientInfo patient = list.get(position);
                        final ProgressDialog progressDialog = new LoadingDialog(RecommandPatientActiviry.this, "正在查找...");
                        if (StringUtils.isNumber(patient.getPdnumber())) {
                            PersonInfoTask task = new PersonInfoTask();
                            task.setOnPreExecuteHandler(new PreExecuteHandler() {
                                public void handle() {
                                    progressDialog.show();
                                }
                            });
                            task.setOnPostExecuteHandler(new PostExecuteHandler<User>() {
                                public void handle(User result) {
                                    Intent intent = IntentHelper.createIntent(RecommandPatientActiviry.this, FriendsInfoActivity.class);
                                    Bundle extras = new Bundle();
                                    if (result != null) {
                                        extras.putBoolean("needsendsms", true);
                                        extras.putInt("isNull", Constance.TYPE_NOTNULL);
                                        extras.putInt("gender", result.getGender());
                                        extras.putString("realName", StringUtils.isNullOrBlank(result.getRealName()) ? result.getDpNumber() : result.getRealName());
                                        extras.putInt("userTpye", result.getUserType());
                                        extras.putString("userId", result.getDpNumber());
                                        extras.putString("office", (result.getProperties().get("department") == null) ? "未知 " : result.getProperties().get("department"));
                                        extras.putString("hospital", (result.getProperties().get("hospital") == null) ? "未知 " : result.getProperties().get("hospital"));
                                        extras.putString("header", (result.getHeader() == null) ? null : result.getHeader());
                                        extras.putString("profession", (result.getProperties().get("title") == null) ? "其它" : result.getProperties().get("title"));
                                        extras.putString("remark", (result.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : result.getProperties().get("goodat")));
                                        extras.putLong("birthday", result.getBirthday());
                                        extras.putInt("location", result.getLocation());
                                        extras.putInt("status", result.getStatus());
                                        extras.putString("maritalStatus", (result.getProperties().get("maritalStatus") == null) ? "保密" : result.getProperties().get("maritalStatus"));
                                        User fd = new UserFriendDao().getFriendById(result.getDpNumber());
                                        if (fd == null) {
                                            extras.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
                                        } else {
                                            if (fd.getRelation() == 3) {
                                                extras.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_YES);
                                            } else {
                                                extras.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
                                            }
                                        }
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        intent.putExtras(extras);
                                        startActivity(intent);

                                    } else {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(RecommandPatientActiviry.this, "该用户不存在", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            task.execute(new String[]{patient.getPdnumber()});
                        }
                    }
                });

            }
            return convertView;
        }

        /**
         * Holds the row's child views found once per inflation so getView can bind them without
         * repeated lookups.
         */
        public class ViewHolder {

            public CircularImage patientHeader;

            public TextView patientName;

            public TextView patientLoaction;

            public TextView patientRemark;

            public TextView patientAge;

            public ImageView patientGenderIcon;

            public TextView patientCaseDetail;

            public RelativeLayout patientBackground;

            public TextView patientGender;

            public TextView distance;

            public Button addBtn;

            public LinearLayout distanceLayout;

            public RelativeLayout timeTypeLayout;

            public TextView timeTypeTxt;

            public ImageView timeType;
        }


    }

    /**
     * Paging is decided only when scrolling stops, so nothing is done on each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Starts loading the next page when the list comes to rest showing its last position and more
     * pages remain.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // getCount includes the header row, so the last position is the last patient when
                // items exist.
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1) && pID < pageCount) {
                    // Needs two idle stops at the bottom: the first only sets loadMore, the second
                    // loads and clears it, so the pattern repeats for each page.
                    if (loadMore) {
                        // Records the last patient before the page is requested, so loadMoreData
                        // can scroll back to it after appending.
                        curId = infoList.get(infoList.size() - 1).getPdnumber();
                        // A pID below 1 asks for page 1; otherwise the next page, e.g. pID 2 with
                        // pageCount 5 loads page 3.
                        loadMoreData(pID < 1 ? 1 : pID + 1);
                        loadMore = false;
                    } else {
                        loadMore = true;
                    }
                }
                break;

            default:
                break;
        }
    }
}
