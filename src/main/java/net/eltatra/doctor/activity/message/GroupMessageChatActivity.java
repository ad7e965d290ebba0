/*
 * Shows the chat history of one group and lets the user send to it. onCreate reads the group id
 * from the launch intent, builds the views, loads the newest ten messages from the local store,
 * and registers a broadcast receiver that onDestroy unregisters. Older messages arrive ten at a
 * time after a two-second delay, started either by the header button or by the list coming to rest
 * at its top. The code keeps the same history in two places: the Message list sorted by time, and
 * the id-keyed entity map or adapter the rows are drawn from.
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

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.NewHomeActivity;
import net.eltatra.doctor.activity.group.GroupInfoActivity;
import net.eltatra.doctor.adapter.ChatMsgViewAdapter;
import net.eltatra.doctor.application.DoctorApplication;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.MessageEntity;
import net.eltatra.doctor.entity.MessageEntityFactory;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.MessageSender;

public class GroupMessageChatActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Used for the timing info lines in onCreate and the debug lines in the receiver.
	 */
	private CommonsLog logger = CommonsLog.getLog(getClass());

	private EditText mEditTextContent;

	private ListView listView;

	private ChatMsgViewAdapter mAdapter;

	public String groupId;
	
	public String myId;

	public User myself;

	public UserDaoImpl friendDao = new UserDaoImpl();

	public MessageBroadcastReceiver broadcast;

	public MessageSender messageSender;

	public MessageDaoImpl daoImpl;

	private NotificationManager notificationManager = null;

	/**
	 * Messages loaded so far, kept in ascending time order. getAllImagePath and the receiver work
	 * from this list.
	 */
	private List<Message> list = new ArrayList<Message>();
	/**
	 * The most recent page returned by loadMoreData. Its size sets the scroll position after each
	 * load.
	 */
	private List<Message> tempList = new ArrayList<Message>();

	/**
	 * The row data handed to ChatMsgViewAdapter, keyed by message id. Insertion order is kept, so
	 * the rows follow the sorted order of list. A duplicate id overwrites the earlier entry.
	 */
	private Map<String, MessageEntity> listdata = new LinkedHashMap<String, MessageEntity>();

	/**
	 * Header row holding the load button and spinner. It is removed once a page comes back short.
	 */
	private View moreView;
	/**
	 * Created when the activity is constructed, so the delayed loads it posts run on that thread.
	 */
	private Handler handler = new Handler();
	private TextView bt;
	private ProgressBar pg;

	RelativeLayout pluginbox;

	public ChatGroup group;
	
	/**
	 * This field is not assigned anywhere in this class, yet onCreate uses it right after
	 * setContentView, so it must be set by then.
	 */
	@ControlInjection(R.id.group_info)
	private ImageButton btn_groupinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message_chat);
		btn_groupinfo.setVisibility(View.VISIBLE);
		btn_groupinfo.setOnClickListener(this);
		logger.info("=====other start====>" + System.currentTimeMillis());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		pluginbox = (RelativeLayout) findViewById(R.id.message_plugin_box);

		daoImpl = new MessageDaoImpl();

		broadcast = new MessageBroadcastReceiver();

		myself = friendDao.getFriendById(AppUtils.getInstance()
				.getCurrentUser());
		// Throws if the intent has no extras, because getExtras() would then be null.
		groupId = getIntent().getExtras().getString("groupId");
		LogUtil.e("bbb", "groupId:" + groupId);
		// group is looked up before myId is set. If the lookup throws, myId stays null. If groupId
		// is not numeric, Integer.valueOf throws after myId is set, and no notification is
		// cancelled.
		try {
			group = new GroupInfoDaoImpl().getChatGroupByGroupId(groupId);
			LogUtil.e("bbb", "group:" + group);
			myId = AppUtils.getInstance().getCurrentUser();
			notificationManager.cancel(Integer.valueOf(groupId));
		} catch (Exception e) {
		}

		logger.info("====other end=====>" + System.currentTimeMillis());
		logger.info("=====initview start====>" + System.currentTimeMillis());
		LogUtil.e("bbb", "groupId:" + groupId);
		// initView must run before initData, because initData uses bt, listView and moreView,
		// which initView looks up.
		initView();
		LogUtil.e("bbb", "groupId:" + groupId);
		logger.info("=====initview end====>" + System.currentTimeMillis());
		logger.info("=====initdata start====>" + System.currentTimeMillis());
		LogUtil.e("bbb", "groupId:" + groupId);
		initData();
		LogUtil.e("bbb", "groupId:" + groupId);
		logger.info("====initdata end=====>" + System.currentTimeMillis());


		// messageSender is assigned in initView, so this call has to come after it.
		messageSender.reset();
		// Registered once for the screen's life; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Actions.GROUPMESSAGE_ADD_ACTION);
		intentFilter
				.addAction(Actions.GROUPMESSAGE_RECEIVE_ACTION);
		intentFilter.addAction(Actions.ACTION_UPDATE_MESSAGE_STATUE);
		// Receivers with a higher priority get an ordered broadcast first.
		intentFilter.setPriority(900);
		registerReceiver(broadcast, intentFilter);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAdapter != null) {
			mAdapter.stopVoice();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every exit path, including the back key and the back button, since both call
		// finish.
		DoctorApplication.isLoadCache = false;
		Intent i = new Intent();
		i.setAction(Actions.AVATOR_ADD_ACTION);
		DoctorApplication.mContext.sendBroadcast(i);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check stops a held key from starting the home screen more than once.
		// super still handles the key afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			startActivity(IntentManager.createIntent(this,
					NewHomeActivity.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void initView() {
		this.messageSender = (MessageSender) findViewById(R.id.message_sender);
		this.messageSender.setTarget(groupId);
		this.messageSender.setTargetGroup(groupId);
		try {
			String name = group.getGroupName();
			// The suffix "(群聊)" is four characters long. For a name "AB", the span at 16dp covers
			// 0–2 and the span at 12dp covers 2–6. If group is null, getGroupName throws and the
			// title is left unset.
			Spannable WordtoSpan = new SpannableString(name + "(群聊)");
			WordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 0,
					name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(12, true),
					name.length(), name.length() + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) findViewById(R.id.message_content_who))
					.setText(WordtoSpan);
		} catch (Exception e) {
		}
		((ImageButton) findViewById(R.id.mc_btn_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GroupMessageChatActivity.this
								.startActivity(IntentManager.createIntent(
										GroupMessageChatActivity.this,
										NewHomeActivity.class));
						GroupMessageChatActivity.this.finish();
					}
				});
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage1);
		listView = (ListView) findViewById(R.id.mc_listview);
		// Inflated with no parent. It is added as a list header in initData.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		// Touching the list hides the keyboard, closes the plugin box and resets the sender.
		// Returning false lets the list still scroll.
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						GroupMessageChatActivity.this.mEditTextContent
								.getWindowToken(), 0);
				ViewUtils.shutView(pluginbox);
				GroupMessageChatActivity.this.messageSender.reset();
				return false;
			}
		});
	}

	public void initData() {

		// The first page starts at offset 0 and holds up to 10 messages. With fewer than 10 there
		// is nothing older, so the load button is hidden.
		list = daoImpl.getGroupMessageByPage(groupId, 0, 10);
		if(list.size()<10){
			bt.setVisibility(View.GONE);
		}
		// Orders by time, oldest first, so the newest message ends up at the bottom.
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message b1, Message b2) {
				return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
			}
		});

		// Marks the group as read in the store, then broadcasts MESSAGE_READ_CHANGE so other
		// screens can refresh their unread state.
		daoImpl.setAllReadGroup(groupId);

		this.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));

		for (Message message : list) {
			listdata.put(message.getMessageId(),
					MessageEntityFactory.getMessageEntity(message));

		}
		mAdapter = new ChatMsgViewAdapter(this, listdata);
		// The header is added before setAdapter. Older ListView versions reject addHeaderView
		// after an adapter is set.
		listView.addHeaderView(moreView);
		listView.setAdapter(mAdapter);

		listView.setOnScrollListener(this);
		// getCount includes the header, so count − 1 is the last, newest message.
		listView.setSelection(listView.getCount() - 1);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreData();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						// Selecting position tempList.size() keeps the view near the boundary
						// between the newly added older messages and the ones already shown,
						// instead of jumping to the top.
						listView.setSelection(tempList.size());
					}
				}, 2000);

			}
		});
	}

	private void loadMoreData() {
		// The adapter's count serves as the store offset. After a first page of 10, this asks for
		// messages at offset 10, up to 10 of them.
		int count = mAdapter.getCount();

		tempList = daoImpl.getGroupMessageByPage(groupId, count, 10);
		if (tempList.size() < 10) {
			// A page shorter than 10 means the oldest message has been reached, so the header and
			// its loading trigger are dropped.
			listView.removeHeaderView(moreView);
		}
		list.addAll(tempList);
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message b1, Message b2) {
				return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
			}
		});
		// The map is cleared and refilled in place rather than replaced, so it stays the same
		// object that was passed to the adapter's constructor.
		listdata.clear();
		for (Message message : list) {
			listdata.put(message.getMessageId(),
					MessageEntityFactory.getMessageEntity(message));

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Fires when scrolling stops with position 0 visible, which is the header or the
			// oldest row. The same delayed load as the button follows.
			if (listView.getFirstVisiblePosition() == 0) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from activities the sender started, such as picking a picture, back to
		// the sender.
		this.messageSender.notifyResultChanged(requestCode, resultCode, data);
	}

	/**
	 * Handles the three registered actions. New or received messages are looked up by the
	 * "messageID" extra. Status updates use the "MessageID" and "MessageStatus" extras.
	 */
	public class MessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					Actions.GROUPMESSAGE_RECEIVE_ACTION)
					|| intent.getAction().equals(
							Actions.GROUPMESSAGE_ADD_ACTION)) {
				boolean isShow = false;
				String messageId = intent.getExtras().getString(
						"messageID");
				Message message = new MessageDaoImpl().getMessageById(messageId);
				LogUtil.e("bbb", "message:"+message+"MeeageID:"+messageId);
				// Marks the group read even when the message belongs to another group.
				new MessageDaoImpl().setAllReadGroup(groupId);
				logger.debug("message " + message);
				logger.debug("message " + message.getFrom());
				// 进入到对应聊天页面时才更新消息记录，其余的不作处理
				if (message.getGroupId().equals(groupId)) {

					// The new row goes into the adapter and into list, and list is then re-sorted,
					// so both copies hold the message.
					mAdapter.addData(message.getMessageId(),
							MessageEntityFactory.getMessageEntity(message));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
					list.add(message);
					Collections.sort(list, new Comparator<Message>() {
						@Override
						public int compare(Message b1, Message b2) {
							return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
						}
					});
					isShow = true;
				}
				if (intent.getAction().equals(
						Actions.ACTION_SHOWMESSAGE)
						&& isShow) {
					abortBroadcast();
				}

			}
			if (intent.getAction().equals(Actions.ACTION_UPDATE_MESSAGE_STATUE)) {
				MessageDao messageDao = new MessageDaoImpl();
				String messageID = intent.getStringExtra("MessageID");
				// Status 1 means sent, 2 means failed, and 0 (also used when the extra is missing)
				// means still sending. Other values are ignored.
				int messageStatus = intent.getIntExtra("MessageStatus",
						0);
				LogUtil.e("bbb", "messageID:"+messageID+".......messageStatus:"+messageStatus);
				if (messageStatus == 1) {
					Toast.makeText(getApplicationContext(), "消息发送成功", Toast.LENGTH_LONG)
							.show();
					// The status is stored before the group check, so a message of another group
					// is updated in the store but not on this screen.
					messageDao.markAsSusMsg(messageID);
					Message messageupdate =new MessageDaoImpl().getMessageById(messageID);
					// Only a message of this group is shown here.
					if (messageupdate == null || !groupId.equals(messageupdate.getGroupId())) return;
					mAdapter.cleanData(messageupdate.getMessageId(),
							MessageEntityFactory.getMessageEntity(messageupdate));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
					if(list!=null && list.size()>0){
						// Finds the stored copy by id, removes it and appends the fresh copy, then
						// re-sorts so the fresh copy takes its time-ordered place.
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i)!=null && list.get(i).getMessageId().equals(messageID)){
								list.remove(i);
								list.add(messageupdate);
								break;
							}
						}
						Collections.sort(list, new Comparator<Message>() {
							@Override
							public int compare(Message b1, Message b2) {
								return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
							}
						});
					}else{
						return;
					}
				} else if (messageStatus == 2) {
					Toast.makeText(getApplicationContext(), "消息发送失败...", Toast.LENGTH_LONG)
							.show();
					// Same steps as the success branch, but the message is stored as failed.
					messageDao.markAsFailedMsg(messageID);
					Message messageupdate =new MessageDaoImpl().getMessageById(messageID);
					// Only a message of this group is shown here.
					if (messageupdate == null || !groupId.equals(messageupdate.getGroupId())) return;
					mAdapter.cleanData(messageupdate.getMessageId(),
							MessageEntityFactory.getMessageEntity(messageupdate));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
					if(list!=null && list.size()>0){
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i)!=null && list.get(i).getMessageId().equals(messageID)){
								list.remove(i);
								list.add(messageupdate);
								break;
							}
						}
						Collections.sort(list, new Comparator<Message>() {
							@Override
							public int compare(Message b1, Message b2) {
								return b1.getTime() < b2.getTime() ? -1 : (b1.getTime() == b2.getTime() ? 0 : 1);
							}
						});
					}else{
						return;
					}
				} else if (messageStatus == 0) {
					Toast.makeText(getApplicationContext(), "消息正在发送...", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 进入群组个人资料
		case R.id.group_info:
			Intent intent = IntentManager.createIntent(this,
					GroupInfoActivity.class);
			// GroupInfoActivity receives the group id under the key "groupName".
			intent.putExtra("groupName", groupId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking: page start here, page end in onPause, under the same page name.
		MobclickAgent.onPageStart("群组聊天室");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("群组聊天室");
	}
	/**
	 * Joins the data of every image message in time order with commas. For three messages of which
	 * two are images with data a and b, the result is "a,b". It returns null when list has one
	 * message or fewer, or when it holds fewer than two images.
	 */
	public String getAllImagePath(){
		if(list!=null&&list.size()>1){
			List<String> iList = new ArrayList<String>();
			for (Message m : list) {
				if(m!=null && (m instanceof ImageMessage)){
					iList.add(m.getData());
				}
			}
			if(iList.size()>1){
				return StringUtils.join(iList, ",");
			}
		}
		return null;
	}
}
