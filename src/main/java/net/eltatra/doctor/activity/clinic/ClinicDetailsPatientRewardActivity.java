/*
 * Shows one rewarded group consultation room, loaded by the "payId" extra, and lets the patient
 * pay or cancel, lets doctors apply to join, and lets members enter. Every onResume calls Refalsh,
 * which clears the shared lists and rows and runs initData. Its task result sets
 * groupConsultationDetails, fills the patient and case panels and, by room state, calls
 * showDoctorsBeforeStart or showDoctorsAfterStart to split doctors into agreed and waiting rows.
 * arrayclinic, part_array, wait_array, fee_array and noList carry that split into the button
 * choice and the row taps. startRun threads tick timeHandler once a second for the countdown, and
 * runToken and isRun stop them.
 */
package net.eltatra.doctor.activity.clinic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.activity.vider.ViderActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicResult;
import net.eltatra.doctor.bean.ConsultationRecord;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.CancelClinicRoomTask;
import net.eltatra.doctor.task2.ClinicDoctorSignUpTask;
import net.eltatra.doctor.task2.ClinicRoomDetailTask;
import net.eltatra.doctor.task2.GetChargeOrderTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.TimeUtil;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

/**
 * Implements View.OnClickListener only for the views bound to this in onCreate and in the state 2
 * branch. Every other tap on this screen uses an anonymous listener.
 */
public class ClinicDetailsPatientRewardActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set by initData to the picture-text title when clinicType is "0", and to the video title
     * otherwise.
     */
    @FieldOrdinal(R.id.titleText)
    private TextView tv_name;
    /**
     * Room id from the "payId" extra. It is sent to the detail and cancel tasks and the sign-up
     * task, passed as "strmeeting_name" to the video screen, and passed as "id" to the fee screen.
     */
    private String id;
    @FieldOrdinal(R.id.about_btn_back)
    private ImageView about_btn_back;
    @FieldOrdinal(R.id.consultation_time)
    private TextView consultation_time;
    @FieldOrdinal(R.id.Cumulative_group_patient_reward)
    private TextView Cumulative_group_patient_reward;
    @FieldOrdinal(R.id.group_consultation_button)
    private TextView group_consultation_button;
    @FieldOrdinal(R.id.group_consultation_button_clinic)
    private TextView group_consultation_button_clinic;
    @FieldOrdinal(R.id.group_consultation_button_cancel)
    private TextView group_consultation_button_cancel;
    @FieldOrdinal(R.id.scroll_lineatlayout)
    private LinearLayout scroll_lineatlayout;
    @FieldOrdinal(R.id.scroll_lineatlayout_wait)
    private LinearLayout scroll_lineatlayout_wait;
    @FieldOrdinal(R.id.illcase_list_item_header)
    private CircularImage illcase_list_item_header;
    @FieldOrdinal(R.id.illcase_list_item_sex)
    private ImageView illcase_list_item_sex;
    @FieldOrdinal(R.id.illcase_name)
    private TextView illcase_name;
    @FieldOrdinal(R.id.illcase_list_item_address)
    private TextView illcase_list_item_address;
    @FieldOrdinal(R.id.illcase_list_item_age)
    private TextView illcase_list_item_age;
    @FieldOrdinal(R.id.Cumulative_group_consultation_price)
    private TextView Cumulative_group_consultation_price;
    @FieldOrdinal(R.id.launch_doctor_hospital)
    private TextView launch_doctor_hospital;
    @FieldOrdinal(R.id.group_consultation_linearlayout)
    private LinearLayout group_consultation_linearlayout;
    @FieldOrdinal(R.id.change_state)
    private TextView change_state;
    @FieldOrdinal(R.id.wait_textview)
    private TextView wait_textview;
    @FieldOrdinal(R.id.wait_relativelayout)
    private RelativeLayout wait_relativelayout;
    @FieldOrdinal(R.id.wait_view_line)
    private View wait_view_line;
    @FieldOrdinal(R.id.classification_system_text)
    private TextView classification_system_text;
    @FieldOrdinal(R.id.symptom)
    private TextView symptom;
    @FieldOrdinal(R.id.morbidity)
    private TextView morbidity;
    @FieldOrdinal(R.id.judge_text)
    private TextView judge_text;
    @FieldOrdinal(R.id.launch_doctor_name)
    private TextView launch_doctor_name;
    @FieldOrdinal(R.id.launch_doctor_)
    private TextView launch_doctor_;
    /**
     * These two have no annotation. addViewLinery and addViewLinery2 point them at the head and
     * name of the row they just inflated, so after a load they hold the last row built.
     */
    private CircularImage group_consultation_together_head_1;
    private TextView group_consultation_together_name_1;
    @FieldOrdinal(R.id.change_state_circle)
    private ImageView change_state_circle;

    @FieldOrdinal(R.id.three_ll)
    private LinearLayout three_ll;
    @FieldOrdinal(R.id.iv_pic1)
    private RoundImageView iv_pic1;
    @FieldOrdinal(R.id.iv_pic2)
    private RoundImageView iv_pic2;
    @FieldOrdinal(R.id.iv_pic3)
    private RoundImageView iv_pic3;
    @FieldOrdinal(R.id.iv_pic4)
    private RoundImageView iv_pic4;
    @FieldOrdinal(R.id.iv_pic5)
    private RoundImageView iv_pic5;
    @FieldOrdinal(R.id.iv_pic6)
    private RoundImageView iv_pic6;
    
    @FieldOrdinal(R.id.clinic_patient_reward)
    private LinearLayout clinic_patient_reward;
    @FieldOrdinal(R.id.clinic_patient_reward_wait)
    private LinearLayout clinic_patient_reward_wait;
    @FieldOrdinal(R.id.ll_ll)
    private LinearLayout ll_ll;
    /**
     * Dp numbers of the patient and of each doctor visited by showDoctorsBeforeStart or
     * showDoctorsAfterStart. A user found here counts as a member when initData and
     * showDoctorsBeforeStart choose the button label. Refalsh clears it.
     */
    private ArrayList<String> arrayclinic;
    /**
     * Dp numbers of doctors whose checkstate is "2001", in list order. A non-empty list hides the
     * reward panels and gives the patient the confirm label.
     */
    private ArrayList<String> part_array;
    private ArrayList<String> doctorok_array;
    /**
     * Static so that removeWaitList can reach it without an instance. A new instance replaces it
     * in onCreate. FindFriend reads it by position, together with fee_array.
     */
    private static ArrayList<String> wait_array;
    /**
     * Fees added in step with wait_array, so position k in one matches position k in the other.
     * FindFriend reads both with the same index.
     */
    private ArrayList<Float> fee_array;

    /**
     * Doctors whose checkstate is "2002". initData removes them from the doctor list, and a
     * current user found here gets a disabled button with the ended message.
     */
    private List<String> noList;
    /**
     * Last doctor number opened by FindFriend or by a head tap in an addViewLinery2 row.
     */
    private String user_id;
    /**
     * sumFee formatted with df and shown with 元 as the agreed doctors' total.
     */
    private String fee;
    /**
     * Team id of the room. Type "0" opens it with SessionHelper.startTeamSession, and dialogSignUp
     * uses it for applyJoinTeam, returning early when it is blank.
     */
    private String clinicRoom;
    /**
     * Type "0" opens the team chat, and any other value opens ViderActivity. Many branches call
     * clinicType.equals, so initData must set it before they run.
     */
    private String clinicType;


    // 集诊详情数据
    private ClinicResult groupConsultationDetails;

    private AffixDao illCaseAffixDao;

    /**
     * Rebuilt by setRoundImageView2 on each load, with one ImageInfo per case image. The same list
     * object is handed to the image viewer from every slot.
     */
    private ArrayList<ImageInfo> mPicInfoList;

    /**
     * Loop condition of every startRun thread. timeHandler sets it to false when the countdown
     * text reads "00:00:00".
     */
    private boolean isRun = true;

    /**
     * Raised on every reload and pause. A startRun thread stops once it differs from the value
     * seen at its start.
     */
    private volatile int runToken;

    /**
     * Total fee of agreed doctors, in hundredths of the shown yuan amount. Refalsh zeroes it and
     * the show methods add to it: fees 5000 and 2550 give 7550, shown as "75.5元".
     */
    private float sumFee;
    
    /**
     * Keeps up to two decimals and drops trailing zeros. For example, 12300/100f shows "123" and
     * 12350/100f shows "123.5".
     */
    DecimalFormat df = new DecimalFormat("0.##");

    /**
     * True once the room is in progress or the start is within 30 minutes. While true, tapping a
     * waiting doctor opens the plain profile (openProfile) instead of the fee screen
     * (openDoctorHours).
     */
    private boolean isOverTime = false;

    
    /**
     * Formats the start time, an epoch millisecond value, as year, month, day and 24-hour time, in
     * the device's default locale and time zone.
     */
    SimpleDateFormat formatter_data = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");

    /**
     * Built with the activity on the UI thread, so ticks sent from startRun threads are handled on
     * that thread. Each message, whatever its what, redraws the countdown from the start time and
     * the current clock. A tick does nothing while groupConsultationDetails is null, which Refalsh
     * sets before each reload.
     */
    @SuppressLint("NewApi")
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (groupConsultationDetails != null) {
                // TimeUtil.getDifference gives the text shown on the button. Only the exact text
                // "00:00:00" is treated as the start.
                String timeLeft = TimeUtil.getDifference(groupConsultationDetails
                        .getClinicBean().getStartTime(),System.currentTimeMillis());
                // Every tick hides the pay button and shows the activated clinic button, with the
                // remaining time as its label.
                group_consultation_button.setVisibility(View.GONE);
                group_consultation_button_clinic.setActivated(true);
                group_consultation_button_clinic.setVisibility(View.VISIBLE);
                group_consultation_button_clinic.setText(timeLeft);

                // At zero the countdown ends. isRun false stops every startRun loop, isOverTime
                // switches waiting-doctor taps to the plain profile, and the button gets the enter
                // handler below.
                if (timeLeft.equals("00:00:00")) {
                    isRun = false;
                    group_consultation_button_clinic.setText("进入会诊");
                    change_state.setText("进行中");
                    isOverTime = true;
                    change_state.setTextColor(Color.parseColor("#21bed9"));
                    group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	if(clinicType.equals("0")){
                        	// The team session opens 50 ms later, through a new Handler on the
                        	// main looper, rather than inside the click itself.
                        	new Handler(getApplication().getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 图文会诊
                                                SessionHelper.startTeamSession(ClinicDetailsPatientRewardActivity.this, clinicRoom);
                                            }
                                        }, 50);
                        }else{
                            // Intent extras keep the last value put for a key. The video screen
                            // therefore gets "sdk_mode" as the int 0 rather than a boolean.
                            Intent intent = new Intent(ClinicDetailsPatientRewardActivity.this, ViderActivity.class);
                            intent.putExtra("strmeeting_name", id);
                            intent.putExtra("sdk_mode", false);
                            intent.putExtra("strmeeting_pass", groupConsultationDetails
                                    .getClinicBean().getClinicRoomPwd());
                            intent.putExtra("sdk_mode", 0);
                            intent.putExtra("audience", false);
                            intent.putExtra("ClinicStartTime", groupConsultationDetails
                                    .getClinicBean().getStartTime());
                            // The whole ClinicResult goes along as the serializable "details",
                            // with the password and start time. "audience" is false here for every
                            // user.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("details", groupConsultationDetails);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        }
                    });

                }
            }

        }
    };

    /**
     * Asks for the difference when the agreed doctors cost more than the reward. The positive
     * button starts payMethod and then finishes this screen at once, without waiting for the order
     * task, whose own success path also calls finish. The negative button only closes the dialog.
     */
    protected void conPrice(float price) {
        // 需要补交差价
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ClinicDetailsPatientRewardActivity.this);
        TextView tv = new TextView(ClinicDetailsPatientRewardActivity.this);
        tv.setText("由于您选择的参与医生累计金额超过悬赏金额，请补交差价");
        tv.setTextSize(17);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(30, 30, 30, 0);
        builder.setView(tv);
        builder.setPositiveButton("增加金额继续寻找", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 交费
                payMethod();
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("结束寻找等待会诊开始",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Fetches the room detail for id on a task and draws the whole screen from the result in the
     * post handler. A null result only dismisses the loading dialog, leaving the screen as Refalsh
     * cleared it. Every pass appends to the shared lists, so it must run after onCreate creates
     * them and after Refalsh clears them.
     */
    public void initData() {
    	final ProgressDialog dialog = new LoadingDialog(this, "正在加载数据...");
        ClinicRoomDetailTask task = new ClinicRoomDetailTask();

        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {

            @Override
            public void handle() {
				dialog.show();
            }
        });

        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicResult>() {

            @SuppressLint("NewApi")
			@SuppressWarnings("unused")
            @Override
            public void handle(ClinicResult result) {
            	// The dismiss sits in a try, so a failure to close the dialog does not stop the
            	// result from being drawn.
            	try {
            		dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
                if (result != null) {
                    // 解析赋值
                    groupConsultationDetails = result;
                    
                    clinicRoom = groupConsultationDetails.getClinicBean().getClinicRoom();
                    
                    clinicType = groupConsultationDetails.getClinicBean()
                    		.getClinicType();
                    
                    
                    if("0".equals(clinicType)){
                    	tv_name.setText("图文会诊详情");
                    }else{
                    	tv_name.setText("视频会诊详情");
                    }
                    
                    // Sorts doctors by checkstate before any rows are built. "2002" entries go to
                    // noList and are removed from the detail object, so later loops never see
                    // them. "2000" entries go to wait_array and fee_array, and "200" and other
                    // values are left alone.
                    ArrayList<ConsultationRecord> list = groupConsultationDetails
                            .getClinicBean().getDoctorsInfo();

                    if (list != null) {
                        // An out-of-range index, or a null checkstate or number, ends the sorting
                        // early, but the rest of the screen still draws.
                        try {
                            for (int i = 0; i < list.size(); i++) {
                                // When getDoctorsInfo() returns the list being walked, the i--
                                // after a removal makes the next pass check the entry that moved
                                // into place i.
                                if (list.get(i).getCheckstate().equals("2002")) {
                                    noList.add(list.get(i).getDpnumber());
                                    groupConsultationDetails.getClinicBean()
                                            .getDoctorsInfo().remove(i);
                                    i--;
                                } else if (list.get(i).getCheckstate()
                                        .equals("2000")) {
                                    wait_array.add(list.get(i).getDpnumber());
                                    fee_array.add(list.get(i).getFee());
                                } else if (list.get(i).getCheckstate().equals("200")) {

                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    clinicType = groupConsultationDetails.getClinicBean().getClinicType();
                    // The start time is epoch milliseconds. The wanted amount is divided by 100
                    // for yuan: 20000 shows "200元".
                    Date date1 = new Date(result.getClinicBean().getStartTime());  
                    String time1 = formatter_data.format(date1);  
                    consultation_time.setText(time1);
                    String price = df.format(result.getClinicBean()
                            .getWantedAmount()/100f);
                    Cumulative_group_patient_reward.setText(price+"元");

                    // The states handled are 0 before the start, 1 in progress, 2 awaiting
                    // payment, -1 finished, -2 payment expired and -30 cancelled. Any other value
                    // leaves the status area and buttons as laid out.
                    if (result.getClinicBean().getState() == 0) {
                        // 即将开启
                        change_state.setText("即将开启");

                        // showDoctorsBeforeStart chooses the button text, activation and handler
                        // for this state.
                        group_consultation_button.setVisibility(View.GONE);
                        group_consultation_button_clinic.setVisibility(View.VISIBLE);
                        showDoctorsBeforeStart();

                    } else if (result.getClinicBean().getState() == 1) {
                        // showDoctorsAfterStart must run before the arrayclinic check below, because
                        // it is what fills arrayclinic for this state.
                        change_state.setText("进行中");
                        isOverTime = true;
                        showDoctorsAfterStart();
                        change_state.setTextColor(Color.parseColor("#21bed9"));
                        group_consultation_button.setVisibility(View.GONE);
                        group_consultation_button_clinic.setActivated(true);

                        group_consultation_button_clinic.setVisibility(View.VISIBLE);
                        // Members are the patient and the doctors in arrayclinic. A member who is
                        // still waiting gets the watch label and joins video as audience, and
                        // other members get the join label.
                        if (arrayclinic.contains(PrefsHelper.getInstance()
                                .getCurrentUser())) {
                            if (wait_array.contains(PrefsHelper.getInstance()
                                    .getCurrentUser())) {
                                group_consultation_button_clinic.setText("观看会诊");
                            } else {
                                group_consultation_button_clinic.setText("参与会诊");
                            }
                            // Only non-"0" types are switched active here. For type "0" the
                            // activation set above stays.
                            if(!clinicType.equals("0")){
                            	group_consultation_button_clinic.setActivated(true);
                            }
                            // Member handler: type "0" opens the team chat 50 ms later. Other
                            // types open ViderActivity, with "audience" true only when the user is
                            // in wait_array at tap time.
                            group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	if(clinicType.equals("0")){
                                	new Handler(getApplication().getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 图文会诊
                                                        SessionHelper.startTeamSession(ClinicDetailsPatientRewardActivity.this, clinicRoom);
                                                    }
                                                }, 50);
                                }else{
                                    Intent intent = new Intent(ClinicDetailsPatientRewardActivity.this, ViderActivity.class);
                                    intent.putExtra("strmeeting_pass", result.getClinicBean().getClinicRoomPwd());
                                    intent.putExtra("strmeeting_name", id);
                                    if (wait_array.contains(PrefsHelper.getInstance().getCurrentUser())) {
                                        intent.putExtra("audience", true);
                                    } else {
                                        intent.putExtra("audience", false);
                                    }
                                    intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("details", groupConsultationDetails);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                }
                            });
                        } else {
                            // Non-members can only watch. Type "0" gets the inactive look, and the
                            // listener set just below does nothing for that type because its body
                            // runs only for other types. Video rooms open ViderActivity as
                            // audience.
                            group_consultation_button_clinic.setText("观看会诊");
                            if(clinicType.equals("0")){
                            	group_consultation_button_clinic.setActivated(false);
                            	group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
                            }else{
                            	group_consultation_button_clinic.setActivated(true);
                            }
                            group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	if(!clinicType.equals("0")){
                                    Intent intent = new Intent(ClinicDetailsPatientRewardActivity.this, ViderActivity.class);
                                    intent.putExtra("strmeeting_name", id);
                                    intent.putExtra("audience", true);
                                    intent.putExtra("strmeeting_pass", result.getClinicBean().getClinicRoomPwd());
                                    intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("details", groupConsultationDetails);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                }
                            });

                        }

                    } else if (result.getClinicBean().getState() == 2) {
                        // 未支付（待支付）
                        change_state.setText("待支付");
                        change_state_circle.setVisibility(View.VISIBLE);
                        // 改成字体颜色为红色 #e83a18
                        change_state.setTextColor(Color.parseColor("#e83a18"));

                        // Only the patient gets the pay and cancel buttons, both routed to
                        // onClick. Anyone else sees a waiting label on a button with no handler
                        // set here.
                        if (!result.getClinicBean().getPatient()
                                .equals(PrefsHelper.getInstance().getCurrentUser())) {
                            group_consultation_button.setVisibility(View.GONE);
                            group_consultation_button_clinic
                                    .setVisibility(View.VISIBLE);
                            group_consultation_button_clinic.setText("等待患者支付");
                        } else {
                            group_consultation_button.setText("支付费用");
                            group_consultation_button_cancel.setActivated(true);
                            group_consultation_button
                                    .setOnClickListener(ClinicDetailsPatientRewardActivity.this);
                            group_consultation_button_cancel.setVisibility(View.VISIBLE);
                            group_consultation_button_cancel
                                    .setOnClickListener(ClinicDetailsPatientRewardActivity.this);
                        }

                    } else if (result.getClinicBean().getState() == -1) {
                        // Finished, expired and cancelled rooms all list doctors through
                        // showDoctorsAfterStart, hide the waiting section and show a fixed label
                        // on the clinic button.
                        change_state.setText("已完成");
                        showDoctorsAfterStart();
                        wait_relativelayout.setVisibility(View.GONE);
                        wait_view_line.setVisibility(View.GONE);
                        wait_textview.setVisibility(View.GONE);
                        group_consultation_button.setVisibility(View.GONE);
                        group_consultation_button_clinic
                                .setVisibility(View.VISIBLE);
                        group_consultation_button_clinic.setText("会诊已完成");
                    } else if (result.getClinicBean().getState() == -2) {
                        change_state.setText("已过期");
                        showDoctorsAfterStart();
                        wait_relativelayout.setVisibility(View.GONE);
                        wait_view_line.setVisibility(View.GONE);
                        wait_textview.setVisibility(View.GONE);
                        group_consultation_button.setVisibility(View.GONE);
                        group_consultation_button_clinic
                                .setVisibility(View.VISIBLE);
                        group_consultation_button_clinic.setText("支付已过期");
                    } else if (result.getClinicBean().getState() == -30) {
                        change_state.setText("已取消");
                        showDoctorsAfterStart();
                        wait_relativelayout.setVisibility(View.GONE);
                        wait_view_line.setVisibility(View.GONE);
                        wait_textview.setVisibility(View.GONE);
                        group_consultation_button.setVisibility(View.GONE);
                        group_consultation_button_clinic.setVisibility(View.VISIBLE);
                        group_consultation_button_clinic.setText("会诊已取消");
                    }

                    // The header and sex icons load through the image loader. An OutOfMemoryError
                    // while loading is caught, so the rest of the panel still fills. Gender 1
                    // shows the male icon, and every other value shows the female one.
                    try {
                        ImageLoader.getInstance().displayImage(
                                ImageLoader2.getAcceptableUri(result
                                        .getClinicBean().getPatientInfo()
                                        .getHeader()), illcase_list_item_header);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    illcase_name.setText(result.getClinicBean()
                            .getPatientInfo().getRealname());
                    if (result.getClinicBean().getPatientInfo().getGender() == 1) {
                        // 男
                        try {
                            ImageLoader.getInstance().displayImage(
                                    ImageLoader2.getAcceptableUri(R.drawable.sex_male),
                                    illcase_list_item_sex,
                                    ImageLoader2.getDefaultDisplayOptions());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 女
                        try {
                            ImageLoader.getInstance().displayImage(
                                    ImageLoader2.getAcceptableUri(R.drawable.sex_female),
                                    illcase_list_item_sex,
                                    ImageLoader2.getDefaultDisplayOptions());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    // Age subtracts the two "yyyy" year numbers only. Someone born late in the
                    // previous year therefore shows 1 while not yet a year old. A birthday of 0
                    // counts as unset and leaves the age text unchanged.
                    if (result.getClinicBean().getPatientInfo().getBirthday() != 0) {
                        long nowTime = System.currentTimeMillis();
                        try {
                            String nowDateString = DateUtils.longToString(
                                    nowTime, "yyyy");
                            String birthdayString = DateUtils.longToString(
                                    result.getClinicBean().getPatientInfo().getBirthday(),
                                    "yyyy");
                            int age = Integer.parseInt(nowDateString)
                                    - Integer.parseInt(birthdayString);
                            illcase_list_item_age.setText(age+"岁");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (result != null) {
			                // 获取城市信息
			                int city = result.getClinicBean().getPatientInfo().getLocation();
                    	 // The location id maps to a city name through the "publicdata" database,
                    	 // opened again on each load.
                    	 DoctorDatabaseHelper dbHelper = new DoctorDatabaseHelper(ClinicDetailsPatientRewardActivity.this, "publicdata");
			                String cityName = dbHelper.getCityById(city);
                        illcase_list_item_address.setText(cityName);
                    }
                    // A missing case-info object throws NullPointerException here. That leaves all
                    // four case lines unchanged from the first one that fails.
                    try {
                        classification_system_text.setText("分类: "
                                + result.getClinicBean().getIllCaseInfo()
                                .getCategory());
                        symptom.setText("症状: "
                                + result.getClinicBean().getIllCaseInfo()
                                .getRemark());
                        morbidity.setText("发病: "
                                + result.getClinicBean().getIllCaseInfo()
                                .getIllProcess());
                        judge_text.setText("诊断: "
                                + result.getClinicBean().getIllCaseInfo()
                                .getDiagnose());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // ---------------医案附件-----------------------------
                    List<MediaRecord> records = null;

                    try {
                        records = result.getClinicBean().getIllCaseInfo()
                                .getAffixs();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // The six slots are looked up again on each load and handed to
                    // setRoundImageView2 in a PicGridHolder. An empty or null affix list hides the
                    // whole grid.
                    PicGridHolder holder = new PicGridHolder();
                    holder.rl_bg2 = (RelativeLayout) findViewById(R.id.rl_bg2);
                    holder.three_ll = (LinearLayout) findViewById(R.id.three_ll);
                    holder.iv1 = (RoundImageView) findViewById(R.id.iv_pic1);
                    holder.iv2 = (RoundImageView) findViewById(R.id.iv_pic2);
                    holder.iv3 = (RoundImageView) findViewById(R.id.iv_pic3);
                    holder.iv4 = (RoundImageView) findViewById(R.id.iv_pic4);
                    holder.iv5 = (RoundImageView) findViewById(R.id.iv_pic5);
                    holder.iv6 = (RoundImageView) findViewById(R.id.iv_pic6);
                    try {
                        if (records == null || records.size() == 0) {
                            holder.rl_bg2.setVisibility(View.GONE);
                        } else {
                            holder.rl_bg2.setVisibility(View.VISIBLE);
                            setRoundImageView2(records, holder);

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // ------------------------------------------------
                }

            }
        });
        // The task runs with id as its only parameter, and the handlers set above run around it.
        TaskExecutor.execute(task, id);
    }

    /**
     * Results from ClinicDorctorHoursActivity arrive here, switched by result code. Neither
     * handled code does anything, and the screen reloads anyway in the onResume that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 111111:
                break;

            case 222222:
                break;
        }
    }

    /**
     * Builds one doctor row with a 30 px top margin from the doctor at index i of
     * getDoctorsInfo(). Agreed "2001" rows use the part layout and open that doctor's profile on a
     * head tap. Other rows get a head tap only when the viewer is the patient: it opens the
     * profile once isOverTime is true, and the fee screen before that. Each tap reads the doctor
     * again from groupConsultationDetails.
     */
    private View addViewLinery(final String headerUrl, String name, int i) {

        final LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 30, 0, 0);

        final int index = i;
        LayoutInflater nInflater = LayoutInflater.from(this);
        View linearLayout;
        // 判断如果已同意，显示集诊
        if (groupConsultationDetails.getClinicBean().getDoctorsInfo().get(index).getCheckstate().equals("2001")) {
            linearLayout = nInflater.inflate(
                    R.layout.clinic_horizon_linearlayout_part_view, null);
            group_consultation_together_head_1 = (CircularImage) linearLayout.findViewById(R.id.group_consultation_together_head_1);
            group_consultation_together_head_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 查找好友
                    String dp_number = groupConsultationDetails
                            .getClinicBean().getDoctorsInfo().get(index)
                            .getDpnumber();
                    openProfile(dp_number);
                }
            });
        } else {
            linearLayout = nInflater.inflate(
                    R.layout.clinic_horizon_linearlayout_view, null);
            group_consultation_together_head_1 = (CircularImage) linearLayout.findViewById(R.id.group_consultation_together_head_1);
            // 只有发起人可以查询
            if (groupConsultationDetails.getClinicBean().getPatient()
                    .equals(PrefsHelper.getInstance().getCurrentUser())) {
                group_consultation_together_head_1
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 查找好友
                                String dp_number = groupConsultationDetails
                                        .getClinicBean().getDoctorsInfo()
                                        .get(index).getDpnumber();
                                if (ClinicDetailsPatientRewardActivity.this.isOverTime) {
                                    openProfile(dp_number);
                                } else {
                                    openDoctorHours(dp_number, groupConsultationDetails
                                            .getClinicBean().getDoctorsInfo()
                                            .get(index).getFee());
                                }

                            }
                        });
            }
        }

        // The name view and the image request use the fields just set, so both belong to the row
        // inflated in this call.
        group_consultation_together_name_1 = (TextView) linearLayout.findViewById(R.id.group_consultation_together_name_1);
        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(headerUrl), group_consultation_together_head_1);
        group_consultation_together_name_1.setText(name);
        linearLayout.setLayoutParams(lp);

        return linearLayout;
    }

    /**
     * Same row as addViewLinery except for its margins: left 17 px for agreed rows and 25 px for
     * others, top 30 px. The show methods use it for later rows of a section.
     */
    private View addViewLinery2(String headerUrl, String name,
                                        int i) {

        final LinearLayout.LayoutParams lp;
        int left, right;
        if (groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i)
                .getCheckstate().equals("2001")) {
            left = 17;
            right = 0;
        } else {
            left = 25;
            right = 0;
        }

        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, 30, right, 0);

        final int index = i;
        LayoutInflater nInflater = LayoutInflater.from(this);
        View linearLayout;
        if (groupConsultationDetails.getClinicBean().getDoctorsInfo().get(index).getCheckstate().equals("2001")) {
            linearLayout = nInflater.inflate(
                    R.layout.clinic_horizon_linearlayout_part_view, null);
            group_consultation_together_head_1 = (CircularImage) linearLayout.findViewById(R.id.group_consultation_together_head_1);
            group_consultation_together_head_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 查找好友
                    String dp_number = groupConsultationDetails
                            .getClinicBean().getDoctorsInfo().get(index)
                            .getDpnumber();
                    openProfile(dp_number);
                }
            });
        } else {
            linearLayout = nInflater.inflate(
                    R.layout.clinic_horizon_linearlayout_view, null);
            group_consultation_together_head_1 = (CircularImage) linearLayout
                    .findViewById(R.id.group_consultation_together_head_1);

            if (groupConsultationDetails.getClinicBean().getPatient()
                    .equals(PrefsHelper.getInstance().getCurrentUser())) {
                group_consultation_together_head_1
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // This tap reads the doctor and fee at i, the position in
                                // getDoctorsInfo().
                                if (isOverTime) {
                                    // 查找好友
                                    ClinicDetailsPatientRewardActivity.this.user_id = groupConsultationDetails.getClinicBean().getDoctorsInfo().get(index).getDpnumber();
                                    openProfile(user_id);
                                } else {

                                    // 确认付款
                                    user_id = groupConsultationDetails.getClinicBean().getDoctorsInfo().get(index).getDpnumber();
                                    openDoctorHours(user_id,
                                            groupConsultationDetails.getClinicBean().getDoctorsInfo().get(index).getFee());
                                }
                            }
                        });
            }
        }

        group_consultation_together_name_1 = (TextView) linearLayout.findViewById(R.id.group_consultation_together_name_1);
        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(headerUrl), group_consultation_together_head_1);
        group_consultation_together_name_1.setText(name);
        linearLayout.setLayoutParams(lp);

        return linearLayout;
    }

    /**
     * Lays out the doctors of a room that has not started and chooses the main button's text, look
     * and handler. It appends to arrayclinic, part_array, wait_array, fee_array, doctorok_array
     * and sumFee, so a second call without Refalsh counts doctors twice. Later steps override
     * earlier ones: the per-doctor loop, then the role chain, then the noList check, then the
     * final row bindings.
     */
    @SuppressLint("NewApi")
	private void showDoctorsBeforeStart() {
        // The patient counts as a member and is added before any doctor.
        arrayclinic.add(groupConsultationDetails.getClinicBean().getPatient());
        if (groupConsultationDetails.getClinicBean().getDoctorsInfo() != null
                && groupConsultationDetails.getClinicBean().getDoctorsInfo()
                .size() > 0) {
            // agreedCount counts agreed rows and waitingCount counts waiting rows. The first of each
            // uses addViewLinery, and the rest use addViewLinery2.
            int agreedCount = 0;
            int waitingCount = 0;
            for (int i = 0; i < groupConsultationDetails.getClinicBean()
                    .getDoctorsInfo().size(); i++) {
                // 如果已同意
                if (groupConsultationDetails.getClinicBean().getDoctorsInfo()
                        .get(i).getCheckstate().equals("2001")) {
                    part_array.add(groupConsultationDetails.getClinicBean()
                            .getDoctorsInfo().get(i).getDpnumber());
                    // agreedCount, not i, picks the first row, so the first agreed doctor gets
                    // addViewLinery even when waiting doctors come before it.
                    if (agreedCount == 0) {
                        scroll_lineatlayout
                                .addView(addViewLinery(
                                        groupConsultationDetails.getClinicBean()
                                                .getDoctorsInfo().get(i).getHeader(),
                                        groupConsultationDetails.getClinicBean()
                                                .getDoctorsInfo().get(i)
                                                .getRealname(), i));
                    } else {
                        scroll_lineatlayout
                                .addView(addViewLinery2(
                                        groupConsultationDetails.getClinicBean()
                                                .getDoctorsInfo().get(i).getHeader(),
                                        groupConsultationDetails
                                                .getClinicBean().getDoctorsInfo()
                                                .get(i).getRealname(), i));
                        doctorok_array.add(groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i).getDpnumber());
                        // Only agreed doctors after the first check the start window. A
                        // TimeUtil.getMinute result in (0, 30], such as 20, sets isOverTime and
                        // starts the countdown with a no-op button handler. A result of 0 or 45
                        // instead gives the patient an active confirm label and anyone else an
                        // inactive watch label.
                        long timesBetween = groupConsultationDetails.getClinicBean().getStartTime() - System.currentTimeMillis();
                        if (TimeUtil.getMinute(timesBetween) <= 30 && TimeUtil.getMinute(timesBetween) > 0) {
                            isOverTime = true;
                            group_consultation_button_clinic.setActivated(true);
                            group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            startRun();
                        } else {
                            if (PrefsHelper.getInstance().getCurrentUser().equals(groupConsultationDetails.getClinicBean().getPatient())) {
                                group_consultation_button_clinic.setText("确认会诊");
                                group_consultation_button_clinic.setActivated(true);
                            } else {
                                group_consultation_button_clinic.setText("观看会诊");
                                group_consultation_button_clinic.setActivated(false);
                                group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
                            }
                        }
                    }

                    // If the viewer is this agreed doctor, the countdown starts whatever the time
                    // to the start. Each match adds another ticking thread.
                    if (groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i).getDpnumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
                        group_consultation_button_clinic.setActivated(true);
                        startRun();
                    }
                    // Each agreed doctor's fee adds to sumFee, which is shown in yuan after the
                    // loop.
                    sumFee = sumFee
                            + groupConsultationDetails.getClinicBean()
                            .getDoctorsInfo().get(i).getFee();
                    agreedCount++;
                } else {
                    // Every doctor that has not agreed is treated as waiting here, whatever its
                    // checkstate. Its fee and number enter fee_array and wait_array before the
                    // creator check below can skip the row.
                    fee_array.add(groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i).getFee());
                    wait_array.add(groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i).getDpnumber());
                    if (waitingCount == 0) {
                        scroll_lineatlayout_wait.addView(addViewLinery(
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getHeader(),
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getRealname(),
                                i));
                    } else {
                        try {
                            // Reaching the case creator's entry skips that entry only. It gets no
                            // row and no place in arrayclinic.
                            if (groupConsultationDetails.getClinicBean()
                                    .getDoctorsInfo().get(i).getDpnumber()
                                    .equals(groupConsultationDetails.getClinicBean().getIllCaseInfo().getCreateby())) {
                                continue;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        scroll_lineatlayout_wait.addView(addViewLinery2(
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getHeader(),
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getRealname(),
                                i));
                        // Rebinds every waiting row, not just the new one, with a tap that calls
                        // FindFriend with on_off 2. The loop at the end of this method replaces
                        // these handlers with on_off 1.
                        for (int k = 0; k < scroll_lineatlayout_wait.getChildCount(); k++) {
                            final int index = k;
                            scroll_lineatlayout_wait.getChildAt(k)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int viewerRole;
                                            if (groupConsultationDetails
                                                    .getClinicBean().getPatient()
                                                    .equals(PrefsHelper.getInstance()
                                                            .getCurrentUser())) {
                                                viewerRole = 0;
                                            } else {
                                                viewerRole = 1;
                                            }
                                            FindFriend(
                                                    index,
                                                    groupConsultationDetails
                                                            .getClinicBean()
                                                            .getDoctorsInfo()
                                                            .get(index).getFee(),
                                                    viewerRole, 2);

                                        }
                                    });

                        }

                    }
                    waitingCount++;

                }
                // Reached for every doctor except a skipped creator entry, so members are the
                // patient plus the other listed doctors.
                arrayclinic.add(groupConsultationDetails.getClinicBean()
                        .getDoctorsInfo().get(i).getDpnumber());
            }

            // 布局转换 如果会诊医生大于0 则 part隐藏
            if (part_array.size() > 0) {
                // view显示是隐藏了 不占位

                if (wait_array.size() > 0) {
                    // With any agreed doctor, both reward panels are hidden when some doctors are
                    // waiting, and only clinic_patient_reward otherwise. With none agreed and some
                    // waiting, only the waiting panel is hidden.
                    clinic_patient_reward.setVisibility(View.GONE);
                    clinic_patient_reward_wait.setVisibility(View.GONE);
                } else {
                    clinic_patient_reward.setVisibility(View.GONE);
                }
                if (groupConsultationDetails.getClinicBean().getPatient().equals(PrefsHelper.getInstance().getCurrentUser())) {
                    group_consultation_button_clinic.setActivated(true);
                }
            } else {
                // 等待医生同意
                if (wait_array.size() > 0) {
                    clinic_patient_reward_wait.setVisibility(View.GONE);

                    if (System.currentTimeMillis() + 10 * 60 * 1000 < groupConsultationDetails.getClinicBean().getStartTime()) {
                    }
                }
            }
            // Role chain, checked in this order. A doctor-type user in neither list may apply. An
            // agreed doctor gets the countdown inside 30 minutes. A waiting doctor waits for the
            // invitation. Another member sees the joined label. The patient sees confirm, with a
            // countdown, once someone agreed, and otherwise waits for doctors. The first match
            // wins, so a patient whose user type is "doctor" and who is in neither list gets the
            // apply button.
            if (!part_array.contains(PrefsHelper.getInstance().getCurrentUser()) && !wait_array.contains(PrefsHelper.getInstance().getCurrentUser())
                    && PrefsHelper.getInstance().getUserType().equals("doctor")) {
                group_consultation_button_clinic.setActivated(true);
                group_consultation_button_clinic.setText("申请加入");
                group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSignUp();
                    }
                });
            } else if (part_array.contains(PrefsHelper.getInstance().getCurrentUser())) {
                long timesBetween = groupConsultationDetails.getClinicBean().getStartTime() - System.currentTimeMillis();
                if (TimeUtil.getMinute(timesBetween) <= 30 && TimeUtil.getMinute(timesBetween) > 0) {
                    isOverTime = true;
                    group_consultation_button_clinic.setActivated(true);
                    group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    startRun();
                }
            } else if (wait_array.contains(PrefsHelper.getInstance().getCurrentUser())) {
                group_consultation_button_clinic.setText("等待患者邀请");
                group_consultation_button_clinic.setActivated(false);
                group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
            } else if (arrayclinic.contains(PrefsHelper.getInstance().getCurrentUser()) && !PrefsHelper.getInstance().getCurrentUser().equals(groupConsultationDetails.getClinicBean().getPatient())) {
                group_consultation_button_clinic.setText("成功加入会诊");
                group_consultation_button_clinic.setActivated(false);
                group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
            } else if (PrefsHelper.getInstance().getCurrentUser().equals(groupConsultationDetails.getClinicBean().getPatient())) {
                if (part_array.size() > 0) {
                    group_consultation_button_clinic.setText("确认悬赏");
                    startRun();
                } else {
                    group_consultation_button_clinic.setText("等待医生加入");
                }
                group_consultation_button_clinic.setActivated(false);
                group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
            } else if (groupConsultationDetails.getClinicBean().getPatient().equals(PrefsHelper.getInstance().getCurrentUser())) {
                group_consultation_button_clinic.setActivated(true);
            } else {
                // Reached by a viewer who is not a doctor, not a member and not the patient. Such
                // a viewer gets the countdown only when the start is within the window.
                long timesBetween = groupConsultationDetails.getClinicBean().getStartTime() - System.currentTimeMillis();
                if (TimeUtil.getMinute(timesBetween) <= 30 && TimeUtil.getMinute(timesBetween) > 0) {
                    group_consultation_button_clinic.setActivated(true);
                    group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
                    isOverTime = true;
                    startRun();
                }
            }
           
            // sumFee covers agreed doctors only: 15000 shows "150元".
            fee = df
			.format(sumFee/100f);
            Cumulative_group_consultation_price.setText(fee+"元");
        } else {
            // With no doctors listed, any doctor-type user not in noList may apply. A user in
            // noList gets the ended message instead, and the price shows "0元".
            if (PrefsHelper.getInstance().getUserType().equals("doctor") && !noList.contains(PrefsHelper.getInstance().getCurrentUser())) {
                group_consultation_button_clinic.setActivated(true);
                group_consultation_button_clinic.setText("申请加入");
                group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSignUp();
                    }
                });
            }
            if (noList.contains(PrefsHelper.getInstance().getCurrentUser())) {
                group_consultation_button_clinic.setActivated(false);
                group_consultation_button_clinic.setText("悬赏已结束请您下次加快申请");
            }
            Cumulative_group_consultation_price.setText("0元");
        }
        // When doctors are listed, the noList check runs after the role chain, so a refused user
        // ends with the inactive ended label and a no-op handler whatever was set above.
        if (groupConsultationDetails.getClinicBean().getDoctorsInfo() != null &&
                groupConsultationDetails.getClinicBean().getDoctorsInfo().size() > 0) {
            for (int i = 0; i < noList.size(); i++) {
                if (PrefsHelper.getInstance().getCurrentUser().equals(noList.get(i))) {
                    // 变灰不可点
                    group_consultation_button_clinic.setActivated(false);
                    group_consultation_button_clinic.setText("悬赏已结束请您下次加快申请");
                    group_consultation_button_clinic.setOnClickListener(nullOnClickListener);
                }
            }
        }

        // Final tap binding for the waiting rows. The patient (viewerRole 0) gets the fee screen
        // before the start, and everyone else gets the profile.
        for (int k = 0; k < scroll_lineatlayout_wait.getChildCount(); k++) {
            final int index = k;
            scroll_lineatlayout_wait.getChildAt(k).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int viewerRole;
                            if (groupConsultationDetails.getClinicBean()
                                    .getPatient()
                                    .equals(PrefsHelper.getInstance().getCurrentUser())) {
                                viewerRole = 0;
                            } else {
                                viewerRole = 1;
                            }
                            // index is the row's place in scroll_lineatlayout_wait. It is used for
                            // getDoctorsInfo() here and for wait_array and fee_array inside
                            // FindFriend.
                            FindFriend(index, groupConsultationDetails
                                    .getClinicBean().getDoctorsInfo()
                                    .get(index).getFee(), viewerRole, 1);

                        }
                    });


        }
    }

    /**
     * Empty handler that replaces an earlier one, so the button stays clickable but does nothing.
     */
    View.OnClickListener nullOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Lists the doctors of a room that has started or ended. Agreed doctors go to the main row
     * list and into sumFee. "2000" doctors get a row in the waiting list only while the state is
     * 1, and other checkstates get no row. Unlike showDoctorsBeforeStart it does not set the main
     * button; initData does that afterwards for state 1.
     */
    @SuppressLint("NewApi")
	private void showDoctorsAfterStart() {
        arrayclinic.add(groupConsultationDetails.getClinicBean().getPatient());

        if (groupConsultationDetails.getClinicBean().getDoctorsInfo() != null
                && groupConsultationDetails.getClinicBean().getDoctorsInfo()
                .size() > 0) {
            // The waiting panel is hidden whenever any doctor is listed.
            clinic_patient_reward_wait.setVisibility(View.GONE);
            for (int i = 0; i < groupConsultationDetails.getClinicBean()
                    .getDoctorsInfo().size(); i++) {
                if (groupConsultationDetails.getClinicBean().getDoctorsInfo()
                        .get(i).getCheckstate().equals("2001")) {
                    part_array.add(groupConsultationDetails.getClinicBean()
                            .getDoctorsInfo().get(i).getDpnumber());

                    // The first row is chosen by i == 0. An agreed doctor whose entry comes after
                    // other entries therefore gets an addViewLinery2 row.
                    if (i == 0) {
                        scroll_lineatlayout
                                .addView(addViewLinery(
                                        groupConsultationDetails.getClinicBean()
                                                .getDoctorsInfo().get(i).getHeader(),
                                        groupConsultationDetails.getClinicBean()
                                                .getDoctorsInfo().get(i).getRealname(),
                                        i));
                    } else {

                        // Reaching the case creator's entry skips that entry only.
                        try {
                            if (groupConsultationDetails.getClinicBean()
                                    .getDoctorsInfo().get(i).getDpnumber()
                                    .equals(groupConsultationDetails
                                            .getClinicBean().getIllCaseInfo()
                                            .getCreateby())) {
                                continue;
                            }
                        } catch (NullPointerException e) {
                            e.fillInStackTrace();
                        }
                        scroll_lineatlayout.addView(addViewLinery2(
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getHeader(),
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getRealname(), i));
                    }
                    // A skipped creator entry jumps past this line, so its fee is not counted and
                    // it is not added to arrayclinic.
                    sumFee = sumFee
                            + groupConsultationDetails.getClinicBean()
                            .getDoctorsInfo().get(i).getFee();
                } else if (groupConsultationDetails.getClinicBean()
                        .getDoctorsInfo().get(i).getCheckstate()
                        .equals("2000")) {
                    if (groupConsultationDetails.getClinicBean().getState() == 1) {

                        scroll_lineatlayout_wait.setVisibility(View.VISIBLE);

                        // Every waiting doctor uses addViewLinery here. After each addition all
                        // waiting rows are rebound so that a tap calls FindFriend with on_off 2.
                        scroll_lineatlayout_wait.addView(addViewLinery(
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getHeader(),
                                groupConsultationDetails.getClinicBean()
                                        .getDoctorsInfo().get(i).getRealname(),
                                i));

                        for (int k = 0; k < scroll_lineatlayout_wait
                                .getChildCount(); k++) {
                            final int index = k;
                            scroll_lineatlayout_wait.getChildAt(k)
                                    .setOnClickListener(
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    int viewerRole;
                                                    if (groupConsultationDetails
                                                            .getClinicBean()
                                                            .getPatient()
                                                            .equals(PrefsHelper.getInstance()
                                                                    .getCurrentUser())) {
                                                        viewerRole = 0;
                                                    } else {
                                                        viewerRole = 1;
                                                    }
                                                    FindFriend(
                                                            index,
                                                            groupConsultationDetails
                                                                    .getClinicBean()
                                                                    .getDoctorsInfo()
                                                                    .get(index)
                                                                    .getFee(),
                                                            viewerRole, 2);

                                                }
                                            });

                        }


                    }
                }

                arrayclinic.add(groupConsultationDetails.getClinicBean()
                        .getDoctorsInfo().get(i).getDpnumber());
            }

            // 布局转换 如果会诊医生大于0 则 part隐藏
            if (part_array.size() > 0) {
                // view显示是隐藏了 不占位
                clinic_patient_reward.setVisibility(View.GONE);

            }
            // The agreed total is shown only when doctors are listed. Otherwise the price text
            // keeps whatever it held before.
            fee = df.format(sumFee/100f);
            Cumulative_group_consultation_price.setText(fee+"元");

        }

    }

    /**
     * Confirm sends the "2000" sign-up for this room and, if clinicRoom is set, asks to join the
     * team. The two requests run independently, so the join request goes out whatever the sign-up
     * answer is. Cancel only closes the dialog.
     */
    private void dialogSignUp() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("您确定申请会诊");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmSignUp("2000");
                dialog.dismiss();
                // Returns before the team request when clinicRoom is blank. The sign-up above has
                // already been sent.
                if (!StringUtils.isNotBlank(clinicRoom)) {
                    return;
                }
                NIMClient.getService(TeamService.class).applyJoinTeam(
                        clinicRoom, null)
                        .setCallback(new RequestCallback<Team>() {
                            @Override
                            public void onSuccess(Team team) {
                                String tip = getString(
                                        R.string.team_join_success,
                                        team.getName());
                                Toast.makeText(ClinicDetailsPatientRewardActivity.this,
                                        tip, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailed(int code) {
                                // Codes 808 and 809 get their own messages, and any other failure
                                // shows the raw code. onException shows nothing.
                                if (code == 808) {
                                    Toast.makeText(
                                            ClinicDetailsPatientRewardActivity.this,
                                            R.string.team_apply_to_join_send_success,
                                            Toast.LENGTH_SHORT).show();
                                } else if (code == 809) {
                                    Toast.makeText(
                                            ClinicDetailsPatientRewardActivity.this,
                                            R.string.has_exist_in_team,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            ClinicDetailsPatientRewardActivity.this,
                                            "failed, error code =" + code,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A result of "0" from the task means success. A "2000" success reloads the screen through
     * Refalsh, and success with any other type shows the refusal toast. A null or other result
     * shows nothing.
     */
    protected void confirmSignUp(final String type) {
        final ClinicDoctorSignUpTask.SignUpParams signUpPara = new ClinicDoctorSignUpTask.SignUpParams(id, type);
        ClinicDoctorSignUpTask signUpTask = new ClinicDoctorSignUpTask();
        signUpTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
            @SuppressLint("NewApi")
            @Override
            public void handle(String result) {
                if (result != null && result.equals("0")) {
                    if (type.equals("2000")) {
                        ToastUtil.showToast("参与成功");
                        Refalsh();
                    } else {
                        ToastUtil.showToast("申请拒绝");
                    }
                }
            }
        });
        signUpTask.execute(signUpPara);
    }

    /**
     * Creates the lists before the first onResume, since initData and showDoctorsBeforeStart add to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patients_reward_view_details_activity);
        about_btn_back.setOnClickListener(this);
        illcase_list_item_header.setOnClickListener(this);

        Intent intent = getIntent();
        id = intent.getStringExtra("payId");

        illCaseAffixDao = new IllcaseAffixDao();

        arrayclinic = new ArrayList<String>();
        part_array = new ArrayList<String>();
        // This replaces the static list, so removeWaitList works on the list of the newest screen.
        wait_array = new ArrayList<String>();
        doctorok_array = new ArrayList<String>();
        noList = new ArrayList<String>();
        fee_array = new ArrayList<>();
    }

    /**
     * Handles back, the patient header and, in state 2, pay and cancel. The header tap opens the
     * patient's profile from groupConsultationDetails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn_back:
                finish();
                break;
            case R.id.illcase_list_item_header:
                openProfile(groupConsultationDetails.getClinicBean().getPatient());
                break;
            case R.id.launch_doctor_head:
                try {
                    openProfile(groupConsultationDetails.getClinicBean()
                            .getCreateBy());
                } catch (NullPointerException e) {
                    e.fillInStackTrace();
                }
                break;

            // Pay starts the order task. On a plain order, payMethod opens the payment screen and
            // finishes this one.
            case R.id.group_consultation_button:
                payMethod();
                break;
            // Confirming here cancels the whole room on the server through cancelClinicRoom.
            case R.id.group_consultation_button_cancel:
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
                dialog2.setTitle("提示")
                       .setMessage("您是否稍后进行支付？")
                       .setPositiveButton("确认取消", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // cancelClinicRoom runs only from this confirm button.
                               cancelClinicRoom();
                           }
                       }).setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
                dialog2.show();
                break;
        }
    }

    /**
     * Cancels the room on the server for id. On "0" the status and buttons switch to the cancelled
     * look in place, without a reload. Any other non-null answer changes nothing, and null shows a
     * network error toast.
     */
    private void cancelClinicRoom() {
        CancelClinicRoomTask task = new CancelClinicRoomTask();
        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {

            @Override
            public void handle() {

            }
        });
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {

            @Override
            public void handle(String t) {
                if (t != null) {
                    if (t.equals("0")) {
                        ToastUtil.showToast("成功取消会诊");
                        change_state_circle.setVisibility(View.GONE);
                        change_state.setText("已取消");
                        change_state.setTextColor(Color.parseColor("#999999"));
                        group_consultation_button.setVisibility(View.GONE);
                        group_consultation_button_cancel.setVisibility(View.GONE);
                        group_consultation_button_clinic.setVisibility(View.VISIBLE);
                        group_consultation_button_clinic.setText("会诊已取消");
                    }
                } else {
                    ToastUtil.showToast("网络异常,稍后重试...");
                }
            }
        });
        TaskExecutor.execute(task, id);
    }

    /**
     * Raising runToken makes every running countdown thread leave its loop, and removeMessages
     * drops the ticks already queued.
     */
    @Override
    public void onPause() {
        super.onPause();
        runToken++;
        timeHandler.removeMessages(1);
        // Page start and page end use the same page name, so the analytics pair this pause with
        // the matching resume.
        MobclickAgent.onPageEnd("患者悬赏详情");
    }

    /**
     * Reloads on every resume, including returns from the profile and fee screens, so changes made
     * there show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Refalsh();
        MobclickAgent.onPageStart("患者悬赏详情");
    }

    /**
     * Removes only the first matching number, from the list of the most recently created screen. A
     * null list or a null number does nothing.
     */
    public static void removeWaitList(String dpNumber) {
        if (wait_array != null && dpNumber != null) {
            for (int i = 0; i < wait_array.size(); i++) {
                if (dpNumber.equals(wait_array.get(i))) {
                    wait_array.remove(i);
                    break;
                }
            }

        }
    }

    /**
     * Six image slots in two rows of three. iv1 to iv3 form the first row; three_ll is shown and
     * hidden together with iv4 to iv6. rl_bg2 wraps the whole grid.
     */
    public static class PicGridHolder {
        public RelativeLayout rl_bg2;
        public RoundImageView iv1;
        public RoundImageView iv2;
        public RoundImageView iv3;
        public RoundImageView iv4;
        public RoundImageView iv5;
        public RoundImageView iv6;

        public LinearLayout three_ll;

        public RoundImageView getIv1() {
            return iv1;
        }

        public RoundImageView getIv2() {
            return iv2;
        }

        public RoundImageView getIv3() {
            return iv3;
        }

        public RoundImageView getIv4() {
            return iv4;
        }

        public RoundImageView getIv5() {
            return iv5;
        }

        public RoundImageView getIv6() {
            return iv6;
        }

        public void setIv1(RoundImageView iv1) {
            this.iv1 = iv1;
        }

        public void setIv2(RoundImageView iv2) {
            this.iv2 = iv2;
        }

        public void setIv3(RoundImageView iv3) {
            this.iv3 = iv3;
        }

        public void setIv4(RoundImageView iv4) {
            this.iv4 = iv4;
        }

        public void setIv5(RoundImageView iv5) {
            this.iv5 = iv5;
        }

        public void setIv6(RoundImageView iv6) {
            this.iv6 = iv6;
        }

    }

    /**
     * Binds one path to the slot of the newest entry: the loop ends with iv set for position
     * mPicInfoList.size() - 1, so a list of four picks iv4, and positions past the sixth fall back
     * to iv1. A blank path is neither loaded nor given a handler here. A tap opens
     * ViewPagerActivity with the path and the full list, and plays the zoom-in animation.
     */
    private void setRoundImageView(final String path, final ArrayList<ImageInfo> mPicInfoList,
                                  PicGridHolder mHolder) {
        RoundImageView iv = null;

        for (int i = 0; i < mPicInfoList.size(); i++) {
            switch (i) {
                case 0:
                    iv = mHolder.getIv1();
                    break;
                case 1:
                    iv = mHolder.getIv2();
                    break;
                case 2:
                    iv = mHolder.getIv3();
                    break;
                case 3:
                    iv = mHolder.getIv4();
                    break;
                case 4:
                    iv = mHolder.getIv5();
                    break;
                case 5:
                    iv = mHolder.getIv6();
                    break;
                default:
                    iv = mHolder.getIv1();
                    break;
            }

        }

        if (!StringUtils.isNullOrBlank(path)) {

            try {
                ImageLoader.getInstance().displayImage(path, iv);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.i(v.getContext().getClass().getName(), "path:" + path);
                    Intent intent = IntentHelper
                            .createIntent(v.getContext(), ViewPagerActivity.class);
                    intent.putExtra("imageSrc", path);
                    intent.putExtra("images", mPicInfoList);
                    v.getContext().startActivity(intent);
                    ((Activity) v.getContext())
                            .overridePendingTransition(R.anim.zoomin, 0);
                }
            });
        }

    }

    /**
     * Collects every image of every record into mPicInfoList and sets which of the six slots show.
     * The slot layout follows the image's position in mPicInfoList.
     */
    public void setRoundImageView2(List<MediaRecord> list,
                                   PicGridHolder mHolder) {

        // A null list hides the grid. Otherwise the grid is shown, and a record with no images or
        // any exception while filling hides it again.
        if (list != null) {
            mHolder.rl_bg2.setVisibility(View.VISIBLE);

            mPicInfoList = new ArrayList<ImageInfo>();

            for (MediaRecord mediaRecord : list) {
                try {
                    if (mediaRecord != null
                            && mediaRecord.getImageList() != null
                            && mediaRecord.getImageList().size() > 0) {

                        for (int i = 0; i < mediaRecord.getImageList().size(); i++) {
                            String path = mediaRecord.getImageList().get(i);
                            ImageInfo mPicInfo = new ImageInfo();
                            mPicInfo.setImgPath(path);
                            System.out.println("smttext:" + i + " ----  " + mediaRecord.getCreateDate());
                            mPicInfo.setCreateDate(mediaRecord.getCreateDate());
                            mPicInfo.setCategory(mediaRecord.getCategory());
                            mPicInfo.setRemark(mediaRecord.getRemark());
                            mPicInfoList.add(mPicInfo);
                            // slot is the zero-based position of this image across all records, so
                            // counting continues from one record to the next: two records of two
                            // images each use slots 0 to 3.
                            int slot = mPicInfoList.size() - 1;

                            // The first row's three slots go GONE, then for slots 0 to 2 become
                            // INVISIBLE so that empty slots keep their space. The switch below
                            // then shows the filled ones.
                            goneView(mHolder.getIv1(), mHolder.getIv2(), mHolder.getIv3());
                            if (slot == 0 || slot == 1 || slot == 2) {
                                invisibleView(mHolder.getIv1(), mHolder.getIv2(), mHolder.getIv3());
                            }

                            // 行数
                            if (slot < 3) {
                                // With fewer than four images, the second row and its three slots
                                // stay gone.
                                goneView(mHolder.three_ll, mHolder.getIv4(), mHolder.getIv5(),
                                        mHolder.getIv6());
                            } else {
                                // From the fourth image on, the second row shows. At slot 3 iv5
                                // and iv6 stay INVISIBLE, and at slot 4 only iv6 does.
                                showView(mHolder.three_ll, mHolder.getIv4(), mHolder.getIv5(),
                                        mHolder.getIv6());

                                if (slot == 3) {
                                    invisibleView(mHolder.getIv5(), mHolder.getIv6());
                                } else if (slot == 4) {
                                    invisibleView(mHolder.getIv6());
                                }
                            }

                            // Shows the first slot+1 slots. For example, with two images iv1 and iv2
                            // are visible, iv3 is invisible and the second row is gone.
                            switch (slot + 1) {
                                case 1:
                                    showView(mHolder.getIv1());
                                    break;
                                case 2:
                                    showView(mHolder.getIv1(), mHolder.getIv2());
                                    break;
                                case 3:
                                    showView(mHolder.getIv1(), mHolder.getIv2(), mHolder.getIv3());
                                    break;
                                case 4:
                                    showView(mHolder.getIv1(), mHolder.getIv2(), mHolder.getIv3(),
                                            mHolder.getIv4());
                                    break;
                                case 5:
                                    showView(mHolder.getIv1(), mHolder.getIv2(), mHolder.getIv3(),
                                            mHolder.getIv4(), mHolder.getIv5());
                                    break;
                                case 6:
                                    showView(mHolder.getIv1(), mHolder.getIv2(), mHolder.getIv3(),
                                            mHolder.getIv4(), mHolder.getIv5(), mHolder.getIv6());
                                    break;
                            }

                            // Each path goes to the slot just filled. The viewer gets the list as
                            // built so far, and it is the same object that later images extend.
                            setRoundImageView(path, mPicInfoList, mHolder);
                        }
                    } else {
                        mHolder.rl_bg2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHolder.rl_bg2.setVisibility(View.GONE);
                }

            }
        } else {
            mHolder.rl_bg2.setVisibility(View.GONE);
        }

    }

    private void showView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showView(List<View> views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void invisibleView(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void goneView(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm stores "my_all" under "clinicHomeCheck" in preferences and closes this screen.
     * Cancel only closes the dialog.
     */
    private void TitleDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示")
                .setMessage("您是否结束当前发布/悬赏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsUtil.putString(ClinicDetailsPatientRewardActivity.this, "clinicHomeCheck", "my_all");
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * index must be a valid position in wait_array, or get throws IndexOutOfBoundsException. The
     * chosen number is stored in user_id before the profile or fee screen opens.
     */
    private void FindFriend(final int index, final float fee, int viewerRole,
                            int on_off) {
        if (on_off == 1) {
            user_id = wait_array.get(index);
        } else {
            user_id = wait_array.get(index);
        }

        // Only the patient (viewerRole 0) gets the fee screen, and only before the start. That
        // screen uses the fee from fee_array at the same index.
        if (viewerRole == 0) {
            if (isOverTime) {
                user_id = wait_array.get(index);
                openProfile(user_id);
            } else {
                user_id = wait_array.get(index);
                openDoctorHours(user_id, fee_array.get(index));
            }
        } else {
            openProfile(user_id);
        }

    }

    /**
     * Looks up the doctor with PersonInfoTask, then opens ClinicDorctorHoursActivity for a result.
     * The extras are profile fields plus this doctor's fee, sumFee, the wanted amount, room id,
     * team id, clinicType and createType. A missing department or hospital gives "未知 ", a missing
     * title gives "其它", and a blank real name falls back to the dp number. A null user or dp
     * number shows only a not-found toast.
     */
    private void openDoctorHours(final String user_id, final float fee) {

        final ProgressDialog progressDialog = new LoadingDialog(this, "正在查找...");
        PersonInfoTask task = new PersonInfoTask();
        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {

            @Override
            public void handle() {

                progressDialog.show();
            }
        });

        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {

            @Override
            public void handle(User t) {
                Intent intent = IntentHelper.createIntent(
                        ClinicDetailsPatientRewardActivity.this,
                        ClinicDorctorHoursActivity.class);
                Bundle bundle = new Bundle();
                if (t != null && t.getDpNumber() != null) {
                    bundle.putInt("isNull", Constance.TYPE_NOTNULL);
                    bundle.putInt("gender", t.getGender());
                    bundle.putString("realName",
                            StringUtils.isNullOrBlank(t.getRealName()) ? t
                                    .getDpNumber() : t.getRealName());

                    bundle.putString(
                            "office",
                            null == t.getProperties().get("department") ? "未知 "
                                    : t.getProperties()
                                    .get("department"));
                    bundle.putString("sign", t.getProperties().get(
                            "sign"));
                    bundle.putString(
                            "hospital",
                            null == t.getProperties().get("hospital") ? "未知 "
                                    : t.getProperties()
                                    .get("hospital"));
                    bundle.putString("header", null == t.getHeader() ? null
                            : t.getHeader());
                    bundle.putString("profession",
                            null == t.getProperties().get("title") ? "其它"
                                    : t.getProperties().get("title"));
                    bundle.putString(
                            "remark",
                            null == t.getProperties().get("goodat") ? "医生很忙，还没有填写简介！ "
                                    : t.getProperties().get("goodat"));
                    bundle.putInt("location", t.getLocation());
                    bundle.putInt("status", t.getStatus());
                    bundle.putString("dorctor_dpnumber", user_id);
                    bundle.putFloat("fee", fee);
                    bundle.putString("id", id);
                    bundle.putFloat("sumFee", sumFee);
                    bundle.putFloat("WantedAmount", groupConsultationDetails
                            .getClinicBean().getWantedAmount());
                    bundle.putString("patient_dpbumber", PrefsHelper.getInstance().getCurrentUser());
                    bundle.putString("str_groupId", groupConsultationDetails
                            .getClinicBean().getClinicRoom());
                    bundle.putString("clinicType", clinicType);
                    bundle.putInt("createType", Integer
                            .valueOf(groupConsultationDetails
                                    .getClinicBean().getCreateType()));

                    // add_or_no is 1 only when the local friend record has relation 3. No record,
                    // or any other relation, gives 2.
                    UserFriendDao dao = new UserFriendDao();
                    User user1 = dao.getFriendById(t.getDpNumber());
                    if (user1 == null) {
                        bundle.putInt("add_or_no", 2);
                    } else if (user1.getRelation() == 3) {
                        bundle.putInt("add_or_no", 1);
                    } else {
                        bundle.putInt("add_or_no", 2);
                    }

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtras(bundle);
                    // The request code is ClinicDorctorHoursActivity.clinicDorctor, while
                    // onActivityResult switches on result codes only.
                    startActivityForResult(intent, ClinicDorctorHoursActivity.clinicDorctor);

                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ClinicDetailsPatientRewardActivity.this, "该用户不存在",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        task.execute(user_id);
    }

    /**
     * Same lookup as openDoctorHours, but it opens FriendsInfoActivity without waiting for a
     * result. It passes profile fields only: user type, id, birthday, and marital status
     * defaulting to "保密", in place of the fee and room values.
     */
    private void openProfile(final String user_id) {

        final ProgressDialog progressDialog = new LoadingDialog(this, "正在查找...");
        PersonInfoTask task = new PersonInfoTask();
        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {

            @Override
            public void handle() {

                progressDialog.show();
            }
        });

        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {

            @Override
            public void handle(User t) {
                Intent intent = IntentHelper.createIntent(
                        ClinicDetailsPatientRewardActivity.this,
                        FriendsInfoActivity.class);

                Bundle bundle = new Bundle();
                if (t != null && t.getDpNumber() != null) {
                    bundle.putInt("isNull", Constance.TYPE_NOTNULL);
                    bundle.putInt("gender", t.getGender());
                    bundle.putString("realName",
                            StringUtils.isNullOrBlank(t.getRealName()) ? t
                                    .getDpNumber() : t.getRealName()); 
                    bundle.putInt("userTpye", t.getUserType());
                    bundle.putString("userId", t.getDpNumber());
                    
                    bundle.putString(
                            "office",
                            null == t.getProperties().get("department") ? "未知 "
                                    : t.getProperties()
                                    .get("department"));
                    bundle.putString(
                            "hospital",
                            null == t.getProperties().get("hospital") ? "未知 "
                                    : t.getProperties()
                                    .get("hospital"));
                    bundle.putString("header", null == t.getHeader() ? null
                            : t.getHeader());

                    bundle.putString("profession",
                            null == t.getProperties().get("title") ? "其它"
                                    : t.getProperties().get("title"));
                    bundle.putString(
                            "remark",
                            null == t.getProperties().get("goodat") ? "医生很忙，还没有填写简介！ "
                                    : t.getProperties().get("goodat"));
                    bundle.putLong("birthday", t.getBirthday());
                    bundle.putInt("location", t.getLocation());
                    bundle.putInt("status", t.getStatus());
                    bundle.putString("maritalStatus",
                            null == t.getProperties().get("maritalStatus") ? "保密"
                                    : t.getProperties()
                                    .get("maritalStatus"));
                    UserFriendDao dao = new UserFriendDao();
                    User user1 = dao.getFriendById(t.getDpNumber());
                    if (user1 == null) {
                        bundle.putInt("add_or_no", 2);
                    } else if (user1.getRelation() == 3) {
                        bundle.putInt("add_or_no", 1);
                    } else {
                        bundle.putInt("add_or_no", 2);
                    }
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(ClinicDetailsPatientRewardActivity.this, "该用户不存在",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        task.execute(user_id);
    }

    /**
     * Resets what a load appends to, then reloads. Clearing both row containers keeps rows from
     * doubling on each resume. Nulling groupConsultationDetails makes timeHandler ticks do nothing
     * until the new result arrives. noList and doctorok_array are not cleared here.
     */
    public void Refalsh() {
        sumFee = 0;
        groupConsultationDetails = null;
        // Raising the token ends every countdown thread started by the previous load.
        runToken++;
        arrayclinic.clear();
        part_array.clear();
        wait_array.clear();
        fee_array.clear();

        scroll_lineatlayout.removeAllViews();
        scroll_lineatlayout_wait.removeAllViews();
        initData();
    }

    /**
     * Requests a charge order only when the wanted amount is above zero and the creator and
     * patient numbers are non-empty. numId is getId() joined with "", so it is never null. In
     * every other case nothing happens and no message is shown.
     */
    public void payMethod() {
        if (groupConsultationDetails.getClinicBean().getWantedAmount() > 0) {
            String doctorId = groupConsultationDetails.getClinicBean().getCreateBy();
            String patientId = groupConsultationDetails.getClinicBean().getPatient();
            String numId = groupConsultationDetails.getClinicBean().getId() + "";

            if (doctorId != null && !doctorId.equals("") && patientId != null && !patientId.equals("") && numId != null && !numId.equals("")) {
                GetChargeOrderTask.GetChargeOrderParams params = new GetChargeOrderTask.GetChargeOrderParams(doctorId, patientId, "clinic", numId);
                GetChargeOrderTask orderTask = new GetChargeOrderTask();
                final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载...");
                orderTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {

                    @Override
                    public void handle() {
                        progressDialog.show();
                    }
                });
                orderTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
                    @Override
                    public void handle(Map<String, String> result) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An "error" containing "order_already_paid" or "free" shows a dialog, and
                        // other errors show nothing. With no error, the payment screen opens with
                        // fee, desc and memo when present and non-empty, plus the order keys, and
                        // this screen finishes.
                        if (result != null) {
                            if (result.containsKey("error") && result.get("error") != null) {
                                String message = "";
                                if (result.get("error").contains("order_already_paid")) {
                                    message = "您已支付费用！";
                                } else if (result.get("error").contains("free")) {
                                    message = "医生已设置为免费！";
                                }
                                if (message != null && !message.equals("")) {
                                    new ConfirmDialog(ClinicDetailsPatientRewardActivity.this, "信息", message).showAlert();
                                }
                            } else {
                                Intent intent = IntentHelper.createIntent(ClinicDetailsPatientRewardActivity.this, NewPayForActivity.class);
                                if (result.containsKey("fee") && result.get("fee") != null && !result.get("fee").equals("")) {
                                    intent.putExtra("fee", result.get("fee"));
                                }
                                if (result.containsKey("desc") && result.get("desc") != null && !result.get("desc").equals("")) {
                                    intent.putExtra("desc", result.get("desc"));
                                }
                                if (result.containsKey("memo") && result.get("memo") != null && !result.get("memo").equals("")) {
                                    intent.putExtra("memo", result.get("memo"));
                                }
                                intent.putExtra("doctorNumber", doctorId);
                                intent.putExtra("patientNumber", patientId);
                                intent.putExtra("type", "clinic");
                                intent.putExtra("numId", numId);
                                intent.putExtra("finshowdia", "finshowdia");
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                });
                TaskExecutor.execute(orderTask, params);
            }
        }

    }

    /**
     * Starts a worker thread that posts one tick per second to timeHandler until isRun turns
     * false or the screen reloads or pauses. Each call adds another thread.
     */
    private void startRun() {
        // Capturing the token now lets Refalsh or onPause end this thread by raising runToken.
        final int token = runToken;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The check runs before each sleep, so a change during the sleep still lets one
                // more tick through. timeHandler then ignores it when the details are null, or
                // redraws the countdown otherwise.
                while (isRun && token == runToken) {
                    try {
                        Thread.sleep(1000);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        timeHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        // An interrupt does not end the loop. Only isRun or a changed runToken does.
                        e.printStackTrace();
                    }

                }

            }
        }).start();
    }
}
