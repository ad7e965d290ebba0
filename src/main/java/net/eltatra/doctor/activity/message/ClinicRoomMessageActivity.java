/*
 * Shows the message thread of one consultation room: a summary card of the room's illness case on
 * top and a paged chat list below. onCreate reads the room id from the intent, marks the room's
 * messages read, loads the room record, then wires views (initView) and fills the card and first
 * page (initData). The list starts with the newest 10 messages sorted oldest first, and older
 * pages are added when the header button is tapped or the list rests at its top. A receiver
 * registered between onStart and onStop appends new messages for this room and refreshes entries
 * whose send status changes.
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

public class ClinicRoomMessageActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Used by the broadcast receiver to trace each incoming message.
	 */
	private CommonsLog logger = CommonsLog.getLog(getClass());

	@ControlInjection(R.id.layout_illcase)
	private LinearLayout layout_illcase;

	@ControlInjection(R.id.clinic_info)
	private ImageButton clinic_info;

	@ControlInjection(R.id.list_item_name)
	private TextView clinic_name;

	@ControlInjection(R.id.list_item_remark)
	private TextView clinic_remark;

	@ControlInjection(R.id.list_item_diagnose)
	private TextView clinic_diagnose;

	@ControlInjection(R.id.list_item_illprocess)
	private TextView clinic_illprocess;

	@ControlInjection(R.id.list_item_affiximg)
	private AsyncImageView clinic_pic;

	@ControlInjection(R.id.list_item_header)
	private AsyncImageView clinic_header;

	@ControlInjection(R.id.list_item_time)
	private TextView list_item_time;

	/**
	 * Never assigned or read in this class.
	 */
	private String from_name;

	private TextView bt;

	private ProgressBar pg;
	
	public User myself;

	public UserDaoImpl friendDao = new UserDaoImpl();
	/**
	 * Progress dialog shown only while a missing illness case is synced before opening it.
	 */
	ProgressDialog dialog = null;

	private ListView listView;

	private EditText mEditTextContent;

	public MessageSender messageSender;

	public String roomId;

	private DiscussRoomInfoDao roomDao = null;

	/**
	 * Every message loaded so far, kept in ascending time order after each load.
	 */
	private List<Message> list = new ArrayList<Message>();
	/**
	 * The batch from the latest loadMoreData call; its size sets the scroll position after the
	 * load.
	 */
	private List<Message> tempList = new ArrayList<Message>();

	/**
	 * Keyed by message id, so a repeated id keeps one entry; LinkedHashMap keeps the sorted
	 * insertion order that is handed to the adapter.
	 */
	private Map<String, MessageEntity> listdata = new LinkedHashMap<String, MessageEntity>();

	/**
	 * Header row of the list that holds the load-more button and its progress bar.
	 */
	private View moreView;

	/**
	 * Created on the UI thread while the activity is built, so the delayed page loads it posts run
	 * there and may touch views.
	 */
	private Handler handler = new Handler();

	public MessageBroadcastReceiver broadcast;

	private ChatMsgViewAdapter mAdapter;
	RelativeLayout pluginbox;
	public MessageDaoImpl daoImpl;

	private DiscussRoomInfo roomInfo;

	IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_message);

		dialog = new ProgressDialog(ClinicRoomMessageActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage("请稍后...");

		roomDao = new DiscussRoomInfoDaoImpl();
		pluginbox = (RelativeLayout) findViewById(R.id.message_plugin_box);
		daoImpl = new MessageDaoImpl();

		broadcast = new MessageBroadcastReceiver();
		myself = friendDao.getFriendById(AppUtils.getInstance().getCurrentUser());
				
		roomId = getIntent().getStringExtra("roomId");

		// Marks the room's messages read before any of them are loaded for display.
		new MessageDaoImpl().setALLReadDiscuss(roomId);
		roomInfo = roomDao.getDiscussRoomInfoId(roomId);
		initView();
		initData();
		messageSender.reset();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Actions.CLINICMESSAGE_ADD_ACTION);
		intentFilter
				.addAction(Actions.CLINICMESSAGE_RECEIVE_ACTION);
		intentFilter.addAction(Actions.ACTION_UPDATE_MESSAGE_STATUE);
		// Priority only affects ordered broadcasts, where this receiver runs before lower-priority
		// receivers.
		intentFilter.setPriority(900);

		this.registerReceiver(broadcast, intentFilter);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAdapter !=null){
			mAdapter.stopVoice();
		}
		// unregisterReceiver throws if the receiver is not registered, so the exception is caught
		// and only printed.
		try {
			this.unregisterReceiver(broadcast);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			startActivity(IntentManager.createIntent(
					ClinicRoomMessageActivity.this, ClinicRoomManagerActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Calls methods on the injected views without a null check, so they must already be set when
	 * this runs.
	 */
	public void initView() {
		clinic_info.setOnClickListener(this);
		layout_illcase.setOnClickListener(this);
		clinic_header.setOnClickListener(this);
		messageSender = (MessageSender) findViewById(R.id.message_sender);
		// The sender is bound to this room id as both target and target group, and in clinic-room
		// mode.
		messageSender.setTarget(roomId);
		messageSender.setClinicRoom(true);
		messageSender.setTargetGroup(roomId);
		
		ImageButton back = (ImageButton) findViewById(R.id.mc_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(IntentManager.createIntent(
								ClinicRoomMessageActivity.this,
								ClinicRoomManagerActivity.class));
						finish();
					}
				});
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage1);

		listView = (ListView) findViewById(R.id.mc_listview);

		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		// Any touch on the list hides the keyboard, closes the plugin box and resets the sender;
		// returning false lets the list still scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) ClinicRoomMessageActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
				
				ViewUtils.shutView(pluginbox);
				messageSender.reset();
				
				return false;
			}
		});
	}

	/**
	 * When roomInfo is null the case card is left as laid out, but the message page still loads.
	 */
	public void initData() {
		if (roomInfo != null) {
						
			if (!StringUtils.isNullOrBlank(roomInfo.getIllcaseSummary().getUsername())) {
				clinic_name.setText(StringUtils.NullToString(roomInfo.getIllcaseSummary().getUsername()));
			}
			
			String diagnose = StringUtils.NullToString(roomInfo.getIllcaseSummary().getDiagnose());
			SpannableStringBuilder builder2 = new SpannableStringBuilder(
					"诊断：" + diagnose);
			ForegroundColorSpan greySpan = new ForegroundColorSpan(
					Color.argb(255, 102, 102, 102));
			// The span covers characters 0 and 1, the two-character label, leaving the colon and
			// the value in the default color; the same span instance is applied to all three
			// labels.
			builder2.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			clinic_diagnose.setText(builder2);
			clinic_diagnose.setEllipsize(TextUtils.TruncateAt.END);

			String illProcess = StringUtils.NullToString(roomInfo.getIllcaseSummary().getIllprocess());
			SpannableStringBuilder builder3 = new SpannableStringBuilder(
					"发病：" + illProcess);
			builder3.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			clinic_illprocess.setText(builder3);
			clinic_illprocess.setEllipsize(TextUtils.TruncateAt.END);

			String remark = StringUtils.NullToString(roomInfo.getIllcaseSummary().getRemark());
			SpannableStringBuilder builder = new SpannableStringBuilder(
					"症状：" + remark);
			builder.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			clinic_remark.setText(builder);
			clinic_remark.setEllipsize(TextUtils.TruncateAt.END);

			clinic_header.setImagePath(null,
					roomInfo.getIllcaseSummary().getHeaderPath());
			clinic_pic.setImagePath(roomInfo.getIllcaseSummary().getSampleimage());

			// longToString declares ParseException; on failure the time view keeps its layout
			// text.
			try {
				list_item_time
						.setText(DateUtils.longToString(roomInfo.getIllcaseSummary().getCreateTime(), "yyyy年MM月dd日"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		try{
			// The first page asks for 10 messages starting at 0; a page shorter than 10 means
			// there is nothing older, so the load button is hidden.
			list = daoImpl.getGroupMessageByPage(roomId, 0, 10);
			if (list.size() < 10) {
				bt.setVisibility(View.GONE);
	
			}
	
			// Sorts by ascending time, e.g. times 5, 9, 3 become 3, 5, 9, so the newest message
			// ends up last.
			Collections.sort(list, new Comparator<Message>() {
				@Override
				public int compare(Message lhs, Message rhs) {
					return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
				}
	
			});
	
			// Marks the room read and broadcasts MESSAGE_READ_CHANGE so other screens can refresh
			// their unread state.
			daoImpl.setAllReadGroup(roomId);
			this.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
	
			for (Message message : list) {
				listdata.put(message.getMessageId(), MessageEntityFactory.getMessageEntity(message));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		mAdapter = new ChatMsgViewAdapter(this, listdata);

		// The header has to be added before setAdapter; it occupies position 0, so message
		// positions start at 1.
		listView.addHeaderView(moreView);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
		// getCount includes the header, e.g. header plus 10 messages gives 11, so selection 10
		// shows the newest message.
		listView.setSelection(listView.getCount() - 1);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE); // 将进度条显示出来
				bt.setVisibility(View.GONE);
				// The load runs after a fixed 2000 ms delay, with the progress bar shown in place
				// of the button meanwhile.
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
		});
	}

	/**
	 * Fetches the next batch using the adapter's current item count as the second argument, e.g.
	 * 10 after the first full page, merges it into list, re-sorts and rebuilds listdata from
	 * scratch.
	 */
	private void loadMoreData() {
		int count = mAdapter.getCount();
		tempList = daoImpl.getGroupMessageByPage(roomId, count, 10);

		if (tempList.size() < 10) {
			// A batch shorter than 10 removes the header, so neither the button nor scrolling to
			// the top can load again.
			listView.removeHeaderView(moreView);
		}
		list.addAll(tempList);
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message lhs, Message rhs) {
				return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
			}
		});

		// Rebuilding the map from the whole sorted list puts older messages ahead of those already
		// shown instead of after them.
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

	/**
	 * Only the idle state matters: when scrolling stops with the header (position 0) visible, the
	 * same delayed load as the button runs.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			int lastitem = listView.getLastVisiblePosition();
			int listcount = listView.getCount();
			int firstitem = listView.getFirstVisiblePosition();
			if (firstitem == 0) {
				pg.setVisibility(View.VISIBLE); // 将进度条显示出来
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreData();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();

						// With the header at 0 and a batch of older messages placed ahead, e.g. 10
						// messages, position 10 is the last of the new batch, keeping the previous
						// top message near view.
						listView.setSelection(tempList.size());
					}
				}, 2000);
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the sender, which started the picker activities.
		messageSender.notifyResultChanged(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_header:
			// Each case-card click needs roomInfo, so a null room leaves the click unhandled.
			if (roomInfo == null) break;
			Intent intent_header = new Intent();
			Bundle data = new Bundle();
			// Opens the profile of the user whose id is the case summary's cpid, sliding in from
			// the right.
			data.putString("user_id", roomInfo.getIllcaseSummary().getCpid());
			intent_header.putExtras(data);
			intent_header.setClass(this, FriendIntroduceActivity.class);
			startActivity(intent_header);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_illcase:
			if (roomInfo == null) break;
			// If the case is already stored locally it opens at once; otherwise it is synced by id
			// first.
			boolean isExist = illCaseInfoDao.existIllcaseInfoByGuid(roomInfo.getIllcaseId());
			if (isExist){
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), IllCaseViewActivity.class);
				intent1.putExtra("illcaseguid", roomInfo.getIllcaseId());
				startActivity(intent1);
				return;
			}
			IllCaseSyncByIdToLocalTask task = new IllCaseSyncByIdToLocalTask();
			task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
				
				@Override
				public void handle() {
					dialog.show();
				}
			});
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

				@Override
				public void handle(Boolean result) {
					// dismiss is wrapped because the dialog may no longer be attached when the
					// task finishes.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The viewer opens only when the sync reports success; on false nothing else
					// happens.
					if (result) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), IllCaseViewActivity.class);
						intent.putExtra("illcaseguid", roomInfo.getIllcaseId());
						startActivity(intent);
					}
					
				}
			});
			task.execute(roomInfo.getIllcaseId());
			
			break;
		case R.id.clinic_info:
			Intent intent_room = IntentManager.createIntent(
					this, DiscussRoomInfoActivity.class);
			intent_room.putExtra("roomId", roomId);
			LogUtil.e("roomid2222======---------", roomId);
			startActivity(intent_room);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on the main thread and changes list, the adapter and the list view directly.
	 */
	public class MessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					Actions.CLINICMESSAGE_RECEIVE_ACTION)
					|| intent.getAction().equals(
							Actions.CLINICMESSAGE_ADD_ACTION)) {
				// The message id is read from the "messageID" extra and the message is loaded from
				// the database by that id.
				String messageId = intent.getExtras().getString("messageID");

				Message message = new MessageDaoImpl().getMessageById(messageId);

				// Marks the room read before the id check, so this happens for messages of any
				// room.
				new MessageDaoImpl().setAllReadGroup(roomId);
				logger.debug("message " + message);
				logger.debug("message " + message.getFrom());
				// Only messages whose group id equals this room are appended at the end, and the
				// list scrolls to the newest one.
				if (message.getGroupId().equals(roomId)) {

					list.add(message);
					mAdapter.addData(message.getMessageId(),
							MessageEntityFactory.getMessageEntity(message));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);

				}
				if (intent.getAction().equals(Actions.ACTION_SHOWMESSAGE)) {
					abortBroadcast();
				}
			}
			if (intent.getAction().equals(Actions.ACTION_UPDATE_MESSAGE_STATUE)) {
				MessageDao messageDao = new MessageDaoImpl();
				// Status updates use the "MessageID" and "MessageStatus" extras; a missing status
				// reads as 0.
				String messageID = intent.getStringExtra("MessageID");
				int messageStatus = intent.getIntExtra("MessageStatus", 0);
				// Status 1 marks the message sent and 2 marks it failed; in both cases the entry
				// is reloaded from the database and swapped in the adapter through cleanData.
				// Status 0 only shows a toast that the message is still sending.
				if (messageStatus == 1) {
					messageDao.markAsSusMsg(messageID);
					Message messageupdate = new MessageDaoImpl()
							.getMessageById(messageID);
					mAdapter.cleanData(messageupdate.getMessageId(),
							MessageEntityFactory
									.getMessageEntity(messageupdate));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else if (messageStatus == 2) {
					messageDao.markAsFailedMsg(messageID);
					Message messageupdate = new MessageDaoImpl()
							.getMessageById(messageID);
					mAdapter.cleanData(messageupdate.getMessageId(),
							MessageEntityFactory
									.getMessageEntity(messageupdate));
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else if (messageStatus == 0) {
					Toast.makeText(getApplicationContext(), "消息正在发送...", Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts Umeng page tracking; onPause ends it under the same page name, and the two names
		// must match for the page to be counted.
		MobclickAgent.onPageStart("会诊室聊天室");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会诊室聊天室");
	}

}
