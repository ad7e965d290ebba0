/*
 * Shows a pull-to-refresh list of clinic consultations under three tabs (live, appointment, my
 * consultations). On the first two tabs a header row filters between doctor-created and
 * patient-created entries. onResume restores the chosen tab and filter from the "clinicHomeCheck"
 * preference, then initData fetches the first page through ClinicRoomListTask; pulling up calls
 * moreData for the next page while total exceeds nowPage. tabState, currentCreateType, list, total
 * and nowPage are shared by the click handlers, both load callbacks and the adapter. Each finished
 * load posts a delayed message so the handler hides the refresh indicators.
 */
package net.eltatra.doctor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.clinic.ClinicDetailsActivity;
import net.eltatra.doctor.activity.clinic.ClinicDetailsPatientRewardActivity;
import net.eltatra.doctor.activity.clinic.ClinicGuideActivity;
import net.eltatra.doctor.activity.clinic.ClinicRulesActivity;
import net.eltatra.doctor.activity.clinic.ClinicVideoPublicNew;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ActivityInfo2;
import net.eltatra.doctor.bean.ClinicInfo;
import net.eltatra.doctor.bean.ClinicPage;
import net.eltatra.doctor.bean.QueryParams;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.ClinicRoomListTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RefreshListView;
import net.eltatra.doctor.widget.RefreshListView.OnRefreshListener;

public class FragClinic extends BaseFragment{
	/**
	 * getType turns this into the request's list type, and each tab click stores it in the
	 * "clinicHomeCheck" preference together with the creator filter.
	 */
	private int tabState = 0 ; // tabState 	0 表示直播  	1表示预约  	2表示我的会诊
	/**
	 * Used as a page count: moreData is only reached while total > nowPage. Starting at 1 with
	 * nowPage 1 means no extra page is requested before the first response arrives.
	 */
	private int total = 1;
	/**
	 * Last page loaded. A refresh takes it from resBody.page, and moreData advances it by one
	 * before sending the next request.
	 */
	private int nowPage = 1;
	private LinearLayout headView ; 
	
	private RelativeLayout twoBT;
	private LinearLayout patients_reward; 
	private ImageView head_tab_one_icon ;  
	private TextView head_tab_one_text ;   
	private ImageView head_tab_two_icon ;   
	private TextView head_tab_two_text ;  
	private LinearLayout doctor_start ; 
	
	private LinearLayout myBt ; 
	private ImageView my_icon ; 
	private TextView my_text ; 
	private View line3 ; 
	
	private Button video_bt_new ; 
	private Button image_and_text_bt ; 
	/** 直播标签 **/
	private LinearLayout  directseedingBt;
	private ImageView zhibo_icon;
	private TextView zhibo_text;
	private View line1;
	/** 预约标签 **/ 
	private LinearLayout  makeanappointmentBt;
	private ImageView appointment_icon;
	private TextView appointment_text;
	private View line2;
	private RefreshListView rListView;
	private ClinicListAdapter appAdapter;
	/**
	 * The list currently being filled. initData swaps in a new instance on every reload, and
	 * callbacks compare identity against it to drop stale results.
	 */
	private ArrayList<ClinicInfo> list;
	private View view ;
	private ProgressDialog progressDialog;
	private FrameLayout noDataShowView ; 
	private ImageView nodataIma ; 
	private TextView text ;
	private ImageView question_mark_icon ; 
	
	/** 规则页面的数据 **/
	private ActivityInfo2 mRulesBean;
	
	/**
	 * Switches the header filter to doctor-created (0) and reloads, but only on an actual change,
	 * so repeated taps send no request.
	 */
	private void checkedDoctor(){
		if(currentCreateType!=0){
			setHeadTabDoctorCheck();
			currentCreateType = 0 ;
			 initData(getType(),currentCreateType);
		}
	}
	private void checkedPatient(){
		if(currentCreateType!= 1){
			setHeadTabPatientCheck();
			currentCreateType = 1 ; 
			initData(getType(),currentCreateType);
		}
	}
	/**
	 * Example: tabState 0 gives type 2, 1 gives 1, and 2 or any other value gives 0.
	 */
	private int getType(){
		return tabState==0 ? 2 : tabState == 1 ? 1  : (tabState == 2) ? 0 : 0 ;
	}
	/**
	 * Starts a first-page reload. The adapter keeps showing its old list until the callback hands
	 * it newList.
	 */
	private void initData(int type,int createType) {
		final ArrayList<ClinicInfo> newList = new ArrayList<ClinicInfo>();
		this.list = newList;
		// 异步加载会诊列表
		ClinicRoomListTask task  = new ClinicRoomListTask();
		// 任务完成后刷新列表
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicPage>(){

			@Override
			public void handle(ClinicPage resBody) {
				// A later initData call has replaced list, so this response belongs to an older
				// request. Returning here keeps two requests from mixing rows.
				if(newList!=list){
					return ;
				}
				// Only a non-empty page updates total, nowPage and the list. A null or empty
				// response clears the adapter instead.
				if(resBody!=null && resBody.ClinicList!=null && resBody.ClinicList.size()>0){
					total = resBody.total ;
					list.addAll(resBody.ClinicList);
					nowPage = resBody.page ;
					try {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With isAppend false the adapter clears the list it held before, which is a
					// different object from newList, and then adopts newList.
					appAdapter.setDataList(list,false);
					// The message value is ignored; after 2 seconds the handler hides both refresh
					// indicators.
					handler.sendEmptyMessageDelayed(1000, 2000);
					if(list==null || list.size() == 0){
						showOrGoneNoDataView(View.VISIBLE);
					}else{
						showOrGoneNoDataView(View.GONE);
					}
				}else{
					try {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// At this point the adapter still holds the previous list, so clearAll empties
					// that list and shows the no-data view. The indicators are only hidden when
					// the adapter exists.
					if(appAdapter!=null){
						appAdapter.clearAll();
						handler.sendEmptyMessageDelayed(1000, 2000);
					}
				}
			}
			
		});
		// 请求参数
		QueryParams params = new QueryParams();
		// 当前用户
		params.dpnumber = PrefsHelper.getInstance().getCurrentUser();
		// 列表类型
		params.type = String.valueOf(type);
		// createType 3 marks the my-consultations tab, so the creator filter is left off the
		// request.
		if(currentCreateType!=3){
			// 创建者类型 
			params.createType = String.valueOf(createType);
		}
		
		// 开始异步执行任务
		TaskExecutor.execute(task, params);
	}
	/**
	 * The no-arg Handler binds to the looper of the thread that creates the fragment. Any message
	 * hides the list header and footer indicators if the list exists.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(rListView!=null){
				rListView.hideHeaderView();
				rListView.hideFooterView();
			}
		}
	};
	/**
	 * 0 means doctor-created, 1 patient-created, and 3 the my-consultations tab with no creator
	 * filter.
	 */
	private int currentCreateType = 0;
	/**
	 * Needs view to be inflated already, and runs before onResume has loaded anything. list is
	 * still null here, so the no-data view is shown and the adapter starts empty.
	 */
	private void initView() {
		
		view.findViewById(R.id.doubt).setOnClickListener(clinicListener);
		/** 直播标签 **/
		directseedingBt = (LinearLayout)view.findViewById(R.id.directseeding);
		zhibo_icon = (ImageView)view.findViewById(R.id.zhibo_icon);
		zhibo_text = (TextView)view.findViewById(R.id.zhibo_text);
		line1 = view.findViewById(R.id.b_xian1);
		/** 预约标签 **/ 
		makeanappointmentBt = (LinearLayout)view.findViewById(R.id.appointment);
		appointment_icon = (ImageView)view.findViewById(R.id.appointment_icon);
		appointment_text = (TextView)view.findViewById(R.id.appointment_text);
		line2 = view.findViewById(R.id.b_xian2);
		/** 我的会诊标签 **/ 
		myBt = (LinearLayout)view.findViewById(R.id.my);
		my_icon = (ImageView)view.findViewById(R.id.my_icon);
		my_text = (TextView)view.findViewById(R.id.my_text);
		line3 = view.findViewById(R.id.b_xian3);
		/** 直播，预约，我的 三个标签的点击 **/
		directseedingBt.setOnClickListener(clinicListener);
		makeanappointmentBt.setOnClickListener(clinicListener);
		myBt.setOnClickListener(clinicListener);
		// 列表头部
		headView = (LinearLayout) View.inflate(this.getActivity(), R.layout.clinic_home_listview_header, null);
		twoBT = (RelativeLayout) headView.findViewById(R.id.twoBT);
		patients_reward = (LinearLayout) headView.findViewById(R.id.patients_reward); 
		head_tab_one_text = (TextView)headView.findViewById(R.id.head_tab_one_text); 
		head_tab_one_icon = (ImageView)headView.findViewById(R.id.head_tab_one_icon); 
		head_tab_two_text = (TextView)headView.findViewById(R.id.head_tab_two_text); 
		head_tab_two_icon = (ImageView)headView.findViewById(R.id.head_tab_two_icon); 
		doctor_start = (LinearLayout) headView.findViewById(R.id.doctor_start);
		
		patients_reward.setOnClickListener(clinicListener);
		doctor_start.setOnClickListener(clinicListener);
		
		image_and_text_bt = (Button)view.findViewById(R.id.image_and_text_bt);
		video_bt_new = (Button) view.findViewById(R.id.video_bt_new);
		image_and_text_bt.setOnClickListener(clinicListener);
		video_bt_new.setOnClickListener(clinicListener);
		/** 无数据时的提示视图 */ 
		noDataShowView = (FrameLayout) headView.findViewById(R.id.demonstration_view);
		nodataIma = (ImageView) headView.findViewById(R.id.nodatashow_icon);
		question_mark_icon = (ImageView)headView.findViewById(R.id.question_mark_icon);
		text = (TextView) headView.findViewById(R.id.text);
		nodataIma.setOnClickListener(clinicListener);
		text.setOnClickListener(clinicListener);
		question_mark_icon.setOnClickListener(clinicListener);
		if(list==null || list.size() == 0){
			showOrGoneNoDataView(View.VISIBLE);
		}else{
			showOrGoneNoDataView(View.GONE);
		}
		/** 会诊列表 **/
		rListView = (RefreshListView) view.findViewById(R.id.listview);
		rListView.addHeaderView(headView);
		appAdapter = new ClinicListAdapter(list);
		rListView.setAdapter(appAdapter);
		rListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onDownPullRefresh() {
				// 下拉刷新
				initData(getType(),currentCreateType);
			}

			@Override
			public void onLoadingMore() {
				// With no further page, the footer is simply hidden after the usual delay.
				if (total > nowPage) {
					moreData(getType());
				} else {
					handler.sendEmptyMessageDelayed(1000, 2000);
				}
			}

		});
	}
	/**
	 * Appends the next page to the current list. It does nothing beyond hiding the indicators when
	 * nothing has been loaded yet.
	 */
	private void moreData(int type) {
		if(list==null || list.size() == 0){
			if(rListView!=null){
				rListView.hideHeaderView();
				rListView.hideFooterView();
			}
			return ;
		}
		ClinicRoomListTask task  = new ClinicRoomListTask();
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicPage>(){

			@Override
			public void handle(ClinicPage resBody) {
				// An empty or null page ends loading without changing the rows.
				if(resBody==null || resBody.ClinicList==null || resBody.ClinicList.size()<=0){
					handler.sendEmptyMessageDelayed(1000, 2000);
					return ;
				}
				if(list!=null){
					list.addAll(resBody.ClinicList);
					// list is the same object the adapter already holds, so this only triggers a
					// redraw with the appended rows.
					appAdapter.setDataList(list,true);
					if(list==null || list.size() == 0){
						showOrGoneNoDataView(View.VISIBLE);
					}else{
						showOrGoneNoDataView(View.GONE);
					}
					handler.sendEmptyMessageDelayed(1000, 2000);
				}
			}
			
		});
		// 请求参数
		QueryParams params = new QueryParams();
		// 当前用户
		params.dpnumber = PrefsHelper.getInstance().getCurrentUser();
		// 列表类型
		params.type = String.valueOf(type);
		if(currentCreateType!=3){
			// 创建者类型 
			params.createType = String.valueOf(currentCreateType);
		}
		
		// Example: total 3, nowPage 1 makes nowPage 2 and requests page "2". When total is not
		// greater, no page parameter is sent.
		if(total>nowPage){
			nowPage = nowPage + 1 ;
			params.page = String.valueOf(nowPage);
		}
		TaskExecutor.execute(task, params);
	}
	/**
	 * Highlights the doctor half of the filter row and greys out the patient half;
	 * setHeadTabPatientCheck does the reverse.
	 */
	private void setHeadTabDoctorCheck(){
		
		head_tab_one_icon.setImageDrawable(getResources().getDrawable(R.drawable.write_blue));
		head_tab_one_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		head_tab_two_icon.setImageDrawable(getResources().getDrawable(R.drawable.money_gray));
		head_tab_two_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
	}
	
	private void setHeadTabPatientCheck(){
		head_tab_one_icon.setImageDrawable(getResources().getDrawable(R.drawable.write_gray));
		head_tab_one_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		head_tab_two_icon.setImageDrawable(getResources().getDrawable(R.drawable.money_blue));
		head_tab_two_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
	}
	
	/**
	 * One listener serves every clickable view in the fragment and branches on the view id.
	 */
	View.OnClickListener clinicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			case R.id.doubt://规则
				// The bean is created once and reused, so each click overwrites its arrays.
				// ActivityInfo2 must be Serializable to go through putSerializable.
				ActivityInfo2 rulesBean = getRulesBean() ;

				// The image, title and explanation arrays each hold four entries in the same
				// order.
				int[] doctorImagerArr = new int[]{R.drawable.shape_02_help,R.drawable.shape_04_help,R.drawable.shape_03_help,R.drawable.shape_help } ;
				rulesBean.ImagerArr = doctorImagerArr;
				
				String[] doctorTitles = new String[]{"怎样观看直播会诊？","怎样发布会诊？","怎样加入预约会诊？","未按时进行会诊处罚？"};
				rulesBean.titleArr = doctorTitles;
				
				String[] doctorExplains = new String[]{
						"您可以在直播会诊大厅，寻找正在进行并且对其感兴的会诊，点击进入参观，但您中途加入不能打扰会诊的正常进行。",
						"如您需要为您的患者邀请别科室，或更专业的专家进行会诊，您在征求患者同意后，可会诊需求。您只需在会诊大厅【点击发布会诊】，填写详细的会诊信息，在患者付款后会诊请求便已发出。",
						"您可以在预约会诊中找到已经发起的会诊，并申请加入。如果发起方同意你的会诊请求。那么在【我的会诊】列表中可看到您键入的会诊，点击便可进入此次会诊。会诊费用会在会诊结束后的每周2统一转拨给参与会诊的医生。",
						"请医生按时参与已达成协议的会诊。对于未按时参与会诊或无故爽约的医生，系统会根据处罚细则进行处罚"
				};
				rulesBean.explainArr =doctorExplains ;
				Intent startIntent = new Intent(getActivity(), ClinicRulesActivity.class);
				Bundle b = new Bundle(); 
				b.putSerializable("RulesBean", rulesBean);
				startIntent.putExtras(b);
				startIntent.putExtra("ActivityTitle", "会诊规则");
				startActivity(startIntent);
				break ; 
			case R.id.directseeding:
				// Clicking the active tab does nothing. Switching tabs resets the filter to
				// doctor-created, saves the choice for onResume and reloads.
				if(tabState == 0)break ; 
				tabState = 0 ;
				currentCreateType = 0 ;
				setHeadTabDoctorCheck();
				showZhiboTab();
				PrefsUtil.putString(getActivity(), "clinicHomeCheck", "zhibo_doctor");
				initData(getType(),currentCreateType);
				break;
			case R.id.appointment:
				if(tabState == 1)break ;
				tabState = 1 ;
				currentCreateType = 0 ;
				setHeadTabDoctorCheck();
				showAppointment();
				PrefsUtil.putString(getActivity(), "clinicHomeCheck", "yuyue_doctor");
				initData(getType(),currentCreateType);
				break;
			case R.id.my:
				if(tabState == 2)break ;
				tabState = 2 ; 
				// initData replaces list with an empty one, so the check below always shows the
				// no-data view until the response arrives.
				currentCreateType = 3 ; 
				showOrGoneNoDataView( View.GONE);
				showMyTab();
				PrefsUtil.putString(getActivity(), "clinicHomeCheck", "my_all");
				initData(getType(),currentCreateType);
				if(list==null || list.size() == 0){
					showOrGoneNoDataView(View.VISIBLE);
				}else{
					showOrGoneNoDataView(View.GONE);
				}
				break;
			// clinicType is 0 for the image-and-text button and 1 for the video button. createType
			// is 0 when the stored user type is "doctor" and 1 otherwise.
			case R.id.image_and_text_bt://图文-跳转相应界面
				Intent imageAndText = new Intent(getActivity(), ClinicVideoPublicNew.class);
				imageAndText.putExtra("clinicType", 0);
				if("doctor".equals(PrefsHelper.getInstance().getUserType())){
					imageAndText.putExtra("createType", 0);
				}else{
					imageAndText.putExtra("createType", 1);
				}
				startActivity(imageAndText);
				break;	
			case R.id.video_bt_new:
				Intent video = new Intent(getActivity(), ClinicVideoPublicNew.class);
				video.putExtra("clinicType", 1);
				if("doctor".equals(PrefsHelper.getInstance().getUserType())){
					video.putExtra("createType", 0);
				}else{
					video.putExtra("createType", 1);
				}
				startActivity(video);
				break;
			// All three no-data views open the same help web page, with the current user type
			// appended as a query parameter.
			case R.id.nodatashow_icon://会诊帮助页面
			case R.id.text: 
			case R.id.question_mark_icon:
				Intent cliincHelpIntent = new Intent(getActivity(), WebPageActivity.class);
				cliincHelpIntent.putExtra("url", "http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/clinichelp?type="+PrefsHelper.getInstance().getUserType());
				cliincHelpIntent.putExtra("title", "会诊专题");
				startActivity(cliincHelpIntent);
				break;
			case R.id.doctor_start:
				// The preference is written even when checkedDoctor made no change, keeping it
				// matched to the current tab and filter. The patients_reward case mirrors this for
				// filter 1.
				checkedDoctor();
				if(tabState == 0){
					PrefsUtil.putString(getActivity(), "clinicHomeCheck", "zhibo_doctor");
				} else if(tabState == 1){
					PrefsUtil.putString(getActivity(), "clinicHomeCheck", "yuyue_doctor");
				} else if(tabState == 2){
					PrefsUtil.putString(getActivity(), "clinicHomeCheck", "my_all");
				}
				break ;
			case R.id.patients_reward:
				checkedPatient();
				if(tabState == 0){
					PrefsUtil.putString(getActivity(), "clinicHomeCheck", "zhibo_patient");
				} else if(tabState == 1){
					PrefsUtil.putString(getActivity(), "clinicHomeCheck", "yuyue_patient");
				} else if(tabState == 2){
					PrefsUtil.putString(getActivity(), "clinicHomeCheck", "my_all");
				}
				break ;
			default:
				break;
			}
		}
	};
	/**
	 * Holds a reference to the fragment's list rather than a copy, so changes made through either
	 * side are seen by both.
	 */
	class ClinicListAdapter extends BaseAdapter{
		private ArrayList<ClinicInfo> clinics;
		public ClinicListAdapter(ArrayList<ClinicInfo> clinics) {
			this.clinics = clinics;
		}
		@Override
		public int getCount() {
			// Returns 0 while no list is set, which is the case right after initView.
			return clinics!=null ? clinics.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return clinics!=null ? clinics.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clears the held list in place, which also empties the fragment's list when both refer to
		 * the same object, and then shows the no-data view.
		 */
		public void clearAll() {
			if(clinics!=null){
				clinics.clear();
				notifyDataSetInvalidated();
				showOrGoneNoDataView(View.VISIBLE);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through ClinicViewHolder. Every bind sets each field again, so a
			// reused row keeps nothing from its previous item.
			ClinicViewHolder holder = null;
			if(convertView==null){
				holder = new ClinicViewHolder();
				convertView = View.inflate(getActivity(), R.layout.clinic_home_listview_item, null);
				
				holder.doctorName = (TextView)convertView.findViewById(R.id.doctorName);
				holder.doctorNum = (TextView)convertView.findViewById(R.id.doctorNum);
				holder.clinic_type = (TextView)convertView.findViewById(R.id.clinic_type);
				holder.disease = (TextView)convertView.findViewById(R.id.disease);
				holder.statetext = (TextView)convertView.findViewById(R.id.statetext);
				holder.head = (CircularImage)convertView.findViewById(R.id.head);
				holder.category = (TextView)convertView.findViewById(R.id.category);
				holder.pay_red = convertView.findViewById(R.id.pay_red);
				
				convertView.setTag(holder);
			} else {
				holder = (ClinicViewHolder)convertView.getTag();
			}
			
			// Final so the row's click listener captures this item.
			final ClinicInfo infoBean = clinics.get(position);
			if(infoBean.header!=null && !"".equals(infoBean.header)){
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(infoBean.header), holder.head,ImageLoader2.getDefaultDisplayOptions());
			}else{
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head), holder.head,ImageLoader2.getDefaultDisplayOptions());
			}
			if(infoBean.remark!=null && !"".equals(infoBean.remark)){
				holder.disease.setText(infoBean.remark);
			}else{
				holder.disease.setText("");
			}
			if(infoBean.category!=null && !"".equals(infoBean.category)){
				holder.category.setText(infoBean.category);
			}else{
				holder.category.setText("   ");
			}
			holder.doctorName.setText(infoBean.realname);
			// startTime must be a non-null string of epoch milliseconds. It is formatted as
			// month-day hour:minute in the device's default time zone; a non-numeric value makes
			// Long.valueOf throw.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");  
			String time = sdf.format(new Date(Long.valueOf(infoBean.startTime.trim()))); // 时间戳转换成时间 
			holder.doctorNum.setText(time);
			// The payment marker is reset on every bind and turned back on only for state 2, so
			// recycled rows never carry it over.
			holder.pay_red.setVisibility(View.GONE);
			
			String stateText = "" ; 
			int color = 0 ; 
			/**
			 * 会诊状态（-30已取消，-2已过期，-1已完成，0等待开始，1进行中，2待付款）
			 */
			switch (infoBean.state) {
			case 0:
				// For waiting consultations the text comes from DateUtils.getDifferenceTime, given
				// the milliseconds still left before startTime.
				stateText = DateUtils.getDifferenceTime(Long.valueOf(infoBean.startTime) - System.currentTimeMillis()) ;
				color = getResources().getColor(R.color.clinic_home_item_state_wait_start);
				break;
			case 1:
				stateText = "进行中";
				color = getResources().getColor(R.color.clinic_home_item_state_inging);
				break;
			case -30:
				stateText = "已取消";
				color = getResources().getColor(R.color.clinic_home_item_state_wait_start);
				break;
			case -1:
				stateText = "已完成";
				color = getResources().getColor(R.color.clinic_home_item_state_wait_start);
				break;
			case -2:
				stateText = "已过期";
				color = getResources().getColor(R.color.clinic_home_item_state_wait_start);
				break;
			case 2:
				holder.pay_red.setVisibility(View.VISIBLE);
				stateText = "待支付";
				color = getResources().getColor(R.color.clinic_home_item_state_wait_pay);
				break;
			// An unlisted state leaves the text empty and the colour 0, which is fully
			// transparent.
			default:
				break;
			}
			
			holder.statetext.setText(stateText);
			holder.statetext.setTextColor(color);
			
			// Only clinicType 1 is shown as video; any other value is labelled as image-and-text.
			if(infoBean.clinicType==1){
				holder.clinic_type.setText("视频");
				holder.clinic_type.setTextColor(getResources().getColor(R.color.clinic_home_item_state_video));
				holder.clinic_type.setBackgroundResource(R.drawable.clinic_home_listview_item_textbg);
			}else {
				holder.clinic_type.setText("图文");
				holder.clinic_type.setTextColor(getResources().getColor(R.color.clinic_home_item_state_pictext));
				holder.clinic_type.setBackgroundResource(R.drawable.clinic_home_listview_item_textbg_pictext);
			}
			
			// A new listener is set on every bind, so a recycled row opens its current item.
			// createType 0 opens ClinicDetailsActivity and any other value opens the
			// patient-reward details; both get the id and clinicType as strings.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(infoBean.createType==0){
						Intent startIntent = new Intent(getActivity(), ClinicDetailsActivity.class);
						startIntent.putExtra("payId",Integer.toString(infoBean.id));
						startIntent.putExtra("clinicType",Integer.toString(infoBean.clinicType));
						startActivity(startIntent);
					}else{
						Intent startIntent = new Intent(getActivity(), ClinicDetailsPatientRewardActivity.class);
						startIntent.putExtra("payId",Integer.toString(infoBean.id));
						startIntent.putExtra("clinicType",Integer.toString(infoBean.clinicType));
						startActivity(startIntent);
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * 设置数据
		 * @param clinics 新数据集合
		 * @param isAppend 为false时先清空旧数据
		 */
		public void setDataList(ArrayList<ClinicInfo> clinics,boolean isAppend) {
			// Clears the old list in place before swapping the reference. Passing the list the
			// adapter already holds with isAppend false would therefore empty it, which is why
			// initData always passes a new list.
			if(!isAppend && this.clinics!=null){
				this.clinics.clear();
			}
			this.clinics = clinics ;
			notifyDataSetInvalidated();
		}
	}
	/**
	 * Cached in each row's tag, so findViewById runs only when a row is first inflated.
	 */
	class ClinicViewHolder{
		TextView doctorName;
		TextView doctorNum;
		TextView clinic_type;
		TextView disease;
		TextView statetext;
		CircularImage head;
		TextView category; 
		View pay_red;
	}
	/**
	 * Maps the stored preference back to tabState, currentCreateType and the tab highlights. A
	 * missing or unknown value falls back to live tab with the doctor filter; "my_all" leaves the
	 * header filter untouched because that row is hidden.
	 */
	private void checkInfoFromMyBT(){
		String check = PrefsUtil.getString(getActivity(), "clinicHomeCheck", "zhibo_doctor");
		if(check.equals("zhibo_doctor")){
			tabState = 0 ; 
			currentCreateType = 0 ; 
			showZhiboTab();
			setHeadTabDoctorCheck();
		}else if(check.equals("yuyue_doctor")){
			tabState = 1 ;
			currentCreateType = 0 ; 
			showAppointment();
			setHeadTabDoctorCheck();
		}else if(check.equals("my_all")){
			tabState = 2 ;
			currentCreateType = 3 ; 
			showMyTab();
		}else if(check.equals("zhibo_patient")){
			tabState = 0 ;
			currentCreateType = 1 ; 
			showZhiboTab();
			setHeadTabPatientCheck();
		}else if(check.equals("yuyue_patient")){
			tabState = 1 ;
			currentCreateType = 1 ; 
			showAppointment();
			setHeadTabPatientCheck();
		}else{
			tabState = 0 ;
			currentCreateType = 0 ; 
			showZhiboTab();
			setHeadTabDoctorCheck();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.activity_clinic_home, container ,
				false);

		// The "Guide" extra comes from the host activity's intent and defaults to 1; only 0 opens
		// the guide screen.
		Intent intent = getActivity().getIntent();
		int tagState = intent.getIntExtra("Guide", 1);

		// initView must run before onResume, which uses the views and fields it sets up.
		initView();
		
		if(tagState == 0){
			Intent i = new Intent(getActivity(), ClinicGuideActivity.class);
			i.putExtra("type","clinie_text");
			startActivity(i);
		}
		return view;
	}
	@Override
	public void onResume() {
		// Every resume restores the saved tab, creates a new loading dialog and reloads the first
		// page, so returning from another screen refreshes the list.
		super.onResume();
		checkInfoFromMyBT();
		progressDialog = new LoadingDialog(getActivity(), "正在加载数据,请稍等");
		initData(getType(),currentCreateType);
	}
	/** 显示预约标签 **/
	private void showAppointment(){
		// twoBT, the doctor/patient filter row, is visible on the live and appointment tabs;
		// showMyTab hides it.
		twoBT.setVisibility(View.VISIBLE);
		appointment_icon.setImageResource(R.drawable.direct_seeding_blue);
		appointment_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		line2.setVisibility(View.VISIBLE);
		
		my_icon.setImageResource(R.drawable.myclinic_gray);
		my_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		line3.setVisibility(View.INVISIBLE);
		
		zhibo_icon.setImageResource(R.drawable.makeanappointment_gray);
		zhibo_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		line1.setVisibility(View.INVISIBLE);
	}
	/** 显示直播标签 **/
	private void showZhiboTab(){
		twoBT.setVisibility(View.VISIBLE);
		zhibo_icon.setImageResource(R.drawable.makeanappointment_blue);
		zhibo_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		line1.setVisibility(View.VISIBLE);
		
		appointment_icon.setImageResource(R.drawable.direct_seeding_gray);
		appointment_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		line2.setVisibility(View.INVISIBLE);
		
		my_icon.setImageResource(R.drawable.myclinic_gray);
		my_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		line3.setVisibility(View.INVISIBLE);
	}
	/** 显示我的会诊标签 **/
	public void showMyTab(){
		twoBT.setVisibility(View.GONE);
		
		zhibo_icon.setImageResource(R.drawable.makeanappointment_gray);
		zhibo_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		line1.setVisibility(View.INVISIBLE);
		
		appointment_icon.setImageResource(R.drawable.direct_seeding_gray);
		appointment_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
		line2.setVisibility(View.INVISIBLE);
		
		my_icon.setImageResource(R.drawable.myclinic_blue);
		my_text.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		line3.setVisibility(View.VISIBLE);
	}
	/** 显示或隐藏无数据提示 **/
	public void showOrGoneNoDataView(int visibility){
		// The container and its three children always get the same visibility.
		noDataShowView.setVisibility(visibility);
		nodataIma.setVisibility(visibility);
		text.setVisibility(visibility);
		question_mark_icon.setVisibility(visibility);
	}
	/** 规则页面的数据，首次使用时创建 **/
	public ActivityInfo2 getRulesBean(){
		// Created lazily on the first rules click and kept for later clicks.
		if(mRulesBean==null){
			mRulesBean = new ActivityInfo2();
		}
		return mRulesBean ;
	}
}
