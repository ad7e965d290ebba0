/*
 * Builds and posts status-bar notifications for incoming chat messages, friend requests, pushed
 * announcements, system and user notices, and doctor recommendations. Each one opens a matching
 * activity when tapped. Every public method follows the same path: get the NotificationManager,
 * fill a new NotificationCompat.Builder with icon, title, text and ticker, and attach a
 * PendingIntent carrying the extras the target screen reads. It then builds the notification, sets
 * auto-cancel (and, for most, a sound from this package's resources), posts it, and vibrates. The
 * manager, builder and pending-intent fields are overwritten on every call, so they only ever hold
 * the pieces of the last notification posted. Notification ids come either from the sender id or
 * from the field count, which this class never changes.
 */
package net.eltatra.doctor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.cloud.CloudMainActivity;
import net.eltatra.doctor.activity.common.JumpActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.friend.AddFriendActivity;
import net.eltatra.doctor.activity.friend.FriendReceiveActivity;
import net.eltatra.doctor.activity.message.ClinicRoomMessageActivity;
import net.eltatra.doctor.activity.message.GroupMessageChatActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.activity.message.SystemMessageListActivity;
import net.eltatra.doctor.activity.message.UserMessageListActivity;
import net.eltatra.doctor.activity.settings.AddNumShowActivity;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.database.CloudDbo;
import net.eltatra.doctor.entity.UserInfo;

/**
 * 消息推送通知栏显示
 */
public class MessageNotification {
	private Context mContext;
	private PendingIntent mPendingIntent;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private CloudDbo cloudDbo;
	/**
	 * Base for notification ids. It stays 0, so friend, push, system, user and professor notices
	 * all post as id 0 and replace each other, while clinic and group notices post as id 10.
	 */
	int count = 0;
	/**
	 * Used only by showClinicNotification, to reload the message by its id.
	 */
	private MessageDaoImpl daoImpl = new MessageDaoImpl();

	public MessageNotification(Context context) {
		this.mContext = context;
		// The CloudDbo opened here stores the friend-request records written by the User overload
		// of showFriendAddNotification.
		cloudDbo = new CloudDbo(context);
	}

	/**
	 * 诊室消息推送
	 * 
	 */
	public void showClinicNotification(Message msg, String messageId) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (daoImpl != null) {
			// The msg argument is replaced by the stored copy looked up by messageId, so
			// everything below reads whatever that lookup returns rather than what the caller
			// passed.
			msg = daoImpl.getMessageById(messageId);
		}
		UserDaoImpl friendService = new UserDaoImpl();
		User user = friendService.getFriendById(msg.getFrom());
		// Fallback title used when the sender is not found in the local friend table.
		String realName = "您的好友";
		if (user != null) {
			realName = user.getRealName();
		}

		mBuilder = new NotificationCompat.Builder(mContext);
		// Only TEXT, AUDIO and IMAGE set the icon, title and text; any other message type leaves
		// the builder without them.
		if (msg.getMessageType().equals(MessageType.TEXT)) {
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText(msg.getData());
			mBuilder.setTicker(realName + "发来一条消息");
		} else {
			if (msg.getMessageType().equals(MessageType.AUDIO)) {
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText("[语音]");
				mBuilder.setTicker(realName + "发来一段语音");
			} else if (msg.getMessageType().equals(MessageType.IMAGE)) {
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText("[图片]");
				mBuilder.setTicker(realName + "发来一张图片");
			}
		}

		// Lets add an intent to let the user see the details of the
		// notification
		Intent intent = new Intent(mContext, ClinicRoomMessageActivity.class);
		Bundle bundle = new Bundle();
		// ClinicRoomMessageActivity receives the message's group id under the key roomId.
		bundle.putString("roomId", msg.getGroupId());

		intent.putExtras(bundle);
		mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);

		Notification notification = mBuilder.build();
		// The sound is taken from this app's own package resources, through an android.resource
		// URI built from the package name.
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034115");
		// Assigning flags replaces whatever the builder set, leaving only auto-cancel so that a
		// tap clears the notice.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// With count at 0 this is id 10, shared with group notices, so a newer clinic or group
		// message replaces the one already shown.
		mNotificationManager.notify(count + 10, notification);
		vibrator();
	}

	/**
	 * 群组消息推送
	 * 
	 */
	public void showGroupNotification(Message msg) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		UserDaoImpl friendService = new UserDaoImpl();
		User user = friendService.getFriendById(msg.getFrom());
		String realName = "您的好友";
		if (user != null) {
			realName = user.getRealName();
		}

		mBuilder = new NotificationCompat.Builder(mContext);
		if (msg.getMessageType().equals(MessageType.TEXT)) {
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText(msg.getData());
			mBuilder.setTicker(realName + "发来一条消息");
		} else {
			if (msg.getMessageType().equals(MessageType.AUDIO)) {
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText("[语音]");
				mBuilder.setTicker(realName + "发来一段语音");
			} else if (msg.getMessageType().equals(MessageType.IMAGE)) {
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText("[图片]");
				mBuilder.setTicker(realName + "发来一张图片");
			}
		}

		// Lets add an intent to let the user see the details of the
		// notification
		Intent intent = new Intent(mContext, GroupMessageChatActivity.class);
		Bundle bundle = new Bundle();
		// GroupMessageChatActivity is opened with the group id; everything else matches the clinic
		// path, including id 10.
		bundle.putString("groupId", msg.getGroupId());

		intent.putExtras(bundle);
		mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);

		Notification notification = mBuilder.build();
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034115");
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(count + 10, notification);
		vibrator();
	}

	/**
	 * 一对一医生消息推送
	 * 
	 */
	public void showNotification(Message msg) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		UserDaoImpl friendService = new UserDaoImpl();
		User user = friendService.getFriendById(msg.getFrom());
		String realName = "您的好友";
		if (user != null) {
			realName = user.getRealName();
		}

		mBuilder = new NotificationCompat.Builder(mContext);
		if (msg.getMessageType().equals(MessageType.TEXT)) {
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText(msg.getData());
			mBuilder.setTicker(realName + "发来一条消息");
		} else {
			if (msg.getMessageType().equals(MessageType.AUDIO)) {
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText("[语音]");
				mBuilder.setTicker(realName + "发来一段语音");
			} else if (msg.getMessageType().equals(MessageType.IMAGE)) {
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText("[图片]");
				mBuilder.setTicker(realName + "发来一张图片");
			}
		}

		// Lets add an intent to let the user see the details of the
		// notification
		Intent intent = new Intent(mContext, MessageChatActivity.class);
		Bundle bundle = new Bundle();
		// The chat screen is opened for the sender, passed under the key user_id.
		bundle.putString("user_id", msg.getFrom());

		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The sender id doubles as the request code, so each sender keeps its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes that intent's extras. The id must parse as an integer,
		// or Integer.valueOf throws NumberFormatException.
		mPendingIntent = PendingIntent.getActivity(mContext, Integer.valueOf(msg.getFrom()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(mPendingIntent);
		Notification notification = mBuilder.build();
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034115");
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// The notification id equals the sender id; for example, sender 1005 posts as id 1005.
		// Each sender therefore has one notice, replaced by that sender's next message.
		mNotificationManager.notify(Integer.valueOf(msg.getFrom()), notification);
		vibrator();
	}

	/**
	 * 推送振动
	 */
	private void vibrator() {
		// Any failure getting or running the vibrator is logged and swallowed, so the notification
		// already posted still stands.
		try {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			// Waits 100 ms, then vibrates for 400 ms, once.
			long[] pattern = { 100, 400 }; // OFF/ON
			vibrator.vibrate(pattern, -1);// -1 表示不重复
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加为好友请求
	 * 
	 * @param gender
	 * @param location
	 * @param dpnumber
	 * @param header
	 * @param doctor_from
	 * @param doctor_data
	 * @param realName
	 */
	public void showFriendAddNotification(int gender, int location, String dpnumber, String header, String doctor_from, String doctor_data, String realName) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(mContext);

		// The body is the request text with a single leading space.
		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText(" " + doctor_data);
		mBuilder.setTicker(realName + "请求加您为好友");

		// Lets add an intent to let the user see the details of the
		// notification
		Intent intent = new Intent(mContext, FriendReceiveActivity.class);
		// FriendReceiveActivity reads the requester's details back from these keys.
		Bundle bundle = new Bundle();
		bundle.putString("doctor_data", doctor_data);
		bundle.putString("doctor_from", doctor_from);
		bundle.putString("real_name", realName);
		bundle.putString("header", header);
		bundle.putString("dpnumber", dpnumber);
		bundle.putInt("gender", gender);
		bundle.putInt("location", location);
		intent.putExtras(bundle);
		mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);

		Notification notification = mBuilder.build();
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034115");
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Id 0 is shared with push, system, user and professor notices, so the newest of them
		// replaces the others.
		mNotificationManager.notify(count, notification);
		vibrator();
	}

	public void showFriendAddNotification(User user, String doctor_from, String doctor_data) {

		String realName = null;
		String header = null;
		long birthday = -1;
		// Defaults used when no user data is copied: gender 1, location and birthday -1, and null
		// strings.
		int gender = 1;
		int location = -1;
		int userTpye = user.getUserType();
		String dpnumber = null;
		if (user != null) {
			realName = user.getRealName();
			header = user.getHeader();
			dpnumber = user.getDpNumber();
			gender = user.getGender();
			location = user.getLocation();
			birthday = user.getBirthday();
		}

		// A record of the request is saved in CloudDbo before the notification is shown. It holds
		// the current user as sender, the requester's dp number as recipient, and the request's
		// message and source.
		UserInfo userInfo = new UserInfo();
		userInfo.setDpunmber_from(AppUtils.getInstance().getCurrentUser());
		userInfo.setDpunmber_to(user.getDpNumber());
		userInfo.setDoctor_data(doctor_data);
		userInfo.setDoctor_from(doctor_from);
		cloudDbo.insertUserInfo(userInfo);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(realName).setContentText(" " + doctor_data);
		mBuilder.setTicker(realName + "请求加您为好友");

		// Lets add an intent to let the user see the details of the
		// notification
		Intent intent = new Intent(mContext, FriendReceiveActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("doctor_data", doctor_data);
		bundle.putString("doctor_from", doctor_from);
		bundle.putString("real_name", realName);
		bundle.putString("header", header);
		bundle.putString("dpnumber", dpnumber);
		bundle.putInt("gender", gender);
		// Unlike the int overload, this one also passes userType, and the birthday under the key
		// age.
		bundle.putInt("userType", userTpye);
		bundle.putLong("age", birthday);
		bundle.putInt("location", location);
		intent.putExtras(bundle);
		LogUtil.e("addFriendService", "location:" + location + "doctorData:" + doctor_data);
		mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);

		Notification notification = mBuilder.build();
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034115");
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(count, notification);
		vibrator();
	}

	/**
	 * @param messageType
	 *            推送类型：1web 2表示内置APP功能页面
	 * @param messageIntent
	 *            功能页面名字
	 * @param messageTitle
	 *            推送信息标题
	 * @param messageUrl
	 *            推送web要打开的网址
	 * @param messageContent
	 *            推送信息内容
	 * @param messageIcon
	 *            推送图标地址
	 */
	public void showPustMessageNotification(String messageType, String messageIntent, String messageTitle, String messageUrl, String messageContent, String messageIcon) {

		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(messageTitle).setContentText(" " + messageContent);
		mBuilder.setTicker("您有一条新消息，请注意查收");

		Intent pushintent = new Intent();

		// Type checks are on text: a type ending in 2, such as "12", opens an app page. Otherwise
		// a type containing 1, such as "21", opens the web page.
		if (messageType.endsWith("2")) {
			if (messageIntent.contains("CloudMainActivity")) {
				pushintent.setClass(mContext, CloudMainActivity.class);
			} else if (messageIntent.contains("AddFriendActivity")) {
				pushintent.setClass(mContext, AddFriendActivity.class);
			} else if (messageIntent.contains("AddNumSelectActivity")) {
				pushintent.setClass(mContext, AddNumShowActivity.class);
				// A page name such as "AddNumSelectActivity#42" splits into two parts and passes
				// "42" as addNumId; any other number of parts passes no id.
				String[] parts = messageIntent.split("#");
				if (parts.length == 2) {
					pushintent.putExtra("addNumId", parts[1]);
				}
			}
		} else if (messageType.contains("1")) {
			pushintent.setClass(mContext, WebPageActivity.class);
			pushintent.putExtra("icon", messageIcon);
			pushintent.putExtra("shareTitle", messageTitle);
			pushintent.putExtra("title", "推送消息");
			pushintent.putExtra("url", messageUrl);
		}
		// If the type matches neither branch, or the page name is not recognised, the intent has
		// no target class.
		mPendingIntent = PendingIntent.getActivity(mContext, 0, pushintent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);
		LogUtil.e("step2======:", "messageIntent:" + messageType + "," + "messageIntent:" + messageIntent + "," + "messageTitle:" + messageTitle);
		Notification notification = mBuilder.build();
		notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034115");
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(count, notification);
		vibrator();
	}

	/**
	 * 系统消息推送
	 * 
	 */
	public void showSystemMessageNotification() {

		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("系统消息").setContentText("点击查看系统消息");
		mBuilder.setTicker("您有新消息，请注意查收");

		Intent sysintent = new Intent();
		sysintent.setClass(mContext, SystemMessageListActivity.class);

		mPendingIntent = PendingIntent.getActivity(mContext, 0, sysintent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);
		Notification notification = mBuilder.build();
		// No sound is assigned here, unlike the chat and friend-request notices.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(count, notification);
		vibrator();
	}

	/**
	 * 用户消息推送
	 * 
	 */
	public void showUserMessageNotification() {

		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("用户通知").setContentText("点击查看用户通知");
		mBuilder.setTicker("您有新消息，请注意查收");

		Intent userintent = new Intent();
		userintent.setClass(mContext, UserMessageListActivity.class);

		mPendingIntent = PendingIntent.getActivity(mContext, 0, userintent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(count, notification);
		vibrator();
	}

	/**
	 * 推荐医生消息
	 * 
	 * @param professor_id
	 *            推荐的医生ID
	 */
	public void showProfessorNotification(String professor_id) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("为您推荐了一个医生").setContentText("赶快去咨询吧");
		mBuilder.setTicker("为您推荐了一个医生，赶快去咨询吧");

		Intent userintent = new Intent();
		userintent.setClass(mContext, JumpActivity.class);
		// JumpActivity receives the recommended doctor's id under the key professorId.
		userintent.putExtra("professorId", professor_id);

		mPendingIntent = PendingIntent.getActivity(mContext, 0, userintent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(mPendingIntent);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(count, notification);
		vibrator();
	}
}
