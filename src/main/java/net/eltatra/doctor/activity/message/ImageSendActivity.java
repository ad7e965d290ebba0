/*
 * Shows one picked image full screen and, on send, turns it into an outgoing image message for a
 * single chat, a group, a clinic room or a batch send, chosen from the launching intent's extras.
 * The send path does two things side by side: it inserts the message through an asynchronous task
 * whose completion handler broadcasts ordered intents, and it writes the conversation's session
 * entry straight away on the calling thread before closing the screen. The same time-based id
 * links the stored message, both broadcasts and the session's last message id. Cancel, back and an
 * empty image path all just close the screen.
 */
package net.eltatra.doctor.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.InsertMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.PhotoView;

/**
 * 图片发送界面
 */
public class ImageSendActivity extends BaseActivity {

	/**
	 * Container from the layout that the preview view is added to in onCreate.
	 */
	private RelativeLayout layout;
	private ViewPager mViewPager; // 水平滚动组件
	/**
	 * Path from the "images" extra; it feeds the preview, the message body and the session text,
	 * and an empty value makes send show a toast and close instead.
	 */
	private String picPath;
	private String target = null;// 消息的目标,单点用于发送消息的对象id，群发用于群组id
	private String targetName = "";// 消息的目标,单点用于发送消息的对象名字，群发用于群组名字
	/**
	 * The "" default does not survive onCreate: getString returns null when the extra is absent,
	 * and that null is what routes a send away from the group branch.
	 */
	private String targetGroup = "";// 群组id
	/**
	 * Any non-null value makes the send a batch send, taking precedence over targetGroup; the
	 * value also becomes the session name.
	 */
	private String targetBatch = null;// 批量发送
	/**
	 * Only read when targetGroup is set, to pick the clinic-room broadcast and session type over
	 * the plain group ones.
	 */
	private boolean isClinicRoom = false;
	private UserDaoImpl userDao = new UserDaoImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_imagesend);
		layout = (RelativeLayout) this.findViewById(R.id.contain_layout);

		// getExtras() must return a bundle here, so the activity has to be started with extras.
		picPath = this.getIntent().getExtras().getString("images");
		LogUtil.i(this.getClass().getName(), "picPath:" + picPath);
		target = this.getIntent().getExtras().getString("target");
		targetGroup = this.getIntent().getExtras().getString("targetGroup");
		targetBatch = this.getIntent().getExtras().getString("targetBatch");
		isClinicRoom = this.getIntent().getExtras().getBoolean("isClinicRoom");
		// Looked up from target; only the single-chat branch uses it, as the session name.
		targetName = userDao.getUserName(target);

		PhotoView photoView = new PhotoView(this);
		// OutOfMemoryError is caught separately because it is not an Exception; a failure here
		// leaves the screen open with an empty preview.
		try {
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(picPath), photoView, ImageLoaderUtils.getDefaultDisplayOptions());
		}catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		layout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bindEvent();
	}

	private void bindEvent() {
		// 顶部的返回按钮
		ImageButton about_btn_back = (ImageButton) this.findViewById(R.id.about_btn_back);
		about_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button btn_send = (Button) this.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty or null path cannot be sent, so nothing is stored and only a toast is
				// shown.
				if (!TextUtils.isEmpty(picPath)) {
					// One timestamp serves as the message id, the broadcast extra and the
					// session's last message id, so a value like 1500000000123 appears as
					// "1500000000123" in all three.
					final long lastId = System.currentTimeMillis();
					ImageMessage message = new ImageMessage();
					message.setMessageId(String.valueOf(lastId));
					message.setData(picPath);
					message.setFrom(AppUtils.getInstance().getCurrentUser());
					message.setTo(target);
					message.setGroupId(targetGroup);
					// Marked read, since the current user is the sender.
					message.setIsread(1);
					message.setTime(new Date().getTime());

					InsertMessageTask insertMessageTask = new InsertMessageTask();
					// Runs after the insert finishes; the Boolean result is not inspected, so the
					// broadcasts go out either way.
					insertMessageTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
						@Override
						public void handle(Boolean result) {
							// Same precedence as the session code below: batch, then group (clinic
							// or plain), then single chat. Each branch sends the send action keyed
							// "MessageID" first, then an add action keyed "messageID" with the
							// same id.
							if (targetBatch != null) {// 批量发送
								Intent send_Intent = new Intent(Actions.ACTION_SNED_BATCH_MESSAGE);
								send_Intent.putExtra("MessageID", String.valueOf(lastId));
								sendOrderedBroadcast(send_Intent, null);
								Intent intent = new Intent(Actions.BATCHMESSAGE_ADD_ACTION);
								intent.putExtra("messageID", String.valueOf(lastId));
								sendOrderedBroadcast(intent, null);
							} else if (targetGroup != null) {
								Intent send_Intent = new Intent(Actions.ACTION_SNED_GROUP_MESSAGE);
								send_Intent.putExtra("MessageID", String.valueOf(lastId));
								sendOrderedBroadcast(send_Intent, null);
								if (isClinicRoom) {
									Intent intent = new Intent(Actions.CLINICMESSAGE_ADD_ACTION);
									intent.putExtra("messageID", String.valueOf(lastId));
									sendOrderedBroadcast(intent, null);
								} else {
									Intent intent = new Intent(Actions.GROUPMESSAGE_ADD_ACTION);
									intent.putExtra("messageID", String.valueOf(lastId));
									sendOrderedBroadcast(intent, null);
								}
							} else {
								Intent send_Intent = new Intent(Actions.ACTION_SNEDMESSAGE);
								send_Intent.putExtra("MessageID", String.valueOf(lastId));
								sendOrderedBroadcast(send_Intent, null);

								Intent intent = new Intent(Actions.MESSAGE_ADD_ACTION);
								intent.putExtra("messageID", String.valueOf(lastId));
								sendOrderedBroadcast(intent, null);
							}
						}
					});
					// Starts the insert; the session code below runs immediately without waiting,
					// and finish() may be reached before the broadcasts are sent.
					insertMessageTask.execute(message);
					Session session = new Session();
					session.setLastMessageId(lastId + "");
					session.setPriority(message.getTime());
					// Default target for single and group chats; the clinic branch overrides it
					// with a fixed constant.
					session.setTargetId(target);
					session.setSessionText(message.getData());
					session.setMessageType(message.getMessageType());
					if (targetBatch != null) {
						session.setSessionType(SessionType.BATCHA_CHAT);
						session.setSessionName(targetBatch);
					} else if (targetGroup != null) {
						if(isClinicRoom){
							session.setSessionType(SessionType.CLINIC_CHAT);
							session.setMessageType(MessageType.DiscussRoom);
							// Clinic sessions share one constant target id and the DiscussRoom
							// message type, overriding the values copied from the message.
							session.setTargetId(Constance.SESSIONDISSCUSS);
							DiscussRoomInfoDaoImpl discussRoomInfoDaoImpl = new DiscussRoomInfoDaoImpl();
							// Updates the discuss-room record keyed by target, not targetGroup,
							// with the send time and the "[图片]" placeholder text.
							discussRoomInfoDaoImpl.updateDiscussRoomInfo(target, message.getTime(), "[图片]");
						} else {
							session.setSessionType(SessionType.GROUP_CHAT);
							try {
								GroupInfoDaoImpl groupInfoDaoImpl = new GroupInfoDaoImpl();
								// If the group lookup fails, including a null group record, the
								// catch below falls back to the group id; a blank name falls back
								// the same way.
								session.setSessionName(groupInfoDaoImpl.getChatGroupByGroupId(targetGroup).getGroupName());
								if (StringUtils.isNullOrBlank(session.getSessionName())) {
									session.setSessionName(targetGroup);
								}
							} catch (Exception e) {
								session.setSessionName(targetGroup);
							}
						}
					} else {
						session.setSessionType(SessionType.CHAT);
						session.setSessionName(targetName);
					}
					// The session is stored before the screen closes, so the session list can
					// already show the new entry.
					SessionDaoImpl sessionDao = new SessionDaoImpl();
					sessionDao.addSession(session);
					finish();
				} else {
					Toast.makeText(ImageSendActivity.this, "无图片", Toast.LENGTH_LONG).show();
					finish();
				}
				
			}
		});
	}
}
