/*
 * Sends a patient-to-doctor friend request made of a condition description and where the two last
 * met. onCreate reads the target "userId" and runs LatestIllCaseTask for the current user behind a
 * loading dialog, filling the description with that case's remark. The microphone button opens a
 * speech recognizer that appends the recognized text to the description. The four place options
 * each set meetAddress and show only their own marker. On OK, with a description and a place, the
 * request is stored locally, HomeActivity opens, a notice task is sent, and the medical case is
 * saved if its remark is new or changed.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.UserInfo;
import net.eltatra.doctor.dao.impl.IllCaseInfoDao;
import net.eltatra.doctor.database.DatabaseManager;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.AddFriendNoticeTask;
import net.eltatra.doctor.task2.LatestIllCaseTask;
import net.eltatra.doctor.task2.SaveIllCaseTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class AddByPatToDocActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Target of the request, read from the "userId" extra; it becomes the request's to-id and the
	 * notice recipient.
	 */
	private String userId;
	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;
	@FieldOrdinal(R.id.rb_clinic_finger)
	private ImageView clinic_finger;
	@FieldOrdinal(R.id.rb_sickroom_finger)
	private ImageView sickroom_finger;
	@FieldOrdinal(R.id.rb_nomeet_finger)
	private ImageView nomeet_finger;
	@FieldOrdinal(R.id.rb_other_finger)
	private ImageView other_finger;
	@FieldOrdinal(R.id.iv_yuyin)
	private ImageView iv_yuyin;

	/**
	 * Stays null until a place option is tapped, and OK refuses to send while it is null.
	 */
	private String meetAddress = null;
	/**
	 * Holds the latest case from LatestIllCaseTask; if it is still null when OK is pressed, a new
	 * case is created instead.
	 */
	private IllCaseInfo lastIllCase = null;
	@FieldOrdinal(R.id.btn_ok)
	private Button btn_ok;
	@FieldOrdinal(R.id.rb_clinic_group)
	private FrameLayout rb_clinic;
	@FieldOrdinal(R.id.rb_sickroom_group)
	private FrameLayout rb_sickroom;
	@FieldOrdinal(R.id.rb_nomeet_group)
	private FrameLayout rb_nomeet;
	@FieldOrdinal(R.id.rb_other_group)
	private FrameLayout rb_other;
	@FieldOrdinal(R.id.ed_auth)
	private EditText ed_auth;
	StringBuffer sb = new StringBuffer();
	/**
	 * Built during field initialisation with this activity as its context; it is used only to
	 * insert the request's UserInfo.
	 */
	private DatabaseManager cloudDbo = new DatabaseManager(this);
	
	/** 
	 * 初始化控件
	 */
	private void initView() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		rb_clinic.setOnClickListener(this);
		rb_nomeet.setOnClickListener(this);
		rb_other.setOnClickListener(this);
		rb_sickroom.setOnClickListener(this);
		iv_yuyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				USCRecognizerDialog recognizerDialog = new USCRecognizerDialog(AddByPatToDocActivity.this, "YOUR_USC_APP_KEY");
				recognizerDialog.setListener(new USCRecognizerDialogListener() {
					
					@Override
					public void onEnd(USCError error) {
					}

					@Override
					public void onResult(String result, boolean isLast) {	
						// Each result is added after the text already in the field, so speech
						// extends a prefilled remark instead of replacing it.
						ed_auth.setText(ed_auth.getText()+result);			
					}
				});
				recognizerDialog.setSampleRate(16000);
				recognizerDialog.setEngine("general");
				recognizerDialog.show();
			}
		});
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_add_bypattodoc);
		this.userId = this.getIntent().getStringExtra("userId");
		initView();
	
		// Shown by the task's pre-execute handler and dismissed in its post-execute handler.
		final LoadingDialog dialog = new LoadingDialog(this,"正在加载，请稍候...");
		LatestIllCaseTask latestIllCaseTask = new LatestIllCaseTask();
		latestIllCaseTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			public void handle(){
				dialog.show();
			}
		});
		latestIllCaseTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<IllCaseInfo>() {
			public void handle(IllCaseInfo result){
				try {
					// A failed dismiss is only logged, so the remark is still filled in below.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					lastIllCase = result;
					// The loaded remark is what OK later compares against to decide whether the
					// case needs saving.
					ed_auth.setText(result.getRemark());
				}
			}
		});
		TaskExecutor.execute(latestIllCaseTask,PrefsHelper.getInstance().getCurrentUser());
		
	}

	/**
	 * A null info does nothing. Otherwise the case is inserted through IllCaseInfoDao, and the id
	 * string it returns is passed to SaveIllCaseTask. That task's Boolean result is ignored.
	 */
	private void saveIllCase(IllCaseInfo info){
		if (info != null){
			String idString = (new IllCaseInfoDao()).insertNewIllCaseInfo(info);
			SaveIllCaseTask saveIllCaseTask = new SaveIllCaseTask();
			saveIllCaseTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
				public void handle(Boolean result){
				}
			});
			TaskExecutor.execute(saveIllCaseTask,idString);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			// 完成
			case R.id.btn_ok:
				// Both a non-empty description and a chosen place are required. If either is
				// missing, the else branches toast only the first gap, description before place:
				// with empty text and no place, only "请填写病情描述" appears.
				if (ed_auth.getText().toString() != null && ed_auth.getText().toString().length() >0 && meetAddress != null) {
					sb.append(ed_auth.getText().toString());
					sb.append("#");
					sb.append(meetAddress);
					sb.toString();
			        new Thread(new Runnable() {
						
						@Override
						public void run() {
						}
					}).start();
			        UserInfo userInfo = new UserInfo();
			        // The current user is the sender, userId the receiver; the description goes
			        // into doctor_data and the place label into doctor_from.
			        userInfo.setDpunmber_from(PrefsHelper.getInstance().getCurrentUser());
			        userInfo.setDpunmber_to(userId);
			        userInfo.setDoctor_data(ed_auth.getText().toString());
			        userInfo.setDoctor_from(meetAddress);
			        cloudDbo.insertUserInfo(userInfo);
			        // HomeActivity is started before the notice and case tasks are queued, and
			        // this activity is not finished here.
			        startActivity(new Intent(this, HomeActivity.class));
			        Toast.makeText(this, "请求已发送", Toast.LENGTH_SHORT).show(); 
			        // The notice needs both ids to be non-null and non-empty; the local insert
			        // above runs either way.
			        if (PrefsHelper.getInstance().getCurrentUser()!= null && !PrefsHelper.getInstance().getCurrentUser().equals("") && this.userId != null && !this.userId.equals("")) {
			        	AddFriendNoticeTask.AddFriendNoticeParams addFriendNoticeParams = new AddFriendNoticeTask.AddFriendNoticeParams(PrefsHelper.getInstance().getCurrentUser(), this.userId);
						TaskExecutor.execute(new AddFriendNoticeTask(), addFriendNoticeParams);
					}
			        if (lastIllCase != null) {
			        	// The stored remark is compared with the trimmed text, but the untrimmed
			        	// text is what gets saved. Example: remark "cough" and field "cough "
			        	// compare equal after trimming, so nothing is saved. A field of "fever"
			        	// replaces the remark, refreshes createat and saves the case.
			        	if ((lastIllCase.getRemark() != null && lastIllCase.getRemark().equals(ed_auth.getText().toString().trim()))) {
						}else{
							lastIllCase.setRemark(ed_auth.getText().toString());
							lastIllCase.setCreateat(new Date().getTime());
							saveIllCase(lastIllCase);
						}
					}else{
							// With no earlier case, a new one is created by the current user and
							// always saved, since the description is known to be non-empty here.
							lastIllCase = new IllCaseInfo();
							lastIllCase.setRemark(ed_auth.getText().toString());
							lastIllCase.setCreateby(PrefsHelper.getInstance().getCurrentUser());
							lastIllCase.setCreateat(new Date().getTime());
							saveIllCase(lastIllCase);
						}
				      
				      
				} else if (ed_auth.getText().toString() == null || ed_auth.getText().toString().length()==0) {
					Toast.makeText(this, "请填写病情描述", Toast.LENGTH_SHORT).show();
				} else if (meetAddress == null) {
					Toast.makeText(this, "请选择最近见面地点", Toast.LENGTH_SHORT).show();
				}
				break;

			// 门诊
			case R.id.rb_clinic_group:
				// Each place option shows its own marker and hides the other three, so one place
				// is marked at a time. The last option tapped sets the label sent on OK.
				clinic_finger.setVisibility(View.VISIBLE);
				other_finger.setVisibility(View.GONE);
				nomeet_finger.setVisibility(View.GONE);
				sickroom_finger.setVisibility(View.GONE);
				meetAddress = "门诊";
				break;

			// 病房
			case R.id.rb_sickroom_group:
				clinic_finger.setVisibility(View.GONE);
				other_finger.setVisibility(View.GONE);
				nomeet_finger.setVisibility(View.GONE);
				sickroom_finger.setVisibility(View.VISIBLE);
				meetAddress = "病房";
				break;

			// 未见面
			case R.id.rb_nomeet_group:
				clinic_finger.setVisibility(View.GONE);
				other_finger.setVisibility(View.GONE);
				nomeet_finger.setVisibility(View.VISIBLE);
				sickroom_finger.setVisibility(View.GONE);
				meetAddress = "未见面";
				break;

			// 其他
			case R.id.rb_other_group:
				clinic_finger.setVisibility(View.GONE);
				other_finger.setVisibility(View.VISIBLE);
				nomeet_finger.setVisibility(View.GONE);
				sickroom_finger.setVisibility(View.GONE);
				meetAddress = "其它";
				break;

			default:
				break;
		}
	}
	@Override
		public void onPause() {
			super.onPause();
			// Paired with the onPageStart name in onResume for analytics page tracking.
			MobclickAgent.onPageEnd("用户添加医生");
		   }
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("用户添加医生");
		}
}
