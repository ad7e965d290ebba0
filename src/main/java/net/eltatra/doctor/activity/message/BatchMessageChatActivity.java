/*
 * Runs a group-send chat screen for the batch named by the "batchId" extra. onCreate loads the
 * batch and its member ids and joins the ids into a comma string, which is used as the sender's
 * target and as the key for every message query. initData loads a first page of ten messages,
 * sorts them by time, marks them read and hands them to the adapter as a map keyed by message id.
 * Older pages are loaded two seconds after the header button is pressed or the list comes to rest
 * at the top. A receiver registered from onStart to onStop appends incoming messages for this
 * batch and reflects send-status changes.
 */
package net.eltatra.doctor.activity.message;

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

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.group.BatchInfoActivity;
import net.eltatra.doctor.adapter.ChatMsgViewAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.BatchInfoDaoImpl;
import net.eltatra.doctor.dao.impl.BatchMemberDaoImpl;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.BatchChat;
import net.eltatra.doctor.entity.MessageEntity;
import net.eltatra.doctor.entity.MessageEntityFactory;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.MessageSender;

public class BatchMessageChatActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private CommonsLog logger = CommonsLog.getLog(getClass());
	private EditText mEditTextContent;
	private ChatMsgViewAdapter mAdapter;
	private String batchId;
	private BatchChat batchChat;
	/**
	 * Member ids of the batch, later joined into userbatch.
	 */
	private List<String> list;
	public String myId;
    public User myself;
    private User chatUser;
    public UserDaoImpl friendDao = new UserDaoImpl();
    /**
     * Every message loaded so far, kept sorted by time.
     */
    private List<Message> mlist=new ArrayList<Message>();
    /**
     * The last page fetched; its size is used to reposition the list after a load.
     */
    private List<Message> tempList=new ArrayList<Message>();
    /**
     * LinkedHashMap keeps insertion order, so entries follow the sorted order of mlist; duplicate
     * message ids collapse into one entry.
     */
    private  Map<String,MessageEntity> listdata=new LinkedHashMap<String,MessageEntity>();
    private ListView listView;
    public MessageDaoImpl daoImpl;
    public MessageBroadcastReceiver broadcast;
    private View moreView;
    /**
     * Created when the activity is built on the main thread, so the delayed loads run on the UI
     * thread.
     */
    private Handler handler=new Handler();
    private TextView bt;
    private ProgressBar pg;
    /**
     * Comma-joined member ids; it is the send target, the key for every message query and the
     * value incoming messages are matched against.
     */
    private String userbatch;
    RelativeLayout pluginbox;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_activity_message_batch_chat);
		list = new ArrayList<String>();
		// batchId must be read first because both DAO lookups need it, and userbatch must exist
		// before initView and initData use it.
		batchId = getIntent().getStringExtra("batchId");
		batchChat = new BatchInfoDaoImpl().getBatchById(batchId);
		list = new BatchMemberDaoImpl().getBatchMember(batchId);
		userbatch = StringUtils.ListToCommaString(list);
		pluginbox=(RelativeLayout)findViewById(R.id.message_plugin_box);
		daoImpl=new MessageDaoImpl();
		broadcast=new MessageBroadcastReceiver();
		myself = friendDao.getFriendById(AppUtils.getInstance().getCurrentUser());
        myId = AppUtils.getInstance().getCurrentUser();  
        // initView must run before initData, which uses the list, header and button set up there.
        initView();
        initData();
        btn_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = IntentManager.createIntent(BatchMessageChatActivity.this, BatchInfoActivity.class);
				intent.putExtra("batchId", batchId);
				startActivity(intent);
			}
		});
        messageSender.reset();
	}

	@Override
	protected void onStart(){
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(Actions.BATCHMESSAGE_ADD_ACTION);
    	intentFilter.addAction(Actions.ACTION_SHOWMESSAGE);
    	intentFilter.addAction(Actions.ACTION_UPDATE_MESSAGE_STATUE);
    	// The priority places this receiver ahead of lower-priority receivers of ordered
    	// broadcasts, which is what lets it abort ACTION_SHOWMESSAGE.
    	intentFilter.setPriority(900);
    	registerReceiver(broadcast,intentFilter);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Paired with the registration in onStart; any voice playback is stopped too.
		unregisterReceiver(broadcast);
		if(mAdapter != null)
		mAdapter.stopVoice();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press (repeat count 0) finishes the screen; the event
		// is still passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@ControlInjection(R.id.batch_info)
	private ImageButton btn_info;
	public MessageSender messageSender;
	public void initView() {
		messageSender=(MessageSender) this.findViewById(R.id.message_sender);
		messageSender.setTarget(userbatch);
		messageSender.setTargetBatch(String.valueOf(batchChat.getBatchGroupId()));
		String name = batchChat.getBatchName();
		// The title is the batch name plus a four-character suffix: for a five-character name,
		// characters 0 to 5 get 16dp text and 5 to 9 get 12dp.
		Spannable WordtoSpan = new SpannableString(name+"(群发)");             
		WordtoSpan.setSpan(new AbsoluteSizeSpan(16,true), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(12,true), name.length(), name.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)findViewById(R.id.message_content_who)).setText(WordtoSpan);
		((ImageButton) findViewById(R.id.mc_btn_back)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});;
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage1);
		
		listView = (ListView) findViewById(R.id.mc_listview);
		// Header row holding the load button and its progress bar.
		moreView =getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// Touching the list hides the keyboard, closes the plugin box and resets the sender;
		// returning false lets the list still scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0); // 强制隐藏键盘
				ViewUtils.shutView(pluginbox);
				messageSender.reset();
				return false;
			}
		});
	}
	
	public void initData() {
		// First page: offset 0, up to ten rows.
		mlist= daoImpl.getMessageByPage(userbatch, 0, 10);
		// Fewer than 10 rows means there is no older page, so the load button is hidden.
		if(mlist.size()<10){bt.setVisibility(View.GONE);};
		// Sorted ascending by time so the oldest message is at the top and the newest at the
		// bottom.
		Collections.sort(mlist, new Comparator<Message>() {
			@Override
			public int compare(Message b1, Message b2) {
				return  b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
			}
		});
		// All messages for this batch are marked read and a broadcast tells other screens the read
		// state changed.
		daoImpl.setAllRead(userbatch);
		sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
		for(Message message : mlist){
			listdata.put(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
		}
		mAdapter = new ChatMsgViewAdapter(this, listdata);
		
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(moreView);
		listView.setAdapter(mAdapter); // 从数据库中获取聊天记录
		listView.setOnScrollListener(this);
		// Jumps to the last position, the newest message; the count includes the header row.
		listView.setSelection(listView.getCount() - 1); // 设置默认选择项，参数为选项索引
		// The button swaps itself for the progress bar, then loads two seconds later.
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				 // After a 2 s delay, loads an older page.
				 handler.postDelayed(new Runnable() {
					public void run() {
						
						loadMoreData();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						// If the fetched rows sort before the existing ones, ten loaded rows with
						// the header at 0 put selection 10 on the newest of them, just above the
						// previously first message.
						listView.setSelection(tempList.size());
					}
				}, 2000);
			}
		});
	}
	
	private void loadMoreData(){
		// The adapter's current count is used as the offset of the next page.
		int count = mAdapter.getCount();
		tempList=daoImpl.getMessageByPage(userbatch, count, 10);
		// A short page means nothing older remains, so the load header is removed.
		if(tempList.size()<10){
			listView.removeHeaderView(moreView);
		}
		// New rows are merged and everything is re-sorted, then the map is cleared and refilled so
		// its order matches the new sort.
		mlist.addAll(tempList);
		Collections.sort(mlist, new Comparator<Message>() {
			@Override
			public int compare(Message b1, Message b2) {
				return  b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
			}
		});
		listdata.clear();
		for(Message message : mlist){
			listdata.put(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
		}
	}

	/**
	 * Handles new-message and send-status broadcasts for this screen.
	 */
	public class MessageBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Actions.ACTION_SHOWMESSAGE)
					|| intent.getAction().equals(Actions.BATCHMESSAGE_ADD_ACTION)) {
				// The message id extra is "messageID" here but "MessageID" for status updates.
				String messageId = intent.getExtras().getString("messageID");
				Message message = new MessageDaoImpl().getMessageById(messageId);
				logger.debug("message "+message);
				logger.debug("message "+message.getFrom());				
				// Only messages addressed to this batch's member string are shown; others pass
				// through untouched.
				if (message.getTo().equals(userbatch)) {
					mlist.add(message);
					mAdapter.addData(message.getMessageId(),MessageEntityFactory.getMessageEntity(message));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
					// Aborted only when the message belongs to this screen's target.
					if(intent.getAction().equals(Actions.ACTION_SHOWMESSAGE)){
						this.abortBroadcast();
					}
				}
			}
			// Status 1 marks the message sent and 2 marks it failed; either way the stored message
			// is reloaded and handed to the adapter. Status 0 only shows a toast, and other values
			// are ignored.
			if (intent.getAction().equals(Actions.ACTION_UPDATE_MESSAGE_STATUE)) {
				MessageDao messageDao = new MessageDaoImpl();
				String messageID = intent.getStringExtra("MessageID");
				int messageStatus = intent.getIntExtra("MessageStatus", 0);
				if (messageStatus == 1) {
					messageDao.markAsSusMsg(messageID);
					Message messageupdate = new MessageDaoImpl().getMessageById(messageID);
					mAdapter.cleanData(messageupdate.getMessageId(),MessageEntityFactory.getMessageEntity(messageupdate));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else if (messageStatus == 2) {
					messageDao.markAsFailedMsg(messageID);
					Message messageupdate = new MessageDaoImpl().getMessageById(messageID);
					mAdapter.cleanData(messageupdate.getMessageId(),MessageEntityFactory.getMessageEntity(messageupdate));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else if (messageStatus == 0) {
					Toast.makeText(getApplicationContext(), "消息正在发送...",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// When scrolling stops with the header visible, the same delayed load as the header button
		// runs.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {

			}

			// 判断滚动到顶部
			if (listView.getFirstVisiblePosition() == 0) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					public void run() {
						
						loadMoreData();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						listView.setSelection(tempList.size());
					}
				}, 2000);
			}

			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from screens opened by the sender are passed back to it.
		messageSender.notifyResultChanged(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("群发消息聊天室");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("群发消息聊天室");
	}
}
