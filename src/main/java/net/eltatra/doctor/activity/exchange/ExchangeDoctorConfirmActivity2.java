/*
 * Loads one exchange order by the "exchangeId" intent extra and shows it to the doctor as a
 * four-step progress view, with patient details, a case remark, the referring doctor, the fee and
 * a log list. onCreate fetches the order with PrepayInfoTask, and fetches the patient with
 * PersonInfoTask when the order lacks one, before calling initData(ExchangeInfo). That method
 * looks up the views and hands off to initData(String), which paints the screen by the order's
 * numeric status. Only status 3 attaches the date, time and address pickers and sets the accept
 * and reject buttons visible. Accept or reject goes through updateStatus, which changes the shared
 * exchangePatient and posts its order with PrepaySaveTask.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.settings.EditUserSignActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.ExchangeInfo;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.LogEntry;
import net.eltatra.doctor.bean.ResponseResult;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.bean.ExchangeOrder;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.PrepaySaveTask;
import net.eltatra.doctor.task2.PrepayInfoTask;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.TextExpander;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.widget.AListView;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.CircularImageView;

/**
 * 医生界面确认转诊
 */
public class ExchangeDoctorConfirmActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Views marked with FieldOrdinal carry their layout id in the annotation; the plain fields
     * further down are looked up with findViewById in initView. Small image views 1 to 4, inside
     * views 1 to 3 and texts 1, 3 and 4 form the four-step progress bar, which each status branch
     * activates or recolours.
     */
    @FieldOrdinal(R.id.exchange_doctor_info_header)
    private ImageView exchange_doctor_info_header;
    @FieldOrdinal(R.id.textview_exchange_4)
    private TextView textview_exchange_4;
    @FieldOrdinal(R.id.small_image_view_1)
    private ImageView small_image_view_1;
    @FieldOrdinal(R.id.text_1)
    private TextView text_1;
    @FieldOrdinal(R.id.small_image_view_2)
    private ImageView small_image_view_2;
    @FieldOrdinal(R.id.exchange_doctor_status_paying)
    private TextView exchange_doctor_status_paying;
    @FieldOrdinal(R.id.inside_view_1)
    private View inside_view_1;
    @FieldOrdinal(R.id.small_image_view_3)
    private ImageView small_image_view_3;
    @FieldOrdinal(R.id.text_3)
    private TextView text_3;
    @FieldOrdinal(R.id.text_4)
    private TextView text_4;
    @FieldOrdinal(R.id.inside_view_2)
    private View inside_view_2;
    @FieldOrdinal(R.id.inside_view_3)
    private View inside_view_3;
    @FieldOrdinal(R.id.small_image_view_4)
    private ImageView small_image_view_4;
    @FieldOrdinal(R.id.image_icon_arrow_right_1)
    private ImageView image_icon_arrow_right_1;
    @FieldOrdinal(R.id.patient_confirm_date_1)
    private TextView patient_confirm_date_1;
    @FieldOrdinal(R.id.patient_confirm_time_1)
    private TextView patient_confirm_time_1;
    @FieldOrdinal(R.id.exchange_patient_confirm_date_start)
    private TextView exchange_patient_confirm_date_start;
    @FieldOrdinal(R.id.patient_confirm_date_2)
    private TextView patient_confirm_date_2;
    @FieldOrdinal(R.id.patient_confirm_time_2)
    private TextView patient_confirm_time_2;
    @FieldOrdinal(R.id.come_hosptial_time)
    private TextView come_hosptial_time;
    @FieldOrdinal(R.id.exchange_patient_confirm_hospital)
    private TextView exchange_patient_confirm_hospital;
    @FieldOrdinal(R.id.image_icon_arrow_right_2)
    private ImageView image_icon_arrow_right_2;
    @FieldOrdinal(R.id.patient_confirm_date_3)
    private TextView patient_confirm_date_3;
    @FieldOrdinal(R.id.patient_confirm_time_3)
    private TextView patient_confirm_time_3;
    @FieldOrdinal(R.id.last_time_come)
    private TextView last_time_come;
    @FieldOrdinal(R.id.patient_confirm_date_4)
    private TextView patient_confirm_date_4;
    @FieldOrdinal(R.id.patient_confirm_time_4)
    private TextView patient_confirm_time_4;
    @FieldOrdinal(R.id.exchange_patient_confirm_fee)
    private TextView exchange_patient_confirm_fee;

    /**
     * Both this label and exchange_patient_confirm_hospital show the order's numAddress; only the
     * latter is updated when the address editor returns.
     */
    @FieldOrdinal(R.id.hospital_address)
    private TextView hospital_address;
    /**
     * Row that opens the address editor; it gets its click listener only in the status 3 branch of
     * initData(String).
     */
    @FieldOrdinal(R.id.exchange_dorctor_change_hospital)
    private RelativeLayout exchange_dorctor_change_hospital;

    /**
     * Lists the order's log entries through ExchangeLogListAdapter; it stays empty when the order
     * has no logs.
     */
    @FieldOrdinal(R.id.listview_info)
    private AListView listview_info;
    /**
     * Month and day, two digits each, used for the small date labels under each progress step.
     */
    SimpleDateFormat formatter_data = new SimpleDateFormat("MM-dd");
    /**
     * 24-hour clock, so 2:05 PM shows as "14:05".
     */
    SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
    /**
     * Month and day with Chinese unit characters, used for the start date and the visit date
     * lines.
     */
    SimpleDateFormat formatter_start = new SimpleDateFormat("MM月dd日");
    /**
     * Full timestamp for each log row, used by ExchangeLogListAdapter.getView.
     */
    SimpleDateFormat formatter_data_item = new SimpleDateFormat("yyyy.MM.dd HH:mm");


    /**
     * Date and time picker rows; they respond to clicks only after initData(String) attaches this
     * activity as listener in status 3.
     */
    RelativeLayout selectDateBtn;
    RelativeLayout selectTimeBtn;
    private CircularImage patient_header;
    private TextView patient_name;
    private TextView patient_illhistory;
    private ImageView expandUp;
    private ImageView expandDown;
    private TextView exchange_status;
    private TextView exchange_date;
    private TextView exchange_time;
    private Button confirmButton;
    private Button rejectButton;
    /**
     * Order id read from the launching intent and passed to PrepayInfoTask; it stays null if the
     * extra is absent.
     */
    private String exchangeId;
    /**
     * The loaded order and its patient, shared by every method here; it is null until
     * PrepayInfoTask returns a non-null result, so UI handlers that read it assume loading has
     * finished.
     */
    private ExchangeInfo exchangePatient;
    private CircularImageView intro_header;
    private TextView intro_name;
    private TextView intro_hospital;
    private TextView intro_department;
    /**
     * Built only when the order has at least one log entry.
     */
    private ExchangeLogListAdapter exchangeLogListAdapter;
    private RelativeLayout expandBtn;
    /**
     * Last address returned by the editor; the same value is also written into the held order,
     * which is what gets saved.
     */
    private String numAddress;


    /**
     * Paints the finished state: all four steps active, both action buttons hidden, and every
     * timestamp filled in. initData(String) calls it for status 1 only when a confirm time exists
     * and the appointment time has passed.
     */
    public void exchangeOver(){

        exchange_status.setText("完成");

        small_image_view_1.setActivated(true);
        small_image_view_2.setActivated(true);
        small_image_view_3.setActivated(true);
        small_image_view_4.setActivated(true);
        inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        inside_view_2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        inside_view_3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
        exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
        text_3.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
        text_4.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));

        text_4.setText("预约完成");
        // Hides the buttons so a finished order cannot be accepted or rejected again.
        findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
        findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);



        // Order times are epoch milliseconds; confirmDateTime is unboxed here, which relies on the
        // caller having checked it is non-null.
        Date createTime = new Date(exchangePatient.getExchange().getCreateDate());
        Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime());
        Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime());
        patient_confirm_date_1.setText(formatter_data.format(createTime));
        patient_confirm_time_1.setText(formatter_time.format(createTime));
        patient_confirm_date_4.setText(formatter_data.format(appointmentTime));
        patient_confirm_time_4.setText(formatter_time.format(appointmentTime));
        patient_confirm_date_3.setText(formatter_data.format(confirmTime));
        patient_confirm_time_3.setText(formatter_time.format(confirmTime));
        exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
        come_hosptial_time.setText(formatter_start.format(appointmentTime));
        last_time_come.setText(formatter_time.format(appointmentTime));
        // Pay time goes to step two; with the formatters above, a pay time of 9:05 shows as
        // "09:05".
        Date payTime = new Date(exchangePatient.getExchange().getPayDate());
        patient_confirm_date_2.setText(formatter_data.format(payTime));
        patient_confirm_time_2.setText(formatter_time.format(payTime));
        exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
        hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
    }


    /**
     * Saves the doctor's decision: pass=true sets status 4 and the picked appointment time,
     * pass=false sets status 2. The held order is then posted with PrepaySaveTask; a 202 code in
     * the JSON reply finishes the activity, and any other code shows a server-error toast.
     */
    private void updateStatus(final boolean pass) {
        final ProgressDialog dialog = new LoadingDialog(this, "正在添加转诊...");
        if (pass) {
            // The status is written before the time check, so after a too-early return the held
            // order already carries 4; a later accept sets it again and goes on.
            exchangePatient.getExchange().setNumStatus(4);
            Calendar calendar = Calendar.getInstance();
            // Rebuilds the appointment time from the syear..sminute fields, which initData(String)
            // seeds from the stored time and the pickers overwrite. Seconds and milliseconds come
            // from the current clock because Calendar.getInstance() is not cleared. smonth is
            // zero-based, as Calendar expects.
            calendar.set(syear,smonth,sday,shour,sminute);
            Date selectDate = calendar.getTime();
            long selectData = selectDate.getTime();
            long currentData = System.currentTimeMillis();

            // Example: it is 10:00 and the doctor picks 09:30 today; selectData is earlier, so the
            // toast shows and nothing is saved, leaving the screen open for another choice.
            if(selectData < currentData){

                Toast.makeText(this, "转诊时间不得早于早于当前时间", Toast.LENGTH_SHORT).show();
                return;
            }else{
                // The accepted time replaces numDateTime in the held order, so the saved order
                // carries the doctor's choice.
                exchangePatient.getExchange().setNumDateTime(selectData);
            }

        } else {
            // Reject keeps the stored appointment time and skips the time check.
            exchangePatient.getExchange().setNumStatus(2);
        }
        // The loading dialog is created before the branch but only shown from the pre-execute
        // handler, so an early return never shows it.
        PrepaySaveTask saveTask = new PrepaySaveTask();
        saveTask.setOnPreExecuteHandler(new PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        saveTask.setOnPostExecuteHandler(new PostExecuteHandler<String>() {
            @Override
            public void handle(String result) {
                // dismiss() can throw when the activity's window is already gone. That can happen
                // here because onClick finishes the activity right after starting a reject.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.i(this.getClass().getName(), "result:" + result);
                // A null result means no reply was parsed; the dialog is dismissed and nothing
                // else happens, so the activity stays open.
                if (null != result) {
                    ResponseResult rr = new ResponseResult();
                    Gson gson = new Gson();
                    rr = gson.fromJson(result, ResponseResult.class);
                    // Only 202 counts as success here; for example, a reply whose code is 500
                    // falls to the toast.
                    switch (rr.getCode()) {
                        case 202:
                            ExchangeDoctorConfirmActivity2.this.finish();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The whole ExchangeOrder object, including any edited address and time, is the task's
        // argument.
        TaskExecutor.execute(saveTask, exchangePatient.getExchange());
    }

    /**
     * Looks up the views not bound through FieldOrdinal and attaches this activity as click
     * listener to accept, reject, back and the expand row. Picker rows are not wired here;
     * initData(String) does that only for status 3.
     */
    private void initView() {

        selectDateBtn = (RelativeLayout) findViewById(R.id.exchange_patient_confirm_date);
        selectTimeBtn = (RelativeLayout) findViewById(R.id.exchange_patient_confirm_time);

        patient_header = (CircularImage) findViewById(R.id.exchange_patient_confirm_header);
        patient_name = (TextView) findViewById(R.id.exchange_patient_confirm_name);
        patient_illhistory = (TextView) findViewById(R.id.exchange_patient_confirm_historycontent);
        exchange_status = (TextView) findViewById(R.id.exchange_patient_confirm_status);
        exchange_date = (TextView) findViewById(R.id.exchange_patient_confirm_date_text);
        exchange_time = (TextView) findViewById(R.id.exchange_patient_confirm_time_text);


        confirmButton = (Button) findViewById(R.id.exchange_doctor_confirm_accept);
        rejectButton = (Button) findViewById(R.id.exchange_doctor_confirm_reject);

        // exchange_doctor_status_paying also carries a FieldOrdinal annotation; this lookup
        // assigns it directly from the layout.
        exchange_doctor_status_paying = (TextView) findViewById(R.id.exchange_doctor_status_paying);

        intro_header = (CircularImageView) findViewById(R.id.exchange_intro_header);
        intro_name = (TextView) findViewById(R.id.exchange_intro_name);

        confirmButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        findViewById(R.id.about_btn_back).setOnClickListener(this);


        // Arrows start hidden and are shown again only for status 3, where the rows they sit on
        // are clickable.
        image_icon_arrow_right_1.setVisibility(View.GONE);
        image_icon_arrow_right_2.setVisibility(View.GONE);

        expandUp = (ImageView) findViewById(R.id.patient_extend_up);
        expandDown = (ImageView) findViewById(R.id.patient_extend_down);
        expandBtn = (RelativeLayout) findViewById(R.id.patient_extend_btn);

        // The expand row takes focus at start; its listener set here is replaced by a new one when
        // the case remark runs past three lines.
        expandBtn.setFocusable(true);
        expandBtn.requestFocus();
        expandBtn.setOnClickListener(this);

    }

    /**
     * Appointment year, zero-based month, day, hour and minute; seeded from numDateTime in
     * initData(String), changed by the pickers and read by updateStatus.
     */
    private int syear, smonth, sday, shour, sminute;

    /**
     * Paints the order when both it and its patient are present, then always starts a
     * PersonInfoTask for doctorId to fill the doctor header and name. Each status gets its own
     * branch: 3 awaits the doctor, 0 awaits payment, 1 may be finished, 2 is rejected, -1 is
     * cancelled and 4 awaits the appointment; other values only get the date, time and fee lines.
     */
    private void initData(String doctorId) {

        if(exchangePatient != null && exchangePatient.getPatient() != null){
            // Log entries are shown only when the list is non-null and non-empty; otherwise a
            // warning is logged and the list view keeps no adapter.
            if(exchangePatient.getExchange().getLogList() != null && exchangePatient.getExchange().getLogList().size() > 0){
                // The raw ArrayList cast relies on getLogList returning an ArrayList at runtime.
                ArrayList<LogEntry> logEntries = (ArrayList) exchangePatient.getExchange().getLogList();
                exchangeLogListAdapter = new ExchangeLogListAdapter(logEntries);
                listview_info.setDividerHeight(0);
                listview_info.setAdapter(exchangeLogListAdapter);
                exchangeLogListAdapter.notifyDataSetChanged();
            }else{
                Log.w("","加载的数据异常....");
            }

            // ImageLoader2.getAcceptableUri turns the stored header into a URI the image loader
            // accepts before display.
            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(exchangePatient.getPatient().getHeader()), patient_header);

            UserFriendDao userFriendDao = new UserFriendDao();
            String userFriendName = userFriendDao.getNickName(exchangePatient.getPatient().getDpNumber());

            // An empty nickname falls back to the patient's real name; the equals call assumes
            // getNickName returns a non-null string.
            patient_name.setText(userFriendName.equals("") ? exchangePatient.getPatient().getRealName() : userFriendName);

            final Date date = new Date(exchangePatient.getExchange().getNumDateTime());
            // Splits the stored appointment time into syear..sminute so that accepting without
            // touching the pickers submits the same date, hour and minute.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(exchangePatient.getExchange().getNumDateTime());
            syear = calendar.get(Calendar.YEAR);
            smonth = calendar.get(Calendar.MONTH);
            sday = calendar.get(Calendar.DAY_OF_MONTH);
            shour = calendar.get(Calendar.HOUR_OF_DAY);
            sminute = calendar.get(Calendar.MINUTE);
            // For example, an appointment at 14:30 shows its date with year, month and day units
            // here and "14:30左右" in the time label below.
            String myStringData = new SimpleDateFormat("yyyy年MM月dd日").format(date);
            exchange_date.setText(myStringData);

            String myStringTime = new SimpleDateFormat("HH:mm").format(date);
            exchange_time.setText(myStringTime+"左右");
            // Status 3 is the doctor's decision point and the only branch that attaches listeners
            // for date, time and address and shows accept and reject.
            if (exchangePatient.getExchange().getNumStatus() == 3) {
                exchange_status.setText("待医生确认...");

                small_image_view_1.setActivated(true);
                small_image_view_2.setActivated(true);
                small_image_view_3.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));

                inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                inside_view_2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                // The pickers update syear..sminute, which updateStatus(true) reads when the
                // doctor accepts.
                selectDateBtn.setOnClickListener(this);
                selectTimeBtn.setOnClickListener(this);

                exchange_dorctor_change_hospital.setOnClickListener(this);



                text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                text_3.setText("医生确认");
                text_3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                // 显示按钮
                findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.VISIBLE);
                findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.VISIBLE);

                image_icon_arrow_right_1.setVisibility(View.VISIBLE);
                image_icon_arrow_right_2.setVisibility(View.VISIBLE);


                Date createTime = new Date(exchangePatient.getExchange().getCreateDate());
                Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime());
                patient_confirm_date_1.setText(formatter_data.format(createTime));
                patient_confirm_time_1.setText(formatter_time.format(createTime));
                exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
                come_hosptial_time.setText(formatter_start.format(appointmentTime));
                last_time_come.setText(formatter_time.format(appointmentTime));
                Date payTime = new Date(exchangePatient.getExchange().getPayDate());
                patient_confirm_date_2.setText(formatter_data.format(payTime));
                patient_confirm_time_2.setText(formatter_time.format(payTime));
                exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
                hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
            } else if (exchangePatient.getExchange().getNumStatus() == 0) {
                exchange_status.setText("待支付...");
                small_image_view_1.setActivated(true);
                small_image_view_2.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));

                inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                exchange_doctor_status_paying.setText("等待支付");
                exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
                findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);

                Date createTime = new Date(exchangePatient.getExchange().getCreateDate());
                Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime());
                patient_confirm_date_1.setText(formatter_data.format(createTime));
                patient_confirm_time_1.setText(formatter_time.format(createTime));
                exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
                come_hosptial_time.setText(formatter_start.format(appointmentTime));
                last_time_come.setText(formatter_time.format(appointmentTime));
                exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
                hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
            } else if (exchangePatient.getExchange().getNumStatus() == 1) {
                // Status 1 repaints only once the confirm time exists and the current time is past
                // the appointment; otherwise the layout stays as inflated apart from the date,
                // time and fee lines.
                if(exchangePatient.getExchange().getConfirmDateTime() != null && (System.currentTimeMillis() > exchangePatient.getExchange().getNumDateTime())){
                        exchangeOver();
                }
            } else if (exchangePatient.getExchange().getNumStatus() == 2) {
                exchange_status.setText("已拒绝");
                findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
                findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);
                small_image_view_1.setActivated(true);
                small_image_view_2.setActivated(true);
                small_image_view_3.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));

                inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                inside_view_2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                text_3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                text_3.setText("已拒绝");

                Date createTime = new Date(exchangePatient.getExchange().getCreateDate());
                Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime());
                Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime());
                patient_confirm_date_1.setText(formatter_data.format(createTime));
                patient_confirm_time_1.setText(formatter_time.format(createTime));


                patient_confirm_date_3.setText(formatter_data.format(confirmTime));
                patient_confirm_date_3.setTextColor(Color.parseColor("#ffb400"));
                patient_confirm_time_3.setText(formatter_time.format(confirmTime));
                patient_confirm_time_3.setTextColor(Color.parseColor("#ffb400"));
                exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
                come_hosptial_time.setText(formatter_start.format(appointmentTime));
                last_time_come.setText(formatter_time.format(appointmentTime));

                Date payTime = new Date(exchangePatient.getExchange().getPayDate());
                patient_confirm_date_2.setText(formatter_data.format(payTime));
                patient_confirm_time_2.setText(formatter_time.format(payTime));
                exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
                hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
            } else if (exchangePatient.getExchange().getNumStatus() == -1) {
                exchange_status.setText("已取消");
            } else if (exchangePatient.getExchange().getNumStatus() == 4) {
                exchange_status.setText("等待预约...");
                text_4.setText("等待预约");
                small_image_view_1.setActivated(true);
                small_image_view_2.setActivated(true);
                small_image_view_3.setActivated(true);
                small_image_view_4.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));

                inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                inside_view_2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                inside_view_3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                text_3.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
                text_4.setTextColor(getResources().getColor(R.color.colorPrimaryDark));


                findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
                findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);

                Date createTime = new Date(exchangePatient.getExchange().getCreateDate());
                Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime());
                Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime());
                patient_confirm_date_1.setText(formatter_data.format(createTime));
                patient_confirm_time_1.setText(formatter_time.format(createTime));
                patient_confirm_date_3.setText(formatter_data.format(confirmTime));
                patient_confirm_time_3.setText(formatter_time.format(confirmTime));
                exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
                come_hosptial_time.setText(formatter_start.format(appointmentTime));
                last_time_come.setText(formatter_time.format(appointmentTime));
                Date payTime = new Date(exchangePatient.getExchange().getPayDate());
                patient_confirm_date_2.setText(formatter_data.format(payTime));
                patient_confirm_time_2.setText(formatter_time.format(payTime));
                exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
                hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
            }
            // numPrice is a string that must parse as a number here; for example, "50" shows "RMB
            // 50元", while null, "0" or a negative value shows the free label.
            if (exchangePatient.getExchange().getNumPrice() != null && Double.valueOf(exchangePatient.getExchange().getNumPrice()) > 0) {
                exchange_patient_confirm_fee.setText("RMB " + exchangePatient.getExchange().getNumPrice() + "元");
            } else {
                exchange_patient_confirm_fee.setText("免费");
            }

        }

        // Fills the doctor header and name at the top; a null user leaves them unchanged.
        PersonInfoTask personTask = new PersonInfoTask();
        personTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
            @Override
            public void handle(User user) {
                if (user != null) {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()),
                            exchange_doctor_info_header);
                    textview_exchange_4.setText(user.getRealName());
                }
            }
        });
        // The doctor id is passed as a one-element string array.
        TaskExecutor.execute(personTask, new String[]{doctorId});

    }

    /**
     * Entry point once the order, and its patient if one was fetched, is ready: it looks up the
     * views, paints by status through initData(String), then loads the case remark and, when the
     * order names one, the referring doctor. The parameter shadows the field; onCreate assigns the
     * field to the same object before calling.
     */
    public void initData(ExchangeInfo exchangePatient) {

        // getExchange() is read before the null check below, so a null argument would fail here
        // first.
        ExchangeOrder order = exchangePatient.getExchange();

        // 显示转出医生信息
        initView();
        // initView must run first, since initData(String) uses views that only initView looks up.
        initData(order.getDoctorId());

        if (exchangePatient != null) {

            // Fetches the case list for this order; only the first case's remark is shown.
            IllCaseListTask task = new IllCaseListTask();
            task.setOnPostExecuteHandler(new PostExecuteHandler<ArrayList<IllCaseInfo>>() {
                @Override
                public void handle(ArrayList<IllCaseInfo> illCaseInfos) {

                    // A null or empty list leaves the history text and expand controls as they
                    // are.
                    if (illCaseInfos != null && illCaseInfos.size() > 0) {
                        StringBuilder remarkAll = new StringBuilder();
                        IllCaseInfo illCaseInfo;
                        String remark;
                        // Only index 0 is used even when several cases come back, so remarkAll
                        // holds a single remark plus a newline.
                        illCaseInfo = illCaseInfos.get(0);

                        remark = illCaseInfo.getRemark() + "\n";
                        remarkAll.append(remark);

                        patient_illhistory.setText(""+remarkAll.toString());

                        //自动判断折叠展示
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The empty background task makes this check run in a later
                                // main-thread callback, after setText, so the line count can
                                // reflect the new text. More than three lines collapses the text
                                // to three and shows the down arrow; otherwise the full text shows
                                // and all expand controls hide.
                                if(patient_illhistory.getLineCount() > 3){
                                    patient_illhistory.setMaxLines(3);
                                    expandBtn.setVisibility(View.VISIBLE);
                                    expandUp.setVisibility(View.GONE);
                                    expandDown.setVisibility(View.VISIBLE);
                                    // Replaces the listener that initView set on the expand row.
                                    expandBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(expandUp.getVisibility() == View.GONE){
                                                expandUp.setVisibility(View.VISIBLE);
                                                expandDown.setVisibility(View.GONE);
                                                // Both branches call TextExpander.expandTextView;
                                                // only the arrows tell which way the toggle went.
                                                TextExpander.expandTextView(patient_illhistory);
                                            }else{
                                                expandUp.setVisibility(View.GONE);
                                                expandDown.setVisibility(View.VISIBLE);
                                                TextExpander.expandTextView(patient_illhistory);
                                            }
                                        }
                                    });
                                }else{
                                    // Integer.MAX_VALUE removes any line cap left from an earlier,
                                    // longer remark.
                                    patient_illhistory.setMaxLines(Integer.MAX_VALUE);
                                    expandBtn.setVisibility(View.GONE);
                                    expandUp.setVisibility(View.GONE);
                                    expandDown.setVisibility(View.GONE);
                                }

                            }
                        }.execute();
                    }

                }
            });
            // The order guid with a trailing comma is the task's single argument.
            TaskExecutor.execute(task, order.getGuid() + ",");

            // 显示介绍医生信息
            if (null != exchangePatient.getExchange() && null != exchangePatient.getExchange().getIntroId()
                    && !exchangePatient.getExchange().getIntroId().equals("")) {
                // Loads the referring doctor only when introId is non-null and non-empty; this
                // task starts with execute() directly rather than through TaskExecutor.
                PersonInfoTask introDoctorInfoTask = new PersonInfoTask();
                introDoctorInfoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
                    @Override
                    public void handle(User user) {
                        if (user != null) {
                            // 关联数据到视图
                            if (null != intro_header && null != user.getHeader() && !user.getHeader().equals("")) {
                                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()),
                                        intro_header);
                            }

                            if (null != intro_name && null != user.getRealName() && !user.getRealName().equals("")) {
                                UserFriendDao userFriendDao = new UserFriendDao();
                                String userFriendName = userFriendDao.getNickName(user.getDpNumber());
                                // As with the patient, an empty nickname falls back to the real
                                // name.
                                intro_name.setText(userFriendName.equals("")?user.getRealName():userFriendName);
                            }

                            // Department and hospital come from the user's properties map and are
                            // cast to CharSequence, which assumes the stored values are strings.
                            if(null != intro_department && null != user.getProperties() && user.getProperties().get("department") != null &&
                                    !user.getProperties().get("department").equals("")){
                                intro_department.setText((CharSequence) user.getProperties().get("department"));
                            }
                            if(null != intro_hospital && null != user.getProperties() && user.getProperties().get("hospital") != null &&
                                    !user.getProperties().get("hospital").equals("")){
                                intro_hospital.setText((CharSequence) user.getProperties().get("hospital"));
                            }
                        }
                    }
                });
                introDoctorInfoTask.execute(new String[]{exchangePatient.getExchange().getIntroId()});
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // SIGN_RESULT matches the request code used when opening the address editor below. The
            // edited address comes back in the "sign" extra. Any result code is accepted as long
            // as data is present.
            case EditUserSignActivity.SIGN_RESULT:
                // Both the label and the held order take the edited address; it is saved only when
                // accept or reject later posts the order.
                if (data != null) {
                    exchange_patient_confirm_hospital.setText(data.getStringExtra("sign"));
                    numAddress = data.getStringExtra("sign");
                    exchangePatient.getExchange().setNumAddress(numAddress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the date and time pickers, the address editor, accept, reject and
        // back. The pickers and the address row respond only after status 3 wiring.
        switch (v.getId()) {
            case R.id.exchange_patient_confirm_date:
                // The date picker opens on today, not on the stored appointment date; the set call
                // keeps today's year, month and day.
                Calendar now = Calendar.getInstance();
                now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                SimpleDatePickerDialog dialog = new SimpleDatePickerDialog(ExchangeDoctorConfirmActivity2.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so a January pick gives 0, shows as "1月" and
                        // is kept as 0 in smonth for Calendar.set.
                        String date = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                        syear = year;
                        smonth = monthOfYear;
                        sday = dayOfMonth;
                        ((TextView) findViewById(R.id.exchange_patient_confirm_date_text)).setText(date);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle("日期选择");
                dialog.show();
                break;
            case R.id.exchange_patient_confirm_time:
                // The time picker opens on the current clock time in 24-hour mode.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(ExchangeDoctorConfirmActivity2.this, R.style.timePickerDialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // These calendar changes stay local to c; only shour and sminute reach
                        // updateStatus.
                        c.setTimeInMillis(System.currentTimeMillis());
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        ((TextView) findViewById(R.id.exchange_patient_confirm_time_text)).setText(hourOfDay + ":" +
                        (minuteOfHour < 10? "0" + minuteOfHour : ""+ minuteOfHour) + "  左右");
                        // Hours are not zero-padded but minutes are, so 9 and 5 show as "9:05
                        // 左右".
                        shour = hourOfDay;
                        sminute = minuteOfHour;
                    }
                }, hour, minute, true);
                timePickerDialog.setTitle("时间选择");
                timePickerDialog.show();
                break;
            case R.id.exchange_dorctor_change_hospital:
                // The current address label is passed to the editor as its starting text, and the
                // result arrives in onActivityResult under SIGN_RESULT.
                String address = exchange_patient_confirm_hospital.getText().toString();
                // 跳转到修改个人签名界面
                Intent intent = IntentHelper.createIntent(ExchangeDoctorConfirmActivity2.this,
                        EditUserSignActivity.class);
                intent.putExtra("strUserSign", address);
                intent.putExtra("topTitle", "转诊医院地址");
                intent.putExtra("exchangeTitle", "title");
                startActivityForResult(intent, EditUserSignActivity.SIGN_RESULT);
                break;
            case R.id.exchange_doctor_confirm_accept:
                // The activity finishes when the save task reports success. After the too-early
                // toast it stays open so the time can be corrected.
                updateStatus(true);
                break;
            case R.id.exchange_doctor_confirm_reject:
                // finish() runs right after the save starts, so the reply handler may run after
                // the window is gone, which is why its dismiss is wrapped in try/catch.
                updateStatus(false);
                finish();
                break;
            case R.id.about_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById or FieldOrdinal views are used.
        setContentView(R.layout.confirm_exchange_doctor_confirm_new_2);

        // All loading happens inside this check; nothing is fetched and the screen stays unpainted
        // when there is no intent.
        if (null != getIntent()) {
            this.exchangeId = getIntent().getStringExtra("exchangeId");
            final ProgressDialog dialog = new LoadingDialog(this, "正在加载数据...");
            PrepayInfoTask task = new PrepayInfoTask();
            task.setOnPreExecuteHandler(new PreExecuteHandler() {
                @Override
                public void handle() {
                    dialog.show();
                }
            });
            task.setOnPostExecuteHandler(new PostExecuteHandler<ExchangeInfo>() {
                @Override
                public void handle(final ExchangeInfo result) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null result dismisses the dialog and leaves the screen unpainted, with
                    // exchangePatient still null.
                    if (null == result) {
                        return;
                    }
                    // The field is set before any painting, since initData and the click handlers
                    // read it rather than the argument.
                    exchangePatient = result;
                    // An order without a patient gets one from PersonInfoTask by patientId before
                    // painting; the user passed back is stored even if null, in which case
                    // initData(String) skips the order details.
                    if (null == exchangePatient.getPatient()) {
                        PersonInfoTask personTask = new PersonInfoTask();
                        personTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
                            @Override
                            public void handle(User user) {
                                ExchangeDoctorConfirmActivity2.this.exchangePatient.setPatient(user);
                                initData(result);
                            }
                        });
                        // Like the referring-doctor task, this one starts with execute() directly.
                        personTask.execute(new String[]{exchangePatient.getExchange().getPatientId()});
                    } else {
                        initData(result);
                    }
                }
            });
            // The id from the intent is the only argument; a missing extra passes null.
            TaskExecutor.execute(task, exchangeId);
        }
    }

    /**
     * 转诊病人定制AdapterView
     */
    class ExchangeLogListAdapter extends BaseAdapter {
        /**
         * The list is held by reference, not copied, so changes made by setList or to the passed
         * list show on the next notifyDataSetChanged.
         */
        private List<LogEntry> exchangeLogList;


        public ExchangeLogListAdapter(List<LogEntry> logInfoList) {
            super();
            this.exchangeLogList = logInfoList;
        }

        @Override
        public int getCount() {
            // Assumes a non-null list; initData(String) builds the adapter only for a non-empty
            // list.
            return exchangeLogList.size();
        }

        @Override
        public Object getItem(int position) {
            return exchangeLogList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        public List<LogEntry> getList() {
            return exchangeLogList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogViewHolder holder = null;
            // A recycled row is reused only when it already carries a holder tag; otherwise a
            // fresh row is inflated without a parent and tagged.
            if (null == convertView || null == convertView.getTag()) {
                convertView = LayoutInflater.from(ExchangeDoctorConfirmActivity2.this).inflate(R.layout.item_listview_info, null);
                holder = new LogViewHolder();
                holder.textview_time = (TextView) convertView.findViewById(R.id.textview_time);
                holder.textview_info = (TextView) convertView.findViewById(R.id.textview_info);
                holder.textview_over = (TextView) convertView.findViewById(R.id.textview_over);

                convertView.setTag(holder);
            }
            holder = (LogViewHolder) convertView.getTag();
            LogEntry log = exchangeLogList.get(position);
            // logDate is epoch milliseconds; formatter_data_item shows it as year.month.day then
            // hour:minute, so 14:30 appears at the end of the text.
            Date date = new Date(log.getLogDate());
            holder.textview_time.setText(formatter_data_item.format(date));
            holder.textview_info.setText(log.getLogContent());
            // The over label shows the entry's title, while the info label shows its content.
            holder.textview_over.setText(log.getLogTitle());

            return convertView;
        }

        /**
         * Swaps the backing list without notifying the view; the caller must call
         * notifyDataSetChanged afterwards.
         */
        public void setList(List<LogEntry> logList) {
            exchangeLogList = logList;
        }

        /**
         * Caches the three labels of one log row so getView avoids repeating findViewById on
         * reused rows.
         */
        class LogViewHolder {
            private TextView textview_time;
            private TextView textview_info;
            private TextView textview_over;

        }

    }

}
