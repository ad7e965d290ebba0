/*
 * Home screen for both patient and doctor users. It shows a header with avatar, name and friend
 * counts, a three-page banner that advances itself, a hot-word grid, and shortcut tiles chosen by
 * user type; the bottom tabs swap one of four fragments into fragmentbox in place of the main
 * scroll view. Background work includes the message services, a 10-second reconnect check, an
 * update check, syncing expressions into the local database, and downloading two splash images
 * whose versions are stored in AppUtils. Five broadcast receivers update badges, banner dots,
 * banner clicks and the header. onCreate creates the receivers and reads the stored splash
 * versions; onStart registers the receivers once; onDestroy cancels both timers and unregisters
 * the receivers.
 */
package net.eltatra.doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.eltatra.d2p.doctor.beans.LoadingImgData;
import net.eltatra.d2p.doctor.beans.RedPointLocal;
import net.eltatra.d2p.doctor.beans.SplashBackGround;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.cloud.CloudMainActivity;
import net.eltatra.doctor.activity.common.MyConsultationCloseActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.exchange.ExchangeOrderListActivity;
import net.eltatra.doctor.activity.friend.AddFriendActivity;
import net.eltatra.doctor.activity.friend.FindDoctorByManualActivity;
import net.eltatra.doctor.activity.friend.FindDoctorRecordListActivity;
import net.eltatra.doctor.activity.friend.FriendAddGroup;
import net.eltatra.doctor.activity.friend.FriendsAddByQrCodeActivity;
import net.eltatra.doctor.activity.friend.RecommandDoctorActivity;
import net.eltatra.doctor.activity.friend.RecommandPatientActiviry;
import net.eltatra.doctor.activity.friend.RecommandUserActivity;
import net.eltatra.doctor.activity.illcase.IllCaseAddActivity;
import net.eltatra.doctor.activity.message.BatchMessageChatManagerActivity;
import net.eltatra.doctor.activity.popWindow.RightTopMenu;
import net.eltatra.doctor.activity.popWindow.RightTopMenu.MenuItem;
import net.eltatra.doctor.activity.popWindow.RightTopMenu.MenuItemClickListener;
import net.eltatra.doctor.activity.settings.AddNumListActivity;
import net.eltatra.doctor.activity.settings.NewRecogniseActiviry;
import net.eltatra.doctor.activity.settings.NewUserAccountActivity;
import net.eltatra.doctor.activity.settings.ShareActivity;
import net.eltatra.doctor.adapter.AdapterCycle;
import net.eltatra.doctor.adapter.HotWordAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.daily.DoctorDailyActivity;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.database.DoctorDbo;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.dialog.UpdateApkDialog;
import net.eltatra.doctor.entity.Expression;
import net.eltatra.doctor.entity.FindDoctorRecordRetBean;
import net.eltatra.doctor.entity.IllCategory;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.fragment.FragFriend;
import net.eltatra.doctor.fragment.FragIllCase;
import net.eltatra.doctor.fragment.FragMessage;
import net.eltatra.doctor.fragment.FragSetting;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.InstallAPKManager;
import net.eltatra.doctor.manager.InstallAPKManager.DownLoadCallBack;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.service.MessageSendService;
import net.eltatra.doctor.service.MessageService;
import net.eltatra.doctor.task.BaseTask.OnPostExecuteHandler;
import net.eltatra.doctor.task.BaseTask.OnPreExecuteHandler;
import net.eltatra.doctor.task.local.AccessFriendTask;
import net.eltatra.doctor.task.network.FetchExpressionTask;
import net.eltatra.doctor.task.network.FetchRecommandDoctorTotalCountsTask;
import net.eltatra.doctor.task.network.FindDoctorRecordListTask;
import net.eltatra.doctor.task.network.FindDoctorViewAndNewuserTask;
import net.eltatra.doctor.task.network.GetHotWorkTask;
import net.eltatra.doctor.task.network.SplashBackgroudTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.utils.FaceConversionUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.HomeBottomButton;
import net.eltatra.doctor.widget.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public final class NewHomeActivity extends BaseActivity implements OnClickListener{
	
	public static String ver="";

	/**
	 * Tab indices passed to switchBottomButton; each value makes exactly one of the five bottom
	 * buttons active and the other four inactive.
	 */
	public static final int BOTTOM_HOME_BUTTON = 0;
	public static final int BOTTOM_ILLCASE_BUTTON = 1;
	public static final int BOTTOM_MSG_BUTTON = 2;
	public static final int BOTTOM_CONTACT_BUTTON = 3;
	public static final int BOTTOM_SETTING_BUTTON = 4;
	
	
	//轮播图切换控件
	private List<Button> dots = null;
	/**
	 * Banner entries built in initData. HomePagerClickReceiver reads the entry at the broadcast's
	 * pos, so pos 0 selects the first entry added.
	 */
	private List<RedPointLocal> pagerList = null;
	private AdapterCycle adapterCycle = null;
	
	/**
	 * Drives banner paging: initData schedules pagerTimeTask on it every 3000 ms, and onDestroy
	 * cancels it.
	 */
	private Timer pagerTimer = new Timer("view pager cycle play");
	
	/**
	 * Receivers are created in onCreate, registered in onStart and unregistered in onDestroy.
	 */
	private RefreshHomePagerDotReceiver rhpdReceiver = null;
	private HomePagerClickReceiver hpcReceiver = null;
	
	@ControlInjection(R.id.newui_right_top_add_button)private ImageButton rightTopBtn;
	@ControlInjection(R.id.newhome_logo)private ImageView leftMainLogo;
	@ControlInjection(R.id.newui_bottom_illcase)private HomeBottomButton illcaseButton;
	@ControlInjection(R.id.newui_bottom_msg)private HomeBottomButton msgButton;
	@ControlInjection(R.id.newui_bottom_contact)private HomeBottomButton contactButton;
	@ControlInjection(R.id.newui_bottom_setting)private HomeBottomButton settingButton;
	@ControlInjection(R.id.newui_bottom_home)private HomeBottomButton homeButton;
	@ControlInjection(R.id.newui_home_viewpager)private ViewPager viewPager;
	
	//消息和好友栏目
	private TextView newRegistCount = null;
	/**
	 * Last non-blank "newuser" value from FindDoctorViewAndNewuserTask; the TextView it is written
	 * to is picked by user type in initView.
	 */
	private String newRegistCountVal = null;
	
	private TextView addedMeCount = null;
	private String addedMeCountVal = null;
	
	
	ArrayList<AppInfo> appList = new ArrayList<NewHomeActivity.AppInfo>();
	
	private RefreshNewFriendTipsReceiver rnftReceiver;
	private RefreshUnreadMsgTipsReceiver rumtReceiver;
	private RefreshNewUserHeadReceiver headReceiver;
	/**
	 * Guards onStart so the receivers are registered once per activity instance, although onStart
	 * runs on every return to the foreground.
	 */
	private boolean receiversRegistered = false;
	private UserDaoImpl doctorDao;
	private MessageDao messageDao;
	private CommonsLog log = CommonsLog.getLog(getClass());
	/**
	 * Runs timerTask every 10 000 ms with no initial delay from onCreate; cancelled in onDestroy.
	 */
	private Timer timer = new Timer("connection deamon thread");
	@ControlInjection(R.id.newui_maininfo_box)private ScrollView mainInfoBox;
	/**
	 * Height of mainInfoBox read in onWindowFocusChanged. -1 means not yet read, and any value
	 * below 100, including 0 from a view not yet measured, is read again on the next focus change.
	 */
	private int originalHeight = -1;

	@ControlInjection(R.id.newui_home_user_head)private CircularImage circularImage;
	@ControlInjection(R.id.newui_home_user_name)private TextView usernameView;
	@ControlInjection(R.id.newui_home_doctorcount)private TextView doctorFriendCount;
	@ControlInjection(R.id.newui_home_patientcount)private TextView otherFriendCount;
	@ControlInjection(R.id.newui_home_not_auth)private TextView notAuth;
	@ControlInjection(R.id.newui_home_recommand_doctor_btn)private LinearLayout recommendDoctorBtn;
	@ControlInjection(R.id.newui_home_recommand_patient_btn)private LinearLayout recommendPatientBtn;
	@ControlInjection(R.id.newui_home_recommand_doctor_layout)private LinearLayout recommendDoctorLayout;
	@ControlInjection(R.id.newui_home_recommand_patient_layout)private LinearLayout recommendPatientLayout;
	
	@ControlInjection(R.id.newui_home_doctor_integral_btn)private RelativeLayout doctorIntegralBtn;
	@ControlInjection(R.id.newui_home_doctor_my_consultation_btn)private RelativeLayout doctorMyConsultationBtn;
	@ControlInjection(R.id.newui_home_doctor_my_income_btn)private RelativeLayout doctorMyIncomBtn;
	@ControlInjection(R.id.newui_home_find_doctor_btn)private RelativeLayout findDoctorBtn;
	@ControlInjection(R.id.newui_home_add_illcase_info_btn)private RelativeLayout addIllcaseInfoBtn;
	@ControlInjection(R.id.doctor_peer_recommand_btn)private LinearLayout doctorPeerRecommendBtn;
	@ControlInjection(R.id.newui_nearby_doctor_btn)private LinearLayout patientNearbyDoctorBtn;
	@ControlInjection(R.id.newui_home_exchange_btn)private LinearLayout exchangeBtn;
	@ControlInjection(R.id.newui_home_addnumber_btn)private LinearLayout addNumberBtn;
	@ControlInjection(R.id.newui_home_addnumber_btn_txt)private TextView addNumberBtnTxt;
	@ControlInjection(R.id.doctor_my_cloud_btn)private LinearLayout myCloudBtn;
	@ControlInjection(R.id.patient_overseas_medical_btn)private LinearLayout overSeasMedicalBtn;
	@ControlInjection(R.id.newui_home_patient_my_consultation_btn)private RelativeLayout patientMyConsultationBtn;
	@ControlInjection(R.id.newui_home_hot_word_grid)private MyGridView hotWordView;
	@ControlInjection(R.id.fragmentbox)private LinearLayout fragmentBox;
	
	/**
	 * Each tab fragment is created lazily by its onClick case or all at once by initFragments,
	 * then reused on later taps rather than recreated.
	 */
	private Fragment illcaseFragment = null;
	private Fragment contactFragment = null;
	private Fragment settingFragment = null;
	private Fragment messageFragment = null;
	
	
	FragmentManager fragmentManager = null;
	
	/**
	 * Current user's record, loaded from the local DAO in initView and used for the avatar, name
	 * and authentication notice.
	 */
	private User doctor;
	private HotWordAdapter hwAdapter;
	
	/**
	 * Top-right drop-down built in initView with five entries; a new instance replaces it each
	 * time initView runs.
	 */
	private RightTopMenu addMenu = null;
	
	
	/**
	 * Total from the "categpryTotal" key, kept even when its TextView is null.
	 */
	private String patientRecommendDoctorCountStr;
	@ControlInjection(R.id.newui_home_recommand_doctor_count_txt)private TextView patientRecommendDoctorCountTxt;
	
	
	
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	
	/**
	 * Runs on every return to the foreground. It registers the receivers once, refreshes both
	 * friend counts, and applies any pending JUMP_PAGE request.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// The first start registers five receivers. Priorities only affect ordered broadcasts, and the
		// sendBroadcast calls in this class are not ordered.
		if(!receiversRegistered){
		IntentFilter rumtIntentFilter = new IntentFilter(Actions.MESSAGE_READ_CHANGE);
		rumtIntentFilter.setPriority(901);
		registerReceiver(rumtReceiver, rumtIntentFilter); 
		

		
		IntentFilter rnftIntentFilter = new IntentFilter(Constance.ACTION_REFRESH_NEW_FRIEND_TIP);
		rnftIntentFilter.setPriority(903);
		registerReceiver(rnftReceiver, rnftIntentFilter);
		
		IntentFilter rhpdIntentFilter = new IntentFilter(Constance.ACTION_REFRESH_HOME_PAGER_DOT);
		rhpdIntentFilter.setPriority(904);
		registerReceiver(rhpdReceiver, rhpdIntentFilter);
		
		IntentFilter hpcIntentFilter = new IntentFilter(Constance.ACTION_HOME_PAGER_CLICK);
		hpcIntentFilter.setPriority(905);
		registerReceiver(hpcReceiver, hpcIntentFilter);
		
		IntentFilter rheadIntentFilter = new IntentFilter(Constance.ACTION_REFRESH_NEW_USER_HEAD);
		rheadIntentFilter.setPriority(906);
		registerReceiver(headReceiver, rheadIntentFilter);
		receiversRegistered = true;
		}
		
		try{
			// AccessFriendTask runs twice with different arguments: 1 feeds doctorFriendCount and
			// 2 feeds otherFriendCount. Both run on every onStart, so the counts refresh when the
			// user comes back.
			AccessFriendTask doctorTask = new AccessFriendTask();
			
			doctorTask.setOnPostExecuteHandler(new OnPostExecuteHandler<List<SortFriends>>() {

				@Override
				public void handle(List<SortFriends> result) {
					try{
						// A null or empty list leaves the previous text as it was instead of
						// showing 0.
						if(result != null && result.size() > 0){
							
							doctorFriendCount.setText(String.valueOf(result.size()));
							
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				
			});
			
			AsyncTaskUtils.execute(doctorTask, new Integer[]{1});
			
			AccessFriendTask patientTask = new AccessFriendTask();
			patientTask.setOnPostExecuteHandler(new OnPostExecuteHandler<List<SortFriends>>() {

				@Override
				public void handle(List<SortFriends> result) {
					try{
						if(result != null && result.size() > 0){
							
							otherFriendCount.setText(String.valueOf(result.size()));
							
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			
			AsyncTaskUtils.execute(patientTask, new Integer[]{2});
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		// "illcase" and "friend" open their tab by simulating a tap; any other value is ignored.
		// The field is cleared afterwards so the jump happens only once.
		if(StringUtils.isNotBlank(JUMP_PAGE)){
			String page = JUMP_PAGE;
			if(StringUtils.isNotBlank(page) && page.equals("illcase")){
				illcaseButton.performClick();
			}
			if(StringUtils.isNotBlank(page) && page.equals("friend")){
				contactButton.performClick();
			}
			JUMP_PAGE="";
		}
		
	}
	
	
	/**
	 * Static, so any code can set it before this screen returns; onStart reads it and then clears
	 * it.
	 */
	public static String JUMP_PAGE = "";
	LoadingImgData mLoadingImgData =null;
	/**
	 * timerTask runs on the Timer thread and sends what=1 here, so manualReconnect runs on this
	 * handler's looper instead. Other what values are ignored.
	 */
	private static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				ConnectionManager.getInstance().manualReconnect();
			}
		}
	};

	
	/**
	 * Adds all four tab fragments to fragmentbox, hidden, in one transaction. This happens only
	 * while the manager and all four fragments are still null, so a second call does nothing.
	 * commitAllowingStateLoss lets the commit proceed even after state has been saved.
	 */
	public void initFragments(){
		if(fragmentManager == null && illcaseFragment == null && contactFragment == null && settingFragment == null && messageFragment == null){
			fragmentManager = getSupportFragmentManager();
			illcaseFragment = new FragIllCase();
			contactFragment = new FragFriend();
			settingFragment = new FragSetting();
			messageFragment = new FragMessage();
			fragmentManager.beginTransaction().add(R.id.fragmentbox, illcaseFragment).add(R.id.fragmentbox, contactFragment).add(R.id.fragmentbox, settingFragment).add(R.id.fragmentbox, messageFragment).hide(illcaseFragment).hide(contactFragment).hide(settingFragment).hide(messageFragment).commitAllowingStateLoss();
		}
	}

	
	/**
	 * Sets up the screen and starts the background work. Receivers are only created here; onStart,
	 * which runs after onCreate, registers them. The stored splash versions are read first, so
	 * refreshSplashImages at the end compares against the values from the last successful
	 * download.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_base_newhome);
		
		vercode1 = AppUtils.getInstance().getVerCode1();
		vercode2 = AppUtils.getInstance().getVerCode2();
		pathString1 = AppUtils.getInstance().getPathString1();
		pathString2 = AppUtils.getInstance().getPathString2();
		
		rnftReceiver = new RefreshNewFriendTipsReceiver();
		rumtReceiver = new RefreshUnreadMsgTipsReceiver();
		rhpdReceiver = new RefreshHomePagerDotReceiver();
		hpcReceiver = new HomePagerClickReceiver();
		headReceiver = new RefreshNewUserHeadReceiver();
		
		doctorDao = new UserDaoImpl();
		messageDao = new MessageDaoImpl();
		AppUtils.getInstance().getApplication().setRegistingMode(false);

		// 心跳连接检测服务及消息变更接受服务。
		timer.schedule(timerTask, 0, 10000);
		// The reconnect check is scheduled just above. Both services are started each time this
		// activity is created; a running service is not created a second time by startService.
		Intent intent_message = IntentManager.createIntent(this, MessageService.class);
		startService(intent_message);
		startService(IntentManager.createIntent(this, MessageSendService.class));
		

		// A true flag shows the update dialog with the download url and version notes; false only
		// writes a debug line.
		InstallAPKManager installAPKManager = new InstallAPKManager(NewHomeActivity.this);
		installAPKManager.isUpdateAPK(new DownLoadCallBack() {
			
			@Override
			public void downLoadCallBack(boolean flag, String url, List<String> versonMessage) {
				if(flag){
					UpdateApkDialog dialog = new UpdateApkDialog(NewHomeActivity.this, url, versonMessage);
					dialog.isUpDateAPK();
				}else{
					log.debug("the version is latest.");
				}
			}
		});
		
		
		try{
			
			// Each fetched expression is inserted on its own, so a failing insert is printed and
			// the loop moves on to the next one.
			final DoctorDbo doctorDbo = new DoctorDbo(this);
			
			FetchExpressionTask fetchExpressionTask = new FetchExpressionTask();
			fetchExpressionTask.setOnPostExecuteHandler(new OnPostExecuteHandler<List<Expression>>() {

				@Override
				public void handle(List<Expression> result) {
					
					if(result != null && result.size() > 0){
						for(Expression expression :result){
							try{
								doctorDbo.insertExpression(expression);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}
				}
			});
			
			AsyncTaskUtils.execute(fetchExpressionTask, AppUtils.getInstance().getCurrentUser());
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		// initView picks newRegistCount and addedMeCount by user type. The callbacks of the count
		// tasks started below null-check those views before writing to them.
		this.initView();
		this.initData();
		
		
		// Only patients with a non-empty current user fetch the recommended-doctor total. A
		// missing, null or empty "categpryTotal" value leaves the text unchanged.
		if(AppUtils.getInstance().getUserType().equals("patient")
				&& AppUtils.getInstance().getCurrentUser() != null && !AppUtils.getInstance().getCurrentUser().equals("")){
			
			FetchRecommandDoctorTotalCountsTask frdtcTask = new FetchRecommandDoctorTotalCountsTask();
			frdtcTask.setOnPostExecuteHandler(new OnPostExecuteHandler<Map<String,String>>() {

				@Override
				public void handle(Map<String, String> result) {
					if(result != null && result.containsKey("categpryTotal") && result.get("categpryTotal") != null && !result.get("categpryTotal").equals("") ){
						patientRecommendDoctorCountStr = result.get("categpryTotal");
						if(patientRecommendDoctorCountTxt != null){
							patientRecommendDoctorCountTxt.setText(patientRecommendDoctorCountStr);
						}
					}
				}
			});
			
			AsyncTaskUtils.execute(frdtcTask, AppUtils.getInstance().getCurrentUser());
		}
		
		// Both keys are optional. A blank "newuser" or "view" value is skipped, so the matching
		// TextView keeps its previous text.
		if(StringUtils.isNotBlank(AppUtils.getInstance().getCurrentUser())){
			FindDoctorViewAndNewuserTask fdvanTask = new FindDoctorViewAndNewuserTask();
			
			fdvanTask.setOnPostExecuteHandler(new OnPostExecuteHandler<Map<String,String>>() {

				@Override
				public void handle(Map<String, String> result) {
					if(result != null){
						if(result.containsKey("newuser") && StringUtils.isNotBlank(result.get("newuser"))){
							newRegistCountVal = result.get("newuser");
							
							if(newRegistCount != null && 
									StringUtils.isNotBlank(newRegistCountVal)){
								newRegistCount.setText(newRegistCountVal);
							}
						}
						if(result.containsKey("view") && StringUtils.isNotBlank(result.get("view"))){
							addedMeCountVal = result.get("view");
							
							if(addedMeCount != null && StringUtils.isNotBlank(addedMeCountVal)){
								addedMeCount.setText(addedMeCountVal);;
							}
						}
					}
				}
			});
			
			AsyncTaskUtils.execute(fdvanTask, AppUtils.getInstance().getCurrentUser());
		}
		
		// Hands this instance to the application object.
		AppUtils.getInstance().getApplication().setHomeActivity(this);
	
		// Runs the GET in doInBackground and handles the reply in onPostExecute on the main
		// thread. A reply that is not JSON leaves jsonObject null, and nothing opens. A missing
		// "status" throws JSONException, which is printed. Status 1 opens HomeActivity after a
		// 2000 ms delay.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String jsonString =null;
				try {
					jsonString = HttpUtils.doGet(Constance.FIND_BY_HOME_PAGE_REDPACKAGE + "1");
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return jsonString;
			}
			@Override
			protected void onPostExecute(String result) {
				LogUtil.i("aaa", "result:"+result);
				if(result != null){
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						if(jsonObject != null && jsonObject.getInt("status") == 1){
							new Handler().postDelayed(new Runnable(){
								public void run() {
									Intent redintent = IntentManager.createIntent(NewHomeActivity.this, HomeActivity.class);
									startActivity(redintent);
								}
							}, 2000);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.execute();


		// Runs last, after vercode1 and vercode2 have been read from AppUtils at the top of
		// onCreate.
		refreshSplashImages();

	}
	
	/**
	 * Used by both download callbacks; each stores the loaded image here and compresses it right
	 * away.
	 */
	private Bitmap bitmap;
	/**
	 * Splash versions and paths read from AppUtils in onCreate. refreshSplashImages compares the
	 * server versions with vercode1 and vercode2, and the download callbacks store new values back
	 * into AppUtils.
	 */
	private String vercode1;
	private String vercode2;
	private String pathString1;
	private String pathString2;
	/**
	 * Folder on external storage where getPicture1 writes 1.jpg and getPicture2 writes 2.jpg;
	 * refreshSplashImages checks those two files to decide whether to download again.
	 */
	String DOWNLOADPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Splash" + File.separator + "DownloadImage";


	/**
	 * This chooses which splash images to re-download. It compares the version of entry 0 in sort1
	 * and sort2 against the stored vercode1 and vercode2. An image is fetched when its version
	 * differs, or when the version matches but its local file is missing. A blank version for
	 * sort1 in the final branch also forces a fetch. The code reads element 0 of each list it
	 * uses; when both lists are empty it only logs. A status of -1 or a null result only logs.
	 */
	public void refreshSplashImages(){

		// The decision runs in the task's post-execute handler, once the server reply has arrived.
		SplashBackgroudTask splashBackground = new SplashBackgroudTask();
		splashBackground.setOnPostExecuteHandler(new OnPostExecuteHandler<SplashBackGround>() {
			@Override
			public void handle(SplashBackGround splash) {
				if(splash!=null)
				{
					if(splash.getStatus()==-1)
					{
						Log.w("", "请求网络数据异常");
					}
					else
					{
						// Used only for exists() checks; nothing is created here.
						File file = new File(DOWNLOADPATH);
						File file1 = new File(file,"1.jpg");
						File file2 = new File(file,"2.jpg");


						// Worked cases, with vercode1 = a and vercode2 = b. Only sort1 empty and
						// sort2 at version c: image 2 is fetched. Both lists non-empty, sort1 at a
						// and sort2 at c: image 2 is fetched, and image 1 only if 1.jpg is
						// missing. Both non-empty, sort1 at d and sort2 at b: image 1 is fetched,
						// and image 2 only if 2.jpg is missing.
						if(splash.sort1.size()==0 && splash.sort2.size()==0)
						{
							Log.w("", "请求网络数据异常");
						}
						else if(splash.sort1.size()==0)
						{
							// A blank or unchanged sort2 version falls to the else, which
							// downloads only when 2.jpg is gone.
							if(StringUtils.isNotBlank(splash.sort2.get(0).getVersion()) &&
									!splash.sort2.get(0).getVersion().equals(vercode2))
							{
								getPicture2(splash.sort2.get(0).getImgurl(),splash.sort2.get(0).getVersion(),splash.sort2.get(0).getSort());
							}
							else
							{

								if(!file2.exists())
								{

									getPicture2(splash.sort2.get(0).getImgurl(),splash.sort2.get(0).getVersion(),splash.sort2.get(0).getSort());
								}

							}
						}
						else if(splash.getSort2().size()==0)
						{
							if(StringUtils.isNotBlank(splash.sort1.get(0).getVersion())&&
									!splash.sort1.get(0).getVersion().equals(vercode1))
							{
								getPicture1(splash.sort1.get(0).getImgurl(),splash.sort1.get(0).getVersion(),splash.sort1.get(0).getSort());
							}
							else if(StringUtils.isNotBlank(splash.sort1.get(0).getVersion())&&
									splash.sort1.get(0).getVersion().equals(vercode1))
							{

								if(!file1.exists())
								{
									getPicture1(splash.sort1.get(0).getImgurl(),splash.sort1.get(0).getVersion(),splash.sort1.get(0).getSort());
								}
							}

						}
						else if(StringUtils.isNotBlank(splash.sort1.get(0).getVersion())&&
								splash.sort1.get(0).getVersion().equals(vercode1))
						{
							if(StringUtils.isNotBlank(splash.sort2.get(0).getVersion())&&
									splash.sort2.get(0).getVersion().equals(vercode2))
							{
								if(!file1.exists())
								{
									getPicture1(splash.sort1.get(0).getImgurl(),splash.sort1.get(0).getVersion(),splash.sort1.get(0).getSort());
								}
								if(!file2.exists())
								{
									getPicture2(splash.sort2.get(0).getImgurl(),splash.sort2.get(0).getVersion(),splash.sort2.get(0).getSort());
								}
							}
							else if(StringUtils.isNotBlank(splash.sort2.get(0).getVersion())&&
									!splash.sort2.get(0).getVersion().equals(vercode2))
							{
								if(!file1.exists())
								{
									getPicture1(splash.sort1.get(0).getImgurl(),splash.sort1.get(0).getVersion(),splash.sort1.get(0).getSort());
								}
								getPicture2(splash.sort2.get(0).getImgurl(),splash.sort2.get(0).getVersion(),splash.sort2.get(0).getSort());
							}
						}
						else
						{
							// Reached when sort1's version is blank or differs from vercode1;
							// image 1 is downloaded in both inner branches.
							if(StringUtils.isNotBlank(splash.sort2.get(0).getVersion())&&
									splash.sort2.get(0).getVersion().equals(vercode2))
							{
								if(!file2.exists())
								{
									getPicture2(splash.sort2.get(0).getImgurl(),splash.sort2.get(0).getVersion(),splash.sort2.get(0).getSort());
								}
								getPicture1(splash.sort1.get(0).getImgurl(),splash.sort1.get(0).getVersion(),splash.sort1.get(0).getSort());
							}
							else
							{
								getPicture1(splash.sort1.get(0).getImgurl(),splash.sort1.get(0).getVersion(),splash.sort1.get(0).getSort());
								getPicture2(splash.sort2.get(0).getImgurl(),splash.sort2.get(0).getVersion(),splash.sort2.get(0).getSort());
							}
						}
					}
				}
				else
				{
					Log.w("", "请求网络数据异常");
				}
			}
		});

		// Runs with no argument, unlike the other tasks here, which pass the current user.
		AsyncTaskUtils.execute(splashBackground);

	}

	/**
	 * Downloads the image and writes it as a quality-100 JPEG to DOWNLOADPATH/1.jpg, replacing any
	 * earlier copy. The version, sort and path are stored in AppUtils only after flush and close
	 * succeed. If the write fails, the old version stays recorded and the next refreshSplashImages call tries
	 * again.
	 */
	public void getPicture1(String path, final String ver, final int sort){

		// Loading is asynchronous. The file writing below runs only in onLoadingComplete, so a
		// failed or cancelled load leaves both the file and the stored version untouched.
		ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				bitmap = loadedImage;
				File dir = new File(DOWNLOADPATH);
				// mkdirs runs only when nothing at all exists at the path.
				if(!dir.exists() && !dir.isDirectory())
				{
					System.out.println("//不存在");
					dir.mkdirs();
				}
				else
				{
					System.out.println("//目录存在");
				}
				File f = new File(dir, "1.jpg");

				try {
					if (!f.exists()) {
						f.createNewFile();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				BufferedOutputStream bos = null;
				try {
					// Opening a FileOutputStream on an existing 1.jpg truncates it, so the new
					// JPEG replaces the old bytes completely.
					bos = new BufferedOutputStream(new FileOutputStream(f));
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}
				// If the stream could not be opened, nothing is written and the stored version,
				// sort and path stay as they were.
				if(bos == null){
					return;
				}
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					AppUtils.getInstance().setVerCode1(ver);
					AppUtils.getInstance().setSort1(sort);
					AppUtils.getInstance().setPathString1(dir + "/1.jpg");
				} catch (OutOfMemoryError e){
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Same steps as getPicture1, for the second image. It writes DOWNLOADPATH/2.jpg and, after
	 * flush and close succeed, records the values through setVerCode2, setSort2 and
	 * setPathString2.
	 */
	public void getPicture2( String path, final String ver, final int sort){

		ImageLoader.getInstance().loadImage(path,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				bitmap = loadedImage;
				File dir = new File(DOWNLOADPATH);
				if(!dir.exists() && !dir.isDirectory())
				{
					System.out.println("//不存在");
					dir.mkdirs();
				}
				else
				{
					System.out.println("//目录存在");
				}
				File f = new File(dir, "2.jpg");

				try {
					if (!f.exists()) {
						f.createNewFile();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(f));
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}
				if(bos == null){
					return;
				}
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					AppUtils.getInstance().setVerCode2(ver);
					AppUtils.getInstance().setSort2(sort);
					AppUtils.getInstance().setPathString2(dir + "/2.jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Each time the window gains focus, both badge broadcasts are sent, so the receivers
	 * registered in onStart recount new friends and unread messages from the DAOs.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(originalHeight < 100){
			originalHeight = mainInfoBox.getHeight();
		}
		if(hasFocus){
			Intent intent = new Intent(Constance.ACTION_REFRESH_NEW_FRIEND_TIP);
			sendBroadcast(intent);
			
			Intent intentMsg = new Intent(Actions.MESSAGE_READ_CHANGE);
			sendBroadcast(intentMsg);
		}
	}

	/**
	 * Builds the three banner entries, starts the banner timer and fetches hot words. The entry
	 * type decides what a banner tap does in HomePagerClickReceiver: "h5" opens its content in
	 * WebPageActivity, "redpackage" opens HomeActivity, and "none" does nothing.
	 */
	private void initData(){
		pagerList = new ArrayList<RedPointLocal>();
		
		pagerList.add(new RedPointLocal(R.drawable.viewpager_1, "none", null));
		
		pagerList.add(new RedPointLocal(R.drawable.viewpager_2, "h5", 
				"http://203.0.113.10:8680/DoctorAPI/activityJapantravel.jsp"));
		
		pagerList.add(new RedPointLocal(R.drawable.viewpager_3, "redpackage", null));
		
		adapterCycle = new AdapterCycle(getBaseContext(), viewPager, pagerList);
		viewPager.setAdapter(adapterCycle);
		// Starts on item 1 without animation; pagerHandler then keeps the item between 1 and count
		// - 2.
		viewPager.setCurrentItem(1, false);
		
		
		//view pager buttons
		dots = new ArrayList<Button>();
		// Dot buttons in banner order; RefreshHomePagerDotReceiver enables the dot at pos and
		// disables the others.
		dots.add((Button)findViewById(R.id.newui_home_dot_1));
		dots.add((Button)findViewById(R.id.newui_home_dot_2));
		dots.add((Button)findViewById(R.id.newui_home_dot_3));
		
		//轮播图自动切换
		pagerTimer.schedule(pagerTimeTask, 0, 3000);
		
		//热门讯单
		GetHotWorkTask ghwTask = new GetHotWorkTask();
		// The grid adapter is created only for a non-empty result. Until one arrives, hwAdapter
		// stays null and the item click listener ignores taps.
		ghwTask.setOnPostExecuteHandler(new OnPostExecuteHandler<List<IllCategory>>() {

			@Override
			public void handle(List<IllCategory> result) {
				if(result != null && result.size() > 0){
					hwAdapter = new HotWordAdapter(getBaseContext(), result);
					hotWordView.setAdapter(hwAdapter);
					hwAdapter.notifyDataSetChanged();
				}
			}
		});
		
		AsyncTaskUtils.execute(ghwTask, AppUtils.getInstance().getCurrentUser());
		
	}

	/**
	 * Moves the banner forward one page on this handler's thread, because pagerTimeTask runs on
	 * the Timer thread. With count = 5: index 1 gives 1 % 3 + 1 = 2, 2 gives 3, and 3 gives 3 % 3
	 * + 1 = 1, so it loops over items 1 to 3 and never lands on 0 or 4. A count of 2 or less
	 * leaves the pager alone.
	 */
	private Handler pagerHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(adapterCycle != null && viewPager != null){
				
				int count = adapterCycle.getCount();
				if(count > 2){
					int index = viewPager.getCurrentItem();
					
					index = index % (count -2) + 1;
					
					viewPager.setCurrentItem(index);
				}
			}
		}
	};
	
	/**
	 * Sends message 0 on each 3000 ms tick; pagerHandler does the view work.
	 */
	private TimerTask pagerTimeTask = new TimerTask(){
		
		@Override
		public void run() {
			pagerHandler.sendEmptyMessageDelayed(0, 0);
		}
		
	};
	
	/**
	 * Binds click listeners, picks the patient or doctor tile set, builds the top-right menu and
	 * fills the header from the local user record. RefreshNewUserHeadReceiver calls it again,
	 * which re-binds the same listeners, replaces addMenu and starts the face-text loader thread
	 * again.
	 */
	private void initView() {
		
		rightTopBtn.setOnClickListener(this);
		leftMainLogo.setOnClickListener(this);
		illcaseButton.setOnClickListener(this);
		msgButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		exchangeBtn.setOnClickListener(this);
		addNumberBtn.setOnClickListener(this);
		
		homeButton.active();
		
		// Only "patient" takes this branch; any other user type, including "doctor", gets the
		// doctor layout. newRegistCount and addedMeCount point at different views for each type,
		// and the onCreate count task writes to whichever pair was chosen here.
		if(AppUtils.getInstance().getUserType().equals("patient")){
			
			recommendPatientLayout.setVisibility(View.GONE);
			recommendDoctorLayout.setVisibility(View.VISIBLE);
			recommendDoctorBtn.setOnClickListener(this);
			findDoctorBtn.setOnClickListener(this);
			addIllcaseInfoBtn.setOnClickListener(this);
			patientMyConsultationBtn.setOnClickListener(this);
			
			doctorPeerRecommendBtn.setVisibility(View.GONE);
			myCloudBtn.setVisibility(View.GONE);
			patientNearbyDoctorBtn.setVisibility(View.VISIBLE);
			patientNearbyDoctorBtn.setOnClickListener(this);
			overSeasMedicalBtn.setVisibility(View.VISIBLE);
			overSeasMedicalBtn.setOnClickListener(this);
			
			newRegistCount = (TextView)findViewById(R.id.newui_home_partient_new_regist_count);
			addedMeCount = (TextView)findViewById(R.id.newui_home_patient_add_me_count);
			
		}else{
	
			recommendDoctorLayout.setVisibility(View.GONE);
			recommendPatientLayout.setVisibility(View.VISIBLE);
			recommendPatientBtn.setOnClickListener(this);
			
			doctorMyIncomBtn.setOnClickListener(this);
			doctorIntegralBtn.setOnClickListener(this);
			doctorMyConsultationBtn.setOnClickListener(this);
			doctorPeerRecommendBtn.setVisibility(View.VISIBLE);
			doctorPeerRecommendBtn.setOnClickListener(this);
			myCloudBtn.setVisibility(View.VISIBLE);
			myCloudBtn.setOnClickListener(this);
			
			patientNearbyDoctorBtn.setVisibility(View.GONE);
			overSeasMedicalBtn.setVisibility(View.GONE);
			
			newRegistCount = (TextView)findViewById(R.id.newui_home_doctor_new_regist_count);
			addedMeCount = (TextView)findViewById(R.id.newui_home_doctor_add_me_count);
		}

		
		
		// Five entries, in order: add friend, new group chat, new batch send, scan, and share.
		// Each opens its own screen.
		addMenu = new RightTopMenu(this);
		
		addMenu.addMenu(new MenuItem("添加好友", R.drawable.icon_add_newfriend , new MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(RightTopMenu.MenuItem item) {
				Intent intent = IntentManager.createIntent(NewHomeActivity.this, AddFriendActivity.class);
				IntentManager.startIntent(NewHomeActivity.this, intent);
			}
			
		}));
		
		addMenu.addMenu(new MenuItem("新建群聊", R.drawable.icon_add_groupchat, new MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(RightTopMenu.MenuItem item) {
				Intent intent = IntentManager.createIntent(NewHomeActivity.this, FriendAddGroup.class);
				IntentManager.startIntent(NewHomeActivity.this, intent);
			}
		}));
		
		addMenu.addMenu(new MenuItem("新建群发", R.drawable.icon_add_batchsend, new MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(RightTopMenu.MenuItem item) {
				Intent intent = IntentManager.createIntent(NewHomeActivity.this, BatchMessageChatManagerActivity.class);
				IntentManager.startIntent(NewHomeActivity.this, intent);
			}
		}));
		
		addMenu.addMenu(new MenuItem("扫一扫", R.drawable.icon_more_switch, new MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(RightTopMenu.MenuItem item) {
				Intent intent = IntentManager.createIntent(NewHomeActivity.this, FriendsAddByQrCodeActivity.class);
				IntentManager.startIntent(NewHomeActivity.this, intent);
			}
		}));
		
		addMenu.addMenu(new MenuItem("分享", R.drawable.icon_more_share, new MenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(RightTopMenu.MenuItem item) {
				// ShareActivity receives the page url, the "content" and "shareTitle" extras.
				Intent share_intent = new Intent();
				share_intent.putExtra("url", "http://www.doctorapp.example/m/");
				share_intent.putExtra("content", "FragSetting");
				share_intent.putExtra("shareTitle", "我");
				share_intent.setClass(NewHomeActivity.this,ShareActivity.class);
				NewHomeActivity.this.startActivity(share_intent);
			}
		}));
		
		
		// Face text loading runs on a plain background thread so initView is not blocked by it.
		new Thread(new Runnable() {
			public void run() {
				FaceConversionUtils.getInstace().getFileText(getApplication());
			}
		}).start();
		
		
		
		// Any Exception or OutOfMemoryError from this header block is printed, and initView goes
		// on to the icons, the grid listener and the banner height.
		doctor = doctorDao.getFriendById(AppUtils.getInstance().getCurrentUser());
		circularImage.setOnClickListener(this);
		
		try{
			// A null or empty header URL shows the bundled default head drawable instead.
			if(doctor.getHeader() != null && !doctor.getHeader().equals("")){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(doctor.getHeader()), 
						circularImage, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}else{
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.head), 
						circularImage, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			usernameView.setText(doctor.getRealName());
			
			
			// The notice and its tap to NewRecogniseActiviry appear only when getUserType() is 1
			// and getStatus() is not 2; in every other case the notice is hidden.
			if(doctor.getUserType() == 1 && doctor.getStatus() != 2){
				//没有进行认证的医生账号
				notAuth.setVisibility(View.VISIBLE);
				notAuth.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = IntentManager.createIntent(NewHomeActivity.this, NewRecogniseActiviry.class);
						IntentManager.startIntent(NewHomeActivity.this, intent);
					}
				});
			}else{
				notAuth.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		initImageViewImage();
		
		hotWordView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while hwAdapter is null or when the item's category is null or
				// empty. "doctor" users open the patient list and "patient" users open the doctor
				// list, each with the category as the "category" extra; any other user type does
				// nothing.
				if(hwAdapter != null && hwAdapter.getItem(position) instanceof IllCategory){
					IllCategory illCategory = (IllCategory)hwAdapter.getItem(position);
					if(illCategory != null ){
						String category = illCategory.getCategory();
						if(category == null || category.equals("")){
							return;
						}
						if(AppUtils.getInstance().getUserType().equals("doctor")){
							//查看患者列表，跳入RecommandPatientActiviry
							Intent recommandPatientIntent = IntentManager.createIntent(NewHomeActivity.this,RecommandPatientActiviry.class);
							recommandPatientIntent.putExtra("category", category);
							startActivity(recommandPatientIntent);
						}else if(AppUtils.getInstance().getUserType().equals("patient")){
							//查看医生信息列表，跳入RecommandDoctorActivity
							Intent recommandIntent = IntentManager.createIntent(NewHomeActivity.this,RecommandDoctorActivity.class);
							recommandIntent.putExtra("category", category);
							startActivity(recommandIntent);
						}
					}
				}
			}
		});
		
		
		// 轮播图的高度取屏幕宽度的三分之一
			DisplayMetrics dm = new DisplayMetrics();
			// Worked values: width 1080 gives 360; width 1000 gives 333.33, which rounds to 333;
			// width 1001 gives 333.67, which rounds to 334.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 屏幕的宽度
			int width = dm.widthPixels;
			double heightd = width / 3.;
			// 计算出来的高度四舍五入取整
			BigDecimal heightbd = new BigDecimal(heightd).setScale(0, BigDecimal.ROUND_HALF_UP);
			int height = heightbd.intValue();
			if (viewPager != null) {
				ViewGroup.LayoutParams params = viewPager.getLayoutParams();
				if (params != null) {
					params.height = height;
					viewPager.setLayoutParams(params);
				}
			}
		
	}
	
	/**
	 * Loads each tile icon from a drawable resource through ImageLoader with the default display
	 * options. Every view is null-checked because findViewById returns null when the id is not in
	 * the layout. The cloud and peer icons load only for "doctor", the location and overseas icons
	 * only for "patient". An Exception or OutOfMemoryError stops the remaining loads and is
	 * printed.
	 */
	private void initImageViewImage() {
		
		try{
			ImageView icon = (ImageView)findViewById(R.id.patient_recommand_icon_img);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.patient_recommand_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.patient_recommand_doctor_new_label);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_new_label), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.newui_home_doctor_new_regist_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.home_base_new_regist_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.newui_home_doctor_add_me_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.home_base_add_me_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.doctor_my_consultation_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.doctor_my_consultation_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.doctor_rank_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.doctor_rank_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.doctor_income_home_base_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.doctor_income_home_base_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.recommand_doctor_icon_img);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.recommand_doctor_new_label);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.recommand_doctor_expert_labe), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.newui_home_patient_new_regist_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.home_base_new_regist_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.newui_home_patient_add_me_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.home_base_add_me_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.find_doctor_home_base_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.find_doctor_home_base_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.my_consultation_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.my_consultation_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.patient_add_new_illcase_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.patient_add_new_illcase_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			
			icon = (ImageView)findViewById(R.id.newui_home_exchange_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.newui_home_exchange_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			icon = (ImageView)findViewById(R.id.newui_home_addnumber_icon);
			if(icon != null){
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.newui_home_addnumber_icon), 
						icon, 
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			
			if(AppUtils.getInstance().getUserType().equals("doctor")){
				
				icon = (ImageView)findViewById(R.id.doctor_my_cloud_icon);
				if(icon != null){
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.doctor_my_cloud_icon), 
							icon, 
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
				
				icon = (ImageView)findViewById(R.id.doctor_peer_recommend_icon);
				if(icon != null){
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.doctor_peer_recommend_icon), 
							icon, 
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
			}else if(AppUtils.getInstance().getUserType().equals("patient")){
				icon = (ImageView)findViewById(R.id.location_doctor_icon);
				if(icon != null){
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.location_doctor_icon), 
							icon, 
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
				
				icon = (ImageView)findViewById(R.id.patient_overseas_medical_icon);
				if(icon != null){
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.patient_overseas_medical_icon), 
							icon, 
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
			}
			
			
			
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 连接管理定时器，如果网络可用但连接失败，则立即尝试重新连接服务器
	 * 
	 */
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			try {
				// Sends what=1 only when the network is up but the connection is not both
				// connected and authenticated. An exception from these checks is printed, and the
				// next 10-second run checks again.
				if (ConnectionManager.isNetworkAvailable() && !(ConnectionManager.getInstance().getConnection().isConnected() && ConnectionManager.getInstance().getConnection().isAuthenticated())) {
					log.debug("网络可用，但连接断开，立即尝试重连");
					
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Routes taps for every view given this listener. The bottom tabs and the avatar replace
	 * fragmentbox's content with one fragment and hide mainInfoBox, and the home tab does the
	 * reverse. The remaining cases open another screen, most of them with a right-to-left slide.
	 */
	@Override
	public void onClick(View v) {
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		
		switch (v.getId()) {
		// The avatar and the setting tab share this branch, so tapping the avatar opens the
		// setting fragment and highlights the setting tab.
		case R.id.newui_home_user_head:
		case R.id.newui_bottom_setting:
		{
			fragmentBox.setVisibility(View.VISIBLE);
			if(settingFragment == null){
				settingFragment = new FragSetting();
			}
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentbox,  settingFragment).commitAllowingStateLoss();
			mainInfoBox.setVisibility(View.GONE);
			this.switchBottomButton(BOTTOM_SETTING_BUTTON);
		}
			break;
			
		case R.id.newui_right_top_add_button:
			// The x offset is the screen width minus 100 dp converted to pixels, which places the
			// menu toward the right of the title bar.
			addMenu.showAsDropDown(findViewById(R.id.newui_home_title), width - DimensionUtils.convertDipToPixels(getResources(), 100));
			break;
		
		case R.id.newui_home_recommand_doctor_btn:
		{
			Intent recommandIntent = IntentManager.createIntent(this, RecommandDoctorActivity.class);
			startActivity(recommandIntent);
		}
			break;
			
		case R.id.newui_home_recommand_patient_btn:
		{
			Intent recommandPatientIntent = IntentManager.createIntent(this, RecommandPatientActiviry.class);
			startActivity(recommandPatientIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		case R.id.newui_home_find_doctor_btn:
		{
			// Shows a progress dialog while the record task runs for the current user and
			// dismisses it in the result handler; a failed dismiss is printed and routing still
			// goes on.
			FindDoctorRecordListTask task = new FindDoctorRecordListTask();
			final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载，请稍等...");
			task.setOnPreExecuteHandler(new OnPreExecuteHandler() {
				
				@Override
				public void handle() {
					dialog.show();
				}
			});
			
			task.setOnPostExecuteHandler(new	OnPostExecuteHandler<FindDoctorRecordRetBean>() {

				@Override
				public void handle(FindDoctorRecordRetBean result) {
					try{
						dialog.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Result code 0 with a non-empty list opens the record list, with the list as
					// the "recordList" extra. A null result, any other code or an empty list opens
					// manual search instead. Both targets get needRecommand 0.
					if(result != null && result.getResultCode() == 0 &&
							result.getList() != null && result.getList().size() > 0){
						
						Intent intent = IntentManager.createIntent(NewHomeActivity.this, FindDoctorRecordListActivity.class);
						
						intent.putParcelableArrayListExtra("recordList", (ArrayList)result.getList());
						intent.putExtra("needRecommand", 0);
						IntentManager.startIntent(NewHomeActivity.this, intent);
						
					}else{
						Intent intent = IntentManager.createIntent(NewHomeActivity.this, FindDoctorByManualActivity.class);
						intent.putExtra("needRecommand", 0);
						IntentManager.startIntent(NewHomeActivity.this, intent);
					}
				}
			});
			
			AsyncTaskUtils.execute(task, AppUtils.getInstance().getCurrentUser());
		}
			break;
		case R.id.newui_home_add_illcase_info_btn:
			startActivity(new Intent(this,IllCaseAddActivity.class));
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
			
		case R.id.newui_home_doctor_integral_btn:
		{
			Intent integralIntent = IntentManager.createIntent(this, DoctorDailyActivity.class);
			startActivity(integralIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		case R.id.newui_home_doctor_my_income_btn:
		{
			Intent incomeIntent = IntentManager.createIntent(this, NewUserAccountActivity.class);
			incomeIntent.putExtra("dpnumber", AppUtils.getInstance().getCurrentUser());
			startActivity(incomeIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		// The doctor and patient consultation tiles open the same screen.
		case R.id.newui_home_doctor_my_consultation_btn:
		case R.id.newui_home_patient_my_consultation_btn:
		
			Intent mcIntent = IntentManager.createIntent(this, MyConsultationCloseActivity.class);
			IntentManager.startIntent(this, mcIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		
		// initView attaches this listener only in the non-patient branch, and this check further
		// limits the action to the "doctor" type.
		case R.id.doctor_peer_recommand_btn:
			if(AppUtils.getInstance().getUserType().equals("doctor")){
				Intent intent = IntentManager.createIntent(this, RecommandUserActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
			
		case R.id.newui_nearby_doctor_btn:
		{
			Intent nearbyIntent = IntentManager.createIntent(this, RecommandDoctorActivity.class);
			nearbyIntent.putExtra("type", "location");
			nearbyIntent.putExtra("title", "附近医生");
			startActivity(nearbyIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		case R.id.newui_home_exchange_btn:{
			Intent intent_exchange_list = new Intent();
			intent_exchange_list.setClass(NewHomeActivity.this,ExchangeOrderListActivity.class);
			startActivity(intent_exchange_list);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		case R.id.newui_home_addnumber_btn:{
			Intent intent_add = new Intent();
			intent_add.setClass(NewHomeActivity.this,AddNumListActivity.class);
			startActivity(intent_add);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		case R.id.doctor_my_cloud_btn:
		{
			Intent cloudIntent = IntentManager.createIntent(this, CloudMainActivity.class);
			IntentManager.startIntent(this, cloudIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
		case R.id.patient_overseas_medical_btn:{
			Intent hRedIntent = IntentManager.createIntent(this, WebPageActivity.class);
			hRedIntent.putExtra("url", "http://203.0.113.10:8680/DoctorAPI/activityJapantravel.jsp");
			startActivity(hRedIntent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
			
		// Only the main scroll view comes back; the fragment last placed in fragmentbox stays
		// there, hidden with its box.
		case R.id.newui_bottom_home:
				fragmentBox.setVisibility(View.GONE);
				mainInfoBox.setVisibility(View.VISIBLE);
				switchBottomButton(BOTTOM_HOME_BUTTON);
			break;
			
		case R.id.newui_bottom_illcase:{
			fragmentBox.setVisibility(View.VISIBLE);
			if(illcaseFragment == null){
				illcaseFragment = new FragIllCase(); 
			}
			fragmentManager = getSupportFragmentManager();
			// replace removes whatever fragments fragmentbox holds, including the hidden ones
			// added by initFragments, before adding this one.
			fragmentManager.beginTransaction().replace(R.id.fragmentbox, illcaseFragment).commitAllowingStateLoss();
			mainInfoBox.setVisibility(View.GONE);
			switchBottomButton(BOTTOM_ILLCASE_BUTTON);
		}
			break;
			
		case R.id.newui_bottom_msg:
			fragmentBox.setVisibility(View.VISIBLE);
			if(messageFragment == null){
				messageFragment = new FragMessage();
			}
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentbox, messageFragment).commitAllowingStateLoss();
			mainInfoBox.setVisibility(View.GONE);
			switchBottomButton(BOTTOM_MSG_BUTTON);
			break;
			
		case R.id.newui_bottom_contact:{
			fragmentBox.setVisibility(View.VISIBLE);
			if(contactFragment == null){
				contactFragment = new FragFriend();
			}
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentbox, contactFragment).commitAllowingStateLoss();
			mainInfoBox.setVisibility(View.GONE);
			switchBottomButton(BOTTOM_CONTACT_BUTTON);
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Makes the button for btn active and the other four inactive; a value outside the five
	 * constants changes nothing.
	 */
	public void switchBottomButton(int btn){
		switch(btn){
		case BOTTOM_HOME_BUTTON:
			homeButton.active();
			illcaseButton.unactive();
			msgButton.unactive();
			contactButton.unactive();
			settingButton.unactive();
			break;
		case BOTTOM_ILLCASE_BUTTON:
			homeButton.unactive();
			illcaseButton.active();
			msgButton.unactive();
			contactButton.unactive();
			settingButton.unactive();
			break;
		case BOTTOM_MSG_BUTTON:
			homeButton.unactive();
			illcaseButton.unactive();
			msgButton.active();
			contactButton.unactive();
			settingButton.unactive();
			break;
		case BOTTOM_CONTACT_BUTTON:
			homeButton.unactive();
			illcaseButton.unactive();
			msgButton.unactive();
			contactButton.active();
			settingButton.unactive();
			break;
		case BOTTOM_SETTING_BUTTON:
			homeButton.unactive();
			illcaseButton.unactive();
			msgButton.unactive();
			contactButton.unactive();
			settingButton.active();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels both timers and unregisters each receiver in its own try. If a receiver was never
	 * registered, the IllegalArgumentException from unregisterReceiver is printed and the
	 * remaining receivers are still unregistered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		pagerTimer.cancel();
		try{
			unregisterReceiver(rnftReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			unregisterReceiver(rumtReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			unregisterReceiver(rhpdReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			unregisterReceiver(hpcReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			unregisterReceiver(headReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Holds an app name; toString returns it, so a list of these shows the names directly.
	 */
	public class AppInfo
	{
		public String appName = "";

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}
		
		public String toString()
		{
			return appName;
		}
	}
	
	/**
	 * Enables only the dot at the broadcast's pos and disables the others. A missing pos defaults
	 * to 0, and a pos outside 0 to 2 disables all three dots.
	 */
	private class RefreshHomePagerDotReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(Constance.ACTION_REFRESH_HOME_PAGER_DOT)){
				int pos = intent.getIntExtra("pos", 0);
				if(dots != null && dots.size() > 0){
					for(int i=0; i<dots.size() ; i++){
						if(dots.get(i) != null){
							if(i == pos){
								dots.get(i).setEnabled(true);
							}else{
								dots.get(i).setEnabled(false);
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Opens the target of banner entry pos; a pos equal to or above pagerList.size() is ignored.
	 * An "h5" entry needs non-empty content to open. A missing pos defaults to 0, the "none"
	 * entry, which does nothing.
	 */
	private class HomePagerClickReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(Constance.ACTION_HOME_PAGER_CLICK)){
				
				int pos = intent.getIntExtra("pos", 0);
				
				
				if(pagerList != null && pagerList.size() > pos){
					RedPointLocal rp = pagerList.get(pos);
					if(rp != null && rp.getType() != null && !rp.getType().equals("")){
						if(rp.getType().equals("h5")
								&& rp.getContent() != null && !rp.getContent().equals("")){
							Intent hRedIntent = IntentManager.createIntent(NewHomeActivity.this, WebPageActivity.class);
							hRedIntent.putExtra("url", rp.getContent());
							startActivity(hRedIntent);
							
						}else if(rp.getType().equals("redpackage")){
							Intent redintent = IntentManager.createIntent(NewHomeActivity.this, HomeActivity.class);
							startActivity(redintent);
						}
					}
				}
				
			}
		}
		
	}
	
	
	/**
	 * Recounts new add-me users from doctorDao on each broadcast. The contact badge shows the
	 * count for 1 to 99, "..." above 99 (150 shows "..."), and is hidden for 0 or less.
	 */
	private class RefreshNewFriendTipsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(Constance.ACTION_REFRESH_NEW_FRIEND_TIP)){
				
				int count = doctorDao.getAddMeNewUserCount();
				String value = "";
				if( count > 0 && count <= 99){
					value = Integer.toString(count);
				}else if(count > 99 ){
					value = "...";
				}
				
				if(contactButton != null){
					if(value.equals("")){
						contactButton.setTipsVisibility(View.GONE);
					}else{
						contactButton.setTipsVisibility(View.VISIBLE);
						contactButton.setTipsValue(value);
					}
				}
				
			}
		}
	}
	
	/**
	 * Re-runs all of initView to refresh the avatar and name. homeButton.unactive() then clears
	 * the active state that initView sets on the home tab.
	 */
	private class RefreshNewUserHeadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(Constance.ACTION_REFRESH_NEW_USER_HEAD)){
				
				initView();
				homeButton.unactive();
				
				
				
			}
		}
	}
	
	/**
	 * Recounts unread messages from messageDao on each broadcast, with the same badge rule as the
	 * friend tips: 7 shows "7", 100 shows "...", and 0 hides the badge.
	 */
	private class RefreshUnreadMsgTipsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(Actions.MESSAGE_READ_CHANGE)){
				int count = messageDao.getUnReadCount();
				
				String value = "";
				if( count > 0 && count <= 99){
					value = Integer.toString(count);
				}else if(count > 99 ){
					value = "...";
				}
				
				
				if(msgButton != null){
					if(value.equals("")){
						msgButton.setTipsVisibility(View.GONE);
					}else{
						msgButton.setTipsVisibility(View.VISIBLE);
						msgButton.setTipsValue(value);
					}
				}
			}
		}
	}

	/**
	 * Back needs two presses within 2000 ms to finish the activity. The first press shows a toast
	 * and stores the time. The back key is always consumed here; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: first press at t; a second press at t + 1500 is within 2000, so finish
			// runs. A second press at t + 2500 shows the toast again and starts a new window.
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
