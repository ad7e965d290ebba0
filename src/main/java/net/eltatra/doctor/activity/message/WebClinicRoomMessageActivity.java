/*
 * Shows the chat screen of one clinic consultation room, chosen by the "roomId" intent extra,
 * under a header that summarises the room's ill case. onCreate marks the room's messages read,
 * loads the room record and then calls initView and initData; initData fills the header and shows
 * the newest page of ten messages in time order. Scrolling to the top or tapping the header row
 * loads older pages through loadMoreData. A broadcast receiver adds new messages for this room and
 * updates send status. Taps on the patient header, info button or case row open related screens,
 * syncing the case first if it is not stored locally.
 */
package net.eltatra.doctor.activity.message;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.clinic.ClinicRoomManagerActivity;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.group.DiscussRoomInfoActivity;
import net.eltatra.doctor.activity.illcase.IllCaseViewActivity;
import net.eltatra.doctor.adapter.ChatMsgViewAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.DiscussRoomInfoDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.MessageEntity;
import net.eltatra.doctor.entity.MessageEntityFactory;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.IllCaseSyncByIdToLocalTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.AsyncImageView;
import net.eltatra.doctor.widget.MessageSender;

public class WebClinicRoomMessageActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	
	private CommonsLog logger=CommonsLog.getLog(getClass());

	/**
	 * Label of the "load more" header row; hidden while a page is loading, and hidden in initData
	 * when the first page has fewer than ten messages.
	 */
	private TextView bt;
	 
	private ChatMsgViewAdapter mAdapter;
	private EditText mEditTextContent;
	public User myself;

	
	public MessageDaoImpl daoImpl;
	
	public String roomId;
	
	public  MessageBroadcastReceiver broadcast;
	
	/**
	 * Stops onStart from registering the receiver twice; it is never reset, so the receiver stays
	 * registered until onDestroy.
	 */
	private boolean receiverRegistered = false;
	
	public UserDaoImpl friendDao=new UserDaoImpl();
	
	private ListView listView;	
	private View moreView;
	
	private ProgressBar  pg ;
	/**
	 * Shown only while IllCaseSyncByIdToLocalTask runs, and dismissed in onDestroy if still
	 * showing.
	 */
	ProgressDialog dialog = null;
	
	private DiscussRoomInfoDao roomDao=null;
	
	private DiscussRoomInfo roomInfo;
	
	/**
	 * Every Message loaded so far, kept sorted by ascending time; loadMoreData adds each new page
	 * here before rebuilding the display map.
	 */
	private List<Message> list = new ArrayList<Message>();
	/**
	 * The page most recently fetched by loadMoreData; its size sets the list position after the
	 * reload.
	 */
	private List<Message> tempList =new ArrayList<Message>();
	
	/**
	 * Message id to display entity, in display order, passed to the adapter; loadMoreData rebuilds
	 * this same map in place rather than replacing it.
	 */
	private Map<String, MessageEntity> listdata = new LinkedHashMap<String, MessageEntity>();
	/**
	 * Created on the main thread, so delayed load-more runnables run there and can touch the
	 * views.
	 */
	private Handler handler = new Handler();
	
	IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
	
	@ControlInjection(R.id.layout_illcase)
	private LinearLayout layout_illcase;
	
	@ControlInjection(R.id.list_item_name)
	private TextView clinic_name;
	
	@ControlInjection(R.id.list_item_header)
	private AsyncImageView clinic_header;
	
	@ControlInjection(R.id.list_item_affiximg)
	private AsyncImageView clinic_pic;
	
	@ControlInjection(R.id.list_item_time)
	private TextView list_item_time;
	
	private String from_name;
	
	@ControlInjection(R.id.list_item_diagnose)
	private TextView clinic_diagnose;
	
	@ControlInjection(R.id.list_item_illprocess)
	private TextView clinic_illprocess;
	
	@ControlInjection(R.id.list_item_remark)
	private TextView clinic_remark;
	
	@ControlInjection(R.id.clinic_info)
	private ImageButton clinic_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_clinic_message);
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("请稍后...");
		roomDao=new DiscussRoomInfoDaoImpl();
		pluginbox=(RelativeLayout) findViewById(R.id.message_plugin_box);
	
		
		daoImpl = new MessageDaoImpl();
		
		broadcast = new MessageBroadcastReceiver();
		// The current user's record, looked up by the id AppUtils holds.
		myself=friendDao.getFriendById(AppUtils.getInstance().getCurrentUser());
		  
		
		 // Read before initView, because initView hands roomId to the message sender as its
		 // target.
		 roomId = getIntent().getStringExtra("roomId");
		 new MessageDaoImpl().setALLReadDiscuss(roomId);
		 roomInfo = roomDao.getDiscussRoomInfoId(roomId);
		 
		
		// initView must come first: it assigns messageSender, which reset() below uses.
		initView();
		 initData();
		 messageSender.reset();
		
		 
	}
	
	
		
		@Override
		protected void onStart() {
			super.onStart();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Actions.CLINICMESSAGE_ADD_ACTION);
			intentFilter.addAction(Actions.CLINICMESSAGE_RECEIVE_ACTION);
			intentFilter.addAction(Actions.ACTION_UPDATE_MESSAGE_STATUE);
			// Priority only matters for ordered broadcasts, where this receiver runs before
			// lower-priority ones.
			intentFilter.setPriority(900);
			if(!receiverRegistered){
				registerReceiver(broadcast, intentFilter);
				receiverRegistered = true;
			}
		}
		@Override
		protected void onStop() {
			super.onStop();
			if(mAdapter!=null){
				// Stops any voice message the adapter is playing once the screen is no longer
				// visible.
				mAdapter.stopVoice();
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Wrapped so that a failure to unregister does not escape from onDestroy.
			try{
				unregisterReceiver(broadcast);
			} catch(Exception ex){
				ex.printStackTrace();
			}			
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
			// Only the first back event, not auto-repeats, reopens the clinic room list and
			// finishes this screen.
			if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				startActivity(IntentManager.createIntent(this, ClinicRoomManagerActivity.class));
				finish(); 
			}
		    return super.onKeyDown(keyCode, event);  
		}
		
		/**
		 * Wires the header buttons, the message sender and the list; it reads roomId, so onCreate
		 * sets that first.
		 */
		public void initView() 
		 {
			 clinic_info.setOnClickListener(this);
			 layout_illcase.setOnClickListener(this);
			 clinic_header.setOnClickListener(this);
			 messageSender = (MessageSender)  findViewById(R.id.message_sender);
			 messageSender.setTarget(roomId);
			 messageSender.setClinicRoom(true);
			 messageSender.setTargetGroup(roomId);
			 
			 ImageButton mc_btn_back=(ImageButton) findViewById(R.id.mc_btn_back);
			 mc_btn_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							Intent intent=IntentManager.createIntent(WebClinicRoomMessageActivity.this, ClinicRoomManagerActivity.class);
							startActivity(intent);
							finish();	
					}
				});
			
			 mEditTextContent = (EditText) findViewById(R.id.et_sendmessage1);
			 listView = (ListView) findViewById(R.id.mc_listview);
			 
			 moreView = getLayoutInflater().inflate(R.layout.moredata, null);
			 bt = (TextView) moreView.findViewById(R.id.bt_load);
			 pg= (ProgressBar) moreView.findViewById(R.id.pg);
			 
			 // Any touch on the list closes the soft keyboard and the plugin box and resets the
			 // sender.
			 listView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager)
								WebClinicRoomMessageActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						  imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
						  ViewUtils.shutView(pluginbox);
						  messageSender.reset();
						// Returning false leaves the touch unconsumed, so the list still scrolls
						// and handles clicks.
						return false;
					}
				});
		 }
		 
		 /**
		  * Fills the ill case header when roomInfo exists, then loads the newest ten messages and
		  * attaches the adapter.
		  */
		 public void initData(){
			 
			
			 	if(null != roomInfo){
			 		clinic_name.setText(StringUtils.NullToString(roomInfo.getIllcaseSummary().getUsername()));
			 		String diagnose = StringUtils.NullToString(roomInfo.getIllcaseSummary().getDiagnose());
			 		SpannableStringBuilder style1 = new SpannableStringBuilder("诊断："+diagnose);
	                ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.argb(255, 102, 102, 102));
	                // Greys only the first two characters, the label before the colon, so the
	                // value keeps the default colour; styles 2 and 3 reuse the same span.
	                style1.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                clinic_diagnose.setText(style1); 
	                clinic_diagnose.setEllipsize(TextUtils.TruncateAt.END); 
			 		
			 		String illProcess = StringUtils.NullToString(roomInfo.getIllcaseSummary().getIllprocess());
			 		SpannableStringBuilder style2 = new SpannableStringBuilder("发病："+illProcess);
			 		style2.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 		clinic_illprocess.setText(style2); 
			 		clinic_illprocess.setEllipsize(TextUtils.TruncateAt.END);
			 		
			 		String remark = StringUtils.NullToString(roomInfo.getIllcaseSummary().getRemark());
			 		SpannableStringBuilder style3 = new SpannableStringBuilder("症状："+remark);
			 		style3.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 		clinic_remark.setText(style3); 
			 		clinic_remark.setEllipsize(TextUtils.TruncateAt.END);
			 		
			 		clinic_header.setImagePath(null ,roomInfo.getIllcaseSummary().getHeaderPath());
			 		clinic_pic.setImagePath(roomInfo.getIllcaseSummary().getSampleimage());
	                // Formats the case creation time with a year-month-day pattern; a
	                // ParseException only skips the time label.
	                try {
						list_item_time.setText(DateUtils.longToString(roomInfo.getIllcaseSummary().getCreateTime(), "yyyy年MM月dd日"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
	                
		        }
			 	
			try {
				// First page: offset 0, at most ten rows; an exception here still leaves an
				// adapter built over whatever listdata holds.
				list = daoImpl.getGroupMessageByPage(roomId, 0, 10);
				// Fewer than ten rows means there is no older page, so the load button is hidden,
				// though the header row stays in the list.
				if(list.size()<10){
					bt.setVisibility(View.GONE);
				}
				// Ascending by time, so with times 5 and 3 compare(5, 3) returns 1 and the message
				// at 3 is shown first.
				Collections.sort(list, new Comparator<Message>(){
					public int compare(Message b1,Message b2){
						return b1.getTime()<b2.getTime() ? -1 : (b1.getTime()==b2.getTime() ? 0 : 1);
					}
				});
				daoImpl.setAllReadGroup(roomId);
				// Tells other screens that read counts changed after this room's messages were
				// marked read.
				this.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				// LinkedHashMap keeps insertion order, so entries appear oldest first as sorted
				// above.
				for (Message message : list) {  
			            
			            listdata.put(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
			        }
			     
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			 mAdapter = new ChatMsgViewAdapter(this, listdata);
			 
			// The header is added before setAdapter, which older Android versions require for
			// header views.
			listView.addHeaderView(moreView);
			 listView.setAdapter(mAdapter);	
			 listView.setOnScrollListener(this);
			 // Jumps to the last row, the newest message, since the list is in ascending time
			 // order.
			 listView.setSelection(listView.getCount()-1);
			 // Manual load: shows the spinner, waits two seconds, then runs the same steps as the
			 // scroll-to-top trigger.
			 bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WebClinicRoomMessageActivity.this.pg.setVisibility(View.VISIBLE);
					WebClinicRoomMessageActivity.this.bt.setVisibility(View.GONE);
					handler.postDelayed(new Runnable() {
						
							@Override
							public void run() {					
								loadMoreData();// 加载更多数据                    
			                
			                    // 让listview回到加载前的位置
								WebClinicRoomMessageActivity.this.bt.setVisibility(View.VISIBLE);
								WebClinicRoomMessageActivity.this.pg.setVisibility(View.GONE);
														mAdapter.notifyDataSetChanged();
								// That many rows were inserted above the previous view, so
								// selecting tempList.size() moves the view back near the messages
								// shown before the load.
								listView.setSelection(tempList.size());
								
								
							}
						}, 2000);
				}
			});
		 }
		 
		/**
		 * Fetches the next older page and puts it before the messages already shown, keeping their
		 * order and entries.
		 */
		private void loadMoreData() {
			// Uses the adapter's current row count as the paging offset; for example, 10 rows
			// shown means rows from offset 10 are requested.
			int count = mAdapter.getCount();
			tempList = daoImpl.getGroupMessageByPage(roomId,count,10);  
			// A short page is the last one, so the header row is removed and can't be tapped
			// again.
			if(tempList.size()<10){
				listView.removeHeaderView(moreView);
			}
			
			list.addAll(tempList);
			Collections.sort(list, new Comparator<Message>(){
				public int compare(Message b1,Message b2){
					return b1.getTime()<b2.getTime() ? -1 : (b1.getTime()==b2.getTime() ? 0 : 1);
				}
			});
	        // Cleared and refilled so the older messages come before the ones already shown,
	        // which keep their order. Without it, older
	        // messages would be appended after the existing newer ones.
	        Map<String, MessageEntity> shown = new LinkedHashMap<String, MessageEntity>(listdata);
	        listdata.clear();
	        for (Message message : list) {  
	            if(shown.containsKey(message.getMessageId())){
	            	continue;
	            }
	            listdata.put(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
	        }
	        // Re-appends the earlier entries in their saved order after the older ones; none are
	        // duplicated because the loop skipped their ids.
	        listdata.putAll(shown);
			
		
		}
		@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			    
			}
			/**
			   * 当滚动状态改变时调用
			   */
			  @Override
			  public void onScrollStateChanged(AbsListView view, int scrollState) {
			    // Only the idle state does anything; drag and fling are ignored.
			    switch (scrollState) {
			     case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:			                   
					    if (listView.getLastVisiblePosition() == listView.getCount()-1) {
					    	
					    }
					    // When the list settles with its first row (the header) visible, the next
					    // older page loads after the same two-second spinner.
					    if (listView.getFirstVisiblePosition() == 0) {   
							pg.setVisibility(View.VISIBLE);
							bt.setVisibility(View.GONE);
					    	handler.postDelayed(new Runnable() {					
								@Override
								public void run() {					
									loadMoreData();// 加载更多数据                    
				                
				                    // 让listview回到加载前的位置
									WebClinicRoomMessageActivity.this.bt.setVisibility(View.VISIBLE);
									WebClinicRoomMessageActivity.this.pg.setVisibility(View.GONE);
															mAdapter.notifyDataSetChanged();
									listView.setSelection(tempList.size());
									
									
								}
							}, 2000);
							
					    }
					    
			     
			            break;
			          case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:   //拖动
			            break;
			          case AbsListView.OnScrollListener.SCROLL_STATE_FLING:   //快速抛掷
			            
			            break;
			          default:
				            break;
			          }
			        }
	 
	 
	 
	 RelativeLayout pluginbox;
		
		/**
		 * Hands every activity result to the message sender, which handles results of screens it
		 * launches.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			messageSender.notifyResultChanged(requestCode, resultCode, data);
		}
		public MessageSender messageSender;  

		 /**
		  * All three cases read roomInfo, so they rely on the room record found in onCreate.
		  */
		 @Override  
	    public void onClick(View view) {  
			 Intent intent ;
			 Bundle objectBundle = null;
			 
	        switch (view.getId()) {  

	       
	        case R.id.list_item_header:
	        	
	        	
	        	  objectBundle = new Bundle();
			        intent = new Intent();
			        // Opens the profile for the id stored as the case summary's cpid, with a
			        // slide-in animation.
			        objectBundle.putString("user_id", roomInfo.getIllcaseSummary().getCpid());
			        intent.putExtras(objectBundle);
			        intent.setClass(WebClinicRoomMessageActivity.this, FriendIntroduceActivity.class);
			        startActivity(intent);
			        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	        	break;
	        case R.id.clinic_info:
	        	Intent intent1 = IntentManager.createIntent(WebClinicRoomMessageActivity.this, DiscussRoomInfoActivity.class);
	        	intent1.putExtra("roomId", roomId);
	        	LogUtil.e("roomid2222======---------", roomId);
	        	startActivity(intent1);
	        	
	        	break;
	        	
	        case R.id.layout_illcase:
	        	// Opens a locally stored case at once; otherwise it syncs the case by id first.
	        	boolean isExist = illCaseInfoDao.existIllcaseInfoByGuid(roomInfo.getIllcaseId());
				if(isExist){
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), IllCaseViewActivity.class);
					intent2.putExtra("illcaseguid",roomInfo.getIllcaseId());
					startActivity(intent2);
				}else{
					IllCaseSyncByIdToLocalTask task = new IllCaseSyncByIdToLocalTask();
					// The dialog covers the sync; the post handler dismisses it and opens the case
					// viewer only when the task reports true.
					task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
						
						@Override
						public void handle() {
							dialog.show();
						}
					});
					task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
						
						@Override
						public void handle(Boolean result) {
							try{
								dialog.dismiss();
							} catch(Exception ex){
								ex.printStackTrace();
							}
							if(result){
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), IllCaseViewActivity.class);
								intent.putExtra("illcaseguid",roomInfo.getIllcaseId());
								startActivity(intent);
							}
						}
					});
					task.execute(new String[]{roomInfo.getIllcaseId()});
				}
	        	break;
	       
	        }
		 }  
		 
		 
		 
  
	 /**
	  * Inner class, so it uses the activity's roomId, adapter and list directly; it runs while
	  * registered, from onStart until onDestroy.
	  */
	 public class MessageBroadcastReceiver extends BroadcastReceiver  
	    {  
	  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	// Both new-message actions carry the id as "messageID"; the message is reloaded
	        	// from the database by that id.
	        	if(intent.getAction().equals(Actions.CLINICMESSAGE_RECEIVE_ACTION)||intent.getAction().equals(Actions.CLINICMESSAGE_ADD_ACTION)){
	        		String messageId = intent.getExtras().getString("messageID");  
	        		
	        		Message message=new MessageDaoImpl().getMessageById(messageId);
	        		
	        		// Marks the room read on every arriving message, even one whose group is
	        		// another room.
	        		new MessageDaoImpl().setAllReadGroup(roomId);
	        		 logger.debug("message " + message);
	        		 logger.debug("message " + message.getFrom()); 
	        		 // Only messages whose group id equals this room are added; the list then
	        		 // scrolls to the newest row.
	        		 if(message.getGroupId().equals(roomId))
		        		{
	        			 mAdapter.addData(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
			                mAdapter.notifyDataSetChanged();
			                listView.setSelection(listView.getCount() - 1);	
		        		 }	        		
		        		if(intent.getAction().equals(Actions.ACTION_SHOWMESSAGE)){
		        			abortBroadcast();
		        		}
		                
	        	}
	        	
	           // Send-status updates use the "MessageID" and "MessageStatus" extras, a different
	           // key spelling from the new-message actions.
	           if(intent.getAction().equals(Actions.ACTION_UPDATE_MESSAGE_STATUE)){
	        	   MessageDao messageDao=new MessageDaoImpl();
	        	   String messageID=intent.getStringExtra("MessageID");
	        	    // A missing status extra defaults to 0 and is handled as "still sending".
	        	    int messageStatus=intent.getIntExtra("MessageStatus", 0);
	        	     // Status 1 marks the message sent and status 2 marks it failed; both reload
	        	     // the row so the adapter entry under that id shows the stored state.
	        	     if(messageStatus==1){
	        	    	 messageDao.markAsSusMsg(messageID);
	        	    	 Message messageupdate=new MessageDaoImpl().getMessageById(messageID);
	        	               mAdapter.cleanData(messageupdate.getMessageId(), MessageEntityFactory.getMessageEntity(messageupdate));
	        	               	  mAdapter.notifyDataSetChanged();
	        	               	  listView.setSelection(listView.getCount()-1);
	        	               	  
	        	     }
	        	    else if(messageStatus==2){
	        	    	messageDao.markAsFailedMsg(messageID);
	        	    	 Message messageupdate=new MessageDaoImpl().getMessageById(messageID);
	        	               mAdapter.cleanData(messageupdate.getMessageId(), MessageEntityFactory.getMessageEntity(messageupdate));
	                      mAdapter.notifyDataSetChanged();
	                
	                 listView.setSelection(listView.getCount()-1); 
	        	     }
	          else if(messageStatus==0){
	        	        // Status 0 changes nothing stored; it only shows a long toast saying the
	        	        // message is still being sent.
	        	        Toast.makeText(getApplicationContext(), "消息正在发送...", Toast.LENGTH_LONG).show();
	        		  
	        	     }
	           }
	        }
	    }  
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Starts Umeng page tracking; onPause ends it with the same page name so the two calls
	        // pair up.
	        MobclickAgent.onPageStart("会诊室聊天室");
	    }
	 @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("会诊室聊天室");
	    }

}
