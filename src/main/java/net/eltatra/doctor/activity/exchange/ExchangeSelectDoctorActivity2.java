/*
 * Shows a paged list of recommended doctors for one case and, on demand, the user's friends with
 * their exchange prices, so the user can pick the doctor to refer the patient to. initStatus
 * builds one CaseRecord query from the intent's case guid, fetches the first page and wires two
 * tab buttons that swap which ListView is visible. Scrolling to the bottom fetches further pages
 * through the same query, and each completion handler advances its page field. The friend tab
 * loads friends first, then their prices keyed by dp number, and only then builds its adapter.
 * Picking a row opens the confirm screen; if that screen returns result code 1, this screen closes
 * too.
 */
package net.eltatra.doctor.activity.exchange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseRecord;
import net.eltatra.doctor.bean.DoctorPage;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadPatientFriendsTask;
import net.eltatra.doctor.task2.ClinicRoomDoctorsTask;
import net.eltatra.doctor.task2.ListUserPropertiesTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util.StringUtils;
import net.eltatra.doctor.widget.CircularImage;

/**
 * Picks the doctor to refer the patient to: recommended doctors or the user's friends.
 */
public class ExchangeSelectDoctorActivity2 extends BaseActivity {

    /**
     * Views bound from the layout by id. initStatus dereferences all four, so they must be set
     * before it runs.
     */
    @FieldOrdinal(R.id.recomend_doctor_list)
    private ListView recomend_doctor_list = null;
    @FieldOrdinal(R.id.select_doctor_list)
    private ListView select_doctor_list = null;
    @FieldOrdinal(R.id.btn_friend)
    private Button btn_friend = null;
    @FieldOrdinal(R.id.btn_recommend_doctor)
    private Button btn_recommend_doctor = null;
    /**
     * Built only when friend prices arrive, so it stays null until the friend tab has loaded.
     */
    private AuthenticDoctorAdapter authenticAdapter;
    /**
     * Patient dp number read from the intent and passed unchanged to the confirm screen.
     */
    private String patientDpnumber = "";
    /**
     * A single query object is reused for every page request. Its page string is rewritten after
     * each response, so the next execute asks for the following page.
     */
    private CaseRecord doctorsQuery;
    /**
     * Backed by userList, so addItems appends each new page to that same list.
     */
    private RecommendDoctorAdapter recomendAdapter;
    private ArrayList<User> userList;
    /**
     * Copy of Guid, used as the query's case id.
     */
    private String illcaseId = "";
    /**
     * Next page to request, starting at 1. It is compared against total to decide whether more
     * pages exist.
     */
    private int page;
    private String Guid;
    /**
     * Page count from the last response. It stays 0 until the first page arrives, so a scroll
     * before then fetches nothing, because 1 <= 0 fails.
     */
    private int total = 0;
    /**
     * Set once friends and their prices have loaded. While it is false, a friend-tab click fetches
     * them again instead of switching tabs.
     */
    private Boolean isLoaded = false;
    /**
     * Dp numbers of the loaded friends, refilled on each friend load and sent to the price lookup.
     */
    private ArrayList<String> dpList;
    private ArrayList<User> doctors = new ArrayList<User>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_select_doctor_new_2);
        patientDpnumber = getIntent().getStringExtra("dpnumber");
        Guid = getIntent().getStringExtra("guid");
        // Runs after the extras are read, because it copies Guid into the query's case id.
        initStatus();

    }

    /**
     * 设置初始化状态。
     */
    private void initStatus() {
        // One loading dialog is shared by the first page load, every scroll-triggered page load
        // and the friend load. Each task's completion dismisses it.
        final LoadingDialog dialog = new LoadingDialog(this, "正在加载,请稍后...");
        illcaseId = Guid;
        page = 1;
        // The query carries the current user as creator, the case guid as case id and the page
        // number as a string.
        doctorsQuery = new CaseRecord();
        doctorsQuery.setCreateby(PrefsHelper.getInstance().getCurrentUser());
        doctorsQuery.setIllcase(illcaseId);
        doctorsQuery.setPage(String.valueOf(page));
        // Starts empty; the adapter appends pages into it.
        userList = new ArrayList<User>();
        recomendAdapter = new RecommendDoctorAdapter(this, userList);
        recomend_doctor_list.setAdapter(recomendAdapter);
        // This first page request is executed only at the end of the method, after every listener
        // is in place.
        final ClinicRoomDoctorsTask doctorsTask = new ClinicRoomDoctorsTask();
        doctorsTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        doctorsTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<DoctorPage>() {
            @Override
            public void handle(DoctorPage doctorPage) {
                dialog.dismiss();
                // A null page or null doctor list leaves page, total and the rows unchanged, so a
                // later qualifying scroll asks for the same page again.
                if (null != doctorPage) {
                    if (null != doctorPage.getDoctorList()) {
                        // Paging rule: the next request asks for the returned page plus one. With
                        // total 3, loading page 3 sets page to 4, and 4 <= 3 fails, so the scroll
                        // listener stops fetching.
                        page = doctorPage.getPage() + 1;
                        // Replaced by every response rather than fixed at the first one.
                        total = doctorPage.getTotal();
                        doctorsQuery.setPage(String.valueOf(page));
                        // Pages are appended, never replaced, so the list grows as the user
                        // scrolls. The adapter does not notify on its own, which is why
                        // notifyDataSetChanged follows.
                        recomendAdapter.addItems(doctorPage.getDoctorList());
                        recomendAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Paging is driven only by scroll state changes; onScroll is left empty.
        recomend_doctor_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A fetch starts only when scrolling settles with the last row on screen. For
                    // example, with 20 rows loaded, position 19 must be visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (page <= total) {
                            // Each page fetch uses a fresh task that handles the response like the
                            // first load. It shows the shared dialog, then advances page, updates
                            // total and appends rows.
                            final ClinicRoomDoctorsTask doctorsTask = new ClinicRoomDoctorsTask();
                            doctorsTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                                @Override
                                public void handle() {
                                    dialog.show();
                                }
                            });
                            doctorsTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<DoctorPage>() {
                                @Override
                                public void handle(DoctorPage doctorPage) {
                                    dialog.dismiss();
                                    if (null != doctorPage) {
                                        if (null != doctorPage.getDoctorList()) {
                                            page = doctorPage.getPage() + 1;
                                            total = doctorPage.getTotal();
                                            doctorsQuery.setPage(String.valueOf(page));
                                            recomendAdapter.addItems(doctorPage.getDoctorList());
                                            recomendAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                            // Sends the shared query, whose page the previous response already set
                            // to the next page.
                            doctorsTask.execute(doctorsQuery);
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Starting colours: the recommended tab gets the filled colour pair and the friend tab the
        // reverse pair. Both click handlers swap these pairs to mark the active tab.
        btn_recommend_doctor.setBackgroundColor(Color.rgb(37, 191, 215));
        btn_recommend_doctor.setTextColor(Color.rgb(248, 248, 248));
        btn_friend.setBackgroundColor(Color.rgb(248, 248, 248));
        btn_friend.setTextColor(Color.rgb(37, 191, 215));
        dpList = new ArrayList<String>();


        // Switching back needs no loading; it only swaps colours and visibility.
        btn_recommend_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_recommend_doctor.setBackgroundColor(Color.rgb(37, 191, 215));
                btn_recommend_doctor.setTextColor(Color.rgb(248, 248, 248));
                btn_friend.setBackgroundColor(Color.rgb(248, 248, 248));
                btn_friend.setTextColor(Color.rgb(37, 191, 215));
                select_doctor_list.setVisibility(View.GONE);
                recomend_doctor_list.setVisibility(View.VISIBLE);
            }
        });
        btn_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the friends have loaded, a click just switches tabs. Otherwise it shows the
                // dialog, the fetch below runs, and the tab switches only after the prices arrive.
                if (isLoaded) {

                    btn_friend.setBackgroundColor(Color.rgb(37, 191, 215));
                    btn_friend.setTextColor(Color.rgb(248, 248, 248));
                    btn_recommend_doctor.setBackgroundColor(Color.rgb(248, 248, 248));
                    btn_recommend_doctor.setTextColor(Color.rgb(37, 191, 215));
                    recomend_doctor_list.setVisibility(View.GONE);
                    select_doctor_list.setVisibility(View.VISIBLE);
                } else {
                    dialog.show();
                }

                // A task and its handler are built on every click but executed only while the
                // friends have not loaded.
                final LoadPatientFriendsTask friendsTask = new LoadPatientFriendsTask();
                friendsTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<User>>() {
                    @Override
                    public void handle(final List<User> result) {
                        dialog.dismiss();
                        // An empty friend list shows a short toast and leaves the tab on the
                        // recommended list.
                        if (result.size() > 0) {
                            // Cleared first, so a repeated load does not carry over dp numbers
                            // from an earlier attempt.
                            dpList.clear();
                            for (User u : result) {
                                dpList.add(u.getDpNumber());
                            }
                            // Second request: looks up prices for the collected dp numbers and
                            // returns a map from dp number to price.
                            final ListUserPropertiesTask props = new ListUserPropertiesTask();
                            props.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<HashMap<String, String>>() {
                                @Override
                                public void handle(HashMap<String, String> prices) {
                                    // With no prices, the adapter is not built, isLoaded stays
                                    // false and the tab does not switch, so the next friend click
                                    // retries the whole load.
                                    if (prices.size() > 0) {
                                        // The adapter keeps this friend list and price map as
                                        // given.
                                        authenticAdapter = new AuthenticDoctorAdapter(ExchangeSelectDoctorActivity2.this, result, prices);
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

                            props.execute(dpList);
                        } else
                            Toast.makeText(ExchangeSelectDoctorActivity2.this, "暂无好友列表", Toast.LENGTH_SHORT).show();
                    }
                });
                if (!isLoaded) {
                    // Before Honeycomb only execute is available. Later versions run the task on
                    // the shared pool from ThreadPoolManager instead of the default executor.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        friendsTask.execute(1);
                    } else {
                        friendsTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), 1);
                    }
                }

            }
        });
        // Starts the first page load only after the scroll, tab and item listeners are set.
        doctorsTask.execute(doctorsQuery);
        recomend_doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ExchangeSelectDoctorActivity2.this, ExchangePatientConfirmActivity2.class);
                // Extras for the confirm screen: the chosen doctor's dp number, the patient's dp
                // number, the fee and the case guid. Request code 0 is what onActivityResult
                // matches.
                intent.putExtra("doctor", recomendAdapter.getItem(i).getDpNumber());
                intent.putExtra("patient", patientDpnumber);
                // Recommended fees are divided by 100 before being passed on, so a fee of 2500
                // becomes "25.0".
                intent.putExtra("exchangeFee", String.valueOf(Float.valueOf(recomendAdapter.getItem(i).getExchangeFee()) / 100));
                intent.putExtra("guid", Guid);
                startActivityForResult(intent, 0);
            }
        });
        select_doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ExchangeSelectDoctorActivity2.this, ExchangePatientConfirmActivity2.class);
                intent.putExtra("doctor", authenticAdapter.getItem(i).getDpNumber());
                intent.putExtra("patient", patientDpnumber);
                // Friend prices are passed on without dividing by 100, only reformatted as a
                // float, so "25" becomes "25.0".
                intent.putExtra("exchangeFee", String.valueOf(Float.valueOf(authenticAdapter.getExchangePrice(i))));
                intent.putExtra("guid", Guid);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the confirm screen propagates: this screen reports 1 to its own
        // caller and closes. Any other result keeps it open.
        if (requestCode == 0 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the return button's id is handled, and it closes the screen; other ids are ignored.
     */
    public void selectDoctorClick(View vi) {
        switch (vi.getId()) {
            case R.id.illcase_add_return:
                finish();
                break;
        }
    }


    /**
     * Rows show a recommended doctor's real name, title, avatar, hospital, specialty and fee from
     * the shared userList.
     */
    private class RecommendDoctorAdapter extends BaseAdapter {
        private Context mContext;
        private List<User> list;


        public RecommendDoctorAdapter(Context context, List<User> list) {
            this.list = list;
            this.mContext = context;
        }

        /**
         * Appends without notifying; the callers run notifyDataSetChanged afterwards.
         */
        private void addItems(List<User> itemList) {
            list.addAll(itemList);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public User getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {

            RecommendDoctorViewHolder holder;
            // A row is inflated only when no view is recycled or the recycled one has no holder
            // tag. Otherwise its cached child views are reused.
            if (null == convertView || convertView.getTag() == null) {
                holder = new RecommendDoctorViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.exchange_select_doctor_item2, null);
                holder.name = (TextView) convertView.findViewById(R.id.clinic_select_doctor_name);
                holder.title = (TextView) convertView.findViewById(R.id.clinic_select_doctor_title);
                holder.header = (CircularImage) convertView.findViewById(R.id.clinic_select_doctor_header);
                holder.hospital = (TextView) convertView.findViewById(R.id.clinic_select_doctor_hostipal);
                holder.skill = (TextView) convertView.findViewById(R.id.clinic_select_doctor_skill);
                holder.price = (TextView) convertView.findViewById(R.id.clinic_select_doctor_price);
                convertView.setTag(holder);
            }
            holder = (RecommendDoctorViewHolder) convertView.getTag();
            User user = list.get(index);
            // Blank values are set to empty text explicitly, so a recycled row never keeps the
            // previous doctor's text.
            if (StringUtils.isNullOrBlank(user.getRealName())) {
                holder.name.setText("");
            } else {
                holder.name.setText(user.getRealName());
            }
            // Title, hospital and specialty come from the user's properties map under the keys
            // "title", "hospital" and "goodat".
            if (StringUtils.isNullOrBlank(user.getProperties().get("title"))) {
                holder.title.setText("");
            } else {
                holder.title.setText(user.getProperties().get("title"));
            }
            // Image failures, including OutOfMemoryError, are printed and swallowed so the text
            // fields still fill. The default head drawable shows while the image loads.
            try {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()), holder.header, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.head).build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            }
            if (StringUtils.isNullOrBlank(user.getProperties().get("hospital"))) {
                holder.hospital.setText("");
            } else {
                holder.hospital.setText(user.getProperties().get("hospital"));
            }
            if (StringUtils.isNullOrBlank(user.getProperties().get("goodat"))) {
                holder.skill.setText("");
            } else {
                // The specialty is shown after a fixed label prefix.
                holder.skill.setText("擅长：" + user.getProperties().get("goodat"));
            }
            // The fee is shown divided by 100, as it is passed to the confirm screen; 1500 shows
            // as ￥15.0.
            holder.price.setText("￥" + (Float.valueOf(user.getExchangeFee()) / 100));

            return convertView;
        }

        private class RecommendDoctorViewHolder {
            private TextView name;
            private TextView title;
            private TextView hospital;
            private CircularImage header;
            private TextView skill;
            private TextView price;
        }
    }

    /**
     * Rows show a friend paired with a price, looked up by dp number in the map returned by the
     * price request.
     */
    private class AuthenticDoctorAdapter extends BaseAdapter {
        UserDao mUserDao;
        private Context mContext;
        private List<User> list;
        private HashMap<String, String> prices;
        private List<String> priceList;


        public AuthenticDoctorAdapter(Context context, List<User> list, HashMap<String, String> prices) {
            this.list = list;
            this.mContext = context;
            this.prices = prices;
            priceList = new ArrayList<String>();
            mUserDao = new UserFriendDao();

        }


        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns null when the map has no entry for that friend's dp number.
         */
        public String getExchangePrice(int i) {
            // Looked up by dp number, since getView may run several times or out of order per position
            return prices.get(list.get(i).getDpNumber().toString());
        }

        @Override
        public User getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {

            AuthenticDoctorViewHolder holder;
            if (null == convertView || convertView.getTag() == null) {
                holder = new AuthenticDoctorViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.exchange_select_doctor_item2, null);
                holder.name = (TextView) convertView.findViewById(R.id.clinic_select_doctor_name);
                holder.title = (TextView) convertView.findViewById(R.id.clinic_select_doctor_title);
                holder.header = (CircularImage) convertView.findViewById(R.id.clinic_select_doctor_header);
                holder.hospital = (TextView) convertView.findViewById(R.id.clinic_select_doctor_hostipal);
                holder.skill = (TextView) convertView.findViewById(R.id.clinic_select_doctor_skill);
                holder.price = (TextView) convertView.findViewById(R.id.clinic_select_doctor_price);
                convertView.setTag(holder);
            }
            holder = (AuthenticDoctorViewHolder) convertView.getTag();
            User user = list.get(index);
            // The nickname wins; a blank nickname falls back to the real name.
            String nickName = user.getNickname();
            if (StringUtils.isNullOrBlank(nickName)) {
                holder.name.setText(user.getRealName());
            } else {
                holder.name.setText(user.getNickname());
            }
            if (StringUtils.isNullOrBlank(user.getProperties().get("title"))) {
                holder.title.setText("");
            } else {
                holder.title.setText(user.getProperties().get("title"));
            }
            try {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()), holder.header, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.head).build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            }
            if (StringUtils.isNullOrBlank(user.getProperties().get("hospital"))) {
                holder.hospital.setText("");
            } else {
                holder.hospital.setText(user.getProperties().get("hospital"));
            }
            if (StringUtils.isNullOrBlank(user.getProperties().get("goodat"))) {
                holder.skill.setText("");
            } else {
                holder.skill.setText("擅长：" + user.getProperties().get("goodat"));
            }
            prices.keySet().iterator();
            // Prices are keyed by the dp number string, and the value is shown as is, without the
            // division by 100 used for recommended doctors.
            String key = list.get(index).getDpNumber().toString();
            holder.price.setText("￥" + prices.get(key));
            priceList.add(prices.get(key));

            return convertView;
        }

        private class AuthenticDoctorViewHolder {
            private TextView name;
            private TextView title;
            private TextView hospital;
            private CircularImage header;
            private TextView skill;
            private TextView price;
        }
    }
}
