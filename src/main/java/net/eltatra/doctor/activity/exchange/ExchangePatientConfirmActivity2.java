/*
 * Android screen where the signed-in user confirms a patient exchange with another doctor. On
 * start it reads the doctor id, patient id, fee and guid from the launching intent. It then loads
 * three profiles with PersonInfoTask: the patient, the target doctor and the current user. Once
 * the patient loads, it loads that patient's ill-case list. The user picks a date and a time in
 * dialogs that write into the s* fields. The confirm button checks those fields, builds an
 * ExchangeOrder with the hospital captured from the doctor profile, and sends it with
 * PrepaySaveTask.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ExchangeOrder;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.ResponseResult;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.PrepaySaveTask;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.TextExpander;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.CircularImageView;

public class ExchangePatientConfirmActivity2 extends BaseActivity implements View.OnClickListener {
    private String doctorId;
    private String patientId;
    private String exchangeFee;
    private RelativeLayout expandBtn;
    private ImageView expandUp, expandDown;
    /**
     * syear, smonth and sday stay 0 until a date is picked. A syear of 0 is how the confirm check
     * tells that no date was chosen. smonth holds the zero-based month the DatePicker reports.
     */
    private int syear;
    private int smonth;
    private int sday;
    /**
     * shour starts at -1 rather than 0 because 0 is a real hour. The confirm check uses a negative
     * hour to mean that no time was picked. sminute can stay 0 because it is only checked after
     * the hour.
     */
    private int shour = -1;
    private int sminute;


    @FieldOrdinal(R.id.text_1)
    private TextView text_1;

    RelativeLayout selectDateBtn;
    @FieldOrdinal(R.id.patient_confirm_date_1)
    private TextView patient_confirm_date_1;

    RelativeLayout selectTimeBtn;
    @FieldOrdinal(R.id.patient_confirm_time_1)
    private TextView patient_confirm_time_1;

    @FieldOrdinal(R.id.last_time_come)
    private TextView last_time_come;


    private TextView exchange_patient_confirm_fee;
    @FieldOrdinal(R.id.exchange_patient_confirm_status)
    private TextView exchange_patient_confirm_status;

    @FieldOrdinal(R.id.exchange_patient_confirm_date_start)
    private TextView exchange_patient_confirm_date_start;

    @FieldOrdinal(R.id.textview_exchange_4)
    private TextView textview_exchange_4;

    @FieldOrdinal(R.id.come_hosptial_time)
    private TextView come_hosptial_time;
    private CircularImage header;
    private TextView name;
    private TextView history;

    private CircularImageView exchange_doctor_header;
    @FieldOrdinal(R.id.exchange_doctor_info_username)
    private TextView exchange_doctor_info_username;
    @FieldOrdinal(R.id.exchange_patient_confirm_hospital)
    private TextView exchange_patient_confirm_hospital;
    @FieldOrdinal(R.id.hospital_address)
    private TextView hospital_address;
    /**
     * The hospital is copied from the doctor profile callback and becomes the order's address. It
     * stays null until that callback runs with a non-null user.
     */
    private String hospital;

    @FieldOrdinal(R.id.exchange_intro_header)
    private CircularImageView exchange_intro_header;
    private String Guid;

    private TextView exchange_doctor_username;

    /**
     * d is taken once, when the activity object is built, and only seeds the initial labels in
     * initData. Example: at 09:07 on 5 March the three formatters give "03-05", "09:07" and
     * "03月05日".
     */
    Date d = new Date();//取时间
    SimpleDateFormat formatter_data = new SimpleDateFormat("MM-dd");
    SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
    SimpleDateFormat formatter_start = new SimpleDateFormat("MM月dd日");




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_exchange_patient_cofirm_new_2);
        // All four extras are plain strings. exchangeFee may be null or empty, and both the fee
        // label and the price parsing below handle that.
        this.doctorId = this.getIntent().getStringExtra("doctor");
        this.patientId = this.getIntent().getStringExtra("patient");
        this.exchangeFee = this.getIntent().getStringExtra("exchangeFee");
        this.Guid = this.getIntent().getStringExtra("guid");
        // initView must run first, because initData and its callbacks write into the views it
        // looks up.
        initView();
        initData();
    }

    private void initData() {
        // The loading dialog is tied only to the patient task. The doctor and current-user loads
        // run without it.
        final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载数据...");
        PersonInfoTask patientTask = new PersonInfoTask();
        patientTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                progressDialog.show();
            }
        });

        patientTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {

            @Override
            public void handle(User result) {
                // The dismiss is guarded so that a failure there does not skip filling in the
                // patient views below.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    return;
                }
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(result.getHeader()), header);
                UserFriendDao userFriendDao = new UserFriendDao();
                // The patient's nickname is looked up by dpNumber, while the doctor's is looked up
                // by doctorId. In both cases an empty nickname falls back to the real name.
                String nickName = userFriendDao.getNickName(result.getDpNumber());

                name.setText(nickName.equals("") ? result.getRealName() : nickName);

                // The ill-case load is chained inside the patient callback, so it runs only after
                // a non-null patient comes back.
                IllCaseListTask task = new IllCaseListTask();
                task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ArrayList<IllCaseInfo>>() {
                    @Override
                    public void handle(ArrayList<IllCaseInfo> result) {
                        // Only the remark of the first case is shown, with a trailing newline. If
                        // the list is null or empty, the history text and the expand controls are
                        // left as they are.
                        if (result != null && result.size() > 0) {
                            String content = result.get(0).getRemark() + "\n";


                            history.setText(content + "");

                            // posted through an empty task so the line count is read after layout
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // A remark longer than three lines is clipped to three, and
                                    // the expand button is shown with the down arrow. Otherwise
                                    // the limit is lifted and the button and both arrows are
                                    // hidden.
                                    if (history.getLineCount() > 3) {
                                        history.setMaxLines(3);
                                        expandBtn.setVisibility(View.VISIBLE);
                                        expandUp.setVisibility(View.GONE);
                                        expandDown.setVisibility(View.VISIBLE);
                                        // This listener replaces the activity itself, which
                                        // initView set as the button's listener. The activity's
                                        // onClick has no case for this button.
                                        expandBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The visible arrow is the only state. Both branches
                                                // call TextExpander.expandTextView the same way and
                                                // differ only in which arrow they show next.
                                                if (expandUp.getVisibility() == View.GONE) {
                                                    expandUp.setVisibility(View.VISIBLE);
                                                    expandDown.setVisibility(View.GONE);
                                                    TextExpander.expandTextView(history);
                                                } else {
                                                    expandUp.setVisibility(View.GONE);
                                                    expandDown.setVisibility(View.VISIBLE);
                                                    TextExpander.expandTextView(history);
                                                }
                                            }
                                        });
                                    } else {
                                        history.setMaxLines(Integer.MAX_VALUE);
                                        expandBtn.setVisibility(View.GONE);
                                        expandUp.setVisibility(View.GONE);
                                        expandDown.setVisibility(View.GONE);
                                    }
                                }
                            }.execute();
                        }
                    }
                });
                // The ill-case task is given the guid from the intent with a comma appended, as
                // its single argument.
                TaskExecutor.execute(task, new String[]{Guid+","});
            }
        });

        TaskExecutor.execute(patientTask, new String[]{this.patientId});

        PersonInfoTask doctorTask = new PersonInfoTask();
        doctorTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {

            @Override
            public void handle(User result) {
                if (result != null) {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(result.getHeader()), exchange_doctor_header);

                    UserFriendDao userFriendDao = new UserFriendDao();
                    // The nickname here is keyed by the doctor id from the intent, not by a field
                    // of the returned user.
                    String nickName = userFriendDao.getNickName(doctorId);

                    exchange_doctor_username.setText(nickName.equals("") ? result.getRealName() : nickName);
                    // The profile properties map supplies "hospital". The same value fills the
                    // hospital label, the "地址: " address line and the hospital field used later by
                    // the order.
                    exchange_patient_confirm_hospital.setText((CharSequence) result.getProperties().get("hospital"));
                    hospital_address.setText("地址: " + result.getProperties().get("hospital"));
                    hospital = result.getProperties().get("hospital");
                }
            }
        });
        TaskExecutor.execute(doctorTask, new String[]{this.doctorId});

        PersonInfoTask introTask = new PersonInfoTask();
        introTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {

            @Override
            public void handle(User result) {
                if (result != null) {
                    try {
                        // Image loading failures are caught so that the name below is still set.
                        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(result.getHeader()), exchange_intro_header);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For the current user, the nickname comes from the profile itself rather than
                    // from UserFriendDao.
                    textview_exchange_4.setText(result.getNickname().equals("")?result.getRealName():result.getNickname());
                }
            }
        });
        TaskExecutor.execute(introTask, new String[]{PrefsHelper.getInstance().getCurrentUser()});

        // Only null, an empty string or the exact string "0" count as free. For example, "50"
        // shows "RMB 50元", and "0.0" is shown as a fee.
        if (exchangeFee != null && !exchangeFee.equals("") && !exchangeFee.equals("0")) {
            exchange_patient_confirm_fee.setText("RMB " + exchangeFee + "元");
        } else {
            exchange_patient_confirm_fee.setText("免费");
        }

        //赋值
        patient_confirm_date_1.setText(formatter_data.format(d));       //设置日期
        patient_confirm_time_1.setText(formatter_time.format(d));       //设置时间

        exchange_patient_confirm_date_start.setText(formatter_start.format(d));

        come_hosptial_time.setText(formatter_start.format(d));

        last_time_come.setText(formatter_time.format(d));
    }


    private void initView() {
        // These lookups must succeed before any click or task callback fires, since the handlers
        // use the views without null checks.
        selectDateBtn = (RelativeLayout) findViewById(R.id.exchange_patient_confirm_date);
        selectTimeBtn = (RelativeLayout) findViewById(R.id.exchange_patient_confirm_time);
        header = (CircularImage) findViewById(R.id.exchange_patient_confirm_header);
        name = (TextView) findViewById(R.id.exchange_patient_confirm_name);
        history = (TextView) findViewById(R.id.exchange_patient_confirm_historycontent);

        exchange_doctor_header = (CircularImageView) findViewById(R.id.exchange_doctor_info_header);
        exchange_doctor_username = (TextView) findViewById(R.id.exchange_doctor_info_username);
        exchange_intro_header = (CircularImageView) findViewById(R.id.exchange_intro_header);
        exchange_patient_confirm_fee = (TextView) findViewById(R.id.exchange_patient_confirm_fee);
        expandUp = (ImageView) findViewById(R.id.patient_extend_up);
        expandDown = (ImageView) findViewById(R.id.patient_extend_down);
        expandBtn = (RelativeLayout) findViewById(R.id.patient_extend_btn);
        // The expand button takes focus when the screen opens.
        expandBtn.setFocusable(true);
        expandBtn.requestFocus();
        expandBtn.setOnClickListener(this);

        View firstStep = findViewById(R.id.small_image_view_1);
        // Activating the first step view marks it as the current step of the on-screen step
        // indicator.
        firstStep.setActivated(true);

        selectDateBtn.setOnClickListener(this);
        selectTimeBtn.setOnClickListener(this);


        findViewById(R.id.exchange_doctor_info_confirm).setOnClickListener(this);
        findViewById(R.id.about_btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes the screen without setting a result.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_patient_confirm_date:       //日期选择
                final Calendar c = Calendar.getInstance();
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // The picker opens on today's date. Its callback shows the month plus one, because
                // DatePicker months are zero-based. Example: month index 2 and day 9 show "3月9日",
                // and smonth stores 2.
                SimpleDatePickerDialog dialog = new SimpleDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String msg = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                        syear = year;
                        smonth = monthOfYear;
                        sday = dayOfMonth;
                        TextView textView = (TextView) findViewById(R.id.exchange_patient_confirm_date_text);
                        textView.setText(msg);

                        //赋值
                        come_hosptial_time.setText((monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle("日期选择");
                dialog.show();
                break;
            case R.id.exchange_patient_confirm_time:       //时间选择
                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int mins = cal.get(Calendar.MINUTE);

                // The last argument true makes this a 24-hour picker, which opens on the current
                // hour and minute.
                TimePickerDialog tpd = new TimePickerDialog(this, R.style.timePickerDialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        TextView textView = (TextView) findViewById(R.id.exchange_patient_confirm_time_text);
                        // Only the minute is zero-padded. Hour 9 and minute 5 show "9:05  左右" here
                        // and "9:05" in last_time_come.
                        textView.setText(hour + ":" + (minute < 10 ? "0" + minute : minute + "") + "  左右");
                        //赋值
                        last_time_come.setText(hour + ":" + (minute < 10 ? "0" + minute : minute + ""));
                        shour = hour;
                        sminute = minute;
                    }
                }, hour, mins, true);
                tpd.setTitle("时间选择");
                tpd.show();
                break;

            case R.id.exchange_doctor_info_confirm:
                // 检查是否已选择转诊日期和时间
                if (syear == 0 || smonth < 0 || smonth > 11 || sday == 0) {
                    Toast.makeText(this, "请选择转诊日期", Toast.LENGTH_SHORT).show();
                    return;
                } else if (shour < 0 || sminute < 0 || sminute > 59) {
                    Toast.makeText(this, "请选择具体转诊时间", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Calendar.set leaves the seconds and milliseconds of the current moment in
                    // place. A chosen time in the current minute is therefore at most equal to
                    // now, and is normally rejected by the check below.
                    Calendar cl = Calendar.getInstance();
                    cl.set(syear, smonth, sday, shour, sminute);
                    long date = cl.getTime().getTime();
                    if(date < System.currentTimeMillis()){
                        Toast.makeText(this, "转诊时间不得早于早于当前时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 设置预约信息
                    ExchangeOrder exchangeOrder = new ExchangeOrder();
                    // Each confirm builds a fresh order with a new GUID. A second tap after a
                    // failed upload sends a new numId.
                    exchangeOrder.setNumId(StringUtils.generateGUID());
                    exchangeOrder.setIntroId(PrefsHelper.getInstance().getCurrentUser());
                    exchangeOrder.setDoctorId(doctorId);
                    exchangeOrder.setPatientId(patientId);
                    exchangeOrder.setNumDateTime(date);
                    exchangeOrder.setCreateDate(new Date().getTime());
                    exchangeOrder.setGuid(Guid);
                    // New orders are saved with status 0.
                    exchangeOrder.setNumStatus(0);
                    double price = 0;
                    // If exchangeFee is null or not a number, parsing throws and the price stays
                    // 0. Example: "50" becomes 50.0 and is stored as "50.0".
                    try {
                        price = Double.parseDouble(exchangeFee);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    exchangeOrder.setNumPrice(String.valueOf(price));
                    exchangeOrder.setNumAddress(hospital);
                    uploadExchangePatient(exchangeOrder);
                }
                break;
            default:
                break;
        }
    }

    private void uploadExchangePatient(ExchangeOrder exchangeOrder) {
        // A new loading dialog and a new task are created for each submission.
        final ProgressDialog progressDialog = new LoadingDialog(this, "正在添加转诊...");
        PrepaySaveTask task = new PrepaySaveTask();
        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                progressDialog.show();
            }
        });
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
            @Override
            public void handle(String result) {
                // The log tag is the name of the anonymous handler class, because this refers to
                // the handler here.
                LogUtils.i(this.getClass().getName(), "result:" + result);
                // A null response skips both the success path and the error toast, and only
                // dismisses the dialog.
                if (result != null) {
                    ResponseResult responseResult = new ResponseResult();
                    Gson gson = new Gson();
                    responseResult = gson.fromJson(result, ResponseResult.class);
                    // Only code 202 counts as success. It returns result code 1 with extra
                    // "result" = "ok" to the caller and closes the screen. Any other code shows
                    // the server error toast and leaves the screen open for another try.
                    switch (responseResult.getCode()) {
                        case 202: {
                            Intent intent = new Intent();
                            intent.putExtra("result", "ok");
                            setResult(1, intent);
                            finish();
                            break;
                        }
                        default: {
                            Toast.makeText(getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
                            break;
                        }

                    }
                }
                // The dialog is dismissed after finish() on success as well. The guard keeps a
                // failing dismiss from escaping the handler.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The order travels to the task as the single element of the argument array.
        TaskExecutor.execute(task, new ExchangeOrder[]{exchangeOrder});
    }


}
