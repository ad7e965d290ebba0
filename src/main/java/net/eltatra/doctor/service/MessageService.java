/*
 * Runs as a sticky background service that listens for minute ticks and keeps a daemon thread
 * marking outgoing messages as failed once they have waited 20 seconds or more. addReceiveHandlers
 * attaches listeners to the shared ConnectionManager connection for discussion-room messages,
 * one-to-one chat messages of several kinds, doctor recommendations and system or push notices.
 * Most handlers follow one path: store the item through a DAO, write a Session row, then send
 * broadcasts so open screens refresh. Two static flags limit how many delayed messages raise an
 * ordered notice broadcast.
 */
package net.eltatra.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.beans.OfUser;
import net.eltatra.d2p.doctor.beans.SystemMessage;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.beans.WebIllCaseMessage;
import net.eltatra.d2p.doctor.provider.DiscussRoomProvider;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.MessageProvider;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.DiscussRoomMembersDao;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.WebIllCaseDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dao.impl.WebIllCaseDaoImpl;
import net.eltatra.doctor.database.CloudDbo;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.receiver.MyBroadcastReceiver;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetUserInfoExtTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.HttpUtils;
import net.eltatra.doctor.utils.LogUtil;

/**
 * A started service that times out pending outgoing messages. addReceiveHandlers registers the
 * receive handlers that store incoming messages, update sessions and notify the UI through
 * broadcasts.
 */
public class MessageService extends Service {
	/**
	 * Shared by the recommendation and system-message handlers; the other handlers create their
	 * own local SessionDaoImpl instead.
	 */
	SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
	private DiscussRoomInfoDaoImpl roomInfoDao = new DiscussRoomInfoDaoImpl();
	private DiscussRoomMembersDao roomMemDao = new DiscussRoomMembersDaoImpl();
	private UserDaoImpl userDao = new UserDaoImpl();
	
	/**
	 * Static, so it is shared by every instance and handler in the process. Once a delayed
	 * discussion-room message has raised its ordered broadcast, this turns true and later delayed
	 * room messages are stored silently. Nothing in this class sets it back to false.
	 */
	private static boolean isNotifia = false;
	/**
	 * Same one-shot rule as isNotifia, but for the one-to-one chat handlers (text, image, audio,
	 * ID card, case, web case and add-number). The two flags are independent, so each group can
	 * notify once for delayed messages.
	 */
	private static boolean isNotifiaMsg = false;
	/**
	 * Registered in onCreate for the once-a-minute time tick and unregistered in onDestroy; the
	 * two calls must stay paired or the unregister call throws.
	 */
	MyBroadcastReceiver receiver = new MyBroadcastReceiver();
	/**
	 * Holds the timeout watcher so onStartCommand can tell whether one is still alive and
	 * onDestroy can interrupt it.
	 */
	private MessageWatch mw;
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, filter);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed. Each start command
	 * checks the watcher first, so repeated starts never run two watchers at once.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A start command creates and starts a watcher thread unless one is already running. It
		// is a daemon, so it does not keep the process from exiting.
		if (mw == null || !mw.isAlive()) {
			mw = new MessageWatch();
			mw.setDaemon(true);
			mw.start();
		}
		
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (mw != null) {
			mw.interrupt();
		}
	}

	/**
	 * Must be called after ConnectionManager holds a live connection, since every line
	 * dereferences getConnection(). Each call registers a fresh set of handlers; the
	 * discussion-room listeners are added under an empty-string key.
	 */
	public void addReceiveHandlers() {
		ConnectionManager.getInstance().getConnection().getDiscussRoomProvider().setDiscussRoomAddListener(new DiscussRoomProvider.DiscussRoomAddListener() {

			@Override
			public void processRoom(DiscussRoomInfo roomInfo) {
				// The rest of processRoom runs only when this lookup finds no room, or a room with
				// a blank id. For a room already stored locally the listener does nothing.
				DiscussRoomInfo storedRoom = new DiscussRoomInfoDaoImpl()
						.getDiscussRoomInfoId(roomInfo.getRoomId());
					try {
                       if(storedRoom==null||StringUtils.isNullOrBlank(storedRoom.getRoomId())){
                    	   
               	        // Case details come from the local table when present; otherwise they are
               	        // fetched from the server by the room's case guid. A null result leaves
               	        // the room with an empty summary.
               	        IllCaseInfo storedCase = IllCaseInfo.of(new IllCaseInfoDaoImpl().getIllCaseInfoById(roomInfo.getIllcaseId()));
               	        IllCaseInfo illcaseInfo = null;
               	        
						if (storedCase == null || storedCase.getGuid() == null) {
							illcaseInfo = ConnectionManager
									.getInstance()
									.getConnection()
									.getIllCaseProvider()
									.getIllCaseInfoByGuid(
											roomInfo.getIllcaseId());

							
							} else {
								illcaseInfo = IllCaseInfo.of(new IllCaseInfoDaoImpl().getIllCaseInfoById(roomInfo.getIllcaseId()));
							}
                       if(illcaseInfo!=null){
                    	   // The case creator is looked up among local friends first and fetched
                    	   // from the server only when missing. A null user just leaves header
                    	   // path and user name unset in the summary.
                    	   User user = new UserDaoImpl().getFriendById(illcaseInfo.getCreateby());
   							if (user == null) {
   	   							 user = ConnectionManager
   									.getInstance()
   									.getConnection()
   									.getUserProvider().getUserInfo(illcaseInfo.getCreateby());
					         }
   							
   							IllcaseSummary summary = new IllcaseSummary();
   							summary.setCpid(illcaseInfo.getCreateby());
   							summary.setCreateTime(illcaseInfo.getCreateat());
   							summary.setDiagnose(illcaseInfo.getDiagnose());
   							summary.setGuid(roomInfo.getIllcaseId());
   							if(user!=null){
   							  summary.setHeaderPath(user.getHeader());
   							}
   							summary.setIllprocess(illcaseInfo.getIllProcess());
   							summary.setRemark(illcaseInfo.getRemark());
   							// The sample image is the first image of the last affix that has any
   							// images, because each matching affix overwrites corner. Example:
   							// affixes A [x, y], B [], C [z] give "z". An affix list with no images
   							// yields "", and a null list leaves the sample image unset.
   							if(illcaseInfo.getAffixs()!=null){
   							String corner = "";
   							List<IllCaseAffix> affixs = illcaseInfo.getAffixs();
   							for(IllCaseAffix af:affixs){
   								if(af.getImageList()!=null&&af.getImageList().size()>0){
   									corner = af.getImageList().get(0);
   								}
   							}
   							summary.setSampleimage(corner);
   							}
   							if(user!=null){
   	                        summary.setUsername(user.getUsername());
   	                        }
   							roomInfo.setIllcaseSummary(summary);
                       }else{
                    	   roomInfo.setIllcaseSummary(new IllcaseSummary());
                       }
                       // The room is saved before its members. Any exception in the try block,
                       // such as a failed server call, is printed and the steps after it are
                       // skipped.
                       DiscussRoomInfoDaoImpl dao = new DiscussRoomInfoDaoImpl();
                      
                       dao.createDiscussRoom(roomInfo);
                       DiscussRoomMembersDao memdao  = new DiscussRoomMembersDaoImpl();
                       // Stores the member ids carried in the room itself, with a null list
                       // replaced by an empty one, before the server's member list is stored next.
                       memdao.burkInsert(roomInfo.getUserlist()==null?new ArrayList<String>():roomInfo.getUserlist(), roomInfo.getRoomId());
                       
                       UserDaoImpl userDao = new UserDaoImpl();
                       // Fetches the current member list from the server and stores it through the
                       // roomMemDao field. Then each member id is checked against local users, and
                       // only ids not yet stored are fetched and inserted as friends.
                       List<String> listMembers =  ConnectionManager.getInstance().getConnection().getGroupProvider().getGroupMembers(roomInfo.getRoomId());;
                       roomMemDao.burkInsert(listMembers, roomInfo.getRoomId());
                       int size = listMembers.size();
                       for (int i = 0; i <size; i++) {
                       	User u = new User();
   						u.setDpNumber(listMembers.get(i));
   						if (!userDao.existUser(u)) {
   							//from server
   							User tempU = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(u.getDpNumber());
   							userDao.insertFriend(tempU);
   						}
                  }
                       }
					} catch (Exception e) {
						e.printStackTrace();
					}	
			}
		});
		// Handles discussion-room text messages: store as unread, notify, update the room preview,
		// write the session and broadcast.
		ConnectionManager.getInstance().getConnection().getDiscussRoomProvider().addMessageListener("", new GroupProvider.MessageListener() {
			
			@Override
			public void processMessage(net.eltatra.d2p.doctor.beans.Message message) {
				Intent msgIntent = new Intent(Actions.CLINICMESSAGE_RECEIVE_ACTION);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				msgIntent.putExtras(bundle);
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				message.setIsread(0);
				messDaoImpl.addMessage(message);
				// A message that is not delayed always raises the ordered receive broadcast. A
				// delayed one raises it only while isNotifia is false, so only the first delayed
				// room message after process start notifies.
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(msgIntent, null);
				}
					if(message.isDelay()&&isNotifia==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(msgIntent, null);
					isNotifia = true;
					}
				
				// Sets the room's last activity time and preview text to this message's time and
				// body.
				roomInfoDao.updateDiscussRoomInfo(message.getGroupId(), message.getTime(), message.getData());
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Session msgSession = new Session();
				Intent intent = new Intent(Constance.ACTION_SESSION);
				msgSession.setLastMessageId(message.getMessageId());
				msgSession.setPriority(message.getTime());
				msgSession.setSessionType(SessionType.CLINIC_CHAT);
				// Room sessions use the fixed SESSIONDISSCUSS target id instead of the group id,
				// with the message's time as priority.
				msgSession.setTargetId(Constance.SESSIONDISSCUSS);
				msgSession.setMessageType(MessageType.DiscussRoom);
				msgSession.setSessionContent(message.getData());
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(msgSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
				System.out.println("groupmessage message save and notified:"+message.getData());
			}
		});
		// The room audio handler returns null from process and does its own download in handle,
		// using the message data as a URL.
		ConnectionManager.getInstance().getConnection().getDiscussRoomProvider().addAudioMessageListener("", new MessageProvider.AudioMessageReceiveHandler() {
			
			@Override
			public String process(InputStream in) {
				return null;
			}
			
			@Override
			public void handle(AudioMessage message) {
				
				Intent msgIntent = new Intent(Actions.CLINICMESSAGE_RECEIVE_ACTION);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				msgIntent.putExtras(bundle);
				message.setIsread(0);
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				// Only messages whose id is not yet stored are handled; a repeat id is dropped
				// without notice, storage or session update.
				if( messDaoImpl.getMessageById(message.getMessageId())==null ){
					String filePath = DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE) + StringUtils.generateGUID() + ".amr"; 
					InputStream in = null;
					OutputStream out = null;
					boolean saved = false;
					try {
						in = HttpUtils.getInputStreamFromUrl(message.getData());
						File voiceFile = new File(filePath);
						out = new FileOutputStream(voiceFile);
						// Copies one byte at a time until read returns -1, so saved becomes true
						// only after the whole stream was written. Streams are closed in finally
						// whether or not it succeeded.
						int t = in.read();
						while ( t != -1 ) {
							out.write(t);
							t = in.read();
						}
						saved = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if ( in != null ) in.close();
							if ( out != null ) out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The URL is replaced by the local file path only once the file was fully
					// written; after a download error the message keeps its URL.
					if (saved) {
						message.setData(filePath);
					} else {
						new File(filePath).delete();
					}
					messDaoImpl.addMessage(message);
					if(!message.isDelay()){
						AppUtils.getInstance().getApplication().sendOrderedBroadcast(msgIntent, null);
					}
						if(message.isDelay()&&isNotifia==false){
						AppUtils.getInstance().getApplication().sendOrderedBroadcast(msgIntent, null);
						isNotifia = true;
						}
					// The room preview gets a fixed placeholder label instead of the file path or
					// URL.
					roomInfoDao.updateDiscussRoomInfo(message.getGroupId(), message.getTime(), "[语音]");
					AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
					Session msgSession = new Session();
					Intent intent = new Intent(Constance.ACTION_SESSION);
					msgSession.setLastMessageId(message.getMessageId());
					msgSession.setPriority(message.getTime());
					msgSession.setSessionType(SessionType.CLINIC_CHAT);
					msgSession.setTargetId(Constance.SESSIONDISSCUSS);
					msgSession.setMessageType(MessageType.DiscussRoom);
					// Unlike the text handler, no session content is set for audio.
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					sessionDaoImpl.addSession(msgSession);
					intent.putExtras(new Bundle());
					AppUtils.getInstance().getApplication().sendBroadcast(intent);
					
					
				}
			}
		});
		// Room images are stored with their data as received; nothing is downloaded here and
		// process returns null.
		ConnectionManager.getInstance().getConnection().getDiscussRoomProvider().addImageMessageListener("", new MessageProvider.ImageMessageReceiveHandler() {
			
			@Override
			public void handle(ImageMessage message) {
                  MessageDaoImpl messDaoImpl = new MessageDaoImpl();
                  
				// Same duplicate-id guard as the room audio handler: a repeat id is ignored
				// completely.
				if( messDaoImpl.getMessageById(message.getMessageId())==null ){
					Intent msgIntent = new Intent(Actions.CLINICMESSAGE_RECEIVE_ACTION);
					Bundle bundle = new Bundle();
					bundle.putString("messageID", message.getMessageId());
					msgIntent.putExtras(bundle);
					message.setIsread(0);
					messDaoImpl.addMessage(message);
					AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
					if(!message.isDelay()){
						AppUtils.getInstance().getApplication().sendOrderedBroadcast(msgIntent, null);
					}
						if(message.isDelay()&&isNotifia==false){
						AppUtils.getInstance().getApplication().sendOrderedBroadcast(msgIntent, null);
						isNotifia = true;
						}
					// As with audio, the room preview shows a fixed label instead of the image
					// data.
					roomInfoDao.updateDiscussRoomInfo(message.getGroupId(), message.getTime(), "[图片]");
					Intent intent = new Intent(Constance.ACTION_SESSION);
					Session msgSession = new Session();
					msgSession.setLastMessageId(message.getMessageId());
					msgSession.setPriority(message.getTime());
					msgSession.setSessionType(SessionType.CLINIC_CHAT);
					msgSession.setTargetId(Constance.SESSIONDISSCUSS);
					msgSession.setMessageType(MessageType.DiscussRoom);
					SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
					sessionDaoImpl.addSession(msgSession);
					intent.putExtras(new Bundle());
					AppUtils.getInstance().getApplication().sendBroadcast(intent);
				}
				
			
			
			}
			
			@Override
			public String process(InputStream in) {
				return null;
			}
		});	 
		// For each recommended user, an async task fetches full user info; the session is built in
		// its post-execute callback, so recommendations arrive one by one and in no fixed order.
		ConnectionManager.getInstance().getConnection().getMessageProvider()
		.addRecommandProfessorReceivedHandler(new MessageProvider.RecommandProfessorReceivedHandler() {
			@Override
			public void handler(List<OfUser> listUser) {
				for (OfUser u : listUser) {
					GetUserInfoExtTask getUserInfoExtTask = new GetUserInfoExtTask();
					getUserInfoExtTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {

						@Override
						public void handle(User user) {
							try {
							Session professorSession = new Session();
							professorSession.setSessionType(SessionType.RECOMMANDPROFESSOR);
						    // The password field carries a name and text separated by "##".
						    // Example: "Dr A##Cardiology" gives name "Dr A" and text "Cardiology";
						    // "##Cardiology" gives the default name and "Cardiology". Java's split
						    // drops trailing empty parts, so "Dr A##" becomes one part and both
						    // fall back: the default name, plus real name, a tab, and the
						    // department property or "".
						    if(user.getPassword()!=null&&!user.getPassword().equals("")){
						    String[] parts = user.getPassword().split("##");
						    if(parts.length>1){
						    if(parts[0]!=null&&!parts[0].equals("")){
						    professorSession.setSessionName(parts[0]);
						    }else{
						    professorSession.setSessionName("医生推荐");
						    }
						    if(parts[1]!=null&&!parts[1].equals("")){
						    professorSession.setSessionText(parts[1]);
						    }else{
						    	professorSession.setSessionText(user.getRealName()+"\t"+(user.getProperties().get("department")==null?"":user.getProperties().get("department")));
						    }
						    }else{
						    	professorSession.setSessionName("医生推荐");
						    	professorSession.setSessionText(user.getRealName()+"\t"+(user.getProperties().get("department")==null?"":user.getProperties().get("department")));
						    }
						    }else{
						    	professorSession.setSessionName("医生推荐");
						    	professorSession.setSessionText(user.getRealName()+"\t"+(user.getProperties().get("department")==null?"":user.getProperties().get("department")));
						    }
							// Content copies the text chosen above. Any exception, such as a null
							// user or a null properties map, is caught at the end of handle and
							// only printed.
							professorSession.setSessionContent(professorSession.getSessionText());
							professorSession.setIcon(user.getHeader());
							professorSession.setTargetId(user.getDpNumber());
							professorSession.setMessageType(MessageType.USERMESSAGE);
							// Priority is the current time in milliseconds; the string round-trip
							// yields the same long value.
							professorSession.setPriority(Long.parseLong(System.currentTimeMillis()+""));
							professorSession.setSessionIsRead("0");
							sessionDaoImpl.addSession(professorSession);
							Intent professorIntent = new Intent(Actions.ACTION_SHOWPROFESSORMESSAGE);
							professorIntent.putExtra("professorId", user.getDpNumber());
							// Broadcast order: ordered professor notice with the dp number, then a
							// session refresh, then a tip broadcast with ISSHOW true.
							AppUtils.getInstance().getApplication().sendOrderedBroadcast(professorIntent, null);
							Intent intent = new Intent(Constance.ACTION_SESSION);
							AppUtils.getInstance().getApplication().sendBroadcast(intent);
							Intent tipIntent = new Intent(Constance.ACTION_USERMESSAGE_TIP);
							tipIntent.putExtra("ISSHOW", true);
							AppUtils.getInstance().getApplication().sendBroadcast(tipIntent);
							
						}catch(Exception e){
							e.printStackTrace();
						}		
					   }
			            });
					AsyncTaskUtils.execute(getUserInfoExtTask, new OfUser[]{u});
					}
				}
		});
		// Chooses its branch by the absolute degree, so "5" and "-5" both take the daily-report
		// branch. Any other degree only sends the session broadcast at the end. A degree that is
		// not an integer makes parseInt throw before any branch runs.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addSystemMessageReceivedHandler(new MessageProvider.SystemMessageReceivedHandler() {
			
			@Override
			public void handle(SystemMessage message) {
				int messageDegree = Integer.parseInt(message.getMessageDegree());
				if(Math.abs(messageDegree)==5){//系统消息
					Session systemSession = new Session();
					systemSession.setSessionType(SessionType.SYSTEMMESSAGE);
					systemSession.setSessionName("贴心日报");
					systemSession.setSessionText("查看贴心日报");
					systemSession.setTargetId("systemmessage");
					systemSession.setMessageType(MessageType.SYSTEMMESSAGE);
					// Priority is the message's own time string parsed as a long, not the arrival
					// time.
					systemSession.setPriority(Long.parseLong(message.getMessageTime()));
					systemSession.setSessionIsRead("0");
					sessionDaoImpl.addSession(systemSession);//保存session信息
					
					AppUtils appUtils =new AppUtils();
					// Stores now minus 2,592,000 ms (43.2 minutes earlier) as a string.
					// saveSystemMessage sets the same value again after its insert.
					appUtils.setLastGetMessageTime(System.currentTimeMillis()-2592000L + "");
					
					// The database insert runs on a background thread, so the broadcasts below may
					// go out before the row exists.
					saveSystemMessage(message);//保存数据到数据库
					
					Intent systemintent = new Intent(Actions.ACTION_SHOWSYSTEMMESSAGE);
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(systemintent, null);
					Intent intent = new Intent(Constance.ACTION_SESSION);
					AppUtils.getInstance().getApplication().sendBroadcast(intent);
					Intent tipIntent = new Intent(Constance.ACTION_SYSTEMMESSAGE_TIP);
					tipIntent.putExtra("ISSHOW", true);
					AppUtils.getInstance().getApplication().sendBroadcast(tipIntent);
				}else if(Math.abs(messageDegree)==10){//推送消息
					Session pushSession = new Session();
					pushSession.setSessionType(SessionType.PUSHMESSAGE);
					pushSession.setMessageType(MessageType.SYSTEMMESSAGE);
					// Push sessions store the message type in the last-message-id slot and the
					// message id as target id; priority is the arrival time.
					pushSession.setLastMessageId(message.getMessageType());
					pushSession.setSessionName(message.getMessageTitle());
					pushSession.setTargetId(message.getMessageId());
					pushSession.setSessionIntent(message.getMessageIntent());
					pushSession.setPriority(new Date().getTime());
					pushSession.setIcon(message.getMessageIcon());
					pushSession.setSessionUrl(message.getMessageUrl());
					pushSession.setSessionContent(message.getMessageDesc());
					pushSession.setSessionIsRead("0");
					sessionDaoImpl.addSession(pushSession);
					LogUtil.e("messageId:=========", message.getMessageId()+"");
					Intent systemintent = new Intent(Actions.ACTION_SHOWPUSHMESSAGE);
					Bundle pushBundle = new Bundle();
		            pushBundle.putString("messageType", message.getMessageType());
		            pushBundle.putString("messageIntent", message.getMessageIntent());
		            pushBundle.putString("messageTitle", message.getMessageTitle());
		            pushBundle.putString("messageUrl", message.getMessageUrl());
		            pushBundle.putString("messageContent", message.getMessageDesc());
		            pushBundle.putString("messageIcon", message.getMessageIcon());
		            systemintent.putExtras(pushBundle);
		            // The intent string chooses side effects before the ordered push broadcast
		            // goes out. An exact "DMineActivity" refetches the current user; the other two
		            // branches use substring matching.
		            if(message.getMessageIntent()!=null){
		            	if(message.getMessageIntent().equals("DMineActivity")){//更新我的信息
		            		// The current user is fetched from the server and stored through
		            		// insertFriend, then UPDATE_UI is broadcast; a null result skips both.
		            		User user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(AppUtils.getInstance().getCurrentUser());
		            		if(user!=null){
		            		LogUtil.i("user auth get user info ==============>", user.toString());
		            		userDao.insertFriend(user);
		            		AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.UPDATE_UI));
		            		}
		            	}else if(message.getMessageIntent().contains("MessageChatActivity")){//咨询过期，通知会话
		            		// The pipe is escaped because split takes a regular expression.
		            		// Example: "MessageChatActivity|p123" sends the overdue broadcast with
		            		// patient "p123"; a string with no pipe sends nothing.
		            		String[] parts = message.getMessageIntent().split("\\|");
		            		if(parts.length>1){
		            			String patient = parts[1];
		            			Intent overdueIntent = new Intent ("dp.itrionsun.chatOverdue");
		            			overdueIntent.putExtra("patient", patient);
		            			AppUtils.getInstance().getApplication().sendBroadcast(overdueIntent);
		            		}
		            	}else if(message.getMessageIntent().contains("ExchangeShowActivity") || message.getMessageIntent().contains("ExchangeDoctorConfirmActivity")){
		            		String[] s = message.getMessageIntent().split("#");
		            		//刷新交流列表和交流详情
		            		Intent exDetailIntent = new Intent(Constance.ACTION_EXCHANGE_DETAIL_STATUS_CHANGE);
		            		Intent exListIntent = new Intent(Constance.ACTION_EXCHANGE_LIST_STATUS_CHANGE);
		            		// Only exactly two "#"-separated parts count. Example:
		            		// "ExchangeShowActivity#42" refreshes detail and list for exchange
		            		// "42", while "ExchangeShowActivity#4#2" has three parts and refreshes
		            		// neither.
		            		if(s.length==2){
		            			exDetailIntent.putExtra("exchangeId", s[1]);
		            			AppUtils.getInstance().getApplication().sendBroadcast(exDetailIntent);
		            			exListIntent.putExtra("exchangeId", s[1]);
		            			AppUtils.getInstance().getApplication().sendBroadcast(exListIntent);
		            		}
		            	}
		            }
		            // Sent for every degree-10 message, whatever its intent string held.
		            AppUtils.getInstance().getApplication().sendOrderedBroadcast(systemintent, null);
				}
				// Sent for every degree; degree 5 also sent it above, so it goes out twice there.
				Intent intent = new Intent(Constance.ACTION_SESSION);
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}
		});
		// Recommended-user lists are only logged; their size is written to the log and nothing is
		// stored.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addRecommendUserReceivedHandler(new MessageProvider.RecommendUserReceivedHandler() {
			@Override
			public void handle(List<User> list) {
				LogUtil.e("userMessage:======", list.size()+"-================");
			}
		});
		// Text chats go to a CHAT session keyed by the sender, with the message body as session
		// content. The delayed-message rule uses isNotifiaMsg.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addTextMessageReceivedHandler(new MessageProvider.TextMessageReceivedHandler() {
			public void handle(TextMessage message) {
				Intent showMessageIntent = new Intent(Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				// Unlike the room handlers, isread is not set here before storing.
				messDaoImpl.addMessage(message);
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
				}
				if(message.isDelay()&&isNotifiaMsg==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(Constance.ACTION_SESSION);
				Session chatTextSession = new Session();
				chatTextSession.setLastMessageId(message.getMessageId());
				chatTextSession.setPriority(message.getTime());
				chatTextSession.setSessionType(SessionType.CHAT);
				chatTextSession.setTargetId(message.getFrom());
				chatTextSession.setMessageType(MessageType.TEXT);
				chatTextSession.setSessionContent(message.getData());
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(chatTextSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}
		});
		ConnectionManager.getInstance().getConnection().getMessageProvider().addImageMessageReceivedHandler(new MessageProvider.ImageMessageReceiveHandler() {

			// The image is stored first, then the notice goes out, so receivers can load it by the
			// messageID extra.
			public void handle(ImageMessage message) {
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				messDaoImpl.addMessage(message);
				Intent showMessageIntent = new Intent(Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
				}
					if(message.isDelay()&&isNotifiaMsg==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(Constance.ACTION_SESSION);
				Session chatImageSession = new Session();
				chatImageSession.setLastMessageId(message.getMessageId());
				chatImageSession.setPriority(message.getTime());
				chatImageSession.setSessionType(SessionType.CHAT);
				chatImageSession.setTargetId(message.getFrom());
				chatImageSession.setMessageType(MessageType.IMAGE);
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(chatImageSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}

			// Writes the incoming stream byte by byte to a new GUID-named .jpg in the image
			// directory and returns its path. It returns null if the file cannot be opened or a
			// read or write fails. Both streams are closed in finally on every path.
			public String process(InputStream in) {
				FileOutputStream fos = null;
				try {
					String filePath = DirectoryManager.getDirectory(DirectoryManager.DIR.IMAGE) + File.separator + StringUtils.generateGUID() + ".jpg";
					File file = new File(filePath);
					fos = new FileOutputStream(file);
					int t = in.read();
					while (t != -1) {
						fos.write(t);
						t = in.read();
					}
					return filePath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null)
							in.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
		// Same flow as the image handler, with the session marked AUDIO.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addAudioMessageReceivedHandler(new MessageProvider.AudioMessageReceiveHandler() {

			public void handle(AudioMessage message) {
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				messDaoImpl.addMessage(message);
				Intent showMessageIntent = new Intent(Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
				}
					if(message.isDelay()&&isNotifiaMsg==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(Constance.ACTION_SESSION);
				Session chatAudioSession = new Session();
				chatAudioSession.setLastMessageId(message.getMessageId());
				chatAudioSession.setPriority(message.getTime());
				chatAudioSession.setSessionType(SessionType.CHAT);
				chatAudioSession.setTargetId(message.getFrom());
				chatAudioSession.setMessageType(MessageType.AUDIO);
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(chatAudioSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}

			// Like the image process method, but saves a .amr file in the voice directory and
			// catches every Exception type.
			public String process(InputStream in) {
				FileOutputStream fos = null;
				try {
					String filePath = DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE) + File.separator + StringUtils.generateGUID() + ".amr";
					File file = new File(filePath);
					fos = new FileOutputStream(file);
					int t = in.read();
					while (t != -1) {
						fos.write(t);
						t = in.read();
					}
					return filePath;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
		
		// ID-card messages follow the chat pattern; here the read-change broadcast is sent before
		// the show-message notice.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addIdCardReceivedHandler(new MessageProvider.IdCardMessageReceivedHandler() {

			public void handle(IdCardMessage message) {
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				messDaoImpl.addMessage(message);
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(Constance.ACTION_SESSION);
				Intent showMessageIntent = new Intent(Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
				}
					if(message.isDelay()&&isNotifiaMsg==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				Session chatIdCardSession = new Session();
				chatIdCardSession.setLastMessageId(message.getMessageId());
				chatIdCardSession.setPriority(message.getTime());
				chatIdCardSession.setSessionType(SessionType.CHAT);
				chatIdCardSession.setTargetId(message.getFrom());
				chatIdCardSession.setMessageType(MessageType.IDCARD);
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(chatIdCardSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}
		});
		// Before the message is stored, the referenced case and its creator are copied to local
		// tables. Any failure in that step is printed, and the message is still stored and
		// announced below.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addIllcaseMessageReceivedHandler(new MessageProvider.IllcaseMessageReceivedHandler() {

			@Override
			public void handle(IllCaseMessage message) {
				
				try {
				IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
				IllCaseInfo illCaseInfo = null;
				// The message data holds the case guid. A case missing locally is fetched from the
				// server, then saved with its affixes.
				if (!illCaseInfoDao
						.existIllcaseInfoByGuid(message.getData())) {
					illCaseInfo = ConnectionManager
							.getInstance()
							.getConnection()
							.getIllCaseProvider()
							.getIllCaseInfoByGuid(message.getData());

					illCaseInfoDao.insertNewIllCaseInfo(illCaseInfo.toBean());
					IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();
					if (illCaseInfo != null && illCaseInfo.getAffixs() != null) {
						// Each affix insert has its own try, so one failing affix does not stop
						// the others from being saved.
						for(IllCaseAffix affix : illCaseInfo.getAffixs()){
							try{
								affixDao.insertNewAffix(affix);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					illCaseInfo = IllCaseInfo.of(illCaseInfoDao
							.getIllCaseInfoById(message.getData()));
				}
				// The creator is fetched from the server only when the local user table has no
				// entry for that number.
				String userNumber = illCaseInfo.getCreateby();
				UserDaoImpl userDao = new UserDaoImpl();
				User u = new User();
				u.setDpNumber(userNumber);
				if(!userDao.existUser(u)){
					User tempU = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(userNumber);
					userDao.insertFriend(tempU);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				messDaoImpl.addMessage(message);
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(Constance.ACTION_SESSION);
				Intent showMessageIntent = new Intent(Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
				}
					if(message.isDelay()&&isNotifiaMsg==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				Session chatIllCaseSession = new Session();
				chatIllCaseSession.setLastMessageId(message.getMessageId());
				chatIllCaseSession.setPriority(message.getTime());
				chatIllCaseSession.setSessionType(SessionType.CHAT);
				chatIllCaseSession.setTargetId(message.getFrom());
				chatIllCaseSession.setMessageType(MessageType.ILLCASE);
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(chatIllCaseSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}
		});
		
		// Web case messages carry a guid in their data. The JSON for that guid is fetched and
		// stored once; later messages with the same guid skip the fetch.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addWebIllcaseMessageReceivedHandler(new MessageProvider.WebIllcaseMessageReceivedHandler() {

			@Override
			public void handle(WebIllCaseMessage message) {
				
				try {
				WebIllCaseDao webillCaseDao = new WebIllCaseDaoImpl();
				if (!webillCaseDao
						.existWebIllcaseByGuid(message.getData())) {
					String webIllCaseJson = ConnectionManager
							.getInstance()
							.getConnection()
							.getWebIllCaseProvider()
							.getWebIllCaseInfoByGuid(message.getData());
					
					webillCaseDao.insertNewWebIllCase(message.getData(), webIllCaseJson);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
				// Outside the try, so the message is stored and announced even if the web case
				// fetch failed.
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				messDaoImpl.addMessage(message);
				AppUtils.getInstance().getApplication().sendBroadcast(new Intent(Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(Constance.ACTION_SESSION);
				Intent showMessageIntent = new Intent(Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				if(!message.isDelay()){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
				}
					if(message.isDelay()&&isNotifiaMsg==false){
					AppUtils.getInstance().getApplication().sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				Session chatWebIllCaseSession = new Session();
				chatWebIllCaseSession.setLastMessageId(message.getMessageId());
				chatWebIllCaseSession.setPriority(message.getTime());
				chatWebIllCaseSession.setSessionType(SessionType.CHAT);
				chatWebIllCaseSession.setTargetId(message.getFrom());
				chatWebIllCaseSession.setMessageType(MessageType.WEBILLCASE);
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(chatWebIllCaseSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}
		});
		
		// Add-number messages are handled like text chats, including a TEXT session type and the
		// message body as session content.
		ConnectionManager.getInstance().getConnection().getMessageProvider().addAddNumMessageReceivedHandler(new MessageProvider.AddNumMessageReceivedHandler() {

			@Override
			public void handle(AddNumMessage message) {
				LogUtil.i(this.getClass().getName(), "message.toString():"
						+ message.toString());
				Intent showMessageIntent = new Intent(
						Actions.ACTION_SHOWMESSAGE);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", message.getMessageId());
				showMessageIntent.putExtras(bundle);
				MessageDaoImpl messDaoImpl = new MessageDaoImpl();
				messDaoImpl.addMessage(message);
				if (!message.isDelay()) {
					AppUtils.getInstance().getApplication()
							.sendOrderedBroadcast(showMessageIntent, null);
				}
				if (message.isDelay() && isNotifiaMsg == false) {
					AppUtils.getInstance().getApplication()
							.sendOrderedBroadcast(showMessageIntent, null);
					isNotifiaMsg = true;
				}
				AppUtils
						.getInstance()
						.getApplication()
						.sendBroadcast(
								new Intent(
										Actions.MESSAGE_READ_CHANGE));
				Intent intent = new Intent(
						Constance.ACTION_SESSION);
				Session msgSession = new Session();
				msgSession.setLastMessageId(message.getMessageId());
				msgSession.setPriority(message.getTime());
				msgSession.setSessionType(SessionType.CHAT);
				msgSession.setTargetId(message.getFrom());
				msgSession.setMessageType(MessageType.TEXT);
				msgSession.setSessionContent(message.getData());
				SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
				sessionDaoImpl.addSession(msgSession);
				intent.putExtras(new Bundle());
				AppUtils.getInstance().getApplication().sendBroadcast(intent);
			}
		});
		
		
		
		// Called last, after every listener and handler above has been set.
		ConnectionManager.getInstance().getConnection().getMessageProvider().receive();
		System.out.println("listener added");
	}
	
	/**
	 * 保存贴心日报到数据库消息
	 * @param message
	 */
	private void saveSystemMessage(final SystemMessage message) {
		// The insert runs on an AsyncTask thread, so the caller returns before it finishes. After
		// a successful insert the last-get time is set again; an exception skips that and is only
		// printed.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// 数据库操作
				CloudDbo db = new CloudDbo(AppUtils.getInstance().getApplication());
				try {
					db.insertSystemMessage(message, AppUtils.getInstance().getCurrentUser());
					AppUtils appUtils =new AppUtils();
					appUtils.setLastGetMessageTime(System.currentTimeMillis()-2592000L + "");
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	/**
	 * Inserts each user for the current account on a background thread. An exception stops the
	 * loop at that user and is only printed, so later users in the list are not inserted.
	 */
	private void getDBUserMessageList(final List<User> list) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// 数据库操作
				CloudDbo db = new CloudDbo(AppUtils.getInstance().getApplication());
				try {
					for (User user : list) {
						db.insertUserMessage(user, AppUtils.getInstance().getCurrentUser());
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	
	
	
	
	/**
	 * Polls stored messages that are still sending and marks stale ones as failed, sending an
	 * ordered status broadcast for each one.
	 */
	private class MessageWatch extends Thread {
		
		@Override
		public void run() {
			final CommonsLog log = CommonsLog.getLog(this.getClass());
			
			while ( true ) {
				try {
					MessageDaoImpl messageDao = new MessageDaoImpl();
					// A new DAO is created on each pass; an exception anywhere in the pass is
					// printed and the thread goes on to the sleep.
					List<Message> list = messageDao.getAllSendingMsg();
					if ( list != null && list.size() > 0 ) {
						long now = System.currentTimeMillis();
						for ( Message m : list ) {
							// Timeout is 20 s from the message's own time. Example: time 1000 and
							// now 21000 gives 20000, so it fails now; at now 20999 the gap is
							// 19999 and it waits for a later pass. With 5 s sleeps, a message
							// fails between 20 and about 25 s after its time.
							if ( m != null && now - m.getTime() >= 20 * 1000 ) {
								log.info("message send time out: " + m.toString());
								messageDao.markAsFailedMsg(m.getMessageId());
								
								// send failure msg notice
								Intent send_Intent  = new Intent(Actions.ACTION_UPDATE_MESSAGE_STATUE);
								send_Intent.putExtra("MessageID", m.getMessageId());
								// Status 2 goes out with the message id so receivers can show that
								// message as failed.
								send_Intent.putExtra("MessageStatus", 2);
								sendOrderedBroadcast(send_Intent, null);
							} 
						}
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
					
				// An interrupt ends the loop, so this daemon thread stops when the service is
				// destroyed.
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
