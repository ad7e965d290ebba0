/*
 * Shows two lists of doctors for a consultation, recommended doctors loaded page by page and the
 * patient's friends with their prices, and lets the user tick doctors from either list. Both
 * adapters add ticked users to, and remove unticked users from, the shared doctors list, which the
 * save button returns to the caller in the "doctor" extra with RESULT_OK. onCreate sets the
 * layout, then initStatus builds the query, attaches the task handlers and starts the first page
 * request, and then init wires the save button. The friends list is fetched on the first tap of
 * the friend tab and then kept, using isLoaded as a flag.
 */
package net.eltatra.doctor.activity.clinic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.CaseRecord;
import net.eltatra.doctor.bean.DoctorPage;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadPatientFriendsTask;
import net.eltatra.doctor.task2.ClinicRoomDoctorsTask;
import net.eltatra.doctor.task2.PropertyListTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;

/**
 * 会诊选择医生的界面
 */
public class ClinicSelectDoctorNew2 extends BaseActivity {
    /**
     * 推荐医生
     */
    @FieldOrdinal(R.id.btn_recommend_doctor)
    private Button btn_recommend_doctor;
    /**
     * 显示好友列表
     */
    @FieldOrdinal(R.id.btn_friend)
    private Button btn_friend;

    /**
     * 推荐医生显示控件
     */
    @FieldOrdinal(R.id.recomend_doctor_list)
    private ListView recomend_doctor_list;
    /**
     * 选择医生显示控件
     */
    @FieldOrdinal(R.id.select_doctor_list)
    private ListView select_doctor_list;

    /**
     * 已选医生列表
     */
    private ArrayList<User> doctors = new ArrayList<User>();

    /**
     * Filled from the "illcaseId" intent extra in initStatus and copied into doctorsQuery so every
     * page request carries it.
     */
    private String illcaseId = "";


    /**
     * 推荐医生分页请求参数
     */
    private CaseRecord doctorsQuery;
    private String patient_dpnumber;//当前患者

    /**
     * Next page number to ask for. It starts at 1 and after each response becomes the returned
     * page plus one, so a response for page 2 sets it to 3.
     */
    private int PAGE;
    /**
     * Taken from each page response and compared with PAGE before another page is requested on
     * scroll. A value of 0 before the first response means no scroll load can start until one has
     * arrived.
     */
    private int total = 0;
    /**
     * Becomes true only after the friend list and its price map have both arrived and the friend
     * adapter is installed. While false, each tap on the friend tab starts a new load.
     */
    private Boolean isLoaded = false;

    /**
     * Backing list of recomendAdapter. addItems appends each filtered page to this same object, so
     * it grows across pages.
     */
    private ArrayList<User> userList;
    /**
     * Holds the dpNumbers of the patient's friends, excluding the patient, and is passed to
     * PropertyListTask to get one price per doctor.
     */
    private ArrayList<String> dpList;
    private AuthenticDoctorAdapter authenticAdapter;
    private RecommendDoctorAdapter recomendAdapter;

    //用于修改医生是否选中
    private class AuthenticDoctorAdapter extends BaseAdapter {
        private List<User> list;
        private Context mContext;
        /**
         * Tick state per row position. The constructor adds a false entry for every position, and
         * the list is not changed afterwards, so every lookup by position finds an entry. State is
         * kept here rather than in the recycled row views.
         */
        HashMap<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
        UserDao mUserDao;
        /**
         * 问诊的审核医生列表报酬模式
         */
        private HashMap<String, String> priceByDpNumber;

        /**
         * The list and price map are used as passed; no copy is made. With an empty list the map
         * stays empty and getCount returns 0.
         */
        public AuthenticDoctorAdapter(Context context, List<User> list, HashMap<String, String> priceByDpNumber) {
            this.list = list;
            this.mContext = context;
            this.priceByDpNumber = priceByDpNumber;
            for (int i = 0; i < list.size(); i++) {
                isCheckMap.put(i, Boolean.valueOf(false));
            }
            // Used only to read the nickname saved for a dpNumber.
            mUserDao = new UserFriendDao();

        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public User getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AuthenticViewHolder viewHolder;
            // A new row is inflated when there is nothing to recycle or the recycled view has no
            // holder tag. Otherwise the cached holder is reused, and all fields are rebound below.
            if (null == convertView || null == convertView.getTag()) {
                viewHolder = new AuthenticViewHolder();
                final LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.clinic_select_doctor_item2, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.clinic_select_doctor_name);
                viewHolder.title = (TextView) convertView.findViewById(R.id.clinic_select_doctor_title);
                viewHolder.header = (CircularImage) convertView.findViewById(R.id.clinic_select_doctor_header);
                viewHolder.hospital = (TextView) convertView
                        .findViewById(R.id.clinic_select_doctor_hostipal);
                viewHolder.skill = (TextView) convertView.findViewById(R.id.clinic_select_doctor_skill);
                viewHolder.price = (TextView) convertView.findViewById(R.id.clinic_select_doctor_price);
                viewHolder.isSelect = (CheckBox) convertView.findViewById(R.id.clinic_select_ischeck);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AuthenticViewHolder) convertView.getTag();
            }
            final User user = list.get(position);
            // An empty nickname means none is saved, so the user's real name is shown instead.
            String notesName = mUserDao.getNickName(user.getDpNumber());
            viewHolder.name.setText((notesName.equals("") ? user.getRealName() : notesName));
            viewHolder.title
                    .setText(StringUtils.isNullOrBlank(user.getProperties().get("title")) ? ""
                            : user.getProperties().get("title"));
            // Image load errors, including running out of memory, are caught and printed so one
            // bad header does not stop the row from being built. The placeholder drawable shows
            // while the image loads.
            try {
                ImageLoader.getInstance().displayImage(
                        ImageLoader2.getAcceptableUri(user.getHeader()),
                        viewHolder.header,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.drawable.head)
                                .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            viewHolder.hospital.setText(StringUtils.isNullOrBlank(user.getProperties().get(
                    "hospital")) ? "" : user.getProperties().get("hospital"));
            viewHolder.skill.setText(StringUtils.isNullOrBlank(user.getProperties().get(
                    "goodat")) ? "" : "擅长：" + user.getProperties().get("goodat"));
            priceByDpNumber.keySet().iterator();
            // The price comes from the map returned by PropertyListTask, keyed by the doctor's
            // dpNumber, and is shown after a yuan sign as given.
            String dpNumber = list.get(position).getDpNumber().toString();
            String price = priceByDpNumber.get(dpNumber);
            viewHolder.price.setText("￥" + price);
            // Runs when the checkbox itself is toggled. It compares against isCheckMap first, so
            // it adds or removes the user only when the map disagrees with the new state. This
            // keeps a user from being added twice when the row click below has already updated the
            // map.
            viewHolder.isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!isCheckMap.get(position)) {
                            doctors.add(user);
                            isCheckMap.put(position, true);
                        }
                    } else {
                        if (isCheckMap.get(position)) {

                            doctors.remove(user);
                            isCheckMap.put(position, false);
                        }
                    }
                }

            });
            // Tapping anywhere on the row toggles the tick. The map is updated before setChecked,
            // so the checkbox listener sees no difference and does nothing, and this handler alone
            // adds or removes the user once.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isCheckMap.get(position)) {
                        isCheckMap.put(position, true);
                        viewHolder.isSelect.setChecked(isCheckMap.get(position));
                        doctors.add(user);
                    } else {
                        isCheckMap.put(position, false);
                        viewHolder.isSelect.setChecked(isCheckMap.get(position));
                        doctors.remove(user);
                    }
                }
            });
            // Restores this position's tick on a possibly recycled row. The listener for this
            // position is attached before this call, so any change it fires finds the map already
            // matching and leaves doctors unchanged.
            viewHolder.isSelect.setChecked(isCheckMap.get(position));
            return convertView;
        }

        private class AuthenticViewHolder {

            private TextView name;
            private TextView title;
            private CircularImage header;
            private TextView hospital;
            private TextView skill;
            private TextView price;
            private CheckBox isSelect;
        }
    }

    /**
     * Adapter for the paged recommended list. It uses the same row layout and tick logic as the
     * friend adapter, but shows the real name and the fee, with the fee divided by 100 for
     * display. A fee of 2500 shows as ￥25.0. Rows are appended page by page through addItems.
     */
    private class RecommendDoctorAdapter extends BaseAdapter {

        private List<User> list;
        private Context mContext;
        /**
         * Count of entries in isCheckMap, which equals the list length as long as every append
         * goes through addItems. It is used as the first new key when a page is added.
         */
        private int checkBoxSize = 0;
        HashMap<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

        /**
         * Gives each initial row an unticked entry. initStatus passes an empty list, so both the
         * map and checkBoxSize start at 0.
         */
        public RecommendDoctorAdapter(Context context, List<User> list) {
            this.list = list;
            this.mContext = context;
            for (int i = 0; i < list.size(); i++) {
                isCheckMap.put(i, Boolean.valueOf(false));
            }
            checkBoxSize = isCheckMap.size();
        }

        /**
         * Appends a page and gives each new row an unticked entry keyed after the existing ones.
         * Starting empty, a page of 10 fills keys 0 to 9 and sets checkBoxSize to 10, and a
         * following page of 8 fills keys 10 to 17. The caller must call notifyDataSetChanged
         * afterwards.
         */
        private void addItems(List<User> list) {
            this.list.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                isCheckMap.put(checkBoxSize + i, Boolean.valueOf(false));
            }
            checkBoxSize = isCheckMap.size();
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public User getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RecommendViewHolder viewHolder;
            if (null == convertView || null == convertView.getTag()) {
                viewHolder = new RecommendViewHolder();
                final LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.clinic_select_doctor_item2, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.clinic_select_doctor_name);
                viewHolder.title = (TextView) convertView.findViewById(R.id.clinic_select_doctor_title);
                viewHolder.header = (CircularImage) convertView.findViewById(R.id.clinic_select_doctor_header);
                viewHolder.hospital = (TextView) convertView
                        .findViewById(R.id.clinic_select_doctor_hostipal);
                viewHolder.skill = (TextView) convertView.findViewById(R.id.clinic_select_doctor_skill);
                viewHolder.price = (TextView) convertView.findViewById(R.id.clinic_select_doctor_price);
                viewHolder.isSelect = (CheckBox) convertView.findViewById(R.id.clinic_select_ischeck);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecommendViewHolder) convertView.getTag();
            }
            final User user = list.get(position);
            // A blank real name shows as empty text.
            viewHolder.name.setText(StringUtils.isNullOrBlank(user.getRealName()) ? "" : user.getRealName());
            viewHolder.title
                    .setText(StringUtils.isNullOrBlank(user.getProperties().get("title")) ? ""
                            : user.getProperties().get("title"));
            try {
                ImageLoader.getInstance().displayImage(
                        ImageLoader2.getAcceptableUri(user.getHeader()),
                        viewHolder.header,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.drawable.head)
                                .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            viewHolder.hospital.setText(StringUtils.isNullOrBlank(user.getProperties().get(
                    "hospital")) ? "" : user.getProperties().get("hospital"));
            viewHolder.skill.setText(StringUtils.isNullOrBlank(user.getProperties().get(
                    "goodat")) ? "" : "擅长：" + user.getProperties().get("goodat"));
            // 费用以分为单位，显示为元
            viewHolder.price.setText("￥" + Float.valueOf(user.getFee()).floatValue() / 100f);
            // Same guard as in the friend adapter: the user list changes only when the new
            // checkbox state differs from the map.
            viewHolder.isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!isCheckMap.get(position)) {
                            doctors.add(user);
                            isCheckMap.put(position, true);
                        }
                    } else {
                        if (isCheckMap.get(position)) {

                            doctors.remove(user);
                            isCheckMap.put(position, false);
                        }
                    }
                }

            });
            // Updates the map before the checkbox so the checkbox listener does not add or remove
            // the user a second time.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isCheckMap.get(position)) {
                        isCheckMap.put(position, true);
                        viewHolder.isSelect.setChecked(isCheckMap.get(position));
                        doctors.add(user);
                    } else {
                        isCheckMap.put(position, false);
                        viewHolder.isSelect.setChecked(isCheckMap.get(position));
                        doctors.remove(user);
                    }
                }
            });
            // Shows the stored tick for this position after the listener is in place, so recycled
            // rows keep the correct state.
            viewHolder.isSelect.setChecked(isCheckMap.get(position));
            return convertView;
        }

        private class RecommendViewHolder {

            private TextView name;
            private TextView title;
            private CircularImage header;
            private TextView hospital;
            private TextView skill;
            private TextView price;
            private CheckBox isSelect;
        }
    }

    /**
     * Needs the content view to be set, because it looks up the save button. The button starts
     * hidden in the layout or not, and is always made visible here.
     */
    private void init() {
        ImageButton btn_save = (ImageButton) findViewById(R.id.illcase_add_save);
        btn_save.setVisibility(View.VISIBLE);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ClinicSelectDoctorNew2.this, ClinicVideoPublicNew.class);
                // Returns the chosen doctors in the "doctor" extra with RESULT_OK, as the save case
                // in selectDoctorClick does.
                i.putExtra("doctor", doctors);
                setResult(RESULT_OK, i);
                finish();

            }
        });
    }

    /**
     * 初始化显示状态
     */
    private void initStatus() {
        // One dialog is shared by the first page load, every scroll load and the friend load. Each
        // of them shows it and dismisses it when its result arrives.
        final LoadingDialog dialog = new LoadingDialog(ClinicSelectDoctorNew2.this,"正在加载,请稍后...");
        illcaseId = getIntent().getStringExtra("illcaseId");
        patient_dpnumber = getIntent().getStringExtra("patient_dpnumber");

        // The first request asks for page 1, and the same query object is reused for later pages,
        // with only its page changed.
        this.PAGE = 1;
        this.doctorsQuery = new CaseRecord();

        this.doctorsQuery.setCreateby(PrefsHelper.getInstance().getCurrentUser());
        this.doctorsQuery.setIllcase(illcaseId);
        this.doctorsQuery.setPage(String.valueOf(this.PAGE));
        userList = new ArrayList<>();
        // The adapter is installed with an empty list before any data arrives. Pages are then
        // appended into userList.
        recomendAdapter = new RecommendDoctorAdapter(ClinicSelectDoctorNew2.this,userList);
        recomend_doctor_list.setAdapter(recomendAdapter);
        // Request for the first page. Its handlers are attached here and it is executed at the end
        // of initStatus.
        ClinicRoomDoctorsTask task = new ClinicRoomDoctorsTask();

        task.setOnPreExecuteHandler(new PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        task.setOnPostExecuteHandler(new PostExecuteHandler<DoctorPage>() {
            @Override
            public void handle(DoctorPage result) {
                // The dialog is dismissed when the request finishes. A null result leaves the
                // list unchanged.
                dialog.dismiss();
                if(null!= result){
                    if (result.getDoctorList() != null) {
                        // Moves to the next page and records total before the list is touched, so
                        // a scroll load that starts next asks for the following page.
                        ClinicSelectDoctorNew2.this.PAGE = (result.getPage() + 1);
                        ClinicSelectDoctorNew2.this.total = result.getTotal();
                        ClinicSelectDoctorNew2.this.doctorsQuery.setPage(String.valueOf(ClinicSelectDoctorNew2.this.PAGE));
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < result.getDoctorList().size(); i++) {
                            // Leaves out the patient's own account, so a patient who is also a
                            // doctor cannot be picked for their own case.
                            if (!patient_dpnumber.equals(result.getDoctorList().get(i).getDpNumber())) {

                                list.add(result.getDoctorList().get(i));
                            }
                        }
                        // addItems must run before notifyDataSetChanged so the list and tick map
                        // have grown when the list view asks for rows.
                        recomendAdapter.addItems(list);
                        Log.e("arrayList", "arrayList1...." + list.toString());
                        recomendAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        //加载更多
        recomend_doctor_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads more only when scrolling has stopped, the last row is visible and PAGE is
                // not past total. With total 3 after page 1, pages 2 and 3 are fetched, and after
                // page 3 PAGE becomes 4 and no more loads start.
                if ((scrollState == SCROLL_STATE_IDLE) && (absListView.getLastVisiblePosition()
                        == absListView.getCount() - 1) && ClinicSelectDoctorNew2.this.PAGE <= ClinicSelectDoctorNew2.this.total) {
                    ClinicRoomDoctorsTask doctorsTask = new ClinicRoomDoctorsTask();
                    doctorsTask.setOnPreExecuteHandler(new PreExecuteHandler() {
                        @Override
                        public void handle() {
                            dialog.show();
                        }
                    });
                    doctorsTask.setOnPostExecuteHandler(new PostExecuteHandler<DoctorPage>() {
                        @Override
                        public void handle(DoctorPage result) {
                            dialog.dismiss();
                            if(null!=result){
                                if (result.getDoctorList()!=null) {
                                    ClinicSelectDoctorNew2.this.PAGE = (result.getPage()
                                            + 1);
                                    ClinicSelectDoctorNew2.this.total = result.getTotal();
                                    ClinicSelectDoctorNew2.this.doctorsQuery.setPage(String.valueOf(ClinicSelectDoctorNew2.this.PAGE));
                                    ArrayList list = new ArrayList();
                                    for (int i = 0; i < result.getDoctorList()
                                            .size(); i++) {
                                        if (!patient_dpnumber.equals(result.getDoctorList().get(i).getDpNumber())) {
                                            list.add(result.getDoctorList()
                                                    .get(i));
                                        }
                                    }
                                    recomendAdapter.addItems(list);
                                    Log.e("arrayList", "arrayList2...." + list.toString());
                                    recomendAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    });

                    // Uses doctorsQuery, whose page was advanced by the previous response, so each
                    // scroll load asks for the next page.
                    TaskExecutor.execute(doctorsTask, doctorsQuery );
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });



        // The recommended tab starts highlighted, with the two colour pairs swapped on the other
        // tab. Every tab switch below sets both buttons in the same way.
        btn_recommend_doctor.setBackgroundColor(Color.rgb(37, 191, 215));
        btn_recommend_doctor.setTextColor(Color.rgb(248, 248, 248));
        btn_friend.setBackgroundColor(Color.rgb(248, 248, 248));
        btn_friend.setTextColor(Color.rgb(37, 191, 215));
        // Starts empty. Each non-empty friend result replaces it with that result's dpNumbers.
        dpList = new ArrayList<>();
        //显示推荐医生
        btn_recommend_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                btn_recommend_doctor.setBackgroundColor(Color.rgb(37, 191, 215));
                btn_recommend_doctor.setTextColor(Color.rgb(248, 248, 248));
                btn_friend.setBackgroundColor(Color.rgb(248, 248, 248));
                btn_friend.setTextColor(Color.rgb(37, 191, 215));
                select_doctor_list.setVisibility(View.GONE);
                recomend_doctor_list.setVisibility(View.VISIBLE);
            }
        });
        //选择好友
        btn_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // After a successful load, a tap only switches tabs. Before that, the dialog is
                // shown and the list view is revealed only when the prices arrive.
                if(isLoaded){
                    btn_friend.setBackgroundColor(Color.rgb(37, 191, 215));
                    btn_friend.setTextColor(Color.rgb(248, 248, 248));
                    btn_recommend_doctor.setBackgroundColor(Color.rgb(248, 248, 248));
                    btn_recommend_doctor.setTextColor(Color.rgb(37, 191, 215));
                    recomend_doctor_list.setVisibility(View.GONE);
                    select_doctor_list.setVisibility(View.VISIBLE);
                }else{
                    dialog.show();
                }
                // Built on every tap, but executed only while isLoaded is false, so repeated taps
                // after loading make no request.
                LoadPatientFriendsTask friendsTask = new LoadPatientFriendsTask(patient_dpnumber);
                friendsTask.setOnPostExecuteHandler(new PostExecuteHandler<List<User>>() {
                    @Override
                    public void handle(final List<User> result) {

                        dialog.dismiss();
                        // With friends, the prices are fetched before anything is shown. With no
                        // friends, the friend tab is shown empty and a toast is displayed.
                        if (result.size() > 0) {
                            dpList = new ArrayList<>();
                            final ArrayList<User> friends = new ArrayList<>();
                            for(User user :result){
                                // Drops the patient from the friend list, as is done for
                                // recommended doctors.
                                if (!patient_dpnumber.equals(user.getDpNumber())) {
                                    dpList.add(user.getDpNumber());
                                    friends.add(user);
                                }
                            }

                            // Second request in the chain. It asks for prices for the collected
                            // dpNumbers and builds the friend adapter from them.
                            PropertyListTask propertyListTask = new PropertyListTask();
                            propertyListTask.setOnPostExecuteHandler(new PostExecuteHandler<HashMap<String, String>>() {
                                @Override
                                public void handle(HashMap<String, String> priceByDpNumber) {
                                    // An empty price map leaves the adapter unset and isLoaded
                                    // false, so the next tap on the friend tab fetches friends and
                                    // prices again.
                                    if(priceByDpNumber.size() > 0){
                                        authenticAdapter = new AuthenticDoctorAdapter(
                                                ClinicSelectDoctorNew2.this, friends,
                                                priceByDpNumber);

                                        select_doctor_list.setAdapter(authenticAdapter);
                                        isLoaded = true;
                                        btn_friend.setBackgroundColor(Color.rgb(37, 191, 215));
                                        btn_friend.setTextColor(Color.rgb(248, 248, 248));
                                        btn_recommend_doctor.setBackgroundColor(Color.rgb(248, 248, 248));
                                        btn_recommend_doctor.setTextColor(Color.rgb(37, 191, 215));
                                        recomend_doctor_list.setVisibility(View.GONE);
                                        select_doctor_list.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // Called with the dpList field as it stands now. It was replaced with
                            // this result's dpNumbers just above.
                            propertyListTask.execute(dpList);
                        }else{
                            // Switches to the friend tab even with no friends. isLoaded stays
                            // false, so a later tap tries again.
                            btn_friend.setBackgroundColor(Color.rgb(37, 191, 215));
                            btn_friend.setTextColor(Color.rgb(248, 248, 248));
                            btn_recommend_doctor.setBackgroundColor(Color.rgb(248, 248, 248));
                            btn_recommend_doctor.setTextColor(Color.rgb(37, 191, 215));
                            recomend_doctor_list.setVisibility(View.GONE);
                            select_doctor_list.setVisibility(View.VISIBLE);
                            Toast.makeText(ClinicSelectDoctorNew2.this,"暂无好友列表", Toast.LENGTH_LONG).show();

                        }

                    }
                });
                // The request runs only until a friend list with prices has been installed.
                if (!isLoaded) {

                    // Before Honeycomb, execute() is used as is. From Honeycomb on, the task is
                    // sent to the shared thread pool from ThreadPoolManager so it can run
                    // alongside other tasks.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        friendsTask.execute(1);
                    } else {
                        friendsTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), 1);
                    }
                }
            }
        });

        // The first page is requested last, after its handlers and the scroll listener are in
        // place.
        TaskExecutor.execute(task, doctorsQuery);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initStatus and init, which use its views.
        setContentView(R.layout.activity_clinic_select_doctor_new_2);

        initStatus();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onResume so the analytics start and end calls pair up.
        MobclickAgent.onPageEnd("选择会诊医生");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择会诊医生");
    }


    /**
     * Click handler for the title-bar buttons. Return closes the screen without setting a result.
     * Save returns the ticked doctors.
     */
    public void selectDoctorClick(View view) {
        switch (view.getId()) {
            case R.id.illcase_add_return:
                finish();
                break;
            case R.id.illcase_add_save:
                Intent i = new Intent(ClinicSelectDoctorNew2.this, ClinicVideoPublicNew.class);
                // The list of ticked doctors goes into the intent as one extra under "doctor", for
                // the caller to read from the result.
                i.putExtra("doctor", doctors);
                setResult(RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }
}
