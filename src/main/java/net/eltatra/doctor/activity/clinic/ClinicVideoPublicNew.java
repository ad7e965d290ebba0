/*
 * Lets a doctor compose and publish a consultation by choosing a patient case, a start time, and
 * either invited doctors (createType 0) or a reward price (createType 1), and gathers these
 * choices into one SaveClinicRoomParams bean that every handler writes to. Picker screens return
 * through onActivityResult, which routes each request code to showIllcaseCategory,
 * showSelfIllcaseCategory or showDoctorList. Each of these fills its card on screen and writes the
 * patient, case, doctor list or price into the bean. onClinicClick checks case, time, and then
 * doctors or price, in that order, before it calls saveClinicRoom. Publishing runs as a chain of
 * callbacks: text consultations go on through createClinicTeam and saveClinicTeamId, and reward
 * consultations go through startPayment, showPayActivity and payMethod to the payment screen.
 * isRelease blocks a second publish once a save has gone through and is cleared again whenever a
 * later step fails.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.DateTimePickerDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.ClinicRoomDetailTask;
import net.eltatra.doctor.task2.GetChargeOrderTask;
import net.eltatra.doctor.task2.GetChargeOrderTask.GetChargeOrderParams;
import net.eltatra.doctor.task2.SaveClinicRoomIdTask;
import net.eltatra.doctor.task2.SaveClinicRoomIdTask.SaveClinicRoomIdParams;
import net.eltatra.doctor.task2.SaveClinicRoomTask;
import net.eltatra.doctor.task2.SaveClinicRoomTask.SaveClinicRoomParams;
import net.eltatra.doctor.task2.UserPropertyTask;
import net.eltatra.doctor.task2.UserPropertyTask.UserPropertyRequest;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

import uikit.common.ui.dialog.ProgressDialogUtil;

public class ClinicVideoPublicNew extends BaseActivity {

	@FieldOrdinal(R.id.clinic_illcase_detail)
	private LinearLayout clinic_illcase_detail;
	@FieldOrdinal(R.id.about_btn_back)
	private ImageView about_btn_back;
	@FieldOrdinal(R.id.howToClinic_layout)
	private RelativeLayout howToClinic_layout;
	@FieldOrdinal(R.id.howToClinic)
	private RelativeLayout howToClinic;
	@FieldOrdinal(R.id.clinic_time_new)
	private TextView clinic_time_new;
	@FieldOrdinal(R.id.clinic_price_new)
	private TextView clinic_fee;
	@FieldOrdinal(R.id.clinic_price_view)
	private View clinic_price_view;
	@FieldOrdinal(R.id.Cumulative_group_consultation_price)
	private TextView Cumulative_group_consultation_price;
	@FieldOrdinal(R.id.clinic_price_new_C)
	private TextView clinic_price_new_C;
	@FieldOrdinal(R.id.clinic_view)
	private View clinic_view;
	@FieldOrdinal(R.id.clinic_image_right_time)
	private ImageView clinic_image_right_time;
	@FieldOrdinal(R.id.clinic_layout_illcase_A)
	private RelativeLayout clinic_layout_illcase_A;
	@FieldOrdinal(R.id.clinic_layout_invitedoctor_A)
	private RelativeLayout clinic_layout_invitedoctor_A;
	@FieldOrdinal(R.id.clinic_layout_time_A)
	private RelativeLayout clinic_layout_time_A;
	@FieldOrdinal(R.id.clinic_layout_price_A)
	private RelativeLayout clinic_layout_price_A;
	@FieldOrdinal(R.id.clinic_layout_illcase_B)
	private LinearLayout clinic_layout_illcase_B;
	@FieldOrdinal(R.id.clinic_layout_invitedoctor_B)
	private LinearLayout clinic_layout_invitedoctor_B;
	@FieldOrdinal(R.id.clinic_layout_invitedoctor_C)
	private LinearLayout clinic_layout_invitedoctor_C;
	@FieldOrdinal(R.id.clinic_layout_price_B)
	private RelativeLayout clinic_layout_price_B;
	@FieldOrdinal(R.id.clinic_layout_price_C)
	private RelativeLayout clinic_layout_price_C;
	@FieldOrdinal(R.id.change_state)
	private TextView change_state;
	@FieldOrdinal(R.id.judge_text)
	private TextView judge_text;
	@FieldOrdinal(R.id.symptom)
	private TextView symptom;
	@FieldOrdinal(R.id.morbidity)
	private TextView morbidity;
	@FieldOrdinal(R.id.classification_system_text)
	private TextView classification_system_text;
	@FieldOrdinal(R.id.illcase_list_item_age)
	private TextView illcase_list_item_age;
	@FieldOrdinal(R.id.illcase_list_item_address)
	private TextView illcase_list_item_address;
	@FieldOrdinal(R.id.illcase_list_item_sex)
	private ImageView illcase_list_item_sex;
	@FieldOrdinal(R.id.illcase_list_item_header)
	private CircularImage illcase_list_item_header;
	@FieldOrdinal(R.id.illcase_name)
	private TextView illcase_name;
	@FieldOrdinal(R.id.launch_doctor_name)
	private TextView launch_doctor_name;
	@FieldOrdinal(R.id.launch_doctor_hospital)
	private TextView launch_doctor_hospital;
	@FieldOrdinal(R.id.launch_doctor_head)
	private CircularImage launch_doctor_head;
	@FieldOrdinal(R.id.launch_doctor_)
	private TextView launch_doctor_;
	@FieldOrdinal(R.id.scroll_lineatlayout)
	private LinearLayout scroll_lineatlayout;
	@FieldOrdinal(R.id.ll_ll)
	private LinearLayout ll_ll;
	@FieldOrdinal(R.id.clinic_video_public_arrow)
	private ImageView clinic_video_public_arrow;
	@FieldOrdinal(R.id.group_consultation_linearlayout)
	private LinearLayout group_consultation_linearlayout;
	@FieldOrdinal(R.id.group_consultation_button)
	private TextView group_consultation_button;
	@FieldOrdinal(R.id.consultation_time)
	private TextView consultation_time;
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
	@FieldOrdinal(R.id.three_ll)
	private LinearLayout three_ll;
	/**
	 * Reassigned for every row that addViewLinery inflates, so these two fields only ever point at
	 * the views of the most recently added doctor row.
	 */
	private CircularImage group_consultation_together_head_1;
	private TextView group_consultation_together_name_1 ;
	/**
	 * Filled in showDoctorList with one number per invited doctor, in the order the picker
	 * returned them.
	 */
	private ArrayList<String> arrayDpNumber;
	/**
	 * Rebuilt from scratch on each setRoundImageView2 call; the same list object is handed to the
	 * image viewer when a thumbnail is tapped.
	 */
	private ArrayList<ImageInfo> mPicInfoList;
	/**
	 * The doctors returned by the selection screen; its size decides which fee reply counts as the
	 * last one in showDoctorList.
	 */
	private ArrayList<User> arrayUser;
	/**
	 * The loading dialog from initData. saveClinicRoom shows it, and each branch of the publish
	 * chain dismisses it on success or failure.
	 */
	private AlertDialog dialog;
	DateTimePickerDialog pickerDialog;
	private String createBy;
	/**
	 * Stays 0 until a time is picked, and onClinicClick treats 0 as no time chosen.
	 */
	private long startTime;
	private User user;
	/**
	 * Holds the doctors' numbers joined by commas; when createType is 0, onClinicClick treats null
	 * or empty as no doctors chosen. The last fee reply in showDoctorList replaces it with the
	 * marker "yes", but the bean's doctor list is taken from the string builder and not from this
	 * field.
	 */
	private String doctors;
	/**
	 * Guid of the chosen case; empty means none, which keeps the doctor picker from opening.
	 */
	private String illcaseId = "";
	/**
	 * Six ten-minute marks for the picker. The time text shows getCurrentMinute() times 10 padded
	 * to two digits, so a value of 3 reads as "30", the fourth entry here.
	 */
	String  [] minuts={"00", "10", "20", "30", "40", "50"};
	/**
	 * The request body for saveClinicRoom, filled in step by step by initData, the picker
	 * callbacks and the result handlers. createClinicTeam also reads its creator, patient and
	 * doctors.
	 */
	SaveClinicRoomParams clinicVideoBean;
	/**
	 * Created in createClinicTeam's success callback and sent by saveClinicTeamId.
	 */
	SaveClinicRoomIdParams clinicTextBean;
	Calendar calendar;
	UserDao userDao;
	TimePicker timePicker;
	/**
	 * 1 for video and 0 for text, set from clinicType in initData and copied into the bean.
	 */
	private int isLive = 1;
	/**
	 * Set to "yes" once a case has been shown; it is onClinicClick's first check.
	 */
	private String illcase ;
	private int clinicType = 0;//会诊类型 0图文会诊  1视频会诊
	private int createType = 0;// 0发起会诊，1悬赏会诊
	private AffixDao illCaseAffixDao;
	/**
	 * Sum of the invited doctors' fees and myFee, rounded to at most two decimals.
	 */
	private float price;
	/**
	 * The parsed save response. Only the text path assigns it, and createClinicTeam and
	 * saveClinicTeamId read it afterwards.
	 */
	ClinicResult clinicResult;
	/**
	 * Running total of the invited doctors' fee replies; reset to 0 at the start of each doctor
	 * selection.
	 */
	private float  totalFee;
	/**
	 * The current user's own fee, which is blank-replaced by defaultFee; a null reply leaves the
	 * previous value in place.
	 */
	private float  myFee;

	// 生成受邀医生的头像和名字视图
	private View addViewLinery(String headUrl,String name,int index) {
		// Every row gets a 25 px top margin, and every row except the first also gets a 25 px left
		// margin, so the first avatar lines up with the edge and the rest are spaced apart.
		LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (index == 0){
			horizontalParams.setMargins(0, 25, 0, 0);
		}else {
			horizontalParams.setMargins(25, 25, 0, 0);
		}
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null root, which drops the XML root's layout params; that is why the
        // params are assigned to the row explicitly before it is returned.
        View row = inflater.inflate(R.layout.clinic_horizon_linearlayout_view, null);
        group_consultation_together_head_1=(CircularImage) row.findViewById(R.id.group_consultation_together_head_1);
        group_consultation_together_name_1=(TextView) row.findViewById(R.id.group_consultation_together_name_1);
        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(headUrl), group_consultation_together_head_1);
        group_consultation_together_name_1.setText(name);
        row.setLayoutParams(horizontalParams);
        return row;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initData has to run before showIllcaseCategory, because it creates clinicVideoBean,
		// which the case handler writes into.
		setContentView(R.layout.activity_clinic_video_public_new);
		initData();
		// The launching intent may already carry "illcase" and "user" extras in the same form as a
		// picker result, so the case card can be filled at once; without them nothing changes.
		showIllcaseCategory(getIntent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Request codes for the three pickers; onActivityResult sends each result to the handler that
	 * matches its code.
	 */
	private final int REQUEST_DOCTOR_LAUNCH = 0;
	private final int REQUEST_PATIENTS_REWARD = 1;
	private final int REQUEST_SELECT_DOCTORS = 2;
    /**
     * Fallback fee from the clinic_fee_default property request in initData; it stays 0 until that
     * reply is parsed.
     */
    private float defaultFee;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored, so earlier choices stay as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_DOCTOR_LAUNCH) {
				showIllcaseCategory(data);
			}
			if (REQUEST_PATIENTS_REWARD == requestCode) {
				showSelfIllcaseCategory(data);
			}
			if (REQUEST_SELECT_DOCTORS == requestCode) {
				showDoctorList(data);
			}
		}
	}

	private boolean isRelease = false;
	private String defGuid = "";
	private void initData(){
		isRelease = false;
		clinicVideoBean = new SaveClinicRoomParams();
		// Both types default to 0, a text consultation started by a doctor, when the extras are
		// absent.
		clinicType = getIntent().getIntExtra("clinicType", 0);
		createType = getIntent().getIntExtra("createType", 0);
		// An ifclick value of 3 also makes onClinicClick ignore taps on the case rows, so the case
		// handed in through the intent cannot be changed.
		if(3 == getIntent().getIntExtra("ifclick", 0)){
			clinic_video_public_arrow.setVisibility(View.GONE);
		}

		// Doctor-started consultations show the computed price row A and the invite row. Reward
		// consultations hide invitations, show price row B for entering a reward, and preset the
		// patient and an empty doctor list.
		if(createType == 0){
			clinic_layout_price_A.setVisibility(View.VISIBLE);
			clinic_layout_price_B.setVisibility(View.GONE);
			clinic_layout_price_C.setVisibility(View.GONE);
			if (clinicType == 1) {
				((TextView) findViewById(R.id.clinic_video_title)).setText("发布视频会诊");
				isLive = 1;
			} else {
				((TextView) findViewById(R.id.clinic_video_title)).setText("发布图文会诊");
				isLive = 0;
			}
		}else{
			clinic_layout_invitedoctor_A.setVisibility(View.GONE);
			clinic_layout_price_A.setVisibility(View.GONE);
			clinic_layout_price_B.setVisibility(View.VISIBLE);
			clinic_layout_price_C.setVisibility(View.GONE);
			clinic_price_view.setVisibility(View.GONE);
			// The current user starts as the patient; showSelfIllcaseCategory later overwrites
			// this with the number of the chosen case's owner.
			clinicVideoBean.setPatient(PrefsHelper.getInstance().getCurrentUser());
			clinicVideoBean.setDoctors("");
			if(clinicType == 1){
				((TextView) findViewById(R.id.clinic_video_title)).setText("悬赏视频会诊");
				isLive = 1;
			}else{
				((TextView) findViewById(R.id.clinic_video_title)).setText("悬赏图文会诊");
				isLive = 0;
			}

		}
		// The case summary card stays hidden until a case has been chosen.
		clinic_layout_illcase_A.setVisibility(View.VISIBLE);
		clinic_layout_illcase_B.setVisibility(View.GONE);
		illCaseAffixDao = new IllcaseAffixDao();


		dialog = new LoadingDialog(this, "正在为您创建...");
		// Used inside the picker callback to pad the displayed minute to two digits.
		DecimalFormat df = new DecimalFormat("00");
		calendar = Calendar.getInstance();
		createBy = PrefsHelper.getInstance().getCurrentUser();


		clinicVideoBean.setCreateBy(createBy);
		clinicVideoBean.setClinicType(clinicType);
		clinicVideoBean.setCreateType(createType);
		clinicVideoBean.setIsLive(isLive);


		/*获取默认会诊诊金*/
		UserPropertyRequest userPropertyRequest = new UserPropertyRequest("00000000", "clinic_fee_default");
		UserPropertyTask userPropertyTask = new UserPropertyTask();
		userPropertyTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
			@Override
			public void handle(String result) {
				// Quotes and newlines are stripped before parsing, so a reply of "\"50\"\n"
				// becomes 50.0. A null reply leaves defaultFee at 0.
				if (result != null) {
					result = result.replace("\"", "");
					result = result.replace("\n", "");
                    defaultFee = Float.valueOf(result);
				}
			}
		});
		TaskExecutor.execute(userPropertyTask,userPropertyRequest);

		pickerDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.DateTimeCallback() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day, TimePicker timePicker, int hour, int minute, long nowMillions) {
				// DatePicker months are zero-based, which is why 1 is added before the month is
				// shown.
				clinic_time_new.setText(("时间："+datePicker.getYear() + "年" + (datePicker.getMonth()+1) + "月" + datePicker.getDayOfMonth()+"日 "+timePicker.getCurrentHour()+":"+df.format(timePicker.getCurrentMinute()*10)));
				Log.e("aaaaaaaaaa","上传的时间="+nowMillions);
				//选择时间后 显示三角形
				clinic_image_right_time.setVisibility(View.VISIBLE);
				// The callback's millisecond value, not the text shown, is what goes into the bean
				// as the start time.
				startTime=nowMillions;
				Log.e("millions", nowMillions+"");
				clinicVideoBean.setStartTime(startTime);
				clinic_view.setVisibility(View.VISIBLE);
				howToClinic_layout.setVisibility(View.GONE);
			}

			@Override
			public void onCancel() {

			}
		},calendar.get(Calendar.YEAR)-1,calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),minuts);
	}


	private int feeRepliesCounted;
	private void showDoctorList(Intent data) {
		// Both counters are reset before a new batch of fee requests so that choosing doctors
		// again starts from zero.
		feeRepliesCounted = 0;
		totalFee = 0.0f;
		clinic_layout_invitedoctor_A.setVisibility(View.GONE);
		clinic_layout_invitedoctor_B.setVisibility(View.VISIBLE);
		clinic_view.setVisibility(View.VISIBLE);
		howToClinic_layout.setVisibility(View.GONE);

        /*获取当前用户的会诊诊金*/
        UserPropertyRequest userPropertyRequest = new UserPropertyRequest(PrefsHelper.getInstance().getCurrentUser(), "clinic_fee");
        UserPropertyTask userPropertyTask = new UserPropertyTask();
        userPropertyTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
            @Override
            public void handle(String result) {
                if (result != null) {
                    result = result.replace("\"", "");
                    result = result.replace("\n", "");
                    if(!StringUtils.isNullOrBlank(result)) {
                        myFee = Float.valueOf(result);
                    }else {
                        myFee = defaultFee;
                    }
                }
            }
        });
        TaskExecutor.execute(userPropertyTask,userPropertyRequest);


		// The current user is looked up through the friend DAO to fill the launching-doctor card;
		// if the record or any property is missing, the caught exceptions leave those views
		// unchanged.
		userDao = new UserFriendDao();
		User friend = userDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
		//显示发起医生头像
		try {
			ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(friend.getHeader()), launch_doctor_head);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			launch_doctor_name.setText(friend.getRealName());
			launch_doctor_.setText(friend.getProperties().get("title"));
			launch_doctor_hospital.setText(friend.getProperties().get("hospital"));
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		// Doctors chosen on the selection screen under the "doctor" extra.
		arrayUser = (ArrayList<User>) data.getSerializableExtra("doctor");
		arrayDpNumber = new ArrayList<String>();
		StringBuffer sbDpNumber = new StringBuffer();
		// An empty selection keeps the previous doctor row, doctor list and price.
		if (arrayUser.size() > 0) {
			scroll_lineatlayout.removeAllViews();
			for(int i = 0; i<arrayUser.size(); i++){
				arrayDpNumber.add(arrayUser.get(i).getDpNumber());
				sbDpNumber.append(arrayUser.get(i).getDpNumber()).append(",");
				// The nickname is shown unless it is empty, in which case the real name is used.
				View view = addViewLinery(arrayUser.get(i).getHeader(),0==arrayUser.get(i).getNickname().compareTo("")?arrayUser.get(i).getRealName():arrayUser.get(i).getNickname(),i);
				scroll_lineatlayout.addView(view);


				/*获取受邀医生的会诊诊金*/
				UserPropertyRequest userPropertyRequest1 = new UserPropertyRequest(arrayUser.get(i).getDpNumber(), "clinic_fee");
				UserPropertyTask userPropertyTask1 = new UserPropertyTask();
				userPropertyTask1.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
					@Override
					public void handle(String result) {

						if (result != null) {
							result = result.replace("\"", "");
							result = result.replace("\n", "");
							if(result.equals("")) {
                                totalFee = totalFee + defaultFee;
							}else{
								totalFee = totalFee+Float.valueOf(result);
							}
						}else {
                            totalFee = totalFee + defaultFee;
                        }

						// Each fee callback either bumps feeRepliesCounted or, when feeRepliesCounted already equals size-1,
						// treats itself as the last one and totals the price. With three doctors,
						// the first two callbacks raise feeRepliesCounted to 1 and 2, and the third sees 2 ==
						// 3-1 and computes. feeRepliesCounted is reset to 0 at the start of each selection.
						// price uses whatever myFee holds at that moment, because myFee arrives
						// through its own request.
						if(feeRepliesCounted==(arrayUser.size()-1)){
							// 所有医生的诊金返回后计算累计价格
                            price = totalFee+myFee;
                            // "#.##" keeps at most two decimals and drops trailing zeros, so
                            // 123.456 becomes "123.46" and 150.0 becomes "150", which is parsed
                            // back to a float before it is shown.
                            DecimalFormat decimalFormat=new DecimalFormat("#.##");
                            String pFormat = decimalFormat.format(price);
                            price = Float.valueOf(pFormat);
							clinic_fee.setText("累计会诊价格："+ price + "元");
                            clinicVideoBean.setPrice(price);

                            doctors ="yes";
						}else{
							feeRepliesCounted++;
						}
					}
				});
                TaskExecutor.execute(userPropertyTask1,userPropertyRequest1);
			}
			// Drops the trailing comma, so "d1,d2," becomes "d1,d2".
			doctors = sbDpNumber.substring(0, sbDpNumber.length() - 1);
			clinicVideoBean.setDoctors(doctors);
		}
	}

	private void showIllcaseCategory(Intent data) {
		// Both the "illcase" and the "user" extras must be present; otherwise the screen is left
		// unchanged.
		IllCaseInfo selectedIllcase = (IllCaseInfo) data.getSerializableExtra("illcase");
		if (selectedIllcase != null) {
			User selectedUser = (User) data.getSerializableExtra("user");
			if(selectedUser != null){
				clinic_view.setVisibility(View.VISIBLE);
				howToClinic_layout.setVisibility(View.GONE);
				clinic_layout_illcase_A.setVisibility(View.GONE);
				clinic_layout_illcase_B.setVisibility(View.VISIBLE);
				user = (User) data.getSerializableExtra("user");
				IllCaseInfo illcase2 = (IllCaseInfo) data.getSerializableExtra("illcase");
				illcaseId = illcase2.getGuid();
				// In createType 0, picking a case different from the one shown last puts the
				// invite row and price label back to their unselected state, so doctors are picked
				// again for the new case. The first case always triggers this because defGuid
				// starts empty.
				if(!defGuid.equals(illcaseId) && createType == 0){
					clinic_layout_invitedoctor_A.setVisibility(View.VISIBLE);
					clinic_layout_invitedoctor_B.setVisibility(View.GONE);

					clinic_view.setVisibility(View.GONE);
					clinic_fee.setText("显示价格");
				}

				try {
					// A null nickname throws here and is caught, leaving the name text unchanged.
					illcase_name.setText(0==user.getNickname().compareTo("")?user.getRealName():user.getNickname());
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				try {
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()), illcase_list_item_header);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Gender 1 shows the male icon, and any other value shows the female icon.
				if (1 == user.getGender()) {
					try {
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				} else {
					try {
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_female), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}
				// A birthday of 0 counts as unknown and leaves the age blank. The age is the
				// current calendar year minus the birth year, whether or not the birthday has
				// passed yet this year.
				if (0L!=user.getBirthday()) {
					long now = System.currentTimeMillis();
					try {
						String currentYear = DateUtils.longToString(now, "yyyy");
						String birthYear = DateUtils.longToString(user.getBirthday(), "yyyy");
						illcase_list_item_age.setText((Integer.parseInt(currentYear) - Integer.parseInt(birthYear))+"岁");
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}
				int location = user.getLocation();
				// The city name is looked up from the user's location id in the "publicdata"
				// database.
				DoctorDatabaseHelper helper = new DoctorDatabaseHelper(this, "publicdata");
				String address = helper.getCityById(location);
				illcase_list_item_address.setText(address);
				classification_system_text.setText("分类: "+illcase2.getCategory());
				symptom.setText("症状: "+illcase2.getRemark());
				morbidity.setText("发病: "+illcase2.getIllProcess());
				judge_text.setText("诊断: " + illcase2.getDiagnose());
				List<MediaRecord> affixs = illcase2.getAffixs();
				// Gathers the picture area, the second-row container and the six image slots so
				// that setRoundImageView2 can lay out the case images.
				ClinicDetailsActivity.PicViews views = new ClinicDetailsActivity.PicViews();
				views.rl_bg2 = (RelativeLayout) findViewById(R.id.rl_bg2);
				views.three_ll = (LinearLayout) findViewById(R.id.three_ll);
				views.iv1 = (RoundImageView) findViewById(R.id.iv_pic1);
				views.iv2 = (RoundImageView) findViewById(R.id.iv_pic2);
				views.iv3 = (RoundImageView) findViewById(R.id.iv_pic3);
				views.iv4 = (RoundImageView) findViewById(R.id.iv_pic4);
				views.iv5 = (RoundImageView) findViewById(R.id.iv_pic5);
				views.iv6 = (RoundImageView) findViewById(R.id.iv_pic6);

				if (affixs != null && affixs.size() != 0) {
					views.rl_bg2.setVisibility(View.VISIBLE);
					setRoundImageView2(affixs, views);
				}else {
					views.rl_bg2.setVisibility(View.GONE);
				}
				// Records the patient and the case in the bean and remembers this guid for the
				// next comparison in this method.
				clinicVideoBean.setPatient(user.getDpNumber());
				clinicVideoBean.setIllcase(illcase2.getGuid());
				illcase = "yes";
				this.defGuid = illcaseId;
			}
		}

	}

	private void showPriceDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View layout=getLayoutInflater().inflate(R.layout.clinic_price_dialog, null);
		final EditText priceEditText=(EditText) layout.findViewById(R.id.etprice);
		builder.setTitle("悬赏会诊价格");
		builder.setView(layout);
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank entry stores nothing; the builder's button still closes the dialog.
				if(priceEditText.getText()==null || "".equals(priceEditText.getText().toString().trim())){

				}else{
					clinic_layout_price_B.setVisibility(View.GONE);
					clinic_layout_price_C.setVisibility(View.VISIBLE);
					// The raw entered text is shown, while the parsed float goes into the bean,
					// where onClinicClick rejects 0.
					clinic_price_new_C.setText("悬赏会诊价格："+priceEditText.getText()+"元");
					howToClinic_layout.setVisibility(View.GONE);

					clinicVideoBean.setPrice(Float.valueOf(String.valueOf(priceEditText.getText())));
					// This dialog is the click parameter, which shadows the loading-dialog field,
					// so only the price dialog is closed.
					dialog.dismiss();

				}

			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showSelfIllcaseCategory(Intent data) {
		// Reward path: the picker returns the case together with its owner's number, and the
		// owner's profile is then read from the friend DAO. Unlike showIllcaseCategory, it neither
		// resets invite rows nor updates defGuid.
		IllCaseInfo selectedIllcase = (IllCaseInfo) data.getSerializableExtra("illcase");
		if (selectedIllcase != null) {
			String dpnumber = data.getStringExtra("dpnumber");
			if (dpnumber != null) {
				clinic_view.setVisibility(View.VISIBLE);
				howToClinic_layout.setVisibility(View.GONE);
				clinic_layout_illcase_A.setVisibility(View.GONE);
				clinic_layout_illcase_B.setVisibility(View.VISIBLE);
				dpnumber = data.getStringExtra("dpnumber");
				IllCaseInfo illcase2 = (IllCaseInfo) data.getSerializableExtra("illcase");
				userDao = new UserFriendDao();
				user = userDao.getFriendById(dpnumber);
				illcaseId = illcase2.getGuid();
				illcase_name.setText(0==user.getNickname().compareTo("")?user.getRealName():user.getNickname());
				try {
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()), illcase_list_item_header);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				if (1 == user.getGender()) {
					try {
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				} else {
					try {
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_female), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}
				if (0L!=user.getBirthday()) {
					long now = System.currentTimeMillis();
					try {
						String currentYear = DateUtils.longToString(now, "yyyy");
						String birthYear = DateUtils.longToString(user.getBirthday(), "yyyy");
						illcase_list_item_age.setText((Integer.parseInt(currentYear) - Integer.parseInt(birthYear))+"岁");
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}
				int location = user.getLocation();
				DoctorDatabaseHelper helper = new DoctorDatabaseHelper(this, "publicdata");
				String address = helper.getCityById(location);
				illcase_list_item_address.setText(address);
				classification_system_text.setText("分类: "+illcase2.getCategory());
				symptom.setText("症状: "+illcase2.getRemark());
				morbidity.setText("发病: "+illcase2.getIllProcess());
				judge_text.setText("诊断: " + illcase2.getDiagnose());
				List<MediaRecord> affixs = illcase2.getAffixs();
				ClinicDetailsActivity.PicViews views = new ClinicDetailsActivity.PicViews();
				views.rl_bg2 = (RelativeLayout) findViewById(R.id.rl_bg2);
				views.three_ll = (LinearLayout) findViewById(R.id.three_ll);
				views.iv1 = (RoundImageView) findViewById(R.id.iv_pic1);
				views.iv2 = (RoundImageView) findViewById(R.id.iv_pic2);
				views.iv3 = (RoundImageView) findViewById(R.id.iv_pic3);
				views.iv4 = (RoundImageView) findViewById(R.id.iv_pic4);
				views.iv5 = (RoundImageView) findViewById(R.id.iv_pic5);
				views.iv6 = (RoundImageView) findViewById(R.id.iv_pic6);

				if (affixs != null && affixs.size() != 0) {
					views.rl_bg2.setVisibility(View.VISIBLE);
					setRoundImageView2(affixs, views);
				}else {
					views.rl_bg2.setVisibility(View.GONE);
				}
				clinicVideoBean.setPatient(user.getDpNumber());
				clinicVideoBean.setIllcase(illcase2.getGuid());
				illcase = "yes";

			}
		}

	}

	private Boolean isGetIllcase;
	private Boolean isGetTime;
	private Boolean isGetDoctor;
	/**
	 * Dispatches taps by view id. The publish button checks case, time, and then doctors or price,
	 * stopping at the first missing item with one toast.
	 */
	public void onClinicClick(View clickView) {

		switch (clickView.getId()) {
			case R.id.clinic_public_new:

				// The flags start true, and each failed check sets its own flag to false and
				// breaks, so the publish call below is reached only when every check has passed.
				isGetIllcase = true;
				isGetTime = true;
				isGetDoctor = true;

				if(illcase == null || "" == illcase){
					isGetIllcase = false;
					ToastUtil.showToast("请选择会诊的病例");
					break;
				}
				if(0L == startTime){
					isGetTime = false;
					ToastUtil.showToast("请选择会诊的时间");
					break;
				}
				if(createType == 0) {
					if(doctors == null || "" == doctors) {
						isGetDoctor = false;
						ToastUtil.showToast("请选择参加会诊的医生");
						break;
					}
				}else{
					// Reward consultations have no invited doctors, so a price of 0 takes the
					// place of the missing-doctors check.
					if(clinicVideoBean.getPrice()==0.0f) {
						isGetDoctor =false;
						ToastUtil.showToast("请填写悬赏价格");
						break;
					}
				}

				if(isGetIllcase && isGetTime && isGetDoctor){

					// Once a save has succeeded, further taps only show the "cannot publish again"
					// toast.
					if(isRelease == false) {
						saveClinicRoom();
					}else{
						Toast.makeText(getApplicationContext(), "不可重复发布会诊", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.clinic_get_illcase_new:
			case R.id.clinic_layout_illcase_A:
			case R.id.clinic_illcase_detail:
				if(3 == getIntent().getIntExtra("ifclick", 0)){

				}else{
					// Doctor-started consultations open the friend picker, whose result goes to
					// showIllcaseCategory. Reward ones open the case picker for the current user,
					// whose result goes to showSelfIllcaseCategory.
					if (createType == 0) {
						Intent intent = new Intent(ClinicVideoPublicNew.this, ClinicSelectFriendNew.class);
						startActivityForResult(intent, REQUEST_DOCTOR_LAUNCH);
					} else {
						Intent intent = new Intent(ClinicVideoPublicNew.this, ClinicSelectIllcaseNew2.class);
						intent.putExtra("dpnumber", PrefsHelper.getInstance().getCurrentUser());
						startActivityForResult(intent,REQUEST_PATIENTS_REWARD);
					}
				}
				break;
			case R.id.clinic_layout_invitedoctor_A:
			case R.id.clinic_layout_invitedoctor_C:
				// The doctor picker needs a chosen case; it receives the case id and the patient's
				// number.
				if(illcaseId==null||"".equals(illcaseId)){
					ToastUtil.showToast("请先选择病例");
				}else{
					Intent intent = new Intent(ClinicVideoPublicNew.this, ClinicSelectDoctorNew2.class);
					intent.putExtra("illcaseId", this.illcaseId);
					intent.putExtra("patient_dpnumber", user.getDpNumber());
					startActivityForResult(intent, REQUEST_SELECT_DOCTORS);
				}
				break;
			case R.id.clinic_layout_time_A:
				pickerDialog.show();
				break;
			case R.id.clinic_layout_price_B:
			case R.id.clinic_layout_price_C:
				showPriceDialog();
				break;
			case R.id.clinic_btn_back:
				finish();
				break;
			case R.id.howToClinic:
				// Opens the consultation help page in the in-app web view with a fixed title.
				Intent intent = new Intent(this, WebPageActivity.class);
				intent.putExtra("url", "http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/clinichelp");
				intent.putExtra("title", "会诊专题");
				startActivity(intent);
				break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used here and in onPause, so each visible period is recorded as
        // one start and end pair.
        MobclickAgent.onPageStart("会诊室--发布视频会诊");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会诊室--发布视频会诊");
    }

	/**
	 * This saves the consultation room, and a response containing "success" counts as saved. Video
	 * consultations finish here, and reward ones go to payment first. Text consultations
	 * (clinicType 0) go on to create a team in createClinicTeam and then store its id in saveClinicTeamId. The
	 * loading dialog stays open until that chain ends.
	 */
	public void saveClinicRoom(){
		SaveClinicRoomTask task = new SaveClinicRoomTask();
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>(){
			@Override
			public void handle(String result) {
				// A null result means the save request produced no reply.
				if(result == null){
					dialog.dismiss();
					ToastUtil.showToast("会诊发布失败!");
				}else if(result.contains("success")){
					if(clinicType == 1){
						dialog.dismiss();
						ToastUtil.showToast("会诊发布成功!");
						isRelease = true;
						// A reward video consultation goes on to payment with the id from this
						// reply; other video consultations close the screen.
						if(createType == 1){
							try {
								Gson gson = new Gson();
								// This local result shadows the clinicResult field. Only the text
								// path stores the parsed response in the field, which createClinicTeam
								// and saveClinicTeamId later read.
								ClinicResult clinicResult = gson.fromJson(result, ClinicResult.class);
								startPayment(clinicResult);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							finish();
						}
					}else if(clinicType == 0){
						isRelease = true;
						Gson gson = new Gson();
						// createClinicTeam's success callback reads clinicResult.getId(), so this must
						// be assigned before createClinicTeam runs.
						clinicResult = gson.fromJson(result, ClinicResult.class);
						try {
							createClinicTeam();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							isRelease = false;
							dialog.dismiss();
							ProgressDialogUtil.dismissProgressDialog();
							Toast.makeText(getApplicationContext(),"链接服务器失败，请您退出重新登录后再试",Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					dialog.dismiss();
					ToastUtil.showToast("会诊发布失败!");
					isRelease = false;
				}
			}
		});
		// Shown before the request starts so that it covers the whole chain.
		dialog.show();
		TaskExecutor.execute(task, clinicVideoBean);
	}
	/**
	 * The team members are the creator, the patient and each invited doctor from the
	 * comma-separated list. The team must exist first, because its id is what saveClinicTeamId saves
	 * against the consultation.
	 */
	public void createClinicTeam(){
		// 发图文会诊，需要先创建群，然后再提交进度

		List<String> dpNumbers = new ArrayList<String>();

		// Member order is creator, patient, and then each invited doctor; reward consultations
		// preset an empty doctor list, which adds no one.
		dpNumbers.add(clinicVideoBean.getCreateBy());
		dpNumbers.add(clinicVideoBean.getPatient());
		if(clinicVideoBean.getDoctors() != null && !clinicVideoBean.getDoctors().equals("")){
			String[] split = clinicVideoBean.getDoctors().split(",");
			for(int i = 0 ; i < split.length; i++){
				dpNumbers.add(split[i]);
			}
		}
		// A second progress dialog covers the team creation; every outcome below dismisses it.
		ProgressDialogUtil.showProgressDialog(ClinicVideoPublicNew.this, getResources().getString(R.string.empty), true);
		TeamTypeEnum type = TeamTypeEnum.Advanced;
		HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
		// The team is named as a text consultation and carries the extension "0".
		fields.put(TeamFieldEnum.Name, "图文会诊");
		fields.put(TeamFieldEnum.Extension, "0");

		NIMClient.getService(TeamService.class).createTeam(fields, type, "", dpNumbers).setCallback(new RequestCallback<Team>() {
			@Override
			public void onException(Throwable throwable) {
				// Any failure clears isRelease and closes both dialogs so that publishing can be
				// tried again.
				isRelease = false;
				ProgressDialogUtil.dismissProgressDialog();
				dialog.dismiss();
				Toast.makeText(ClinicVideoPublicNew.this, "创建失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailed(int code) {
				isRelease = false;
				ProgressDialogUtil.dismissProgressDialog();
				dialog.dismiss();
				String str = "创建失败";
				// Codes 801 and 806 get their own messages; any other code shows the generic one
				// and is logged.
				if (code == 801) {
					str = "邀请失败，超过成员人数上限";
				} else if (code == 806) {
					str = "创建失败，创建群数量达到限制";
				}
				Toast.makeText(ClinicVideoPublicNew.this, str, Toast.LENGTH_SHORT).show();
				Log.e("aa", "create team error: " + code);
			}
			@Override
			public void onSuccess(Team t) {
				ProgressDialogUtil.dismissProgressDialog();
				Log.e("bb", "create tuwen success, team id =" + t.getId() + ", extesion =" + t.getExtension());

				// This pairs the consultation id returned by saveClinicRoom with the new team id.
				// saveClinicTeamId sends the pair to the server.
				clinicTextBean = new SaveClinicRoomIdParams();
				clinicTextBean.setId(clinicResult.getId());
				Log.i("aa", "t.getId()=" +t.getId());
				clinicTextBean.setRoomId(t.getId());
				saveClinicTeamId(t);
			}
		});
	}

	/**
	 * Sends the consultation-id and team-id pair and closes the loading dialog whatever the reply.
	 * Success means the reply contains the quoted text "0"; a reward consultation then goes to
	 * payment, and any other consultation closes the screen.
	 */
	public void saveClinicTeamId(final Team t){
		SaveClinicRoomIdTask task = new SaveClinicRoomIdTask();
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
			@Override
			public void handle(String result) {
				dialog.dismiss();
				if(result != null && result.contains("\"0\"")){
					Toast.makeText(ClinicVideoPublicNew.this, "图文会诊发布成功！", Toast.LENGTH_SHORT).show();
					isRelease = true;
					if (createType == 1) {
						startPayment(clinicResult);
					} else {
						finish();
					}
				}else{
					Toast.makeText(ClinicVideoPublicNew.this, "图文会诊发布失败！", Toast.LENGTH_SHORT).show();
					isRelease =false;
				}
			}
		});
		TaskExecutor.execute(task, clinicTextBean);
	}

	/**
	 * Flattens every image of every record into mPicInfoList and updates the slots after each
	 * image, with n as the zero-based index of the newest one. With two images the first row shows
	 * slots 1 and 2 and keeps slot 3 invisible, which holds its space. With four images the second
	 * row appears with slot 4 visible and slots 5 and 6 invisible.
	 */
	public void setRoundImageView2(List<MediaRecord> affixs, ClinicDetailsActivity.PicViews views) {
		if (affixs != null) {
			views.rl_bg2.setVisibility(View.VISIBLE);
			mPicInfoList = new ArrayList<ImageInfo>();
			for (MediaRecord mediaRecord : affixs) {
				try {
					if (mediaRecord != null && mediaRecord.getImageList() != null
							&& mediaRecord.getImageList().size() > 0) {
						for (int j = 0; j < mediaRecord.getImageList().size(); j++) {
							String imgPath = mediaRecord.getImageList().get(j);
							ImageInfo info = new ImageInfo();
							info.setImgPath(imgPath);
							info.setCreateDate(mediaRecord.getCreateDate());
							info.setCategory(mediaRecord.getCategory());
							info.setRemark(mediaRecord.getRemark());
							mPicInfoList.add(info);
							int n = mPicInfoList.size() - 1;
							goneView(views.getIv1(), views.getIv2(), views.getIv3());
							if (n == 0 || n == 1 || n == 2) {
								invisibleView(views.getIv1(), views.getIv2(), views.getIv3());
							}
							if (n < 3) {
								goneView(views.three_ll, views.getIv4(), views.getIv5(),
										views.getIv6());
							} else {
								showView(views.three_ll, views.getIv4(), views.getIv5(),
										views.getIv6());

								if (n == 3) {
									invisibleView(views.getIv5(), views.getIv6());
								} else if (n == 4) {
									invisibleView(views.getIv6());
								}
							}
							// n+1 above 6 changes no visibility. The default case keeps the
							// six-slot layout as it is.
							switch (n + 1) {
								case 1:
									showView(views.getIv1());
									break;
								case 2:
									showView(views.getIv1(), views.getIv2());
									break;
								case 3:
									showView(views.getIv1(), views.getIv2(),
											views.getIv3());
									break;
								case 4:
									showView(views.getIv1(), views.getIv2(), views.getIv3(),
											views.getIv4());
									break;
								case 5:
									showView(views.getIv1(), views.getIv2(), views.getIv3(),
											views.getIv4(), views.getIv5());
									break;
								case 6:
									showView(views.getIv1(), views.getIv2(), views.getIv3(),
											views.getIv4(), views.getIv5(), views.getIv6());
									break;

								default:
									break;
							}
							setRoundImageView(imgPath, mPicInfoList, views);// 设置图片选取
						}
					} else {
						// A record with no images, or any exception while laying one out, hides
						// the whole picture area.
						views.rl_bg2.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					views.rl_bg2.setVisibility(View.GONE);
				}
			}
		} else {
			views.rl_bg2.setVisibility(View.GONE);
		}
	}

	private void showView(View... args) {
		for (View v : args) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps a view's space in the layout, so the shown thumbnails keep their grid
	 * positions.
	 */
	private void invisibleView(View... args) {
		for (View v : args) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * GONE removes a view from the layout completely, collapsing the row it was in.
	 */
	private void goneView(View... args) {
		for (View v : args) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Gson target for the save reply, with fields matched by name; only the id is read here, for
	 * the team link and for payment.
	 */
	private class ClinicResult{
		String id;
		String desc;
		String result;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getResult() {
			return result;
		}
		public void setResult(String result) {
			this.result = result;
		}
		
	}
	/**
	 * The loop leaves iv on the slot for the newest image, so the third image lands in slot 3. A
	 * seventh or later image maps to slot 1.
	 */
	private void setRoundImageView(final String imgPath,
								   final ArrayList<ImageInfo> infoEntitys, ClinicDetailsActivity.PicViews views) {
		RoundImageView iv = null;
		for (int i = 0; i < mPicInfoList.size(); i++) {
			switch (i) {
				case 0:
					iv = views.getIv1();
					break;
				case 1:
					iv = views.getIv2();
					break;
				case 2:
					iv = views.getIv3();
					break;
				case 3:
					iv = views.getIv4();
					break;
				case 4:
					iv = views.getIv5();
					break;
				case 5:
					iv = views.getIv6();
					break;

				default:
					iv = views.getIv1();
					break;
			}
		}
		if (!StringUtils.isNullOrBlank(imgPath)) {

			try {
				ImageLoader.getInstance().displayImage(imgPath, iv);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// infoEntitys is the shared mPicInfoList, so a tap after loading passes every image to
			// the viewer, along with the tapped path as the starting image.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					LogUtils.i(view.getContext().getClass().getName(), "path:" + imgPath);
					// 到图集的界面
					Intent intent = IntentHelper
							.createIntent(view.getContext(), ViewPagerActivity.class);
					intent.putExtra("imageSrc", imgPath);
					intent.putExtra("images", infoEntitys);
					view.getContext().startActivity(intent);
					((Activity) view.getContext()).overridePendingTransition(R.anim.zoomin, 0);
				}
			});
		}
	}
	public void startPayment(final ClinicResult clinicResult){
		showPayActivity(clinicResult);
		
	}
	public void showPayActivity(ClinicResult clinicResult){
		// Fetches the consultation details by the id from the save reply; if the details are
		// missing, it shows a toast and closes the screen.
		ClinicRoomDetailTask task = new ClinicRoomDetailTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<net.eltatra.doctor.bean.ClinicResult>() {
            @Override
            public void handle(net.eltatra.doctor.bean.ClinicResult payInfo) {
                if (payInfo != null) {
                    payMethod(payInfo);
                } else {
                    Toast.makeText(getApplicationContext(), "打开支付页面失败！", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        TaskExecutor.execute(task, clinicResult.getId());
	}
	
	public void payMethod(net.eltatra.doctor.bean.ClinicResult payInfo) {
        // Payment is only started when the wanted amount is above 0; otherwise nothing more
        // happens and the screen stays open.
        if (payInfo.getClinicBean().getWantedAmount() > 0) {
            final String doctorId = payInfo.getClinicBean().getCreateBy();
            final String patientId = payInfo.getClinicBean().getPatient();
            final String numId = "" + payInfo.getClinicBean().getId();
            // All three identifiers must be non-empty; numId is built by concatenation, so it is
            // never null.
            if ((doctorId != null && !doctorId.equals("")) && (patientId != null && !patientId.equals("")) && (numId != null && !numId.equals(""))) {
                GetChargeOrderParams params = new GetChargeOrderParams(doctorId, patientId, "clinic", numId);
                GetChargeOrderTask task = new GetChargeOrderTask();
                 final ProgressDialog progressDialog = new LoadingDialog(ClinicVideoPublicNew.this, "正在加载...");
                task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                    @Override
                    public void handle() {
                        progressDialog.show();
                    }
                });
                task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
                    @Override
                    public void handle(Map<String, String> resultMap) {
                        // Dismissal is wrapped in a try block so that a failure there does not
                        // stop the reply from being handled.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultMap != null) {
                            // Only already-paid and free errors produce a message dialog; any
                            // other error text shows nothing.
                            if (resultMap.containsKey("error") && resultMap.get("error") != null) {
                                String str = "";
                                if (resultMap.get("error").contains("order_already_paid")) {
                                    str = "您已支付费用！";
                                } else if (resultMap.get("error").contains("free")) {
                                    str = "医生已设置为免费！";
                                }
                                if (str != null && !str.equals("")) {
                                    new ConfirmDialog(ClinicVideoPublicNew.this, "信息", str).showAlert();
                                }
                            } else {
                                Intent newIntent = IntentHelper.createIntent(ClinicVideoPublicNew.this, NewPayForActivity.class);
                                // fee, desc and memo are forwarded only when present and
                                // non-empty, while the identifiers and type are always sent.
                                if (resultMap.containsKey("fee") && resultMap.get("fee") != null && !resultMap.get("fee").equals("")) {
                                    newIntent.putExtra("fee", resultMap.get("fee"));
                                }
                                if (resultMap.containsKey("desc") && resultMap.get("desc") != null && !resultMap.get("desc").equals("")) {
                                    newIntent.putExtra("desc", resultMap.get("desc"));
                                }
                                if (resultMap.containsKey("memo") && resultMap.get("memo") != null && !resultMap.get("memo").equals("")) {
                                    newIntent.putExtra("memo", resultMap.get("memo"));
                                }
                                newIntent.putExtra("doctorNumber", doctorId);
                                newIntent.putExtra("patientNumber", patientId);
                                newIntent.putExtra("type", "clinic");
                                newIntent.putExtra("numId", numId);
                                newIntent.putExtra("createType", String.valueOf(createType));

                                newIntent.putExtra("fini", "fini");
                                newIntent.putExtra("finshowdia", "finshowdia");

                                ClinicVideoPublicNew.this.startActivity(newIntent);
                                // This screen closes after the payment screen opens, so going back
                                // does not return to the finished form.
                                ClinicVideoPublicNew.this.finish();
                            }
                        }
                    }
                });
                TaskExecutor.execute(task, params);
            }
        }
    }
}
