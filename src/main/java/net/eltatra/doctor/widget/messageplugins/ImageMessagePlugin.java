/*
 * Adds an image tool to the chat plugin box and handles what the picker returns. The constructor
 * stores its manager in a static field and registers one static notifier, so results are always
 * read against the manager of the most recently built instance. A camera result is scaled, saved
 * and handed to ImageSendActivity along with the current target. An album result is handled path
 * by path: each image is scaled, stored as an ImageMessage by an async InsertMessageTask,
 * broadcast once the insert finishes, and recorded at once as a session row.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.message.ImageSendActivity;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.InsertMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.widget.ImageSelector;

public class ImageMessagePlugin extends MessagePlugin{

	/**
	 * Static so the static notifier can reach it; every new instance overwrites it.
	 */
	static PluginManager manager;
	
	public ImageMessagePlugin(PluginManager manager) {
		super(manager);
		ImageMessagePlugin.manager = manager;
		// The add is skipped when containsNotifier already reports the shared notifier, so
		// building several plugins on one manager does not register it again.
		if(!manager.containsNotifier(notifier))
			manager.addResultChangedNotifier(notifier);
	}
	
	@Override
	protected int getEntranceBtnImg() {
		return R.drawable.chat_tool_photo;
	}

	//图片发送
	@Override
	public void onEntranceClick() {
		// Picker results come back to the notifier below under ImageSelector.IMAGE_FROM_CAMERA or
		// IMAGE_FROM_ALBUM.
		ImageSelector imageSelector = new ImageSelector(manager.getContext());
		imageSelector.show();
	}

	@Override
	protected String getEntanceText() {
		return "图片";
	}
	
	
	/**
	 * One listener shared by all instances; target, group, batch and clinic flag are read from the
	 * static manager when a result arrives, not when the picker opened.
	 */
	private static PluginManager.ResultChangedNotifier notifier = new PluginManager.ResultChangedNotifier() {
		
		@Override
		public void notifyResultChanged(int requestCode, int resultCode,
				Intent data) {
			// IMAGE_FROM_CAMERA takes the single file in ImageSelector.file, and IMAGE_FROM_ALBUM
			// takes a list of paths under "dataList". resultCode is never checked.
			switch (requestCode) {
			case ImageSelector.IMAGE_FROM_CAMERA:
				// Ends the camera case with return rather than break when external storage is not
				// mounted, so nothing is sent.
				String sdStatus=Environment.getExternalStorageState();     
				if(!sdStatus.equals(Environment.MEDIA_MOUNTED))  {     
				        Log.d("TestFile", "SD card is not avaiable/writeable right now.");     
				        return;     
				}     
				try {
					// ImageSelector.file is a static field; when it is null the camera case does
					// nothing.
					if (ImageSelector.file != null) {
						ArrayList<String> list_camera = new ArrayList<String>();
						list_camera.add(ImageSelector.file.getAbsolutePath());
						// pathString starts as the original camera file, so it is what gets sent
						// if both scaled loads run out of memory.
						String pathString=list_camera.get(0);
					try{
						// OutOfMemoryError is an Error, so the outer catch (Exception) would not
						// see it; this catch retries at 500x500 after a 1000x1000 load fails.
						pathString=BitmapUtils.saveBitmapToFile(BitmapUtils.getImageFromFileWithHighResolution(list_camera.get(0), 1000, 1000));

					}catch(OutOfMemoryError ex ){
						try{
							pathString=BitmapUtils.saveBitmapToFile(BitmapUtils.getImageFromFileWithHighResolution(list_camera.get(0), 500, 500));
						}catch(OutOfMemoryError e){
							ex.printStackTrace();
						}
					}
					// Unlike IMAGE_FROM_ALBUM, this case hands the image to ImageSendActivity rather than
					// storing a message here.
					Intent sendIntent = IntentManager.createIntent(manager.getContext(), ImageSendActivity.class);
					Bundle extras = new Bundle();
					// "images" carries a single path string here, not a list.
					extras.putString("images", pathString);
					extras.putString("target", manager.getTarget());
					extras.putString("targetGroup", manager.getTargetGroup());
					extras.putString("targetBatch", manager.getTargetBatch());
					extras.putBoolean("isClinicRoom", manager.isClinicRoom());
					sendIntent.putExtras(extras);
					manager.getContext().startActivity(sendIntent);
					}
				} catch (Exception ex) {
					// Any exception while scaling, saving or starting the activity is printed and
					// the camera case ends.
					ex.printStackTrace();
				}
				break;
	
			case ImageSelector.IMAGE_FROM_ALBUM:{
			// A missing intent or missing extras ends the album case silently.
			if (data == null || data.getExtras() == null) {
				break;
			}
			Bundle bundle = data.getExtras();
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) bundle
					.getSerializable("dataList");
			// A null "dataList" sends nothing.
			if (tDataList != null) {
				// Target values are read once before the loop so every selected image goes to the
				// same conversation; the values used in the async handler are final so it can
				// capture them.
				UserDaoImpl userDao = new UserDaoImpl();
				String target = manager.getTarget();
				String targetGroup = manager.getTargetGroup();
				final String targetBatch = manager.getTargetBatch();
				final boolean isClinicRoom = manager.isClinicRoom();
				String targetName = userDao.getUserName(target);
				for (String s_image : tDataList) {
					
					String pathString=s_image;
					try{
						pathString=BitmapUtils.saveBitmapToFile(BitmapUtils.getImageFromFileWithHighResolution(s_image, 1000, 1000));

					}catch(OutOfMemoryError ex ){
						try{
							pathString=BitmapUtils.saveBitmapToFile(BitmapUtils.getImageFromFileWithHighResolution(s_image, 500, 500));
						}catch(OutOfMemoryError e){
							ex.printStackTrace();
						}
					}
					// Each image gets its own id from System.nanoTime(); the same string becomes
					// the message id, the session's last message id and the broadcast extra.
					final long lastId=System.nanoTime();
					ImageMessage message = new ImageMessage();
					message.setMessageId(String.valueOf(lastId));
					message.setData(pathString);
					message.setFrom(AppUtils.getInstance().getCurrentUser());
					message.setTo(target);
					message.setGroupId(targetGroup);
					// Outgoing messages are stored as already read.
					message.setIsread(1);
					message.setTime(new Date().getTime());
					InsertMessageTask insertMessageTask = new InsertMessageTask();
					// Runs after the insert and ignores its Boolean result. Batch wins over group,
					// and no group means one-to-one; e.g. batch null, group "g1", clinic true
					// sends ACTION_SNED_GROUP_MESSAGE then CLINICMESSAGE_ADD_ACTION.
					insertMessageTask
							.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

								@Override
								public void handle(Boolean result) {
									if (targetBatch != null) {
										Intent send_Intent = new Intent(
												Actions.ACTION_SNED_BATCH_MESSAGE);
										// The send intents use the key "MessageID" while the add
										// intents use "messageID"; receivers must read the
										// matching case.
										send_Intent.putExtra("MessageID",
												String.valueOf(lastId));
										manager.getContext().sendOrderedBroadcast(send_Intent, null);
										
										//广播添加新会话
										Intent intent = new Intent(Actions.BATCHMESSAGE_ADD_ACTION);
										intent.putExtra("messageID", String.valueOf(lastId));
										manager.getContext().sendOrderedBroadcast(intent, null);
									}
									else if (targetGroup == null) {
										Intent send_Intent = new Intent(
												Actions.ACTION_SNEDMESSAGE);
										send_Intent.putExtra("MessageID",
												String.valueOf(lastId));
										manager.getContext().sendOrderedBroadcast(send_Intent, null);
										
										//广播添加新会话
										Intent intent = new Intent(Actions.MESSAGE_ADD_ACTION);
										intent.putExtra("messageID", String.valueOf(lastId));
										manager.getContext().sendOrderedBroadcast(intent, null);
									} else {
										Intent send_Intent = new Intent(
												Actions.ACTION_SNED_GROUP_MESSAGE);
										send_Intent.putExtra("MessageID",
												String.valueOf(lastId));
										manager.getContext().sendOrderedBroadcast(send_Intent, null);
										
										if (isClinicRoom) {
											Intent intent = new Intent(Actions.CLINICMESSAGE_ADD_ACTION);
											intent.putExtra("messageID", String.valueOf(lastId));
											manager.getContext().sendOrderedBroadcast(intent, null);
										} else {
										
											//广播添加新会话
											Intent intent = new Intent(Actions.GROUPMESSAGE_ADD_ACTION);
											intent.putExtra("messageID", String.valueOf(lastId));
											manager.getContext().sendOrderedBroadcast(intent, null);
										}
									}

								}
							});
					// The session below is written straight away on this thread, without waiting
					// for the insert to finish.
					insertMessageTask.execute(message);
					Session session = new Session();
					session.setLastMessageId(String.valueOf(lastId));
					session.setPriority(message.getTime());
					session.setTargetId(target);
					// Session text is the saved image path, not a caption.
					session.setSessionText(message.getData());
					session.setMessageType(message.getMessageType());
					// Same precedence as the broadcast handler: batch, then group (clinic or not),
					// then one-to-one.
					if(targetBatch != null){
						session.setSessionType(SessionType.BATCHA_CHAT);
						session.setSessionName(targetBatch);
					}else if (targetGroup != null) {
						if (isClinicRoom) {
							session.setSessionType(SessionType.CLINIC_CHAT);
							// A clinic session is keyed by the Constance.SESSIONDISSCUSS target id
							// and the DiscussRoom type rather than by the target, and the room
							// info gets "[图片]" as its preview text.
							session.setMessageType(MessageType.DiscussRoom);
							session.setTargetId(Constance.SESSIONDISSCUSS);
							DiscussRoomInfoDaoImpl discussRoomInfoDaoImpl = new DiscussRoomInfoDaoImpl();
							discussRoomInfoDaoImpl.updateDiscussRoomInfo(target, message.getTime(), "[图片]");
						} else {
						session.setSessionType(SessionType.GROUP_CHAT);
						// Falls back to the group id when the group name is blank or the lookup
						// throws.
						try {
							session.setSessionName(new GroupInfoDaoImpl()
									.getChatGroupByGroupId(targetGroup)
									.getGroupName());
							if (StringUtils.isNullOrBlank(session
									.getSessionName())) {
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
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					sessionDaoImpl.addSession(session);
					
				}
				
			}
			}
			break;
			default:
				break;
			}
		}
	};
	
	/**
	 * No per-instance state to clear.
	 */
	@Override
	protected void reset() {
		
	}
}
