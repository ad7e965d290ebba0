/*
 * Builds handlers for incoming group chat messages of four kinds: image, audio, text and ID card.
 * Each handler ignores a message whose id is already stored. Otherwise it stores the message,
 * sends an ordered GROUPMESSAGE_RECEIVE_ACTION broadcast carrying "messageID", and sends
 * MESSAGE_READ_CHANGE. It then saves a GROUP_CHAT session keyed by the group id, named by the
 * stored group name or else the id, and broadcasts ACTION_SESSION. All four handlers share the
 * static isNotifia flag, so among delayed messages only the first one triggers the receive
 * broadcast. The audio handler first downloads the clip to a local .amr file and stores that path
 * in place of the URL.
 */
package net.eltatra.doctor.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.MessageProvider;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.utils.HttpUtils;
import net.eltatra.doctor.utils.LogUtil;

public class GroupMessageListeners {

	// 延迟消息只通知一次
	private static boolean isNotifia = false;

	/**
	 * 处理聊天图片消息监听
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static MessageProvider.ImageMessageReceiveHandler getImageMessageListener(final Context context) {
		// Only handle does work here; process returns null.
		return new MessageProvider.ImageMessageReceiveHandler() {

			@Override
			public String process(InputStream stream) {
				return null;
			}

			@Override
			public void handle(ImageMessage message) {
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				// A message whose id is already stored is dropped with no broadcasts and no
				// session update.
				if (null == messDaoImpl.getMessageById(message.getMessageId())) {
					messDaoImpl.addMessage(message);
					context.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
					Intent intent = new Intent(Actions.GROUPMESSAGE_RECEIVE_ACTION);
					Bundle bundle = new Bundle();
					bundle.putString("messageID", message.getMessageId());
					intent.putExtras(bundle);
					// A live message is always announced. A delayed one is announced only if no
					// delayed message has been announced yet by any handler here. For example,
					// three delayed messages followed by a live one give two broadcasts: the first
					// delayed one and the live one.
					if (!message.isDelay()) {
						context.sendOrderedBroadcast(intent, null);
					}
					if (message.isDelay() && !isNotifia) {
						context.sendOrderedBroadcast(intent, null);
						// Nothing in this class sets the flag back to false.
						isNotifia = true;
					}
					// 更新列表，设置session
					Intent sessionIntent = new Intent(Constance.ACTION_SESSION);
					Session session = new Session();

					session.setLastMessageId(message.getMessageId());
					// The message time becomes the session priority.
					session.setPriority(message.getTime());
					session.setSessionType(SessionType.GROUP_CHAT);
					session.setTargetId(message.getGroupId());
					session.setMessageType(MessageType.IMAGE);

					try {
						// If the group name lookup throws, or returns a null or blank name, the
						// session is named by the group id.
						String gName = new GroupInfoDaoImpl().getGroupName(message.getGroupId());
						if (StringUtils.isNullOrBlank(gName)) {
							session.setSessionName(message.getGroupId());
						} else {
							session.setSessionName(gName);
							LogUtil.e("session -TAG", gName);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						session.setSessionName(message.getGroupId());
					}
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					// Image and audio sessions are saved without content; the text and ID card
					// handlers set the message data as content.
					sessionDaoImpl.addSession(session);

					sessionIntent.putExtras(new Bundle());
					context.sendBroadcast(sessionIntent);
				}

			}
		};
	}
	
	/**
	 * 处理聊天语音消息监听
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static MessageProvider.AudioMessageReceiveHandler getAudioMessageListener(final Context context) {
		return new MessageProvider.AudioMessageReceiveHandler() {
			
			@Override
			public void handle(AudioMessage message) {
				Intent intent = new Intent(Actions.GROUPMESSAGE_RECEIVE_ACTION);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				intent.putExtras(bundle);
				InputStream in = null;
				FileOutputStream fos = null;
				String voicePath = "";
				boolean saved = false;
				MessageDaoImpl messageDao = new MessageDaoImpl();
				// Download, storage and broadcasts happen only for an id not yet stored.
				if(messageDao.getMessageById(message.getMessageId()) == null){
					// Each clip gets a fresh GUID file name with the .amr extension in the voice
					// directory.
					voicePath = DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE) + StringUtils.generateGUID()+".amr";
					try {
						in = HttpUtils.getInputStreamFromUrl(message.getData());
						File f = new File(voicePath);
						fos = new FileOutputStream(f);
						// The copy goes one byte at a time. Errors are only printed; the path is
						// used below only if the copy completed.
						int data = in.read();
						while (data != -1) {
							fos.write(data);
							data = in.read();
						}
						saved = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally{
						try {
							if(null != in)in.close();
							if(null != fos)fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					// The URL is replaced by the local file path, when the copy completed, before
					// the message is stored and announced.
					if (saved) {
						message.setData(voicePath);
					} else {
						// A failed copy removes any partial file and leaves the message holding
						// its remote URL.
						new File(voicePath).delete();
					}
					// The message is stored whether or not the download succeeded.
					messageDao.addMessage(message);
					if(!message.isDelay()){
						context.sendOrderedBroadcast(intent, null);
					}
					if (message.isDelay() && !isNotifia) {
						context.sendOrderedBroadcast(intent, null);
						isNotifia = true;
					}
					// Here MESSAGE_READ_CHANGE follows the receive broadcast; the image handler
					// sends it before.
					context.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
					// 更新列表，设置session
					Intent sessionIntent = new Intent(Constance.ACTION_SESSION);
					Session session = new Session();
					session.setLastMessageId(message.getMessageId());
					session.setPriority(message.getTime());
					session.setSessionType(SessionType.GROUP_CHAT);
					session.setTargetId(message.getGroupId());
					session.setMessageType(MessageType.AUDIO);
					try {
						String gName = new GroupInfoDaoImpl().getGroupName(message.getGroupId());
						if (StringUtils.isNullOrBlank(gName)) {
							session.setSessionName(message.getGroupId());
						} else {
							session.setSessionName(gName);
							LogUtil.e("session -TAG", gName);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						session.setSessionName(message.getGroupId());
					}
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					sessionDaoImpl.addSession(session);
					
					sessionIntent.putExtras(new Bundle());
					context.sendBroadcast(sessionIntent);
				}
			}

			@Override
			public String process(InputStream stream) {
				return null;
			}
		};
	}
	
	/**
	 * 处理聊天文本消息监听
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static GroupProvider.MessageListener getTextMessageListener(final Context context) {
		return new GroupProvider.MessageListener() {

			@Override
			public void processMessage(Message message) {
				Intent intent = new Intent(Actions.GROUPMESSAGE_RECEIVE_ACTION);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				intent.putExtras(bundle);
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				if (null == messDaoImpl.getMessageById(message.getMessageId())) {
					try {
						// A storage failure is printed only; the broadcasts and the session update
						// still follow.
						messDaoImpl.addMessage(message);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (!message.isDelay()) {
						context.sendOrderedBroadcast(intent, null);
					}

					if (message.isDelay() && !isNotifia) {
						context.sendOrderedBroadcast(intent, null);
						isNotifia = true;
					}
					context.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
					// 更新列表，设置session
					Intent sessionIntent = new Intent(Constance.ACTION_SESSION);
					Session session = new Session();

					session.setLastMessageId(message.getMessageId());
					session.setPriority(message.getTime());
					session.setSessionType(SessionType.GROUP_CHAT);
					session.setTargetId(message.getGroupId());
					// For text, the session content is the message text itself.
					session.setSessionContent(message.getData());
					session.setMessageType(MessageType.TEXT);
					// Unlike in the image and audio handlers, a failing lookup here is not caught,
					// so it escapes processMessage after the message has been stored and
					// broadcast, and no session is saved.
					String gName = new GroupInfoDaoImpl().getGroupName(message.getGroupId());
					if (StringUtils.isNullOrBlank(gName)) {
						session.setSessionName(message.getGroupId());
					} else {
						session.setSessionName(gName);
						LogUtil.e("session -TAG", gName);
					}
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					sessionDaoImpl.addSession(session);

					sessionIntent.putExtras(new Bundle());
					context.sendBroadcast(sessionIntent);

					System.out.println("groupmessage message save and notified:" + message.getData());

				}
			}
		};
	}
	
	/**
	 * 处理聊天接受身份证信息消息监听
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static MessageProvider.IdCardMessageReceivedHandler getIdCardMessageListener(final Context context) {
		return new MessageProvider.IdCardMessageReceivedHandler() {
			
			@Override
			public void handle(IdCardMessage message) {
				Intent intent = new Intent(Actions.GROUPMESSAGE_RECEIVE_ACTION);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				intent.putExtras(bundle);
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				if (null == messDaoImpl.getMessageById(message.getMessageId())) {
					try {
						// A storage failure is printed only, and the broadcasts and session update
						// go ahead.
						messDaoImpl.addMessage(message);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (!message.isDelay()) {
						context.sendOrderedBroadcast(intent, null);
					}

					if (message.isDelay() && !isNotifia) {
						context.sendOrderedBroadcast(intent, null);
						isNotifia = true;
					}
					context.sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
					// 更新列表，设置session
					Intent sessionIntent = new Intent(Constance.ACTION_SESSION);
					Session session = new Session();

					session.setLastMessageId(message.getMessageId());
					session.setPriority(message.getTime());
					session.setSessionType(SessionType.GROUP_CHAT);
					session.setTargetId(message.getGroupId());
					// The ID card data becomes the session content.
					session.setSessionContent(message.getData());
					session.setMessageType(MessageType.IDCARD);
					// As in the text handler, an exception from this lookup is not caught and
					// stops the session update.
					String gName = new GroupInfoDaoImpl().getGroupName(message.getGroupId());
					if (StringUtils.isNullOrBlank(gName)) {
						session.setSessionName(message.getGroupId());
					} else {
						session.setSessionName(gName);
						LogUtil.e("session -TAG", gName);
					}
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					sessionDaoImpl.addSession(session);

					sessionIntent.putExtras(new Bundle());
					context.sendBroadcast(sessionIntent);

					System.out.println("groupmessage message save and notified:" + message.getData());

				}
			}
		};
	}
}
