/*
 * Shows the progress of one exchange order and lets the patient on it pay, or confirm when it has
 * no price. onCreate reads the order id from the intent and loads an ExchangeInfo through
 * PrepayInfoTask. Its post-execute handler stores the result in exchangePatient, binds views in
 * initView, then fills them in initData. initData maps the order's numStatus onto a four-step
 * timeline and starts PersonInfoTask loads for the doctor and the intro user, and an
 * IllCaseListTask load fills the history text. An ordered status-change broadcast reloads the
 * order and redraws it through reflushExchange. The pay button reads curFee, set while filling, to
 * choose between requesting a charge order and saving the order directly.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.ExchangeInfo;
import net.eltatra.doctor.bean.ExchangeOrder;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.LogEntry;
import net.eltatra.doctor.bean.ResponseResult;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.GetChargeOrderTask;
import net.eltatra.doctor.task2.GetChargeOrderTask.GetChargeOrderParams;
import net.eltatra.doctor.task2.PrepayInfoTask;
import net.eltatra.doctor.task2.PrepaySaveTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.TextExpander;
import net.eltatra.doctor.widget.AListView;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.CircularImageView;

public class ExchangeDoctorStatusActivity2 extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The fields from here to pay_button are assigned by findViewById in initView, so they stay
	 * null until the first order load has returned.
	 */
	private TextView exchange_status;
    private TextView exchange_date;
    private TextView exchange_time;

    
    private CircularImageView exchange_doctor_header;
    private TextView exchange_doctor_username;
    private CircularImage patient_header;
    private TextView patient_name;
    private TextView patient_illhistory;
    private Button pay_button;
    
    /**
     * Each numbered pair shows one timeline step as a date (MM-dd) and a time (HH:mm): pair 1 from
     * the create date, 2 from the pay date, 3 from the confirm date and 4 from the appointment
     * time, as filled by initData and exchangeOver.
     */
    @FieldOrdinal(R.id.patient_confirm_time_1)
    private TextView patient_confirm_time_1;
    @FieldOrdinal(R.id.patient_confirm_date_1)
    private TextView patient_confirm_date_1;
    @FieldOrdinal(R.id.patient_confirm_time_2)
    private TextView patient_confirm_time_2;
    @FieldOrdinal(R.id.patient_confirm_date_2)
    private TextView patient_confirm_date_2;
    @FieldOrdinal(R.id.patient_confirm_time_3)
    private TextView patient_confirm_time_3;
    @FieldOrdinal(R.id.patient_confirm_date_3)
    private TextView patient_confirm_date_3;
    @FieldOrdinal(R.id.patient_confirm_time_4)
    private TextView patient_confirm_time_4;
    @FieldOrdinal(R.id.patient_confirm_date_4)
    private TextView patient_confirm_date_4;

    /**
     * These three views are colored colorPrimaryDark up to the step the status has reached: status
     * 0 colors one, statuses 3 and 2 color two, and status 4 and a finished order color all three.
     */
    @FieldOrdinal(R.id.inside_view_1)
    private View inside_view_1;
    @FieldOrdinal(R.id.inside_view_2)
    private View inside_view_2;
    @FieldOrdinal(R.id.inside_view_3)
    private View inside_view_3;
    
    /**
     * Earlier step icons are set activated and the current one gets the exchange_confirm_now
     * drawable: status 0 marks icon 2 as current, statuses 3 and 2 icon 3, and status 4 icon 4.
     */
    @FieldOrdinal(R.id.small_image_view_1)
    private ImageView small_image_view_1;
    @FieldOrdinal(R.id.small_image_view_2)
    private ImageView small_image_view_2;
    @FieldOrdinal(R.id.small_image_view_3)
    private ImageView small_image_view_3;
    @FieldOrdinal(R.id.small_image_view_4)
    private ImageView small_image_view_4;
    
    /**
     * Filled by the second PersonInfoTask at the end of initData, keyed by the order's getIntroId
     * value.
     */
    @FieldOrdinal(R.id.exchange_intro_header)
    private CircularImageView exchange_intro_header;
    @FieldOrdinal(R.id.textview_exchange_4)
    private TextView textview_exchange_4;
    
    /**
     * Step labels; text_3 and text_4 also have their text replaced per status, and
     * exchange_doctor_status_paying is looked up again with findViewById in the status 0 branches.
     */
    @FieldOrdinal(R.id.text_1)
	private TextView text_1;
    @FieldOrdinal(R.id.exchange_doctor_status_paying)
	private TextView exchange_doctor_status_paying;
    @FieldOrdinal(R.id.text_3)
	private TextView text_3;
    @FieldOrdinal(R.id.text_4)
	private TextView text_4;
	
	/**
	 * The start field shows the create date as MM月dd日; the two visit fields show the appointment
	 * date and time, except that reflushExchange uses the confirm time for status 2; both address
	 * fields take getNumAddress.
	 */
	@FieldOrdinal(R.id.exchange_patient_confirm_date_start)
	private TextView exchange_patient_confirm_date_start;
	@FieldOrdinal(R.id.come_hosptial_time)
	private TextView come_hosptial_time;
	@FieldOrdinal(R.id.last_time_come)
	private TextView last_time_come;
	@FieldOrdinal(R.id.exchange_patient_confirm_hospital)
	private TextView exchange_patient_confirm_hospital;
	@FieldOrdinal(R.id.hospital_address)
	private TextView hospital_address;
	
	/**
	 * Both arrows are hidden by initView on each initial load.
	 */
	@FieldOrdinal(R.id.image_icon_arrow_right_1)
	private ImageView image_icon_arrow_right_1;
	@FieldOrdinal(R.id.image_icon_arrow_right_2)
	private ImageView image_icon_arrow_right_2;
    
    /**
     * Taken from the opening intent's "exchangeId" extra and used only for the first load; reloads
     * take the id carried by the broadcast instead.
     */
    private String exchangeId;
    /**
     * The latest loaded order with its patient; replaced by each successful load and read by
     * onClick, initData, reflushExchange and exchangeOver.
     */
    private ExchangeInfo exchangePatient; 
    /**
     * Stays null when the first load has no log entries; reflushExchange creates it in that case.
     */
    private ExchangeLogAdapter exchangeLogListAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private StatusChangeReceiver scReceiver;
    
    /**
     * Shows either "RMB <price>元" or "免费" (free), set together with curFee.
     */
    private TextView exchange_patient_confirm_fee;
    
    /**
     * Created during construction, so it is bound to the main thread's looper; showBtn and hideBtn
     * post to it.
     */
    private Handler showHandler = new Handler();
    
    /**
     * Shows the order's log entries through ExchangeLogAdapter with a zero divider height.
     */
    @FieldOrdinal(R.id.listview_info)
   	private AListView listview_info;
    
    /**
     * Toggle under the history text, shown only when the history runs past three lines; expandUp
     * and expandDown are its two arrow states.
     */
    private RelativeLayout expandBtn;
   	private ImageView expandUp;
   	private ImageView expandDown;
   	
   	/**
   	 * Handles the back and pay buttons; any other id, including expandBtn before the history check
   	 * gives it its own listener, falls to default and does nothing.
   	 */
   	@Override
   	public void onClick(View view) {
   		switch (view.getId()) {
   		case R.id.about_btn_back :
   			this.finish();
   			break;
   		// A positive fee requests a charge order and opens the payment screen; otherwise the order
   		// is saved straight away with numStatus 1.
   		case R.id.exchange_doctor_pay_btn:
           	if (curFee > 0) {
           		String doctorNumber =exchangePatient.getExchange().getDoctorId();
           		String patientNumber = exchangePatient.getExchange().getPatientId();

           		String numId = exchangePatient.getExchange().getNumId();

           		// All three ids must be non-empty. Otherwise no task starts.
           		if (doctorNumber != null && !doctorNumber.equals("") && patientNumber != null && !patientNumber.equals("")
           				&& numId != null && !numId.equals("")) {
	           		// The fourth argument is the literal "exchange", the same value passed on
	           		// below as the "type" extra.
	           		GetChargeOrderParams params = new GetChargeOrderParams(doctorNumber, patientNumber, "exchange", numId);
	           		GetChargeOrderTask getChargeOrderTask = new GetChargeOrderTask();
	           		
	           		// Each click builds a new dialog, which the pre-execute handler shows and the
	           		// post-execute handler dismisses.
	           		final ProgressDialog progressDialog = new LoadingDialog(ExchangeDoctorStatusActivity2.this, "正在加载...");
	
	           		getChargeOrderTask.setOnPreExecuteHandler(new PreExecuteHandler() {
	
	           			@Override
	           			public void handle() {
	           				progressDialog.show();
	           			}
	       			});
	           		
	           		getChargeOrderTask.setOnPostExecuteHandler(new PostExecuteHandler<Map<String, String>>() {
	
	           			@Override
	           			public void handle(Map<String, String> map) {
	           				// Dismiss may throw if the window is already gone, for example after
	           				// the screen was closed. The exception is swallowed so the result is
	           				// still handled.
	           				try {
	        	   				progressDialog.dismiss();
	        	   			} catch (Exception e) {
	        	   				e.printStackTrace();
	        	   			}
	           				
	           				// With a null map only the dialog is dismissed and the screen stays as
	           				// it is.
	           				if (map != null) {	
	           					String errorMessage = "";
	           					// Error text containing "order_already_paid" shows the
	           					// already-paid notice and text containing "free" shows the
	           					// doctor-set-free notice; any other error leaves errorMessage
	           					// empty, so no dialog appears. The screen stays open in all three
	           					// cases.
	           					if (map.containsKey("error") && map.get("error") != null) {
	           						if (map.get("error").contains("order_already_paid")) {
	           							errorMessage = "您已支付费用！";
	           						} else if (map.get("error").contains("free")) {
	           							errorMessage = "医生已设置为免费！";
	           						}
	
	           						if (errorMessage != null && !errorMessage.equals("")) {
	           							new ConfirmDialog(ExchangeDoctorStatusActivity2.this, "信息", errorMessage).showAlert();
	           						}
	           					} else {
	           						// Without an error, fee, desc and memo are copied only when
	           						// present and non-empty. Example: {"fee":"50","desc":""} puts
	           						// fee "50" and skips desc and memo.
	           						Intent intent = IntentHelper.createIntent(ExchangeDoctorStatusActivity2.this, NewPayForActivity.class);
	           	           			if (map.containsKey("fee")) {
	           	           				if (map.get("fee") != null && !map.get("fee").equals("")) {
	           	           					intent.putExtra("fee", map.get("fee"));
	           	           				}
	           	           			}
	
	           	           			if (map.containsKey("desc")) {
	           	           				if (map.get("desc") != null && !map.get("desc").equals("")) {
	           	           					intent.putExtra("desc", map.get("desc"));
	           	           				}
	           	           			}
	           	           			
	           	           			if (map.containsKey("memo")) {
	           	           				if (map.get("memo") != null && !map.get("memo").equals("")) {
	           	           					intent.putExtra("memo", map.get("memo"));
	           	           				}
	           	           			}
	           	           			
	           	           			
	           	           			// The three ids and the type are always passed, whatever the
	           	           			// map held.
	           	           			intent.putExtra("doctorNumber", doctorNumber);
	           	           			intent.putExtra("patientNumber", patientNumber);
	           	           			intent.putExtra("type", "exchange");
	           	           			intent.putExtra("numId", numId);
	           	           			
	           	           			ExchangeDoctorStatusActivity2.this.startActivity(intent);   
	           	           			// Finishing removes this screen from the back stack, so
	           	           			// leaving the payment screen does not return here.
	           	           			finish();
	           					}
	           				}
	
	           			}
	       			});
	       			TaskExecutor.execute(getChargeOrderTask, params);
           		}
           	} else {
           		// The status is changed on the in-memory order before saving, so PrepaySaveTask
           		// receives the whole order already carrying numStatus 1; the local copy keeps that
           		// value until a reload replaces it, even if the save fails.
           		exchangePatient.getExchange().setNumStatus(1);
           		PrepaySaveTask saveTask = new PrepaySaveTask();
           		final ProgressDialog progressDialog = new LoadingDialog(ExchangeDoctorStatusActivity2.this, "正在加载...");

           		saveTask.setOnPreExecuteHandler(new PreExecuteHandler() {

           			@Override
           			public void handle() {
           				progressDialog.show();
           			}
       			});
           		
           		saveTask.setOnPostExecuteHandler(new PostExecuteHandler<String>() {

           			@Override
           			public void handle(String result) {
           				LogUtils.i(getClass().getName(), "result:" + result);
           				if (result != null) {	
           					ResponseResult responseResult = new ResponseResult();
           					// The response is read as JSON into ResponseResult; code 202 closes
           					// the screen and every other code shows a server-error toast. A null
           					// result skips both.
           					responseResult = new Gson().fromJson(result, ResponseResult.class);

           					switch (responseResult.getCode()) {

           					case 202:
           						finish();
           						break;
           					default:
           						Toast.makeText(getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
           						break;
           					}
           				}
           				
           				// Dismissed after the result is handled, unlike the charge-order path, so
           				// it still runs when code 202 has already called finish.
           				try {
        	   				progressDialog.dismiss();
        	   			} catch (Exception e) {
        	   				e.printStackTrace();
        	   			}
           			}
       			});
       			TaskExecutor.execute(saveTask, exchangePatient.getExchange());
           	}
           	break;
   		default:
           	break;
   		}
   	}


    /**
     * Loads the order, then registers the status receiver; registration happens even without an
     * intent, so onDestroy always has a receiver to unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_exchange_doctor_status_new_2);
        if (getIntent() != null) {
        	// A missing extra yields null, which is handed unchanged to the task.
        	exchangeId = getIntent().getStringExtra("exchangeId");
            final ProgressDialog progressDialog = new LoadingDialog(ExchangeDoctorStatusActivity2.this, "正在加载数据...");
            PrepayInfoTask infoTask = new PrepayInfoTask();
            infoTask.setOnPreExecuteHandler(new PreExecuteHandler() {

                @Override
                public void handle() {
                    progressDialog.show();
                }
            });
            // Views are bound and filled only here, once the order has arrived, not directly in
            // onCreate.
            infoTask.setOnPostExecuteHandler(new PostExecuteHandler<ExchangeInfo>() {

                @Override
                public void handle(ExchangeInfo result) {
                	ExchangeOrder exchangeOrder = null;
                	// Dismissing, storing the result, initView and initData share one try, so an
                	// exception in any step stops the rest and is only logged, which can leave the
                	// screen partly filled. A null result fails at getExchange and lands here too.
                	try {
                		progressDialog.dismiss();
                		ExchangeDoctorStatusActivity2.this.exchangePatient = result;
                		exchangeOrder = exchangePatient.getExchange();
            			initView();
            			initData();
            		}catch (Exception e) {
            			Log.i("aa", "pall"+e);
            		}
                	
                	// exchangeOrder was read inside the try above and is still null if that step
                	// did not run.
                	if (result != null) {
                		final IllCaseListTask illCaseListTask = new IllCaseListTask();
            			illCaseListTask.setOnPostExecuteHandler(new PostExecuteHandler<ArrayList<IllCaseInfo>>() {

            				@Override
            				public void handle(ArrayList<IllCaseInfo> result) {
            					
            					// Only the first case's remark is shown: the one-element array and
            					// loop yield that remark plus a newline, e.g. remark "cough" gives
            					// "cough\n". A null or empty list leaves the history text as laid
            					// out.
            					if(result != null && result.size() > 0){
            						String[] history = {result.get(0).getRemark() + "\n"};
            						String allHistory = "";
                                    for (int i = 0; i < history.length; i++) {
                                        allHistory = allHistory + history[i];
                                    }
                                    patient_illhistory.setText("" + allHistory);
                            		
                                    // checks the line count after the text has been laid out
                        			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        				@Override
                        				protected Void doInBackground(Void... params) {
                        					return null;
                        				}

                        				@Override
                        				protected void onPostExecute(Void result) {
                        					super.onPostExecute(result);
                        					// More than three lines clamps the text to three and
                        					// shows the toggle with the down arrow; otherwise the
                        					// limit is removed and the toggle and both arrows are
                        					// hidden. Example: a five-line history shows three
                        					// lines and the toggle.
                        					if (patient_illhistory.getLineCount() > 3) {
                        						patient_illhistory.setMaxLines(3);
                        						expandBtn.setVisibility(View.VISIBLE);
                        						expandUp.setVisibility(View.GONE);
                        						expandDown.setVisibility(View.VISIBLE);
                        						// Replaces the listener initView set to the
                        						// activity. The same TextExpander call runs in both
                        						// branches; only which arrow is visible differs.
                        						expandBtn.setOnClickListener(new View.OnClickListener() {
                        							@Override
                        							public void onClick(View v) {
                        								if (expandUp.getVisibility() == View.GONE) {
                        									expandUp.setVisibility(View.VISIBLE);
                        									expandDown.setVisibility(View.GONE);
                        									TextExpander.expandTextView(patient_illhistory);
                        								} else {
                        									expandUp.setVisibility(View.GONE);
                        									expandDown.setVisibility(View.VISIBLE);
                        									TextExpander.expandTextView(patient_illhistory);
                        								}
                        							}
                        						});
                                			} else {
                                				patient_illhistory.setMaxLines(Integer.MAX_VALUE);
                                				expandBtn.setVisibility(View.GONE);
                                				expandUp.setVisibility(View.GONE);
                                				expandDown.setVisibility(View.GONE);
                                			}
                        				}
                        				
                        			};
                        			task.execute();
            					}
            				}
            			});
                		// The task's single parameter is the order guid followed by a comma.
                		TaskExecutor.execute(illCaseListTask, exchangeOrder.getGuid() + ",");
                	}
                }
            });
            TaskExecutor.execute(infoTask, exchangeId);
        }
        
        
        // Priority 904 places this receiver ahead of lower-priority receivers of the ordered
        // broadcast, and onReceive aborts it so those do not receive it.
        scReceiver = new StatusChangeReceiver();
        IntentFilter scFilter = new IntentFilter(Constance.ACTION_EXCHANGE_DETAIL_STATUS_CHANGE);
        scFilter.setPriority(904);

        registerReceiver(scReceiver, scFilter);

    }
    
    
    
    @Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; this is the only place the receiver is
		// unregistered.
		unregisterReceiver(scReceiver);
		super.onDestroy();
	}

	/**
	 * Reloads the order when a status-change broadcast arrives and redraws it with reflushExchange
	 * rather than initData.
	 */
	private class StatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(Constance.ACTION_EXCHANGE_DETAIL_STATUS_CHANGE)) {
                    // This local id shadows the field and is not compared with it, so whatever
                    // order id the broadcast carries is loaded into this screen.
                    String exchangeId = intent.getStringExtra("exchangeId");
                    if (exchangeId != null && !exchangeId.equals("")) {
                    	// Each broadcast builds its own dialog, so overlapping broadcasts each
                    	// show and dismiss their own.
                    	final ProgressDialog progressDialog = new LoadingDialog(ExchangeDoctorStatusActivity2.this, "正在加载数据...");
                        PrepayInfoTask infoTask = new PrepayInfoTask();
                        infoTask.setOnPreExecuteHandler(new PreExecuteHandler() {

                            @Override
                            public void handle() {
                                progressDialog.show();
                            }
                        });
                        infoTask.setOnPostExecuteHandler(new PostExecuteHandler<ExchangeInfo>() {

                            @Override
                            public void handle(ExchangeInfo result) {
                            	try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

                                // A result without an order is ignored and the screen keeps the
                                // previous one.
                                if (result != null) {
                                    if (result.getExchange() != null) {
                                    	ExchangeDoctorStatusActivity2.this.exchangePatient = result;
                                    	reflushExchange();
                                    }
                                }
                            	
                            }
                        });
                        TaskExecutor.execute(infoTask, exchangeId);
                    } 
                    // Aborted whether or not the id was usable, so a broadcast with an empty id is
                    // consumed without a reload.
                    this.abortBroadcast();
                }
            }
        }

    }
    
    
    
    /**
     * Must run after setContentView and before initData, which writes to every view assigned here;
     * it runs once, inside the first load's post-execute handler.
     */
    private void initView() {
    	patient_header = (CircularImage) this.findViewById(R.id.exchange_patient_confirm_header);
        patient_name = (TextView) this.findViewById(R.id.exchange_patient_confirm_name);
        patient_illhistory = (TextView) this.findViewById(R.id.exchange_patient_confirm_historycontent);
        exchange_status = (TextView) this.findViewById(R.id.exchange_patient_confirm_status);
        exchange_date = (TextView) this.findViewById(R.id.exchange_patient_confirm_date_text);
        exchange_time = (TextView) this.findViewById(R.id.exchange_patient_confirm_time_text);
        pay_button = (Button) this.findViewById(R.id.exchange_doctor_pay_btn);
        exchange_patient_confirm_fee = (TextView) this.findViewById(R.id.exchange_patient_confirm_fee);
        // Both the pay and back buttons route to this activity's onClick.
        pay_button.setOnClickListener(this);
        this.findViewById(R.id.about_btn_back).setOnClickListener(this);
        this.exchange_doctor_header = (CircularImageView) this.findViewById(R.id.exchange_doctor_info_header);
        this.exchange_doctor_username = (TextView) this.findViewById(R.id.exchange_doctor_info_username);
        image_icon_arrow_right_1.setVisibility(View.GONE);
        image_icon_arrow_right_2.setVisibility(View.GONE);
        
        expandUp = (ImageView) this.findViewById(R.id.patient_extend_up);
		expandDown = (ImageView) this.findViewById(R.id.patient_extend_down);
		expandBtn = (RelativeLayout) this.findViewById(R.id.patient_extend_btn);
		// Focus goes to the toggle; the click listener set here is replaced once the history is
		// found to exceed three lines.
		expandBtn.setFocusable(true);
		expandBtn.requestFocus();
		expandBtn.setOnClickListener(this);

    }
    
    
    
    /**
     * Fills every view from exchangePatient, then starts the loads for the doctor and the intro
     * user. Nothing is drawn when exchangePatient or its patient is null, but both loads at the
     * end still read exchangePatient.getExchange().
     */
    private void initData() {
        if (exchangePatient != null) {
            if (exchangePatient.getPatient() != null) {
            	// The list is cast to ArrayList, so getLogList must return one here.
            	if(exchangePatient.getExchange().getLogList() != null && exchangePatient.getExchange().getLogList().size() > 0){
            		ArrayList<LogEntry> logEntries = (ArrayList<LogEntry>) exchangePatient.getExchange().getLogList();
            		exchangeLogListAdapter = new ExchangeLogAdapter(logEntries);
            		listview_info.setDividerHeight(0);
                    listview_info.setAdapter(exchangeLogListAdapter);
                    exchangeLogListAdapter.notifyDataSetChanged();
            	}else{
            		// With no log entries the adapter stays null until reflushExchange creates it.
            		Log.w("", "加载的数据异常....");
            	}
            	
            	ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(exchangePatient.getPatient().getHeader()), patient_header);
	            
	            UserFriendDao userfrienddao = new UserFriendDao();
	            String nickName = userfrienddao.getNickName(exchangePatient.getPatient().getDpNumber());
	            // An empty nickname from the local friend lookup falls back to the real name;
	            // getNickName must return a non-null string for equals to run.
	            patient_name.setText(nickName.equals("") ? exchangePatient.getPatient().getRealName() : nickName);
	            
	            // getNumDateTime is read as epoch milliseconds; the same date also feeds
	            // exchange_time below as HH:mm followed by "左右".
	            Date date = new Date(exchangePatient.getExchange().getNumDateTime().longValue());
	            exchange_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
	            
	            Date createTime = new Date(exchangePatient.getExchange().getCreateDate().longValue());
	            Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime().longValue());
	            patient_confirm_date_1.setText(formatter_data.format(createTime));
	            patient_confirm_time_1.setText(formatter_time.format(createTime));
	            exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
	            come_hosptial_time.setText(formatter_start.format(appointmentTime));
	            last_time_come.setText(formatter_time.format(appointmentTime));
	            
	            exchange_time.setText(formatter_time.format(date) + "左右");
	            // Branches cover statuses 3, 0, 1, 2, -1 and 4; any other value leaves the
	            // timeline as laid out and only the price part below runs.
	            if(exchangePatient.getExchange().getNumStatus() == 3){
	            	exchange_status.setText("待医生确认...");
	            	
	            	small_image_view_1.setActivated(true);
	            	small_image_view_2.setActivated(true);
	            	small_image_view_3.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));
	            	inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	            	inside_view_2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	            	text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
	            	exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
	            	text_3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
	            	text_3.setText("医生确认");
	            	
	            	// getPayDate must be non-null for statuses 3, 2 and 4 and in exchangeOver,
	            	// since longValue is called on it.
	            	Date payTime = new Date(exchangePatient.getExchange().getPayDate().longValue());
					patient_confirm_date_2.setText(formatter_data.format(payTime));
					patient_confirm_time_2.setText(formatter_time.format(payTime));
					
					exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
			    
	            } else if (exchangePatient.getExchange().getNumStatus() == 0) {
	            	exchange_status.setText("待支付...");
	            	text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
	            	exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
	            	small_image_view_1.setActivated(true);
	            	small_image_view_2.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));
	            	inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	            	
	            	// The pay button appears only when the order's patient id equals the current
	            	// user from PrefsHelper; any other viewer sees no button.
	            	if (exchangePatient.getExchange().getPatientId().equals(PrefsHelper.getInstance().getCurrentUser())) {
	            		pay_button.setVisibility(View.VISIBLE);
	            	}
	            	
	            	
	            	exchange_doctor_status_paying=(TextView)findViewById(R.id.exchange_doctor_status_paying);
	            	exchange_doctor_status_paying.setText("等待支付");
					
					exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
	            } else if (exchangePatient.getExchange().getNumStatus() == 1) {
	            	// Status 1 redraws only once the confirm time is set and the appointment time
	            	// has passed. Example: an appointment one hour ahead leaves the timeline
	            	// untouched.
	            	if (exchangePatient.getExchange().getConfirmDateTime() != null) {
	            		if (System.currentTimeMillis() > exchangePatient.getExchange().getNumDateTime()) {
	            			exchangeOver();
		            	}
	            	}
	            } else if (exchangePatient.getExchange().getNumStatus() == 2) {
	            	exchange_status.setText("已拒绝");
            		
            		small_image_view_1.setActivated(true);
	            	small_image_view_2.setActivated(true);
	            	small_image_view_3.setImageDrawable(getResources().getDrawable(R.drawable.exchange_confirm_now));
	            	inside_view_1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	            	inside_view_2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	            	text_1.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
	            	exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_nochick));
	            	text_3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
	            	text_3.setText("已拒绝");
	            	
	            	// getConfirmDateTime must be non-null for statuses 2 and 4.
	            	Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime().longValue());
	            	patient_confirm_date_1.setText(formatter_data.format(createTime));
            		patient_confirm_time_1.setText(formatter_time.format(createTime));
            		patient_confirm_date_3.setText(formatter_data.format(confirmTime));
            		patient_confirm_date_3.setTextColor(Color.parseColor("#ffb400"));
            		patient_confirm_time_3.setText(formatter_time.format(confirmTime));
            		patient_confirm_time_3.setTextColor(Color.parseColor("#ffb400"));
            		exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
	            	come_hosptial_time.setText(formatter_start.format(appointmentTime));
	            	last_time_come.setText(formatter_time.format(appointmentTime));
	            	
            		Date payTime = new Date(exchangePatient.getExchange().getPayDate().longValue());
	            	patient_confirm_date_2.setText(formatter_data.format(payTime));
	            	patient_confirm_time_2.setText(formatter_time.format(payTime));
	            	
	            	exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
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
            		
            		// The value is not used. The fields below take the appointment time from
            		// appointmentTime.
            		Date dateExchange = new Date(exchangePatient.getExchange().getNumDateTime().longValue());
            		
            		Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime().longValue());
            		
            		patient_confirm_date_1.setText(formatter_data.format(createTime));
            		patient_confirm_time_1.setText(formatter_time.format(createTime));
            		
            		patient_confirm_date_4.setText("");
	            	patient_confirm_time_4.setText("");

            		patient_confirm_date_3.setText(formatter_data.format(confirmTime));
            		patient_confirm_time_3.setText(formatter_time.format(confirmTime));
            		
            		exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
	            	come_hosptial_time.setText(formatter_start.format(appointmentTime));
	            	last_time_come.setText(formatter_time.format(appointmentTime));
	            	
            		Date payTime = new Date(exchangePatient.getExchange().getPayDate().longValue());
	            	patient_confirm_date_2.setText(formatter_data.format(payTime));
	            	patient_confirm_time_2.setText(formatter_time.format(payTime));
	            	
	            	exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
            	}
	            // Any non-null price that parses above zero is charged: "50" shows "RMB 50元", sets
	            // curFee to 50.0 and labels the button "支付". A null, "0" or negative price shows
	            // "免费", labels it "确认" and sets curFee to 0. A non-numeric price throws
	            // NumberFormatException from Double.valueOf.
	            if (exchangePatient.getExchange().getNumPrice() != null && Double.valueOf(exchangePatient.getExchange().getNumPrice()) > 0) {
	                exchange_patient_confirm_fee.setText("RMB " + exchangePatient.getExchange().getNumPrice() + "元");
	                curFee = Double.valueOf(exchangePatient.getExchange().getNumPrice());
	                if (pay_button != null) {
	                	pay_button.setText("支付");
	                }
	            } else {
	            	exchange_patient_confirm_fee.setText("免费");
	            	pay_button.setText("确认");
	            	curFee = 0;
	            }
            }
        }
        
        
        // Doctor info load keyed by getDoctorId; each step in the handler is wrapped, so the
        // dialog still closes when the result is null.
        final ProgressDialog progressDialog = new LoadingDialog(ExchangeDoctorStatusActivity2.this, "正在加载数据...");
        PersonInfoTask piTask = new PersonInfoTask();
        piTask.setOnPreExecuteHandler(new PreExecuteHandler() {

            @Override
            public void handle() {
                progressDialog.show();
            }
        });
        piTask.setOnPostExecuteHandler(new PostExecuteHandler<User>() {

            @Override
            public void handle(User result) {
            	try {
					progressDialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
                try {
                    // An OutOfMemoryError while loading the header is caught separately from other
                    // exceptions and only logged.
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(result.getHeader()), exchange_doctor_header);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                	UserFriendDao userfrienddao = new UserFriendDao();
        			String nickName = userfrienddao.getNickName(result.getDpNumber());
        			// The NullPointerException catch covers a null result or a null nickname,
        			// leaving the name view unchanged.
        			exchange_doctor_username.setText((nickName.equals("") ? result.getRealName() : nickName));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        TaskExecutor.execute(piTask, exchangePatient.getExchange().getDoctorId());
        

        //推荐人头像及名称
        PersonInfoTask introTask = new PersonInfoTask();
    	// No progress dialog here; a null result leaves the intro header and name untouched.
    	introTask.setOnPostExecuteHandler(new PostExecuteHandler<User>() {
			
			@Override
			public void handle(User result) {
				if (result != null) {
		    		try {
		    			ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(result.getHeader()), exchange_intro_header);
		    			UserFriendDao userfrienddao = new UserFriendDao();
		    			String nickName = userfrienddao.getNickName(result.getDpNumber());
		    			textview_exchange_4.setText(nickName.equals("") ? result.getRealName() : nickName);
		    		} catch(OutOfMemoryError e) {
		          		e.printStackTrace();
		          	} catch (Exception e) {
		          		e.printStackTrace();
		          	}
		    	}
			}
		});
    	TaskExecutor.execute(introTask, exchangePatient.getExchange().getIntroId());
    }
    
    
    /**
     * Redraws after a broadcast reload. Unlike initData it shows the patient's real name without
     * the nickname lookup, sets status colors and text sizes directly, skips the patient null
     * check before the log list, and has no branch for status 4, so that status keeps whatever was
     * drawn before.
     */
    private void reflushExchange() {
    	// Posted first; showBtn for status 0 posts afterwards, and both run in order, so status 0
    	// ends with the button visible and every other status with it gone.
    	hideBtn();
    	// The adapter is created here when the first load had none, and otherwise is given the
    	// refreshed log list.
    	if (exchangePatient.getExchange().getLogList() != null) {
    		// The adapter is created here when the first load had no entries; otherwise its list
    		// is swapped in place.
    		if (exchangeLogListAdapter == null) {
    			exchangeLogListAdapter = new ExchangeLogAdapter(exchangePatient.getExchange().getLogList());
    			listview_info.setDividerHeight(0);
    			listview_info.setAdapter(exchangeLogListAdapter);
    		} else {
    			exchangeLogListAdapter.setList(exchangePatient.getExchange().getLogList());
    		}
    		exchangeLogListAdapter.notifyDataSetChanged();
    	}
        if (exchangePatient != null) {
            if (exchangePatient.getPatient() != null) {
            	ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(exchangePatient.getPatient().getHeader()), patient_header);
	            patient_name.setText(exchangePatient.getPatient().getRealName());
	            Date date = new Date(exchangePatient.getExchange().getNumDateTime().longValue());
	            exchange_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
	            // Same HH:mm pattern as formatter_time, built as a fresh instance.
	            exchange_time.setText(new SimpleDateFormat("HH:mm").format(date) + "左右");
	            if(exchangePatient.getExchange().getNumStatus() == 3){
	            	exchange_status.setText("待医生确认...");
	            	exchange_status.setTextColor(Color.parseColor("#00cee1"));
	            	exchange_status.setTextSize(12);
	            	
	            	Date payTime = new Date(exchangePatient.getExchange().getPayDate().longValue());
	            	
            		patient_confirm_date_2.setText(formatter_data.format(payTime));
            		patient_confirm_time_2.setText(formatter_time.format(payTime));
	            	
	            	text_3.setText("医生确认");
	            	text_3.setTextSize(12);
	            	text_3.setTextColor(Color.parseColor("#fe7f22"));
	            	
	            	exchange_doctor_status_paying.setText("支付");
	            	exchange_doctor_status_paying.setTextSize(10);
	            	small_image_view_2.setActivated(true);
	            	exchange_doctor_status_paying.setTextColor(Color.parseColor("#00cee1"));
	            	
	            	exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
	            	
	            } else if (exchangePatient.getExchange().getNumStatus() == 0) {
	            	exchange_status.setText("待支付...");
	            	exchange_status.setTextColor(Color.parseColor("#00cee1"));
	            	exchange_status.setTextSize(12);
	            	if (exchangePatient.getExchange().getPatientId().equals(PrefsHelper.getInstance().getCurrentUser())) {
	            		showBtn();
	            	}
	            	exchange_doctor_status_paying=(TextView)findViewById(R.id.exchange_doctor_status_paying);
	            	exchange_doctor_status_paying.setText("等待支付");
	            	exchange_doctor_status_paying.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
	            	exchange_doctor_status_paying.setTextSize(12);
					exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
	            } else if (exchangePatient.getExchange().getNumStatus() == 1) {
	            	if (exchangePatient.getExchange().getConfirmDateTime() != null) {
	            		if (System.currentTimeMillis() > exchangePatient.getExchange().getNumDateTime()) {
	            			exchangeOver();
		            	}
	            	}
	            } else if (exchangePatient.getExchange().getNumStatus() == 2) {
	            	exchange_status.setText("已拒绝");
	            	exchange_status.setTextColor(Color.parseColor("#00cee1"));
	            	exchange_status.setTextSize(12);
	            	
	            	// Status 2 here hides icon 1 and shows icon 3, instead of the activation and
	            	// drawable set in initData.
	            	small_image_view_1.setVisibility(View.GONE);
	            	small_image_view_3.setVisibility(View.VISIBLE);
	            	
            	
	            	text_3.setText("医生确认");
	            	text_3.setTextColor(Color.parseColor("#fe7f22"));
	            	text_3.setTextSize(12);
	            	
	            	Date createTime = new Date(exchangePatient.getExchange().getCreateDate().longValue());
	            	Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime().longValue());
	            	patient_confirm_date_1.setText(formatter_data.format(createTime));
	            	patient_confirm_time_1.setText(formatter_time.format(createTime));
	            	patient_confirm_date_3.setText(formatter_data.format(confirmTime));
	            	patient_confirm_date_3.setTextColor(Color.parseColor("#fe7f22"));
	            	patient_confirm_time_3.setText(formatter_time.format(confirmTime));
	            	patient_confirm_time_3.setTextColor(Color.parseColor("#fe7f22"));
	            	exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
	            	// The visit date and time come from the confirm time in this branch, not the
	            	// appointment time.
	            	come_hosptial_time.setText(formatter_start.format(confirmTime));
	            	last_time_come.setText(formatter_time.format(confirmTime));
	            	
            		Date payTime = new Date(exchangePatient.getExchange().getPayDate().longValue());
	            	patient_confirm_date_2.setText(formatter_data.format(payTime));
	            	patient_confirm_time_2.setText(formatter_time.format(payTime));
	            	exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
					hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
	            	
	            } else if (exchangePatient.getExchange().getNumStatus() == -1) {
            		exchange_status.setText("已取消");
            		exchange_status.setTextColor(Color.parseColor("#00cee1"));
            		exchange_status.setTextSize(12);
            	}
	            // Same price rule as in initData, so a reload can switch the pay path between
	            // charged and free.
	            if (exchangePatient.getExchange().getNumPrice() != null && Double.valueOf(exchangePatient.getExchange().getNumPrice()) > 0) {
	                exchange_patient_confirm_fee.setText("RMB " + exchangePatient.getExchange().getNumPrice() + "元");
	                curFee = Double.valueOf(exchangePatient.getExchange().getNumPrice());
	                if (pay_button != null) {
	                	pay_button.setText("支付");
	                }
	            } else {
	            	exchange_patient_confirm_fee.setText("免费");
	            	pay_button.setText("确认");
	            	curFee = 0;
	            }
            }
        }
        
    }
    
    /**
     * Stays 0 until a price above zero is loaded; onClick treats any value not above 0 as the free
     * path.
     */
    private double curFee = 0.0;
    /**
     * The visibility change is posted to showHandler, so it happens later on the main thread, in
     * the order posted, not during this call.
     */
    private void showBtn() {
        if (showHandler != null && runnableShowBtn != null) {
            showHandler.post(runnableShowBtn);
        }
    }
    
    /**
     * Same posting as showBtn, so a hide queued before a show runs before it.
     */
    private void hideBtn() {
        if (showHandler != null && runnableHideBtn != null) {
            showHandler.post(runnableHideBtn);
        }
    }
    
    /**
     * Each runnable checks pay_button for null, since it is only assigned once initView has run.
     */
    Runnable runnableShowBtn = new Runnable() {
        @Override
        public void run() {
            if (pay_button != null) {
            	pay_button.setVisibility(View.VISIBLE);
            }
        }
    };
    
    Runnable runnableHideBtn = new Runnable() {
        @Override
        public void run() {
            if (pay_button != null) {
            	pay_button.setVisibility(View.GONE);
            }
        }
    };
    
    
    /**
     * Marks all four steps reached, labels step four "预约完成", and fills every date and time pair;
     * it needs the create, appointment, confirm and pay dates all non-null, since longValue is
     * called on each.
     */
    public void  exchangeOver() {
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
    	
    	Date createTime = new Date(exchangePatient.getExchange().getCreateDate().longValue());
    	Date appointmentTime = new Date(exchangePatient.getExchange().getNumDateTime().longValue());
    	Date confirmTime = new Date(exchangePatient.getExchange().getConfirmDateTime().longValue());
    	patient_confirm_date_1.setText(formatter_data.format(createTime));
    	patient_confirm_time_1.setText(formatter_time.format(createTime));
    	patient_confirm_date_4.setText(formatter_data.format(appointmentTime));
    	patient_confirm_time_4.setText(formatter_time.format(appointmentTime));
    	patient_confirm_date_3.setText(formatter_data.format(confirmTime));
    	patient_confirm_time_3.setText(formatter_time.format(confirmTime));
    	exchange_patient_confirm_date_start.setText(formatter_start.format(createTime));
    	come_hosptial_time.setText(formatter_start.format(appointmentTime));
    	last_time_come.setText(formatter_time.format(appointmentTime));
    	
    	Date payTime = new Date(exchangePatient.getExchange().getPayDate().longValue());
    	patient_confirm_date_2.setText(formatter_data.format(payTime));
    	patient_confirm_time_2.setText(formatter_time.format(payTime));
    	
    	exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
		hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());
    	
    }
    
    /**
     * All four formatters use the default locale and time zone; SimpleDateFormat is not
     * thread-safe, so these shared instances should stay on the thread that updates the views.
     */
    SimpleDateFormat formatter_data = new SimpleDateFormat("MM-dd");
    SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
    SimpleDateFormat formatter_start = new SimpleDateFormat("MM月dd日");
    /**
     * Used only by the log rows, giving dates like yyyy.MM.dd HH:mm.
     */
    SimpleDateFormat formatter_data_item = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * Keeps the list it is given by reference; setList swaps it, and the caller must then call
     * notifyDataSetChanged, as reflushExchange does.
     */
    class ExchangeLogAdapter extends BaseAdapter {
		private List<LogEntry> exchangeLogList;
		public ExchangeLogAdapter(List<LogEntry> list) {
			this.exchangeLogList = list;
		}
		
		
		/**
		 * The list must be non-null; both places that build or feed the adapter check getLogList
		 * first.
		 */
		public int getCount() {
			return exchangeLogList.size();
		}
		
		public Object getItem(int position) {
			return exchangeLogList.get(position);
		}
		
		/**
		 * The position doubles as the id, so ids do not follow an entry across a setList.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		
		public List<LogEntry> getList() {
			return exchangeLogList;
		}
		
		public void setList(List<LogEntry> logList) {
			this.exchangeLogList = logList;
		}

		/**
		 * Rows are reused only when they carry a ViewHolder tag; otherwise a new row is inflated
		 * without a parent and tagged. Each row shows the log date through formatter_data_item,
		 * the content and the title, and getLogDate must be non-null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(ExchangeDoctorStatusActivity2.this).inflate(R.layout.item_listview_info, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.textview_time = (TextView) view.findViewById(R.id.textview_time);
				viewHolder.textview_info = (TextView) view.findViewById(R.id.textview_info);
				
				viewHolder.textview_over = (TextView) view.findViewById(R.id.textview_over);
				view.setTag(viewHolder);
			}
			
			final ViewHolder holder = (ViewHolder) view.getTag();
			LogEntry exchangeLog = exchangeLogList.get(position);
            Date date = new Date(exchangeLog.getLogDate().longValue());
            holder.textview_time.setText(formatter_data_item.format(date));

			holder.textview_info.setText(exchangeLog.getLogContent());
			holder.textview_over.setText(exchangeLog.getLogTitle());
			
			return view;
		}
		
		
		
		/**
		 * Holds the three text views found once per inflated row, so reused rows skip
		 * findViewById.
		 */
		class ViewHolder {   
			private TextView textview_time;
		    private TextView textview_info;
		    private TextView textview_over;
		}
		
	}
    
    
    
}
