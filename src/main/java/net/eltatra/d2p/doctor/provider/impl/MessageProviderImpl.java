/*
 * Converts traffic on an XMPP connection into the app's message beans and back. Incoming chat
 * messages are sorted first by a system-message extension and then by a body prefix such as
 * ##audio## or ##image##. Each one becomes a typed bean and goes to the handler stored in the
 * matching field. Presence packets drive the friend callbacks. The add* setters must run before
 * receive(), which installs the listeners and drains offline messages. Most delivered messages
 * then trigger a read-state HTTP request. Outgoing beans are encoded with the same prefixes so the
 * receiving side can parse them.
 */
package net.eltatra.d2p.doctor.provider.impl;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.BatchMessage;
import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.beans.OfUser;
import net.eltatra.d2p.doctor.beans.SystemMessage;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.beans.WebIllCaseMessage;
import net.eltatra.d2p.doctor.provider.MessageProvider;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.config.ServerSetting;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.DelayInformation;

public class MessageProviderImpl implements MessageProvider {

	/**
	 * The single XMPP connection that every listener is attached to and every chat or packet is
	 * sent through; it is set only by the constructor.
	 */
	private Connection connection;
	/**
	 * Remembers the presence listener installed by the last receive() call, so a later call can
	 * remove it first and only one stays active.
	 */
	private PacketListener presenceListener;
	/**
	 * These three handlers are static, so setting one through any instance replaces it for every
	 * instance.
	 */
	private static SystemMessageReceivedHandler systemmessageHandler;
	private static RecommendUserReceivedHandler  recommenduserHandler;
	private static RecommandProfessorReceivedHandler professorReceivedHandler;
	/**
	 * Each handler field holds at most one handler, and its add* setter replaces rather than adds.
	 * While a field is null, the matching event is built or parsed but not delivered.
	 */
	OnSubscribeReceivedHandler onSubscribeReceivedHandler;
	OnSubscribeOkHandler onSubscribeOkHandler;
	FriendsOnlineHandler friendsOnlineHandler;
	FriendsOfflineHandler friendsOfflineHandler;
	TextMessageReceivedHandler textMessageReceivedHandler;
	ImageMessageReceiveHandler imageMessageReceiveHandler;
	AudioMessageReceiveHandler audioMessageReceiveHandler;
	OfflineMessageReceiveHandler offlineMessageReceiveHandler;



	IllcaseMessageReceivedHandler illcaseHandler;
	WebIllcaseMessageReceivedHandler webillcaseHandler;
	AddNumMessageReceivedHandler addNumHandler;
	IdCardMessageReceivedHandler cardMessageReceivedHandler;

	/**
	 * Kept as one instance so receive() can test whether it is already registered. It attaches a
	 * message listener to every chat, whether created locally or by the other party.
	 */
	private ChatManagerListener chatListener = new ChatManagerListener() {

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			chat.addMessageListener(new MessageListener() {

				@Override
				public void processMessage(Chat chat, Message message) {
					// Messages that carry an error are dropped without any callback.
					if (message.getError() == null) {
						String type;
						String content;
						// The extension is checked before the body, so a message that carries it
						// never reaches the prefix routing below.
						final DefaultPacketExtension systemmessage = (DefaultPacketExtension)message.getExtension("systemmessage", "systemmessage");
						if(systemmessage != null) {
							type = systemmessage.getValue("type");
							content = systemmessage.getValue("data");
							Gson gson = new Gson();
							// The extension must have a type value, because a switch on a null
							// String throws NullPointerException.
							switch(type) {
							case "recommenduser":
								// A TypeToken keeps the generic element type, which erasure would
								// otherwise lose; without it Gson would build maps instead of User
								// objects.
								Type recommendUserType = new TypeToken<ArrayList<User>>(){}.getType();
								List<User> recommendUsers = gson.fromJson(content, recommendUserType);
								if(recommendUsers != null && recommenduserHandler != null ) {
									recommenduserHandler.handle(recommendUsers);
								}
								// Returning here keeps recommendation payloads from also being
								// parsed as a SystemMessage below.
								return;
							case "recommendprofessor":
								Type recommendProfessol = new TypeToken<ArrayList<OfUser>>(){}.getType();
								List<OfUser> recommendUsersProfessor = gson.fromJson(content, recommendProfessol);
								if(recommendUsersProfessor != null && professorReceivedHandler != null) {
									professorReceivedHandler.handler(recommendUsersProfessor);
								}
								return;
							}

							// Any other type, including an unknown one, has its data parsed as a
							// single SystemMessage.
							final SystemMessage systemMessage = gson.fromJson(content, SystemMessage.class);

							if(systemmessageHandler != null && systemMessage != null) {
								systemmessageHandler.handle(systemMessage);
							}
						} else if(message.getBody() == null || (message.getFrom() != null && StringUtils.parseName(message.getFrom()).equals(StringUtils.parseName(message.getTo())))){
							// messages without a body and messages sent by the current user themselves are ignored
						} else {
							// The delay extension is present when the server delivers a stored
							// message. Its stamp then replaces the local clock and the message is
							// marked delayed.
							DelayInformation inf = (DelayInformation) message
									.getExtension("x", "jabber:x:delay");
							// Prefixes are tested in this order, and a body that matches none is
							// treated as plain text. Each replace() call removes every occurrence
							// of the prefix, not only the leading one.
							if(message.getBody().startsWith("##audio##")) {
								String base64 = message.getBody().replace("##audio##", "");

								// Audio bodies have the form "##audio####<seconds>##<base64>". For
								// "##audio####7##<data>", the prefix is stripped to "##7##<data>",
								// the pattern finds "##7##", the base64 becomes "<data>", and the
								// length becomes "7". The value 2 is used when no length segment
								// is present.
								String length = "2";
								Pattern pattern = Pattern.compile("##\\d+##");
								if(base64.startsWith("##")) {
									Matcher matcher = pattern.matcher(base64);
									if (matcher.find()) {
										length = matcher.group();
										// replaceFirst treats its first argument as a regex, but
										// the matched text holds only '#' and digits, so it
										// matches literally.
										base64 = base64.replaceFirst(length, "");
										length = length.replace("#", "");
									}
								}

								byte[] data = StringUtils.decodeBase64(base64);
								// Without an audio handler the decoded bytes are discarded, and no
								// message is delivered or marked read.
								if(audioMessageReceiveHandler != null) {
									InputStream in = new ByteArrayInputStream(data);
									// The handler stores the raw audio, and the path it returns
									// becomes the message data.
									String savePath = audioMessageReceiveHandler.process(in);
									AudioMessage audioMessage = new AudioMessage();
									audioMessage.setData(savePath);
									audioMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
									audioMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
									audioMessage.setMessageId(message.getPacketID());
									if(inf != null) {
										audioMessage.setTime(inf.getStamp().getTime());
										audioMessage.setDelay(true);
									} else {
										audioMessage.setTime(new Date().getTime());
									}

									// Only digits reach parseInt, but a digit run too large for an
									// int still throws. The exception is swallowed and the bean
									// keeps its default length.
									try {
										audioMessage.setAudioLength(Integer.parseInt(length));
									} catch (Exception e) {
									}


									audioMessageReceiveHandler.handle(audioMessage);
									
									// Sender and receiver are reduced to the part before '@'. A
									// JID without '@' makes indexOf return -1, and substring then
									// throws.
									String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
									String to = message.getTo().substring(0, message.getTo().indexOf("@"));
									
									if(from != null && !from.equals("") && to != null && !to.equals("")) {
										updateReadState(from, to);
									}

								}
							} else if(message.getBody().startsWith("##image##")) {
								// After the prefix, an image body is either a URL starting with
								// "http", kept as is, or base64 data, which the handler saves to a
								// path.
								String base64 = message.getBody().replace("##image##", "");
								ImageMessage imageMessage = new ImageMessage();
								// This stays empty when the body is base64 and no image handler is
								// set.
								String savePath = "";
								if(base64.startsWith("http")) {
									savePath = base64;
								} else {
									byte[] data = StringUtils.decodeBase64(base64);
									if(imageMessageReceiveHandler != null) {
										InputStream in = new ByteArrayInputStream(data);
										savePath = imageMessageReceiveHandler.process(in);
									}
								}
								imageMessage.setData(savePath);
								imageMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
								imageMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
								imageMessage.setMessageId(message.getPacketID());
								if(inf != null) {
									imageMessage.setTime(inf.getStamp().getTime());
									imageMessage.setDelay(true);
								} else {
									imageMessage.setTime(new java.util.Date().getTime());
								}
								// The bean is built even without a handler, and the read-state
								// update below still runs.
								if(imageMessageReceiveHandler != null) {
									imageMessageReceiveHandler.handle(imageMessage);
								}
								
								String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
								String to = message.getTo().substring(0, message.getTo().indexOf("@"));
								
								if(from != null && !from.equals("") && to != null && !to.equals("")) {
									updateReadState(from, to);
								}
							} else if(message.getBody().startsWith("##illcase##")) {
								// A blank case id skips the whole branch, including the read-state
								// update.
								String illcaseId = message.getBody().replace("##illcase##", "");
								if(net.eltatra.d2p.doctor.utils.StringUtils.isNotBlank(illcaseId)) {
									IllCaseMessage illCaseMessage = new IllCaseMessage();
									illCaseMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
									illCaseMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
									illCaseMessage.setMessageId(message.getPacketID());
									illCaseMessage.setData(illcaseId);
									if(inf != null) {
										illCaseMessage.setTime(inf.getStamp().getTime());
										illCaseMessage.setDelay(true);
									} else {
										illCaseMessage.setTime(new Date().getTime());
									}
									if(illcaseHandler != null) {
										illcaseHandler.handle(illCaseMessage);
									}
									String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
									String to = message.getTo().substring(0, message.getTo().indexOf("@"));
									if(from != null && !from.equals("") && to != null && !to.equals("")) {
										updateReadState(from, to);
									}
								}
							}  else if(message.getBody().startsWith("##idcard##")) {
								// The same rule applies as for case messages: a blank value means
								// nothing is delivered or marked read.
								String dpnumber  = message.getBody().replace("##idcard##", "");
								if(net.eltatra.d2p.doctor.utils.StringUtils.isNotBlank(dpnumber)) {
									IdCardMessage cardMessage = new IdCardMessage();
									cardMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
									cardMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
									cardMessage.setMessageId(message.getPacketID());
									cardMessage.setData(dpnumber);
									if(inf != null) {
										cardMessage.setTime(inf.getStamp().getTime());
										cardMessage.setDelay(true);
									} else {
										cardMessage.setTime(new Date().getTime());
									}
									if(cardMessageReceivedHandler != null) {
										cardMessageReceivedHandler.handle(cardMessage);
									}
									String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
									String to = message.getTo().substring(0, message.getTo().indexOf("@"));
									if(from != null && !from.equals("") && to != null && !to.equals("")) {
										updateReadState(from, to);
									}
								}
							}
							else if(message.getBody().startsWith("##webillcase##")) {
								// Unlike the other typed branches, this one delivers the message
								// without calling updateReadState.
								String illcaseId = message.getBody().replace("##webillcase##", "");
								if(net.eltatra.d2p.doctor.utils.StringUtils.isNotBlank(illcaseId)) {
									WebIllCaseMessage webillCaseMessage = new WebIllCaseMessage();
									webillCaseMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
									webillCaseMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
									webillCaseMessage.setMessageId(message.getPacketID());
									webillCaseMessage.setData(illcaseId);
									if(inf != null) {
										webillCaseMessage.setTime(inf.getStamp().getTime());
										webillCaseMessage.setDelay(true);
									} else {
										webillCaseMessage.setTime(new Date().getTime());
									}
									if(webillcaseHandler != null) {
										webillcaseHandler.handle(webillCaseMessage);
									}
								}
							} else if(message.getBody().startsWith("##addnumber##")) {
								// The payload must be "<id>##<body>". For "##addnumber##42##hi",
								// split gives ["42", "hi"], so the id is "42" and the data is
								// "hi". Any other piece count, such as a body that itself holds
								// "##", leaves dataBody empty, and the message is dropped.
								String addNumPayload = message.getBody().replace("##addnumber##", "");
								String[] data = addNumPayload.split("##");
								String dataBody = "";
								String addNumId = "";
								if(data.length == 2) {
									dataBody = data[1];
									addNumId = data[0];
								}
								if(net.eltatra.d2p.doctor.utils.StringUtils.isNotBlank(dataBody)) {
									AddNumMessage addNumMessage = new AddNumMessage();
									addNumMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
									addNumMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
									addNumMessage.setMessageId(message.getPacketID());
									addNumMessage.setData(dataBody);
									addNumMessage.setAddNumberId(addNumId);
									if(inf != null) {
										addNumMessage.setTime(inf.getStamp().getTime());
										addNumMessage.setDelay(true);
									} else {
										addNumMessage.setTime(new Date().getTime());
									}
									if(addNumHandler != null) {
										addNumHandler.handle(addNumMessage);
									}
									String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
									String to = message.getTo().substring(0, message.getTo().indexOf("@"));
									if(from != null && !from.equals("") && to != null && !to.equals("")) {
										updateReadState(from, to);
									}
								}
							} else {
								// Fallback for any body without a known prefix. Only this branch
								// sets the delay flag to false explicitly.
								TextMessage textMessage = new TextMessage();
								textMessage.setData(message.getBody());
								textMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
								textMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
								textMessage.setMessageId(message.getPacketID());
								if(inf != null) {
									textMessage.setTime(inf.getStamp().getTime());
									textMessage.setDelay(true);
								} else {
									textMessage.setTime(new Date().getTime());
									textMessage.setDelay(false);
								}
								if(textMessageReceivedHandler != null) {
									textMessageReceivedHandler.handle(textMessage);
								}
								String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
								String to = message.getTo().substring(0, message.getTo().indexOf("@"));
								if(from != null && !from.equals("") && to != null && !to.equals("")) {
									updateReadState(from, to);
								}
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Only stores the connection; nothing listens until receive() is called.
	 */
	public MessageProviderImpl(Connection connection) {
		super();
		this.connection = connection;
	}

	/**
	 * Order matters here: the presence listener is swapped first, then the shared chat listener is
	 * added at most once, then offline messages are fetched if a handler is already set.
	 */
	@Override
	public void receive() {
		// An AndFilter wrapping a single filter accepts the same packets as that filter alone.
		PacketFilter filter = new AndFilter(new PacketTypeFilter(Presence.class));
		PacketListener listener = new PacketListener() {

			public void processPacket(Packet packet) {
				if (packet instanceof Presence) {
					Presence presence = (Presence) packet;
					String from = presence.getFrom();
					if (presence.getType().equals(Presence.Type.subscribe)) {

						if(onSubscribeReceivedHandler != null) {
							// For subscribe requests the handler receives the sender's local part
							// and then that same local part followed by a fixed notice text. The
							// other presence handlers receive the full from address.
							onSubscribeReceivedHandler.handle(presence.getFrom().substring(0, presence.getFrom().indexOf("@")), presence.getFrom().substring(0, presence.getFrom().indexOf("@")) + "请求加您为好友");
						}
					} else if (presence.getType().equals(Presence.Type.subscribed)) {
						if(onSubscribeOkHandler != null) {
							onSubscribeOkHandler.handle(from);
						}

					} else if (presence.getType().equals(Presence.Type.unsubscribe)) {
					} else if (presence.getType().equals(Presence.Type.unsubscribed)) {
						// 拒绝好友请求
					} else if (presence.getType().equals(Presence.Type.unavailable)) {
						if(friendsOfflineHandler != null) {
							friendsOfflineHandler.handle(from);
						}
					} else if (presence.getType().equals(Presence.Type.available)) {
						if(friendsOnlineHandler != null) {
							friendsOnlineHandler.handle(from);
						}
					}
				}
			}
		};

		// Removing the previous listener keeps repeated receive() calls from stacking presence
		// callbacks.
		if(presenceListener != null) {
			this.connection.removePacketListener(presenceListener);
		}
		presenceListener = listener;
		this.connection.addPacketListener(listener, filter);
		ChatManager chatManager = this.connection.getChatManager();
		// The containment check keeps a second receive() from attaching another message listener
		// to each new chat, which would deliver every message twice.
		if(!chatManager.getChatListeners().contains(chatListener)) {
			this.connection.getChatManager().addChatListener(chatListener);
		}


		// Offline messages are fetched only if the offline handler was set before receive() runs.
		if(offlineMessageReceiveHandler != null) {
			OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
			try {
				// Every offline message becomes a TextMessage with its raw body, even if that body
				// has an audio or image prefix. Its time is the current clock, not the stored
				// delay stamp.
				Iterator<Message> it = offlineMessageManager.getMessages();
				while(it.hasNext()) {
					Message message = it.next();
					TextMessage textMessage = new TextMessage();
					textMessage.setData(message.getBody());
					textMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
					textMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
					textMessage.setMessageId(message.getPacketID());
					textMessage.setTime(new Date().getTime());
					offlineMessageReceiveHandler.handle(textMessage);

					String to = message.getTo().substring(0, message.getTo().indexOf("@"));
					String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
					if(from != null && !from.equals("") && to != null && !to.equals("")) {
						updateReadState(from, to);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void addSubScribeRequestHandler(OnSubscribeReceivedHandler handler) {
		this.onSubscribeReceivedHandler = handler;
	}

	@Override
	public void addSubSubscribeOkHandler(OnSubscribeOkHandler handler) {
		this.onSubscribeOkHandler = handler;
	}

	@Override
	public void addFriendsOnlineHandler(FriendsOnlineHandler handler) {
		this.friendsOnlineHandler = handler;
	}

	@Override
	public void addFriendsOfflineHandler(FriendsOfflineHandler handler) {
		this.friendsOfflineHandler = handler;
	}

	@Override
	public void addTextMessageReceivedHandler(TextMessageReceivedHandler handler) {
		this.textMessageReceivedHandler = handler;
	}
	/**
	 * 从文件中读取字节数组
	 */
	public static byte[] getBytesFromFile(File file){
		// Reads the whole file into memory in 1000-byte chunks. It returns null for a null file or
		// on an IOException, and sendMessage and sendBatchMessage treat null as meaning the file
		// could not be read.
		ByteArrayOutputStream out = null;
		FileInputStream fis = null;
		if(file!=null){
			try {
				fis=new FileInputStream(file);
				int buflen = 1000; // 一次读取n byte
				out = new ByteArrayOutputStream(buflen); // 把读入的内容放到这个对象里
				byte[] buf = new byte[buflen]; // 用来保持每次读出的内容
				int readlen = 0; // 每次读取的byte的数量
				while ((readlen = fis.read(buf)) != -1) { // 把数据读入到buf数组中
					out.write(buf, 0, readlen); // 再把这些内容写入out对象
				}
				fis.close();
				out.close();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
				// everything written.
				return out.toByteArray();
			} catch (IOException e) {
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return null;
	}

	@Override
	public void sendMessage(net.eltatra.d2p.doctor.beans.Message message) throws XMPPException {
		// A new chat to "<id>@<service>" is created for each send. Creating it also fires
		// chatCreated on the registered chat listener, so replies in that chat are routed like any
		// other.
		Chat chat = connection.getChatManager().createChat(message.getTo() + "@" + connection.getServiceName(), null);
		// Each type is written with the prefix that the chat listener parses; a type not listed
		// here sends nothing.
		if(message.getMessageType() == MessageType.TEXT) {
			chat.sendMessage(message.getData());
		} else if (message.getMessageType() == MessageType.AUDIO) {
			AudioMessage audioMessage = (AudioMessage)message;
			// For audio, the message data is a file path; the file is read fully and sent as
			// base64 in the body.
			byte[] audioData = getBytesFromFile(new File(message.getData()));
			if(audioData == null) {
				throw new XMPPException("Audio file could not be read: " + message.getData());
			}
			// With an audio length of 7 the body becomes "##audio####7##<base64>", which matches
			// the parsing in the chat listener.
			chat.sendMessage("##audio####"+audioMessage.getAudioLength()+"##"+StringUtils.encodeBase64(audioData));
		} else if (message.getMessageType() == MessageType.IMAGE) {
			// The image data is sent unchanged, so it should be either a URL or base64 for the
			// receiver to handle.
			chat.sendMessage("##image##"+message.getData());

		} else if (message.getMessageType() == MessageType.ILLCASE) {
			chat.sendMessage("##illcase##"+message.getData());
		} else if(message.getMessageType() == MessageType.WEBILLCASE) {
			chat.sendMessage("##webillcase##"+message.getData());
		} else if(message.getMessageType() == MessageType.ADDNUMBER) {
			// The id and the data are joined by "##". The data must not contain "##", or the
			// receiver's split yields more than two pieces and drops the message.
			chat.sendMessage("##addnumber##"+message.getAddNumberId()+"##"+message.getData());
		} else if(message.getMessageType() == MessageType.IDCARD) {
			chat.sendMessage("##idcard##" + message.getData());
		}
	}

	@Override
	public void addImageMessageReceivedHandler(ImageMessageReceiveHandler handler) {
		this.imageMessageReceiveHandler = handler;
	}

	@Override
	public void addAudioMessageReceivedHandler(AudioMessageReceiveHandler handler) {
		this.audioMessageReceiveHandler = handler;
	}

	@Override
	public void addOfflineMessageReceiveHandler(OfflineMessageReceiveHandler handler) {
		this.offlineMessageReceiveHandler = handler;
	}

	@Override
	public void addIllcaseMessageReceivedHandler(IllcaseMessageReceivedHandler handler) {
		this.illcaseHandler = handler;
	}

	@Override
	public void addWebIllcaseMessageReceivedHandler(WebIllcaseMessageReceivedHandler handler) {
		this.webillcaseHandler = handler;
	}
	@Override
	public void addAddNumMessageReceivedHandler(AddNumMessageReceivedHandler handler) {
		this.addNumHandler = handler;
	}

	@Override
	public void sendBatchMessage(net.eltatra.d2p.doctor.beans.Message message) throws XMPPException {
		// For audio, the file is read only to confirm it is readable and its bytes are discarded;
		// the packet itself is built from the bean.
		if(message.getMessageType() == MessageType.AUDIO && getBytesFromFile(new File(message.getData())) == null) {
			throw new XMPPException("Audio file could not be read: " + message.getData());
		}
		this.connection.sendPacket(new BatchMessage(message));
	}

	@Override
	public void addSystemMessageReceivedHandler(SystemMessageReceivedHandler handler) {
		this.systemmessageHandler = handler;
	}

	@Override
	public void addRecommendUserReceivedHandler(
			RecommendUserReceivedHandler handler) {
		this.recommenduserHandler = handler;

	}

	/**
	 * Uploads an image over HTTP on a background thread. onPostExecute then sends the URL returned
	 * by the server as an image message in the given chat.
	 */
	public void uploadFiles(final Chat chat,final String imagePath) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				HttpClient httpClient = null;
				try {
					// The endpoint string goes through ServerSetting.apply before the request is
					// built.
					HttpPost httppost = new HttpPost(ServerSetting.apply("http://203.0.113.10:8680/DoctorAPI/api/upload/images"));

					MultipartEntity mpEntity = new MultipartEntity();
					// A "thumbnail" form field with the value "sm" is sent alongside the file
					// part.
					ContentBody thumbnail = new StringBody("sm");
					mpEntity.addPart("thumbnail", thumbnail);

					File file = new File(imagePath);
					mpEntity.addPart("images", new FileBody(file));

					httpClient = new DefaultHttpClient();

					httppost.setEntity(mpEntity);
					HttpResponse response = httpClient.execute(httppost);
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases the client's connections
					// whether the request succeeded or threw.
					if (httpClient != null) httpClient.getConnectionManager().shutdown();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("upload/images", String.valueOf(result));
				String imageUrl = "";

				// A null result, caused by any failure in doInBackground, or an empty result sends
				// no message.
				if(result != null && !result.equals("")){
					Gson gson = new Gson();
					// The response is read as a raw map of lists. Index 1 of each non-empty list
					// is taken, and the last list visited wins; for {"a":["x","y"]} the URL is
					// "y".
					Map<String,List<String>> pathUrlsMap = gson.fromJson(result, Map.class);
					for(List<String> urls : pathUrlsMap.values()){
						if(urls != null && urls.size() > 0){
							imageUrl= urls.get(1);
						}
					}

					try {
						chat.sendMessage("##image##" + imageUrl);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}

			}
		}.execute();
	}

	@Override
	public void addRecommandProfessorReceivedHandler(
			RecommandProfessorReceivedHandler handler) {
		professorReceivedHandler = handler;
	}

	@Override
	public void addIdCardReceivedHandler(IdCardMessageReceivedHandler handler) {
		this.cardMessageReceivedHandler = handler;
	}

	/**
	 * Sends a GET with from, to and the current milliseconds. It runs on the thread that delivered
	 * the message and repeats the callers' emptiness check, so a blank id never produces a
	 * request.
	 */
	private void updateReadState(String from, String to) {
		if(from != null && !from.equals("") && to != null && !to.equals("")) {
			long timestemp = System.currentTimeMillis();
			String url = "http://203.0.113.10:8680/DoctorAPI/api/userMessage/updateReadState?from="+from+"&to="+to+"&timestemp="+timestemp;
			Log.d("update read state url=======================>", url);
			HttpUtils.doGet(url);
		}
	}
}
