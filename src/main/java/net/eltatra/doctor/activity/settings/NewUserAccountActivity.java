/*
 * Shows a doctor's income screen: today's and total income, nine income tiles, a trend line chart
 * and a detail list, all for a chosen service and time range. onCreate binds the views and then
 * calls initData, which builds the dialogs, the tile adapter and the chart styling, loads the
 * current user's avatar, and starts one task for the income totals and one for the statistics.
 * Each later tile tap, range tab or valid custom date pair calls newIncomeLineChartTask to make a
 * new incomeLineChartTask. It then runs that task with the shared fields dpNumber, service and
 * timeType, plus startTime and endTime for the custom range. The statistics callback rebuilds the
 * detail list, pushes nine formatted amounts to the tiles and redraws the chart.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IncomeDetail;
import net.eltatra.doctor.bean.IncomeStatistics;
import net.eltatra.doctor.bean.IncomeSummary;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dialog.DoubleDatePickerDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.IncomeStatisticsTask;
import net.eltatra.doctor.task2.TotalIncomeTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.AccountHorizontalScrollView;
import net.eltatra.doctor.widget.CircularImage;

/**
 * 个人账户页面
 *
 */
public class NewUserAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Range tabs. onClick and onCancel clear all four, then draw only the tab that matches
     * timeType in white on a highlighted background.
     */
    private TextView one_month, two_months, seven_days, other;
    private ImageButton about_btn_back;
    private LineChart lineChart;// 趋势图
    private TextView moneyToday, moneyAll;
    private ListView incomeListView;
    private IncomeDetailAdapter incomeAdapter;
    private UserDao profileDao;
    private User user;
    private CircularImage account_head;// 用户头像
    /**
     * Taken from the "dpnumber" intent extra and passed as the first argument to every task run on
     * this screen.
     */
    private String dpNumber;
    private IncomeSummary income;
    private IncomeStatistics incomeLineChart;
    private IncomeStatisticsTask incomeLineChartTask;
    private net.eltatra.doctor.adapter.AccountHorizonAdapter mAdapter;
    private LoadingDialog dialog;
    private AccountHorizontalScrollView account_scroll;
    private ArrayList<String> dayList;
    private ArrayList<Integer> daySumList;
    /**
     * Service code sent to the statistics task. It starts at "1", which posList maps to tile
     * position 0, and changes whenever a tile is tapped.
     */
    private String service = "1";
    /**
     * Range code sent to the statistics task: "1" is seven days, "2" one month, "3" two months,
     * and "4" the custom range held in startTime and endTime.
     */
    private String timeType = "1";
    private DoubleDatePickerDialog pickerDialog;
    /**
     * Index i in images, images_blue, price, notes and posList describes the same tile. All five
     * lists must keep the same order and length of nine, or a tile will show another tile's icon,
     * label or service code.
     */
    private List<Integer> images = new ArrayList<>(Arrays.asList(R.drawable.accimage_a,
            R.drawable.accimage_b, R.drawable.accimage_c, R.drawable.accimage_d,
            R.drawable.accimage_e, R.drawable.accimage_f, R.drawable.accimage_g,
            R.drawable.accimage_h, R.drawable.accimage_i));
    private List<Integer> images_blue = new ArrayList<>(Arrays.asList(R.drawable.accimage_a_blue,
            R.drawable.accimage_b_blue, R.drawable.accimage_c_blue, R.drawable.accimage_d_blue,
            R.drawable.accimage_e_blue, R.drawable.accimage_f_blue, R.drawable.accimage_g_blue,
            R.drawable.accimage_h_blue, R.drawable.accimage_i_blue));
    /**
     * Starting amounts handed to the tile adapter. They stay on screen until the first statistics
     * result calls notifyPriceChanged.
     */
    private List<String> price = new ArrayList<>(Arrays.asList("0.00", "0.00", "0.00",
            "0.00", "0.00", "0.00", "0.00", "0.00", "0.00"));
    private List<String> notes = new ArrayList<>(Arrays.asList("图文咨询（元）", "会诊收益（元）", "转诊预约（元）",
            "加诊预约（元）", "邀请注册（元）", "邀请认证（元）", "私人医生（元）", "电话咨询（元）", "心意（元）"));
    // 各收益项位置对应的服务类型
    private ArrayList<String> posList = new ArrayList<>(Arrays.asList("1", "9", "3", "2", "6", "7", "4", "5", "8"));

    /**
     * Bounds of the custom range as returned by DateUtils.getStringToDate. They are sent only when
     * timeType is "4", and later tile taps reuse them.
     */
    private long startTime, endTime;

    /**
     * Money format with at least one integer digit and exactly two decimals, e.g. 5 becomes
     * "5.00". The list rows and the two income totals also use it.
     */
    DecimalFormat df = new DecimalFormat("###0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData uses the views and click targets
        // that initView looks up.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_useraccount);
        this.dpNumber = this.getIntent().getStringExtra("dpnumber");
        this.initView();
        this.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result closes this screen, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Used only to open the date picker one year before today's date.
        Calendar calendar = Calendar.getInstance();
        dialog = new LoadingDialog(this, "正在加载，请稍候...");
        // Callback for the two-date picker behind the "other" tab.
        pickerDialog = new DoubleDatePickerDialog(this, 0, new DoubleDatePickerDialog.DoubleDateCallback() {
            @Override
            public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDay,
                                  DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDay) {
                // Months are padded to two digits after adding one, because the picker's months
                // start at zero. For year y, month index 2 and day 7, the string becomes y +
                // "0307".
                DecimalFormat df = new DecimalFormat("00");
                startTime = DateUtils.getStringToDate(startYear + df.format(startMonthOfYear + 1) + df.format(startDay));
                endTime = DateUtils.getStringToDate(endYear + df.format(endMonthOfYear + 1) + df.format(endDay));
                // Equal start and end dates pass this check. timeType becomes "4" only on a valid
                // pair, so a rejected pair keeps the previous range.
                if (endTime >= startTime) {
                    timeType = "4";
                    dialog.show();
                    newIncomeLineChartTask();
                    TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType, String.valueOf(startTime), String.valueOf(endTime));
                } else {
                    Toast.makeText(NewUserAccountActivity.this, "开始时间超过结束时间，请重新选择", Toast.LENGTH_LONG).show();
                    // Reuses onCancel to move the highlight back to the current range, since
                    // onClick already highlighted "other" before the picker opened.
                    onCancel();
                }
            }

            @Override
            public void onCancel() {
                // Clears every tab, then highlights the one matching timeType. After a cancel, the
                // previously chosen tab lights up again.
                seven_days.setTextColor(getResources().getColor(R.color.font));
                seven_days.setBackgroundResource(R.color.trant);
                two_months.setTextColor(getResources().getColor(R.color.font));
                two_months.setBackgroundResource(R.color.trant);
                one_month.setTextColor(getResources().getColor(R.color.font));
                one_month.setBackgroundResource(R.color.trant);
                other.setTextColor(getResources().getColor(R.color.font));
                other.setBackgroundResource(R.color.trant);

                if (timeType == "1") {
                    seven_days.setTextColor(Color.WHITE);
                    seven_days.setBackgroundResource(R.drawable.rect_left_bk);
                }
                if (timeType == "2") {
                    one_month.setTextColor(Color.WHITE);
                    one_month.setBackgroundResource(R.drawable.rect_mid_bk);
                }
                if (timeType == "3") {
                    two_months.setTextColor(Color.WHITE);
                    two_months.setBackgroundResource(R.drawable.rect_mid_bk);
                }
                if (timeType == "4") {
                    other.setTextColor(Color.WHITE);
                    other.setBackgroundResource(R.drawable.rect_right_bk);
                }
            }
        }, calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        //初始化收益adapter
        mAdapter = new net.eltatra.doctor.adapter.AccountHorizonAdapter(this, images, price, notes, images_blue);
        // Fills the horizontal tile strip, with the prices and labels lined up by index as
        // described for the lists above.
        account_scroll.initDatas(mAdapter);
        // Styles the chart once. Later results only replace its data.
        initLineChartView(lineChart);
        // Creates the task that the first statistics request below executes, so it must come
        // before that call.
        newIncomeLineChartTask();
        profileDao = new UserFriendDao();
        this.user = profileDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
        String url;
        // A missing user throws here and leaves url null, which is still passed to
        // getAcceptableUri.
        try {
            url = this.user.getHeader();
        } catch (NullPointerException e) {
            e.printStackTrace();
            url = null;
        }
        //用户头像显示
        try {
            // Any failure while loading the avatar, including OutOfMemoryError, is logged and
            // ignored so the screen still opens.
            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(url), account_head, ImageLoader2.getDefaultDisplayOptions());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        //今日收益,总收益
        TotalIncomeTask totalIncomeTask = new TotalIncomeTask();
        // The loading dialog opens before the totals task runs. It is closed in the post-execute
        // handler below.
        totalIncomeTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        totalIncomeTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<IncomeSummary>() {
            @Override
            public void handle(IncomeSummary data) {
                // Errors from closing the dialog are logged and ignored, so the results below are
                // still applied.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result leaves the previous totals on screen.
                if (data != null) {
                    income = data;
                    moneyToday.setText(StringUtils.longToString(df, income.getTodayIncome()));
                    moneyAll.setText(StringUtils.longToString(df, income.getAllIncome()));
                }
            }
        });
        // The totals and statistics requests are started back to back and share one loading
        // dialog. The first statistics call sends no times, because timeType starts at "1".
        TaskExecutor.execute(totalIncomeTask, dpNumber);
        TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType);
        // 收益项点击监听
        account_scroll.setOnItemClickListener(new AccountHorizontalScrollView.OnAccountClickListener() {
            // Turns the tapped tile blue, then reloads the statistics for that tile's service
            // while keeping the current range.
            @Override
            public void onClick(View view, int position) {
                ((ImageView) view.findViewById(R.id.image)).setImageResource(images_blue.get(position));
                ((TextView) view.findViewById(R.id.money)).setTextColor(getResources().getColor(R.color.item_text_blue));
                ((TextView) view.findViewById(R.id.note)).setTextColor(getResources().getColor(R.color.item_text_blue));
                // Maps the tile position to its service code, e.g. position 1 sends "9".
                service = posList.get(position);
                newIncomeLineChartTask();
                // For the custom range, the stored startTime and endTime are sent again. The
                // preset ranges need only timeType.
                if (timeType.equals("4"))
                    TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType, String.valueOf(startTime), String.valueOf(endTime));
                else
                    TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType);
                // The dialog opens after the request is handed off. The statistics handler
                // dismisses it.
                dialog.show();
            }
        });
    }

    /**
     * Builds one point per index from 0 to count-1 and divides each sum by 100, e.g. 12345 plots
     * as 123.45. axisVals supplies the x labels, so dataVals needs at least count items and
     * axisVals should line up with them.
     */
    private void initLineChartData(LineChart mChart, int count, ArrayList<String> axisVals,
                                   ArrayList<Integer> dataVals) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            yVals.add(new Entry(dataVals.get(i) / 100f, i));
        }
        LineDataSet set1;
        set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setColor(getResources().getColor(R.color.line));
        set1.setCircleColor(getResources().getColor(R.color.line));
        set1.setLineWidth(1f);
        set1.setCircleRadius(1f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);

        // Software rendering is used only on API levels from HONEYCOMB up to, but not including,
        // JELLY_BEAN_MR2. There the chart is drawn with the gradient fill set below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        set1.setFillDrawable(getResources().getDrawable(R.drawable.fade_gradual));
        set1.setDrawFilled(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(axisVals, dataSets);

        // set data

        mChart.setData(data);
        // Replaces the chart data and animates it left to right over 1000 ms.
        mChart.animateX(1000, Easing.EasingOption.EaseInOutQuart);

    }

    /**
     * 趋势图初始化
     */
    private void initLineChartView(LineChart mChart) {
        // Hides the description and leaves only the secondary no-data line.
        mChart.setDescription("");
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("暂无数据");

        // disable touch gestures
        mChart.setTouchEnabled(false);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // 描绘x,y坐标轴的颜色

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(getResources().getColor(R.color.font));
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawAxisLine(false);
        // The y axis starts at zero and is forced to six evenly spaced labels, which the formatter
        // below renders.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setGridColor(getResources().getColor(R.color.font));
        leftAxis.setLabelCount(6, true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/fzlth.ttf"));
        leftAxis.isForceLabelsEnabled();
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setValueFormatter(new PriceAxisFormatter());
        leftAxis.setTextColor(getResources().getColor(R.color.font));
        mChart.getAxisRight().setEnabled(false);
        mChart.getLegend().setEnabled(false);
    }

    /**
     * Prefixes each y label with "￥" and rounds it to a whole number. Trailing spaces in the
     * pattern widen short labels: 5 gives "￥5  ", 42 gives "￥42 " and 350 gives "￥350".
     */
    private class PriceAxisFormatter implements YAxisValueFormatter {
        DecimalFormat df1 = new DecimalFormat("#  ");
        DecimalFormat df2 = new DecimalFormat("###");
        DecimalFormat df3 = new DecimalFormat("## ");

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // Negative values also take this branch. A value between 99 and 100, such as 99.5,
            // matches no branch and falls through to the last return, giving "￥100".
            if (value < 10) {

                return "￥" + df1.format(value);

            } else if (value >= 10 && value <= 99) {

                return "￥" + df3.format(value);

            } else if (value >= 100) {

                return "￥" + df2.format(value);

            }
            return "￥" + df2.format(value);
        }

    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Looks up every widget initData relies on and routes the back button and all four range
        // tabs to this activity's onClick.
        this.incomeListView = (ListView) this.findViewById(R.id.income_detail_list);
        this.moneyToday = (TextView) this.findViewById(R.id.money_today);
        this.moneyAll = (TextView) this.findViewById(R.id.money_all);
        this.lineChart = (LineChart) this.findViewById(R.id.lineChart);
        this.one_month = (TextView) this.findViewById(R.id.one_month);
        this.two_months = (TextView) this.findViewById(R.id.two_months);
        this.seven_days = (TextView) this.findViewById(R.id.seven_days);
        this.other = (TextView) this.findViewById(R.id.other);
        this.about_btn_back = (ImageButton) this.findViewById(R.id.about_btn_back);
        this.account_head = (CircularImage) this.findViewById(R.id.account_head);
        this.about_btn_back.setOnClickListener(this);
        this.one_month.setOnClickListener(this);
        this.two_months.setOnClickListener(this);
        this.seven_days.setOnClickListener(this);
        this.other.setOnClickListener(this);
        this.account_scroll = (AccountHorizontalScrollView) this.findViewById(R.id.account_scroll);
    }

    /**
     * Supplies the rows of the income detail list. The list passed in must not be null, so the
     * statistics handler substitutes an empty list when there are no details.
     */
    class IncomeDetailAdapter extends BaseAdapter {
        private List<IncomeDetail> beans;

        public IncomeDetailAdapter(List<IncomeDetail> beans) {
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int i) {
            return beans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated when no recycled view is offered or when it carries no holder
            // tag.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(NewUserAccountActivity.this).inflate(R.layout.item_doctor_income_list, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.userName = (TextView) view.findViewById(R.id.income_user_name);
                viewHolder.matter = (TextView) view.findViewById(R.id.income_matter);
                viewHolder.money = (TextView) view.findViewById(R.id.income_money);
                viewHolder.dateTime = (TextView) view.findViewById(R.id.income_date_time);
                view.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            IncomeDetail thisBean = beans.get(i);
            holder.userName.setText(thisBean.getUserName());
            holder.matter.setText(thisBean.getMatter());
            // Amounts use the shared two-decimal format.
            holder.money.setText(StringUtils.longToString(df, thisBean.getMoney()));
            // dateTime is read as epoch milliseconds and shown as year-month-day and 24-hour time
            // in the device's default time zone.
            Date date = new Date(thisBean.getDateTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = dateFormat.format(date);
            holder.dateTime.setText(dateString);
            return view;
        }

        /**
         * Caches a row's four text views so they are looked up only once per inflated row.
         */
        class ViewHolder {
            private TextView userName;
            private TextView matter;
            private TextView money;
            private TextView dateTime;
        }
    }

    /**
     * Each request gets a new task object carrying the handler below. Callers must call this
     * before every run of incomeLineChartTask.
     */
    private void newIncomeLineChartTask() {
        incomeLineChartTask = new IncomeStatisticsTask();
        incomeLineChartTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<IncomeStatistics>() {
            @Override
            public void handle(IncomeStatistics data) {
                try {
                    // Closes the dialog opened by whichever action started this request. Errors
                    // from closing it are logged and ignored.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    incomeLineChart = data;
                    // Starts from an empty adapter so the list clears when the result has no
                    // detail entries.
                    incomeAdapter = new IncomeDetailAdapter(new ArrayList<IncomeDetail>());
                    if (incomeLineChart.getIncomeDetailList() != null) {
                        incomeAdapter = new IncomeDetailAdapter(incomeLineChart.getIncomeDetailList());
                    }
                    incomeListView.setAdapter(incomeAdapter);
                    incomeAdapter.notifyDataSetChanged();
                    initFont(incomeListView);
                    daySumList = incomeLineChart.getDaySumList();
                    dayList = incomeLineChart.getDayList();
                    // The nine amounts are added in tile order: picture-and-text consultation
                    // first and gift last, the same order as notes. Reordering them would put
                    // amounts under the wrong labels.
                    ArrayList<String> moneys = new ArrayList<String>();
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getPic_word()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getConsultation()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getExchange()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getAddNumber()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getInvite_reg()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getInvite_auth()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getPrivate_doctor()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getPhone_ask()));
                    moneys.add(StringUtils.longToString(df, incomeLineChart.getGift()));
                    account_scroll.notifyPriceChanged(moneys);
                    // The chart is redrawn only when both the day labels and the day sums are
                    // present. Otherwise the previous chart stays.
                    if (daySumList != null && dayList != null)
                        initLineChartData(lineChart, daySumList.size(), dayList, daySumList);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The back button closes the screen. Every other id is one of the range tabs, so all four
        // are reset first.
        if (v.getId() == R.id.about_btn_back)
            finish();
        else {
            seven_days.setTextColor(getResources().getColor(R.color.font));
            seven_days.setBackgroundResource(R.color.trant);
            two_months.setTextColor(getResources().getColor(R.color.font));
            two_months.setBackgroundResource(R.color.trant);
            one_month.setTextColor(getResources().getColor(R.color.font));
            one_month.setBackgroundResource(R.color.trant);
            other.setTextColor(getResources().getColor(R.color.font));
            other.setBackgroundResource(R.color.trant);
            switch (v.getId()) {
                // One month sends "2", two months "3" and seven days "1". Each preset builds a new
                // task and sends no dates.
                case R.id.one_month:
                    one_month.setTextColor(Color.WHITE);
                    one_month.setBackgroundResource(R.drawable.rect_mid_bk);
                    timeType = "2";
                    newIncomeLineChartTask();
                    TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType);
                    dialog.show();
                    break;
                case R.id.two_months:
                    two_months.setTextColor(Color.WHITE);
                    two_months.setBackgroundResource(R.drawable.rect_mid_bk);
                    timeType = "3";
                    newIncomeLineChartTask();
                    TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType);
                    dialog.show();
                    break;
                case R.id.seven_days:
                    seven_days.setTextColor(Color.WHITE);
                    seven_days.setBackgroundResource(R.drawable.rect_left_bk);
                    timeType = "1";
                    newIncomeLineChartTask();
                    TaskExecutor.execute(incomeLineChartTask, dpNumber, service, timeType);
                    dialog.show();
                    break;
                // Only opens the date picker. The request is sent from onDateSet, and a cancel
                // restores the previous tab.
                case R.id.other:
                    other.setTextColor(Color.WHITE);
                    other.setBackgroundResource(R.drawable.rect_right_bk);
                    pickerDialog.show();
                    break;

            }
        }
    }
}
