/*
 * Runs a one-to-one chat screen for the contact whose id arrives in the "user_id" extra. It loads
 * the newest stored messages, sorts them by time and shows them through ChatMsgViewAdapter, and it
 * loads older pages when the header button is tapped or the list is scrolled to the top while
 * idle. Three receivers registered in onCreate feed the screen: one merges new or status-changed
 * messages into both the adapter and the sorted list, one offers a doctor a new charge setting
 * when a chat expires, and one reveals a gift tip. Once the history is loaded, background tasks
 * chosen by the viewer's role fetch the last ill case, the charge status and the gift-box state,
 * and their results toggle banners, a payment prompt and the gift button. Other threads reach the
 * views only by posting Runnables to Handlers that were created on the main thread.
 */
package net.eltatra.doctor.activity.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.NewHomeActivity;
import net.eltatra.doctor.activity.friend.AddFriendSelectGiftActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.adapter.ChatMsgViewAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.MessageEntity;
import net.eltatra.doctor.entity.MessageEntityFactory;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.CheckNeedShowGiftBoxTask;
import net.eltatra.doctor.task.network.GetChargeStatusByDoctorTask;
import net.eltatra.doctor.task.network.GetChatChargeStatusByPatientTask;
import net.eltatra.doctor.task.network.GetLastIllCaseTask;
import net.eltatra.doctor.task.network.GetOrderTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.MessageSender;

/**
 * Implements OnScrollListener so that reaching the first row while the list is idle starts loading
 * an older page; onScroll does nothing.
 */
public class MessageChatActivity extends BaseActivity implements AbsListView.OnScrollListener {
    
    public MessageBroadcastReceiver broadcast;
    public MessageDaoImpl daoImpl;
    public MessageSender messageSender;
    /**
     * Used to look up both the signed-in user and the chat contact by id.
     */
    public UserDaoImpl friendDao = new UserDaoImpl();
    public String myId;
    public User myself;
    public String user_id;
    private CommonsLog logger = CommonsLog.getLog(getClass());
    private RelativeLayout  giftBtn;
    private EditText mEditTextContent;
    private ListView mListView;
    private ChatMsgViewAdapter mAdapter;
    private String from_name;
    private User chatUser;
    private View moreView;
    private TextView bt;
    private ProgressBar pg;
    RelativeLayout pluginbox;
    private IllCaseInfo lastIllCase;
    /**
     * Every Message loaded or received for this conversation. Each change is followed by a sort in
     * ascending time order, and getAllImagePath reads this list.
     */
    private List<Message> list=new ArrayList<Message>();
    /**
     * Holds the page most recently fetched by loadMoreData. Its size is then used as the selection
     * index, so the list lands where the new page meets the rows shown before.
     */
    private List<Message> tempList=new ArrayList<Message>();
    /**
     * Backing map for the adapter, keyed by message id. LinkedHashMap keeps insertion order, so
     * filling it from the sorted list gives rows in time order. A repeated id replaces its entry
     * instead of adding a row.
     */
    private Map<String,MessageEntity> listdata = new LinkedHashMap<String,MessageEntity>();
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted here run
     * on the UI thread; used for the delayed page loads.
     */
    private Handler handler = new Handler();
    /**
     * Also bound to the main thread; the ill-case and charge banners are shown and hidden only
     * through Runnables posted here.
     */
    private Handler showIllCaseHandler = new Handler();
    private TextView showIllCaseText;
    private LinearLayout showIllCaseLayout;
    private ImageButton showIllCaseCloseBtn;
    /**
     * Static, so a single value is shared by every instance of this screen and can be read through
     * the class name. It is set only by the patient-side charge check in initData: "1" sets false,
     * any other non-empty reply sets true.
     */
    public static boolean canChat = false;
    private MessageChatOverdueReceiver overdueBroadcase;
    private LinearLayout showSetChargeLayout;
    private TextView showSetChargeTxt;
    private ImageButton showSetChargeCloseBtn;
    private ShowGiftTipsReceiver giftTipsReceiver;
    private RelativeLayout giftTipsTxt;
    /**
     * Starts as "0" and is replaced by any non-null gift-box result. showGiftTipsRunnable shows
     * the tip only while the value is non-empty.
     */
    private String showGiftTipsFlag = "0";
    private Handler showGiftTipsHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the contact's notification can be cancelled once the ids are known.
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        setContentView(R.layout.activity_message_chat);
        pluginbox = (RelativeLayout)findViewById(R.id.message_plugin_box);
        daoImpl = new MessageDaoImpl();
        broadcast = new MessageBroadcastReceiver();
        overdueBroadcase = new MessageChatOverdueReceiver();
        giftTipsReceiver = new ShowGiftTipsReceiver();
        // May be null if the signed-in user is not in the local user store.
        myself = friendDao.getFriendById(AppUtils.getInstance().getCurrentUser());
        this.user_id = getIntent().getExtras().getString("user_id");
        myId = AppUtils.getInstance().getCurrentUser();
        // Null when the contact is unknown locally. The name then falls back to a fixed label, and
        // initView uses the third title suffix.
        chatUser = friendDao.getFriendById(this.user_id);
        if(chatUser!=null){
            // A contact with no real name is shown under the raw user_id.
            from_name = chatUser.getRealName()==null?user_id:chatUser.getRealName();
        }else{
        	from_name = "未知";
        }
        try{
        	// Cancels the notification whose id is the contact id parsed as an integer. A
        	// non-numeric id throws NumberFormatException, which is swallowed, so any such
        	// notification stays visible.
        	manager.cancel(Integer.valueOf(this.user_id));
        }catch (Exception e) {
        }
        // initView must run first: initData uses bt, pg, moreView and mListView, and the reset
        // below uses messageSender, all of which initView looks up.
        this.initView();
        this.initData();
        messageSender.reset();
        // Registered once for the screen's life; onDestroy unregisters them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.MESSAGE_ADD_ACTION);
        filter.addAction(Actions.ACTION_SHOWMESSAGE);
        filter.addAction(Actions.ACTION_UPDATE_MESSAGE_STATUE);
        // A high priority puts this receiver early in an ordered broadcast, so its abortBroadcast
        // can keep a shown message from lower-priority receivers.
        filter.setPriority(1000);
        registerReceiver(broadcast, filter);
        IntentFilter overdueFilter = new IntentFilter();
        overdueFilter.addAction(MessageChatOverdueReceiver.CHAT_OVERDUE_NOTIFICATION);
        // The overdue and gift-tip filters keep the default priority, but their receivers still
        // abort the broadcasts they get.
        registerReceiver(overdueBroadcase,overdueFilter);
        IntentFilter giftTipsFilter = new IntentFilter();
        giftTipsFilter.addAction(ShowGiftTipsReceiver.SHOW_GIFT_TIPS_NOTIFICATION);
        registerReceiver(giftTipsReceiver, giftTipsFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mAdapter!=null){
            // Stops voice playback once the screen is no longer visible, so audio does not keep
            // playing behind other screens.
            mAdapter.stopVoice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the three registerReceiver calls in onCreate. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(broadcast);
        unregisterReceiver(overdueBroadcase);
        unregisterReceiver(giftTipsReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back press (repeat count 0) opens the home screen and finishes this one.
    	// The event is still passed on to super.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		startActivity(IntentManager.createIntent(MessageChatActivity.this, NewHomeActivity.class));
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    public void initView(){
        messageSender = (MessageSender) findViewById(R.id.message_sender);
        // Gives the sender the contact id and display name used by outgoing messages.
        messageSender.setTarget(user_id);
        messageSender.setTargetName(from_name);
        if(chatUser!=null){
            // The title suffix depends on the contact's type: types 1 and 2 each have a label, a
            // missing contact gets a third, and any other type leaves the title untouched.
            if(chatUser.getUserType()==1){
                Spannable WordtoSpan = new SpannableString(from_name + "(医生)");
                // Draws the name at 16dp and the four-character suffix at 12dp. For a name of
                // length 3, the spans cover 0–3 and 3–7, and 7 is exactly the end of the combined
                // string.
                WordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, from_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(12, true), from_name.length(), from_name.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.message_content_who)).setText(WordtoSpan);
            }else if(chatUser.getUserType()==2){
            	// Same sizing as the type-1 title, with a different four-character suffix.
            	Spannable WordtoSpan = new SpannableString(from_name + "(其他)");
                WordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, from_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(12, true), from_name.length(), from_name.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.message_content_who)).setText(WordtoSpan);
            }
        }else{
        	// With no local contact, from_name is the fallback label, so the spans still line up
        	// with the string length.
        	Spannable WordtoSpan = new SpannableString(from_name + "(患友)");
            WordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, from_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new AbsoluteSizeSpan(12, true), from_name.length(), from_name.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.message_content_who)).setText(WordtoSpan);
        }
        ((ImageButton)this.findViewById(R.id.mc_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentManager.createIntent(MessageChatActivity.this, NewHomeActivity.class));
                finish();
            }
        });
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage1);
        mListView = (ListView) findViewById(R.id.mc_listview);
        // Inflated without a parent and attached as the list header in initData. It holds the
        // load-more button and its spinner.
        moreView =getLayoutInflater().inflate(R.layout.moredata, null);
        bt=(TextView)moreView.findViewById(R.id.bt_load);
        pg=(ProgressBar)moreView.findViewById(R.id.pg);
        // Any touch on the list hides the keyboard, closes the plugin box and resets the sender.
        // Returning false lets the list still handle scrolling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                ViewUtils.shutView(pluginbox);
                messageSender.reset();
                return false;
            }
        });
        showIllCaseText = (TextView)this.findViewById(R.id.message_chat_show_illCase);
        showIllCaseCloseBtn = (ImageButton)this.findViewById(R.id.messge_chat_show_illCase_close_btn);
        showIllCaseLayout = (LinearLayout)this.findViewById(R.id.show_illCase_layout);
        showIllCaseCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the ill-case banner; it is shown again only by a later post of
                // showIllCRunnable.
                if(showIllCaseLayout!=null){
                    showIllCaseLayout.setVisibility(View.GONE);
                }
            }
        });
        showSetChargeLayout = (LinearLayout)this.findViewById(R.id.show_set_charge_layout);
        showSetChargeTxt = (TextView)this.findViewById(R.id.show_set_charge_txt);
        if(showSetChargeTxt!=null){
            showSetChargeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a doctor talking to a type-2 contact opens the charge-type picker. Its
                    // result comes back in onActivityResult under SELECT_CHARGE_TYPE, which hides
                    // this banner.
                    if(AppUtils.getInstance().getUserType().equals("doctor")&&chatUser.getUserType()==2){
                        Intent intent = IntentManager.createIntent(MessageChatActivity.this, MessageChatSelectChargeTypeActivity.class);
                        intent.putExtra("doctor", AppUtils.getInstance().getCurrentUser());
                        intent.putExtra("patient",chatUser.getDpNumber());
                        startActivityForResult(intent,MessageChatSelectChargeTypeActivity.SELECT_CHARGE_TYPE);
                    }
                }
            });
        }
        showSetChargeCloseBtn = (ImageButton)this.findViewById(R.id.messge_chat_set_charge_close_btn);
        if(showSetChargeCloseBtn!=null){
            showSetChargeCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View onClick) {
                    // Hides the set-charge banner until showChargeRunnable is posted again by a
                    // status check or an overdue notice.
                    showSetChargeLayout.setVisibility(View.GONE);
                }
            });
        }
        
        // Stays hidden until a gift-tip broadcast makes setGiftTipsTxtEnable show it.
        giftTipsTxt = (RelativeLayout)this.findViewById(R.id.doctor_gift_tips_txt);
    }
    
    public void initData(){
        // The first page is requested with 0 and 10. Fewer than 10 rows means there is no older
        // history, so the load button is hidden from the start.
        list=daoImpl.getMessageByPage(user_id, 0, 10);
        if(list.size()<10){
            bt.setVisibility(View.GONE);
        }
        // Sorts ascending by getTime, with equal times comparing 0; for example, times 30, 10, 20
        // become 10, 20, 30, which puts the newest message at the bottom.
        Collections.sort(list,new Comparator<Message>() {
            public int compare(Message b1, Message b2) {
                return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
            }
        });
        // Marks the whole conversation read, then broadcasts MESSAGE_READ_CHANGE so that other
        // receivers can refresh their unread state.
        daoImpl.setAllRead(user_id);
        sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
        for(Message msg:list){
        	listdata.put(msg.getMessageId(),MessageEntityFactory.getMessageEntity(msg));
        }
        mAdapter=new ChatMsgViewAdapter(this, listdata);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(moreView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // Jumps to the last row, which is the newest message after the ascending sort.
        mListView.setSelection(mListView.getCount() - 1);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                // Shows the spinner for 2000 ms on the main-thread handler, then loads the next
                // page, restores the button, refreshes the adapter and selects the page boundary.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadMoreData();
                        bt.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(tempList.size());
                    }
                }, 2000);
            }
        });
        // Every lookup below needs the contact's number. Without a contact or number, no task runs
        // and canChat keeps whatever value it already had.
        if(chatUser!=null&&chatUser.getDpNumber()!=null){
            // Shown when the ill-case task starts and dismissed when it finishes. Errors from
            // dismiss are only printed.
            final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载，请稍候...");
            GetLastIllCaseTask gliTask = new GetLastIllCaseTask();
            gliTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
                public void handle() {
                    dialog.show();
                }
            });
            gliTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() {
                public void handle(IllCaseInfo illCaseInfo) {
                    try{
                        dialog.dismiss();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // 如果没有数据，就不显示提示
                    if(illCaseInfo == null ||showIllCaseText==null||showIllCaseLayout==null) return;
                    // Kept in lastIllCase, and its remark fills the banner text before the banner
                    // is shown.
                    lastIllCase = illCaseInfo;
                    showIllCaseText.setText(illCaseInfo.getRemark());
                    if(showIllCaseHandler!=null){
                        // The thread only posts showIllCRunnable, so the visibility change itself
                        // runs on the UI thread.
                        Thread showThread = new Thread(){
                            public void run(){
                                showIllCaseHandler.post(showIllCRunnable);
                            }
                        };
                        showThread.start();
                    }
                }
            });
            GetChargeStatusByDoctorTask.GetChargeStatusByDoctorArg gcsBean = new GetChargeStatusByDoctorTask.GetChargeStatusByDoctorArg(AppUtils.getInstance().getCurrentUser(),chatUser.getDpNumber());
            GetChargeStatusByDoctorTask gcsTask = new GetChargeStatusByDoctorTask();
            gcsTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
                @Override
                public void handle(String data) {
                    // The reply is compared after double quotes and newlines are stripped; for
                    // example, a quoted -1 followed by a newline becomes -1 and shows the
                    // set-charge banner. Null, empty or any other reply leaves the banner as it
                    // is.
                    if(data!=null&&!data.equals("")&&data.replace("\"","").replace("\n","").equals("-1")){
                        if(showIllCaseHandler!=null){
                            Thread showSetChargeThread = new Thread(){
                                public void run(){
                                    showIllCaseHandler.post(showChargeRunnable);
                                }
                            };
                            showSetChargeThread.start();
                        }
                    }
                }
            });
            GetChatChargeStatusByPatientTask.GetChatChargeStatusArg gccsBean = new GetChatChargeStatusByPatientTask.GetChatChargeStatusArg(AppUtils.getInstance().getCurrentUser(),chatUser.getDpNumber());
            GetChatChargeStatusByPatientTask gccsTask = new GetChatChargeStatusByPatientTask();
            gccsTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
                @Override
                public void handle(String data) {
                   if(data!=null&&!data.equals("")){
                       // A reply of "1" prompts the patient to pay and sets canChat to false. Any
                       // other non-empty reply sets canChat to true, and a null or empty reply
                       // leaves it unchanged.
                       if(data.replace("\"","").replace("\n","").equals("1")){
                           ConfirmDialog confirmDialog = new ConfirmDialog(MessageChatActivity.this,"信息","医生已设置收费，继续交流需要支付费用。是否支付？");
                           confirmDialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {
                            @Override
                            public void handle() {
                                // Confirming starts the order lookup in openPayActivity, which
                                // decides whether to open the payment screen.
                                openPayActivity();
                            }
                        });
                           confirmDialog.show();
                           canChat = false;
                       }else{
                           canChat = true;
                       }
                   }
                }
            });
            
            CheckNeedShowGiftBoxTask.CheckNeedShowGiftBoxArg cnsgbArg = new CheckNeedShowGiftBoxTask.CheckNeedShowGiftBoxArg(chatUser.getDpNumber(), AppUtils.getInstance().getCurrentUser());
            CheckNeedShowGiftBoxTask cnsgbTask = new CheckNeedShowGiftBoxTask();
            cnsgbTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
                @Override
                public void handle(String data) {
                	if(null!=data){
                		// Any non-null reply is stored, including an empty one, and an empty flag
                		// later stops showGiftTipsRunnable from showing the tip.
                		showGiftTipsFlag = data;
                		// Only a reply of "0" reveals the gift button. Tapping it opens gift
                		// selection with the current user as payer, the contact as payee and order
                		// type "2", then hides the button.
                		if(!data.equals("")&&data.equals("0")){
                			giftBtn =(RelativeLayout)findViewById(R.id.mc_gift_layout);
                    		giftBtn.setVisibility(android.view.View.VISIBLE);
                    		giftBtn.setOnClickListener(new View.OnClickListener() {
                    			 @Override
                    			 public void onClick(View arg0) {
                    				Intent intent =  IntentManager.createIntent(MessageChatActivity.this, AddFriendSelectGiftActivity.class);
                    				intent.putExtra("payerNumber", AppUtils.getInstance().getCurrentUser());//付款方
                    				intent.putExtra("payeeNumber", chatUser.getDpNumber());//收款方
                    				intent.putExtra("payeeHeader", chatUser.getHeader());//收款方头像
                    				intent.putExtra("payeeName", chatUser.getRealName());//收款方姓名
                    				intent.putExtra("orderType", "2");
                    				IntentManager.startIntent(MessageChatActivity.this, intent);
                    				giftBtn.setVisibility(android.view.View.GONE);
                    			 } 
        					});
                		}
                	}
                }
            });
            // A doctor talking to a type-2 contact gets the ill case by the contact's number plus
            // the doctor-side charge status. A non-doctor talking to a type-1 contact gets the ill
            // case by their own id, the patient-side charge status and the gift-box check. Any
            // other pairing starts no task.
            if(AppUtils.getInstance().getUserType().equals("doctor")&&chatUser.getUserType()==2){//医生登录并且跟用户进行交流
                AsyncTaskUtils.execute(gliTask, chatUser.getDpNumber());
                AsyncTaskUtils.execute(gcsTask,gcsBean);
            }else if(!AppUtils.getInstance().getUserType().equals("doctor")&&chatUser.getUserType()==1){//用户登录并且跟医生进行交流
                AsyncTaskUtils.execute(gliTask, AppUtils.getInstance().getCurrentUser());
                AsyncTaskUtils.execute(gccsTask,gccsBean);
                AsyncTaskUtils.execute(cnsgbTask, cnsgbArg);
            }
        }
    }
    
    private void loadMoreData(){//加载更多的消息
        // The adapter's current row count is passed as the second argument, so the request follows
        // the rows already loaded.
        int count = mAdapter.getCount();
        tempList=daoImpl.getMessageByPage(user_id, count, 10);
        if(tempList.size()<10){
            // A short page means there is no older history, so the header is removed for good and
            // the top-of-list trigger then finds a message at position 0.
            mListView.removeHeaderView(moreView);
        }
        // The new page joins list and everything is re-sorted. Messages that arrived by broadcast
        // are in list too, so they survive the rebuild.
        list.addAll(tempList);
        Collections.sort(list,new Comparator<Message>() {
            public int compare(Message b1, Message b2) {
                return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
            }
        });
        // Rebuilt from the sorted list because LinkedHashMap keeps insertion order. Putting the
        // older page at the end would otherwise show it below the newer rows.
        listdata.clear();
        for(Message msg:list){
        	listdata.put(msg.getMessageId(),MessageEntityFactory.getMessageEntity(msg));
        }
    }
    
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                int position=mListView.getLastVisiblePosition();
                int count=mListView.getCount();
                // While the header is attached, position 0 is the header row. Reaching it when
                // idle starts the same delayed page load as the button.
                if (mListView.getFirstVisiblePosition() == 0) {
                    pg.setVisibility(View.VISIBLE);
                    bt.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadMoreData();
                            bt.setVisibility(View.VISIBLE);
                            pg.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(tempList.size());
                        }
                    }, 2000);
                }
            }
        }
    }
    /**
     * 消息广播接收器
     * 
     */
    public class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //来消息直接添加到集合并刷新列表
            if(intent.getAction().equals(Actions.ACTION_SHOWMESSAGE)||intent.getAction().equals(Actions.MESSAGE_ADD_ACTION)){
                boolean isShow=false;
                // Only the id travels in the intent, under "messageID". The message itself is read
                // again from the store through a fresh DAO.
                String messageId = intent.getExtras().getString("messageID");
				LogUtil.i(getClass().getName(), "messageId:"+messageId+",messageChat");
                Message message = new MessageDaoImpl().getMessageById(messageId);
                logger.debug("message "+message);
                logger.debug("message "+message.getFrom());
                // A message belongs to this chat when it is from or to the contact. Only then is
                // the chat marked read, the message added to the adapter and to list, the list
                // re-sorted and the view scrolled to the end.
                if(message.getFrom().equals(user_id)||message.getTo().equals(user_id)){
                    new MessageDaoImpl().setAllRead(user_id);
                    // Keyed by message id, so a second broadcast for the same id updates its row
                    // instead of adding another.
                    mAdapter.addData(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                    list.add(message);
                    Collections.sort(list,new Comparator<Message>() {
                        public int compare(Message b1, Message b2) {
                            return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
                        }
                    });
                    isShow=true;
                }
                //拦截消息不触发通知
                if (intent.getAction().equals(Actions.ACTION_SHOWMESSAGE) && isShow) {
                    // Only ACTION_SHOWMESSAGE for this chat is stopped here. MESSAGE_ADD_ACTION
                    // always goes on to the next receivers.
                    abortBroadcast();
                }
                
            }
            // The status comes from the "MessageStatus" extra, and a missing extra reads as 0,
            // which only shows the sending toast.
            if(intent.getAction().equals(Actions.ACTION_UPDATE_MESSAGE_STATUE)){
        		MessageDao messageDao = new MessageDaoImpl();
        		String messageID = intent.getStringExtra("MessageID");
        		int messageStatus = intent.getIntExtra("MessageStatus", 0);
        		LogUtil.i(getClass().getName(), "messageId:" + messageID
        				+ ",messageStatus:" + messageStatus);
        		// 当messageStatus == 1的时候，表示发送成功
        		if (messageStatus == 1) {
        			// The new state is saved first, so the message read back on the next line
        			// already carries it.
        			messageDao.markAsSusMsg(messageID);
        			Message messageupdate = new MessageDaoImpl().getMessageById(messageID);
        			// Only a message of this conversation is shown here.
        			if (messageupdate == null || !(user_id.equals(messageupdate.getFrom()) || user_id.equals(messageupdate.getTo()))) return;
        			// Replaces the row for this id with an entity built from the saved message, so
        			// the row shows the new status.
        			mAdapter.cleanData(messageupdate.getMessageId(), MessageEntityFactory.getMessageEntity(messageupdate));
        			mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
        			
        			if(list!=null && list.size()>0){
        				// Removes the first entry with the same id, appends the fresh copy and
        				// re-sorts, so list keeps time order. If no id matches, the list is only
        				// re-sorted.
        				for(int i = 0; i < list.size(); i++){
        					if(list.get(i) != null && list.get(i).getMessageId().equals(messageID)){
        						list.remove(i);
        						list.add(messageupdate);
        						break;
        					}
        				}
        				
        				Collections.sort(list,new Comparator<Message>() {
                            public int compare(Message b1, Message b2) {
                                return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
                            }
                        });
        				
        			}
        		} else if (messageStatus == 2) {// 当messageStatus == 2的时候，发送失败
        			// Same path as success, except the message is saved as failed before it is
        			// read back.
        			messageDao.markAsFailedMsg(messageID);
        			Message messageupdate = new MessageDaoImpl().getMessageById(messageID);
        			// Only a message of this conversation is shown here.
        			if (messageupdate == null || !(user_id.equals(messageupdate.getFrom()) || user_id.equals(messageupdate.getTo()))) return;
        			//更新消息状态
        			mAdapter.cleanData(messageupdate.getMessageId(), MessageEntityFactory.getMessageEntity(messageupdate));
        			mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                    
        			if(list!=null && list.size()>0){
        				for(int i = 0; i < list.size(); i++){
        					// Like the success branch, this swaps in the failed copy so
        					// getAllImagePath and later rebuilds see the current state.
        					if(list.get(i) != null && list.get(i).getMessageId().equals(messageID)){
        						list.remove(i);
        						list.add(messageupdate);
        						break;
        					}
        				}
        				
        				Collections.sort(list,new Comparator<Message>() {
                            public int compare(Message b1, Message b2) {
                                return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
                            }
                        });
        				
        			}
        			
        		}else if(messageStatus == 0){
        			// Status 0 only shows a toast and changes neither the store nor the list.
        			Toast.makeText(getApplicationContext(), "消息正在发送...", Toast.LENGTH_LONG).show();
        		}
        	}
        }
    }
    /**
     * 交流服务到期广播接收器
     */
    public class MessageChatOverdueReceiver extends BroadcastReceiver{
        //动作名称
        public final static String CHAT_OVERDUE_NOTIFICATION = "dp.itrionsun.chatOverdue";
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because a receiver may be handed intents for other
            // actions.
            if(intent!=null&&intent.getAction().equals(CHAT_OVERDUE_NOTIFICATION)){
                String patient=intent.getStringExtra("patient");
                if(chatUser!=null&&chatUser.getDpNumber()!=null&&!chatUser.getDpNumber().equals("")){
                    if(patient!=null&&!patient.equals("")){
                        // Acts only when the expired patient is this chat's contact.
                        if(chatUser.getDpNumber().equals(patient)){
                            // Only a doctor talking to a type-2 contact sees the banner and the
                            // dialog. Confirming opens the charge-type picker, whose result goes
                            // through onActivityResult.
                            if(AppUtils.getInstance().getUserType().equals("doctor")&&chatUser.getUserType()==2){
                                if(showIllCaseHandler!=null){
                                    Thread showSetChargeThread = new Thread(){
                                        public void run(){
                                            showIllCaseHandler.post(showChargeRunnable);
                                        }
                                    };
                                    showSetChargeThread.start();
                                }
                                ConfirmDialog confirmDialog = new ConfirmDialog(MessageChatActivity.this, "信息", "此用户的交流服务已到期，是否重新设置收费方式？");
                                confirmDialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {
                                    @Override
                                    public void handle() {
                                        Intent intent = IntentManager.createIntent(MessageChatActivity.this, MessageChatSelectChargeTypeActivity.class);
                                        intent.putExtra("doctor", AppUtils.getInstance().getCurrentUser());
                                        intent.putExtra("patient",chatUser.getDpNumber());
                                        startActivityForResult(intent,MessageChatSelectChargeTypeActivity.SELECT_CHARGE_TYPE);
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    }
                }
                // The broadcast is aborted after the checks whether or not they matched, so while
                // this screen is registered, lower-priority receivers do not get the notice.
                abortBroadcast();
            }
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the charge picker hides the set-charge banner whatever the result code.
        // Every other request is handed to messageSender.
        if(requestCode==MessageChatSelectChargeTypeActivity.SELECT_CHARGE_TYPE){
            if(showIllCaseHandler!=null){
                Thread showSetChargeThread = new Thread(){
                    public void run(){
                        showIllCaseHandler.post(hideChargeRunnable);
                    }
                };
                showSetChargeThread.start();
            }
        }else{
        	messageSender.notifyResultChanged(requestCode, resultCode, data);
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause must end the same page name so the two calls pair
        // up.
        MobclickAgent.onPageStart("点对点聊天室");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("点对点聊天室");
    }
    
    public String getAllImagePath(){
		// Joins the getData values of every ImageMessage in time order, but only when list holds
		// more than one message and more than one image. For example, five messages with one image
		// give null, and two images give their two values joined by a comma.
		if(list != null && list.size() > 1){
			ArrayList<String> iList = new ArrayList<String>();
			for(Message m : list){
				if(m != null && m instanceof ImageMessage){
					iList.add(m.getData());
				}
			}
			if(iList.size() > 1){
				return StringUtils.join(iList, ",");
			}
		}
		return null;
	}
    
    private void openPayActivity(){
        // Payment needs a non-doctor user, a type-1 contact, a non-empty contact number and a
        // non-empty current user id. If any is missing, the same toast is shown and no task runs.
        if(!AppUtils.getInstance().getUserType().equals("doctor")&&chatUser!=null&&chatUser.getUserType()==1){
            if(chatUser.getDpNumber()!=null&&!chatUser.getDpNumber().equals("")){
                if(AppUtils.getInstance().getCurrentUser()!=null&&!AppUtils.getInstance().getCurrentUser().equals("")){
                    final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载，请稍候...");
                    GetOrderTask.GetOrderArg arg = new GetOrderTask.GetOrderArg(AppUtils.getInstance().getCurrentUser(),chatUser.getDpNumber());
                    GetOrderTask task = new GetOrderTask();
                    task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
                        @Override
                        public void handle() {
                            dialog.show();
                        }
                    });
                    task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Map<String,String>>() {
                        @Override
                        public void handle(Map<String, String> listData) {
                            try{
                                dialog.dismiss();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            if(listData!=null){
                            	String info = "";
                        		// An error entry means no payment is needed. Text containing
                        		// order_already_paid or free shows an alert, and any other error
                        		// text shows nothing.
                        		if(listData.containsKey("error") && listData.get("error")!=null){//免费或已支付
                        			if(listData.get("error").contains("order_already_paid")){
                        				info = "您已支付费用！";
                        			}else if(listData.get("error").contains("free")){
                        				info = "医生已设置为免费！";
                        			}
                        			if(info!=null&&!info.equals("")){
                        		        ConfirmDialog confirmDialog = new ConfirmDialog(MessageChatActivity.this,"信息",info);
                        		        confirmDialog.showAlert();
                        			}
                        		}else{
                        			// With no error, the payment screen opens with fee, desc and
                        			// memo only when each is present and non-empty, plus the
                        			// doctor and patient numbers.
                        			Intent intent = IntentManager.createIntent(MessageChatActivity.this, NewPayForActivity.class);
                        			if(listData.containsKey("fee") && listData.get("fee")!=null && !listData.get("fee").equals("")){
                        				intent.putExtra("fee",listData.get("fee"));
                        			}
                        			if(listData.containsKey("desc") && listData.get("desc")!=null && !listData.get("desc").equals("")){
                        				intent.putExtra("desc",listData.get("desc"));
                        			}
                        			if(listData.containsKey("memo") && listData.get("memo")!=null && !listData.get("memo").equals("")){
                        				intent.putExtra("memo",listData.get("memo"));
                        			}
                        			intent.putExtra("doctorNumber",chatUser.getDpNumber());
                        			intent.putExtra("patientNumber",AppUtils.getInstance().getCurrentUser());
                        			startActivity(intent);
                        		}
                            }
                        }
                    });
                    AsyncTaskUtils.execute(task,arg);
                }else{
                    Toast.makeText(this,"订单生成失败，请重试！",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this,"订单生成失败，请重试！",Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this,"订单生成失败，请重试！",Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Posted from a worker thread once the ill case has loaded; it runs on the main thread.
     */
    Runnable showIllCRunnable = new Runnable() {
        @Override
        public void run() {
            showIllCaseLayout.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Posted after the doctor-side status check or an overdue notice.
     */
    Runnable showChargeRunnable = new Runnable(){
        @Override
        public void run() {
            showSetChargeLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Posted when the charge-type picker returns.
     */
    Runnable hideChargeRunnable = new Runnable(){
        @Override
        public void run() {
            showSetChargeLayout.setVisibility(View.GONE);
        }
    };
    
    private void setGiftTipsTxtEnable(){
    	// Guards against a layout that lacks the tip view.
    	if(giftTipsTxt != null){
    		giftTipsTxt.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 显示礼物提示
     */
	public void doShowGiftTips(){
		// The thread only posts the Runnable, so setGiftTipsTxtEnable runs on the main thread.
		Thread showGiftTipsThread = new Thread() {
			public void run() {
				if(showGiftTipsHandler != null && showGiftTipsRunnable != null)
					showGiftTipsHandler.post(showGiftTipsRunnable);
			}
		};
		showGiftTipsThread.start();
	}
	
	Runnable showGiftTipsRunnable = new Runnable() {
		@Override
		public void run() {
			// Shows the tip only after the flag holds a non-empty value, which includes its
			// starting "0".
			if(showGiftTipsFlag != null && !showGiftTipsFlag.equals("")){
				setGiftTipsTxtEnable();
			}
		}
	};
    /**
     * 显示礼物提示广播接收器
     */
    private class ShowGiftTipsReceiver extends BroadcastReceiver{
    	//动作名称
    	public final static String SHOW_GIFT_TIPS_NOTIFICATION = "dp.itrigosun.doctor.messagechat.show.gifttip.txt";
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Only the gift-tip action triggers the tip. abortBroadcast below runs for any intent
    		// delivered here.
    		if(intent!=null&&intent.getAction().equals(SHOW_GIFT_TIPS_NOTIFICATION)){
    			doShowGiftTips();
    		}
    		abortBroadcast();
    	}
    }
}
