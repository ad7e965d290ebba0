/*
 * A chat input bar that sends text or press-and-hold voice messages to one target: a person, a
 * batch, a group or a clinic discussion room. Both send paths build a message, insert it with an
 * async InsertMessageTask whose callback sends the broadcasts, then write a Session row right
 * away. The route is picked by targetBatch first, then targetGroup (split by clinicRoom), and
 * otherwise it is a one-to-one chat. A PluginManager runs the plugin box under the bar, and the
 * target setters forward to it, so they must run after onFinishInflate has built it.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.VolumnDialog;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.InsertMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.SoundMeter;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.messageplugins.ImojiMessagePlugin;
import net.eltatra.doctor.widget.messageplugins.MessagePlugin;
import net.eltatra.doctor.widget.messageplugins.PluginManager;

public class MessageSender extends RelativeLayout implements View.OnClickListener {

	private String target;
	private String targetBatch;
	private String targetGroup;
	/**
	 * When true, every message gets this target as its discussroomId; with a target group set, it
	 * also turns group sends into clinic broadcasts and clinic sessions.
	 */
	private boolean clinicRoom = false;
	RelativeLayout pluginbox;
	private EditText et_sendmessage;
	/**
	 * True while the voice panel is shown; touchEvent ignores every touch otherwise.
	 */
	private boolean recordingMode = false;
	/**
	 * Milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	
	private SoundMeter mSensor = new SoundMeter();
	/**
	 * A new dialog is made on each press that starts recording; mPollTask and the release handlers
	 * read it.
	 */
	VolumnDialog dialog = null;
	private String targetName;

	// Shared between press and release so the volume polling can be stopped
	private final Handler mHandler = new Handler();
	/**
	 * Copies the current amplitude into the volume dialog and posts itself again every
	 * POLL_INTERVAL ms, so it keeps running until removeCallbacks is called on cancel or release.
	 */
	private final Runnable mPollTask = new Runnable() {

		@Override
		public void run() {
			double amp = mSensor.getAmplitude();
			dialog.setVolumn(amp);
			mHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public MessageSender(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    }
	
    public MessageSender(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    }

	public boolean isClinicRoom() {
		return clinicRoom;
	}

	public void setClinicRoom(boolean clinicRoom) {
		this.clinicRoom = clinicRoom;
		pluginManager.setClinicRoom(clinicRoom);
	}

	public String getTargetBatch() {
		return targetBatch;
	}


	public void setTargetBatch(String targetBatch) {
		this.targetBatch = targetBatch;
		pluginManager.setTargetBatch(targetBatch);
	}

	/**
	 * Built in initView, so it stays null until inflation finishes; setTarget, setTargetGroup,
	 * setTargetBatch and setClinicRoom all call into it.
	 */
	PluginManager pluginManager = null;
	
	
	public MessageSender(Context context) {
		super(context);
		this.context = context;
	}
	
	public boolean isMessageChat() {
		return messageChat;
	}

	public void setMessageChat(boolean messageChat) {
		this.messageChat = messageChat;
	}

	/**
	 * Stored for callers. Both send paths here pick their route from targetBatch, targetGroup and
	 * clinicRoom, not from these flags.
	 */
	public boolean messageChat=false;
	
	public boolean isBatchChat() {
		return batchChat;
	}

	public void setBatchChat(boolean batchChat) {
		this.batchChat = batchChat;
	}

	public boolean isClinicChat() {
		return clinicChat;
	}

	public void setClinicChat(boolean clinicChat) {
		this.clinicChat = clinicChat;
	}

	public boolean isGroupChat() {
		return groupChat;
	}

	public void setGroupChat(boolean groupChat) {
		this.groupChat = groupChat;
	}

	public String getTargetGroup() {
		return targetGroup;
	}

	public void setTargetGroup(String targetGroup) {
		this.targetGroup = targetGroup;
		pluginManager.setTargetGroup(targetGroup);
	}

	public boolean batchChat=false;
	public boolean clinicChat=false;
	public boolean groupChat=false;
	
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
		pluginManager.setTarget(target);
	}

	private View view;
	private Context context;
	
	private SoundPool sp;
	private int music;
	
	/**
	 * Closes the plugin box only; the typed text and the text/voice mode stay as they are.
	 */
	public void reset(){
		ViewUtils.shutView(pluginbox);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The views and listeners can only be wired once the XML children exist.
		onCreate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// music is the sound id played when recording starts and again after a voice message is
		// saved. The pool is made on each attach and released on detach.
		if (sp == null) {
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = sp.load(context, R.raw.play_completed, 1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (sp != null) {
			sp.release();
			sp = null;
		}
	}
	
	private void onCreate() {
		initView();
	}
	/**
	 * Wall-clock times of the press and the release; their difference gives the voice length.
	 */
	long startVoiceT, endVoiceT;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send:
			// 发送消息
			send();
			break;
		// Tapping the text box closes the plugin box.
		case R.id.et_sendmessage1:
			ViewUtils.shutView(pluginbox);
			break;
			
		case R.id.btn_switch_to_voice:
			//判断是不是微信登录的用户
			UserDaoImpl ud = new UserDaoImpl();
			// Voice is refused when the target is a stored friend with a wxopenid property; if the
			// lookup finds no friend, the bar switches to voice mode.
			User tUser = ud.getFriendById(target);
			if(tUser != null){
				if(tUser.getProperties().get("wxopenid") != null){
					Toast.makeText(context, "同微信用户聊天，暂不支持语音功能。", Toast.LENGTH_LONG).show();
					return;
				}
			}
			switchToVoice();
			break; 
			
		case R.id.btn_voice_changebtn:
			switchToText();
			break;
			
		default:
			break;
		}

	}

	private void switchToText() {
		RelativeLayout voiceSender = (RelativeLayout) findViewById(R.id.rl_voiceAndBtn);
		voiceSender.setVisibility(View.GONE);
		RelativeLayout textSender = (RelativeLayout) findViewById(R.id.rl_edAndbtn);
		textSender.setVisibility(View.VISIBLE);
		recordingMode = false;

	}

	/**
	 * Shows the hold-to-talk panel in place of the text row; the text row comes back through
	 * switchToText.
	 */
	private void switchToVoice() {
		recordingMode = true;
		RelativeLayout voiceSender = (RelativeLayout) findViewById(R.id.rl_voiceAndBtn);
		voiceSender.setVisibility(View.VISIBLE);
		RelativeLayout textSender = (RelativeLayout) findViewById(R.id.rl_edAndbtn);
		textSender.setVisibility(View.GONE);
		
	}

	private void send()
	{
		// Any non-empty text is sent, even spaces only; an empty box does nothing.
		String contentString = et_sendmessage.getText().toString();
		if (contentString.length() > 0)
		{
			
			// One timestamp serves as the message id, the id in every broadcast and the session's
			// last message id, so receivers can find the row.
			long lastId = System.currentTimeMillis();
			
			
			TextMessage message = new TextMessage();
			message.setData(et_sendmessage.getText().toString());
			message.setTo(target);
			message.setFrom(AppUtils.getInstance().getCurrentUser());
			message.setTime(new Date().getTime());
			message.setMessageId(String.valueOf(lastId));
			message.setGroupId(getTargetGroup());
			if(clinicRoom) {
				message.setDiscussroomId(getTarget());
			}
			// Outgoing text is stored as read, with state 0.
			message.setIsread(1);
			message.setState(0);
			
			
			InsertMessageTask insertMessageTask = new InsertMessageTask();
			// Runs after the insert whatever its result, which is only logged. Each branch sends a
			// send intent with extra "MessageID", then an add intent with extra "messageID", both
			// as ordered broadcasts with no permission.
			insertMessageTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
				
				@Override
				public void handle(Boolean result) {
					LogUtil.i(this.getClass().toString(), result +" " + lastId + " " + getTargetBatch() + " " + getTargetGroup());
					// Batch comes before group: when both are set, only the batch intents go out.
					if(getTargetBatch()!=null)
					{
						Intent send_Intent=new Intent(Actions.ACTION_SNED_BATCH_MESSAGE);
						send_Intent.putExtra("MessageID",String.valueOf(lastId));
						context.sendOrderedBroadcast(send_Intent, null);
						
						
						Intent intent = new Intent(Actions.BATCHMESSAGE_ADD_ACTION);
						intent.putExtra("messageID",String.valueOf(lastId));
						context.sendOrderedBroadcast(intent, null);
						et_sendmessage.getText().clear();
					}
					else if(getTargetGroup() != null)
					{
						Intent send_Intent=new Intent(Actions.ACTION_SNED_GROUP_MESSAGE);
						send_Intent.putExtra("MessageID",String.valueOf(lastId));
						context.sendOrderedBroadcast(send_Intent, null);
						
						if(isClinicRoom()){
							Intent intent = new Intent(Actions.CLINICMESSAGE_ADD_ACTION);
							intent.putExtra("messageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(intent, null);
							et_sendmessage.getText().clear();
							
						}else{
						
							Intent intent = new Intent(Actions.GROUPMESSAGE_ADD_ACTION);
							intent.putExtra("messageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(intent, null);
							et_sendmessage.getText().clear();
						}	
					}else
					{
						Intent send_Intent=new Intent(Actions.ACTION_SNEDMESSAGE);
						send_Intent.putExtra("MessageID",String.valueOf(lastId));
						context.sendOrderedBroadcast(send_Intent, null);
						
						Intent intent = new Intent(Actions.MESSAGE_ADD_ACTION);
						intent.putExtra("messageID",String.valueOf(lastId));
						context.sendOrderedBroadcast(intent, null);
						et_sendmessage.getText().clear();
					}
				}

				

			});
			AsyncTaskUtils.execute(insertMessageTask, new Message[]{message});
			// Cleared at once, before the insert finishes; the message already holds the text as a
			// String.
			et_sendmessage.getText().clear();

			//插入Session表
			Session session = new Session();
			session.setLastMessageId(String.valueOf(lastId));
			session.setPriority(message.getTime());
			session.setTargetId(target);
			session.setMessageType(message.getMessageType());
			session.setSessionText(message.getData());
			session.setSessionContent(message.getData());
			
			// Same order of choice as the callback: batch, then group, then one-to-one.
			if(getTargetBatch() != null){
				session.setSessionType(SessionType.BATCHA_CHAT);
				LogUtil.e("getTargetBatch",getTargetBatch());
				
				session.setSessionName(getTargetBatch());
			}else if(getTargetGroup() != null){
				if (isClinicRoom())
				{
					session.setSessionType(SessionType.CLINIC_CHAT);
					// All clinic rooms share one fixed session target and the DiscussRoom type;
					// each room's latest text and time go to DiscussRoomInfoDaoImpl instead.
					session.setTargetId(Constance.SESSIONDISSCUSS);
					
					session.setMessageType(MessageType.DiscussRoom);
					//更新会诊群组信息
					DiscussRoomInfoDaoImpl dao = new DiscussRoomInfoDaoImpl();
					dao.updateDiscussRoomInfo(target,message.getTime(),message.getData());
				}
				else
				{
					session.setSessionType(SessionType.GROUP_CHAT);
					// The group id is used as the name when the stored name is blank, or when the
					// lookup throws, for example on a null result.
					try
					{
						GroupInfoDaoImpl groupDao = new GroupInfoDaoImpl();
						session.setSessionName(groupDao.getChatGroupByGroupId(message.getGroupId()).getGroupName());
						
						if (StringUtils.isNullOrBlank(session.getSessionName()))
						{
							session.setSessionName(message.getGroupId());
						}
					}
					catch (Exception e)
					{
						session.setSessionName(message.getGroupId());
					}
				}
			}else{
				session.setSessionType(SessionType.CHAT);
				// One-to-one sessions take the display name set through setTargetName.
				session.setSessionName(getTargetName());
			}
			SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
			sessionDaoImpl.addSession(session);
		}
	}

	private void initView() {
		// Inflates the bar's layout as children of this view; every later findViewById call relies
		// on it.
		view = View.inflate(context, R.layout.doc_custom_facerelativelayout, this);

		pluginbox = (RelativeLayout)view.findViewById(R.id.message_plugin_box);
		
		et_sendmessage = (EditText) view.findViewById(R.id.et_sendmessage1);
		// The box grows to three lines, then scrolls.
		et_sendmessage.setSingleLine(false); 
		et_sendmessage.setMaxLines(3);
		et_sendmessage
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						ViewUtils.shutView(pluginbox);
					}

				});

		et_sendmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-blank text shows the send button, and blank or whitespace-only text shows
				// the voice switch, so the two never show at once.
				Button btn_switch_to_voice = (Button)view.findViewById(R.id.btn_switch_to_voice); 
				Button btn_send = (Button) findViewById(R.id.btn_send);
				if (s != null && StringUtils.isNotBlank(s.toString())) {
					btn_send.setVisibility(View.VISIBLE);
					btn_switch_to_voice.setVisibility(View.GONE);
				} else
				{
					btn_send.setVisibility(View.GONE);
					btn_switch_to_voice.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Gets target and group as they stand now; setter calls made later forward their new
		// values.
		pluginManager = new PluginManager(context,pluginbox,et_sendmessage,target,getTargetGroup());
		pluginManager.setTargetBatch(targetBatch);
		pluginManager.setClinicRoom(clinicRoom);
		et_sendmessage.setOnClickListener(this);
		Button btn_vocie = (Button)view.findViewById(R.id.btn_switch_to_voice); 
		btn_vocie.setOnClickListener(this);
		Button voice_changebtn = (Button)view.findViewById(R.id.btn_voice_changebtn); 
		voice_changebtn.setOnClickListener(this);
		Button btn_send = (Button)view.findViewById(R.id.btn_send); 
		btn_send.setOnClickListener(this);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_edAndbtn);

		TextView voice_rcd_hint_rcding = (TextView) findViewById(R.id.mBtnRcd);
		// Always consumes the touch, whatever touchEvent returns, so the hold gesture keeps
		// getting its UP and CANCEL events.
		voice_rcd_hint_rcding.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchEvent(event);
				return true;
			}
		});

		ImageView toggle_emoji_btn = (ImageView) findViewById(R.id.mc_chatting_mode);
		// Uses the same wxopenid check as the voice switch; otherwise it toggles the box and lets
		// the emoji plugin react to being opened.
		toggle_emoji_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断是不是微信登录的用户
				UserDaoImpl ud = new UserDaoImpl();
				User tUser = ud.getFriendById(target);
				if(tUser != null){
					if(tUser.getProperties().get("wxopenid") != null){
						Toast.makeText(context, "同微信用户聊天，暂不支持表情功能。", Toast.LENGTH_LONG).show();
						return;
					}
				}
				ViewUtils.toggleView(pluginbox);
				MessagePlugin emojiPlugin = pluginManager.getPlugin(ImojiMessagePlugin.class.getName());
				emojiPlugin.onEntranceClick();
			}
		});

		ImageView btn_media = (ImageView)view.findViewById(R.id.btn_face);
		// Hides the keyboard, toggles the box and resets every plugin; if voice mode is on, it
		// also switches back to the text row.
		btn_media.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);    

				ViewUtils.toggleView(pluginbox);
				pluginManager.resetAllPlugins();
				if(recordingMode) {
					switchToText();
				}
			}
		});
	}

	/**
	 * Press-and-hold recording: DOWN starts, CANCEL discards and UP saves and sends. Each branch
	 * checks mSensor.isRecording(), so a second DOWN does not restart and an UP with no recording
	 * does nothing.
	 */
	public boolean touchEvent(MotionEvent event)
	{
		if(recordingMode) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && !mSensor.isRecording()) {
				
				dialog = new VolumnDialog(context);
				dialog.show();
				startVoiceT = System.currentTimeMillis();
				// The file is named after the press time in ms, with an .amr suffix.
				String voiceName = startVoiceT + ".amr";

				mSensor.start(voiceName);
				// Amplitude polling starts one interval after the press.
				mHandler.postDelayed(mPollTask, POLL_INTERVAL);

				mSensor.setRecording(true);
				// Plays the loaded sound at full volume on both channels, once, at normal rate.
				sp.play(music, 1, 1, 0, 0, 1);
			}

			// A cancelled gesture stops the recording and sends nothing.
			if (event.getAction() == MotionEvent.ACTION_CANCEL && mSensor.isRecording()) {
				// Polling stops before the dialog is dismissed, so the task no longer writes to
				// it.
				mHandler.removeCallbacks(mPollTask);
				mSensor.stop();
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSensor.setRecording(false);
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_UP && mSensor.isRecording()) {
				mHandler.removeCallbacks(mPollTask);
				String voicefilepath = mSensor.stop();
				try {
					// Dismiss errors are printed and ignored, so the message is still saved.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				endVoiceT = System.currentTimeMillis();
				mSensor.setRecording(false);
				// Whole seconds, rounded down: a 2,900 ms hold gives 2. Anything under 1,000 ms
				// gives 0 and returns without sending.
				int time = (int) ((endVoiceT - startVoiceT) / 1000);
				if (time < 1) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 500);
					return false;
				}
				//insert into database
				long lastId = System.currentTimeMillis();
				AudioMessage message = new AudioMessage();
				message.setMessageId(String.valueOf(lastId));
				message.setData(voicefilepath);
				message.setAudioLength(time);
				message.setFrom(AppUtils.getInstance().getCurrentUser());
				message.setTo(target);
				message.setGroupId(getTargetGroup());
				message.setTime(new Date().getTime());
				if(clinicRoom) {
					message.setDiscussroomId(getTarget());
				}
		
				message.setIsread(1);
					
				
				InsertMessageTask insertMessageTask = new InsertMessageTask();
				// Same routing and broadcasts as the text path; the clear calls here also empty
				// any text typed in the meantime.
				insertMessageTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
					@Override
					public void handle(Boolean result) {
						if(getTargetBatch()!=null)
						{
							Intent send_Intent=new Intent(Actions.ACTION_SNED_BATCH_MESSAGE);
							send_Intent.putExtra("MessageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(send_Intent, null);
							
							
							Intent intent = new Intent(Actions.BATCHMESSAGE_ADD_ACTION);
							intent.putExtra("messageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(intent, null);
							et_sendmessage.getText().clear();
						}
						else if(getTargetGroup()!=null)
						{
							Intent send_Intent=new Intent(Actions.ACTION_SNED_GROUP_MESSAGE);
							send_Intent.putExtra("MessageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(send_Intent, null);
							
							
							if(isClinicRoom()){
								Intent intent = new Intent(Actions.CLINICMESSAGE_ADD_ACTION);
								intent.putExtra("messageID",String.valueOf(lastId));
								context.sendOrderedBroadcast(intent, null);
								et_sendmessage.getText().clear();
							}else{
							
								Intent intent = new Intent(Actions.GROUPMESSAGE_ADD_ACTION);
								intent.putExtra("messageID",String.valueOf(lastId));
								context.sendOrderedBroadcast(intent, null);
								et_sendmessage.getText().clear();
							}
							
						}else{
							Intent send_Intent=new Intent(Actions.ACTION_SNEDMESSAGE);
							send_Intent.putExtra("MessageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(send_Intent, null);
							
							Intent intent = new Intent(Actions.MESSAGE_ADD_ACTION);
							intent.putExtra("messageID",String.valueOf(lastId));
							context.sendOrderedBroadcast(intent, null);
							et_sendmessage.getText().clear();
						}
					}
				});
				AsyncTaskUtils.execute(insertMessageTask, new Message[]{message});
				
				Session session = new Session();
				session.setLastMessageId(String.valueOf(lastId));
				session.setPriority(message.getTime());
				session.setTargetId(target);
				session.setMessageType(message.getMessageType());
				// The session text is the recording's file path, and no session content is set
				// here, unlike in send().
				session.setSessionText(message.getData());
				
				if(getTargetBatch() != null){
					session.setSessionType(SessionType.BATCHA_CHAT);
					session.setSessionName(getTargetBatch());
				}else if(getTargetGroup() != null){
					if (isClinicRoom())
					{
						session.setSessionType(SessionType.CLINIC_CHAT);
						session.setTargetId(Constance.SESSIONDISSCUSS);
						
						session.setMessageType(MessageType.DiscussRoom);
						//更新会诊群组信息
						DiscussRoomInfoDaoImpl dao = new DiscussRoomInfoDaoImpl();
						// The room summary gets a fixed voice label instead of the path.
						dao.updateDiscussRoomInfo(target,message.getTime(),"[语音]");
					}
					else
					{
						session.setSessionType(SessionType.GROUP_CHAT);
						try
						{
							GroupInfoDaoImpl groupDao = new GroupInfoDaoImpl();
							session.setSessionName(groupDao.getChatGroupByGroupId(message.getGroupId()).getGroupName());
							if (StringUtils.isNullOrBlank(session.getSessionName()))
							{
								session.setSessionName(message.getGroupId());
							}
						}
						catch (Exception e)
						{
							session.setSessionName(message.getGroupId());
						}
					}
				}else{
					session.setSessionType(SessionType.CHAT);
					session.setSessionName(targetName);
				}
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(session);

				// The same sound that marks the start of recording also marks a saved voice
				// message.
				sp.play(music, 1, 1, 0, 0, 1);
			} 
		}
		// Reached for every event when voice mode is off, and in voice mode for every event except
		// CANCEL and a too-short UP, including a saved UP.
		return super.onTouchEvent(event);
	}
	
	
	public void notifyResultChanged(int requestCode, int resultCode, Intent data) {
		// Passes an activity result on to the plugins, then closes the box.
		pluginManager.notifyResultChanged(requestCode,resultCode,data);
		ViewUtils.shutView(pluginbox);
	}

}
