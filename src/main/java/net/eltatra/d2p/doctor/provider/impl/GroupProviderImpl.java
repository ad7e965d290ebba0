/*
 * Turns one XMPP connection into group-chat operations (create, join, leave, invite, kick, list
 * members and joined rooms, send) and turns incoming room messages into typed message beans. The
 * constructor registers a single packet listener for groupchat messages with a body. Each such
 * packet is handled on its own new thread: it is skipped if the current user sent it, then routed
 * by body prefix (##audio##, ##image##, ##idcard##, otherwise plain text). The handlers receiving
 * the beans live in static fields set through the add... methods, so every instance shares them
 * and the last registration wins. sendMessage writes the same prefixes that the listener parses,
 * and senders whose JID starts with "#discuss#" are handed to DiscussRoomProviderImpl's static
 * handlers instead.
 */
package net.eltatra.d2p.doctor.provider.impl;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.LeaveGroupEntity;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.MessageProvider;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.doctor.utils.StringUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.packet.DelayInformation;

public class GroupProviderImpl implements GroupProvider{

    /**
     * Every operation builds its MultiUserChat objects on this connection, and the constructor
     * attaches the incoming-message listener to it.
     */
    private Connection connection;

    /**
     * Static, so one listener is shared by all instances; this class only stores it and exposes it
     * through the static getter.
     */
    private static GroupJoinedListener groupJoinedListener;

    public static GroupJoinedListener getGroupJoinedListener() {
        return groupJoinedListener;
    }

    public GroupProviderImpl(final Connection connection) {
        super();
        this.connection = connection;
        // Any exception while registering is printed and the instance is left with no
        // incoming-message listener.
        try {
            //只接收有消息体的群聊消息,自己发送的在监听中过滤
            PacketFilter groupChatFilter = new AndFilter(new MessageTypeFilter(
                    Message.Type.groupchat));
            // Drops messages whose body is null, so the handling code can call getBody() without
            // checking for null first.
            PacketFilter groupChatWithBodyFilter = new AndFilter(groupChatFilter, new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    Message msg = (Message) packet;
                    if(msg.getBody() == null){
                        return false;
                    }
                    return true;
                }
            });

            connection.addPacketListener(new PacketListener() {
                @Override
                public synchronized void processPacket(final Packet packet) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Packets without an ID are ignored completely.
                            if(packet.getPacketID() == null || packet.getPacketID().equals("")){
                                return;
                            }
                            Message message = (Message) packet;
                            String fullGroupid = message.getFrom();
                            final String groupId = fullGroupid.substring(0, fullGroupid.indexOf("@"));
                            final String fromdpnumber = fullGroupid.substring(fullGroupid.indexOf("/") + 1);
                            // Own echoes are recognised by substring: a nickname that appears
                            // anywhere in the user's full JID, such as "1001" in
                            // "1001@host/Smack", counts as self and is dropped.
                            if (fromdpnumber != null && connection.getUser() != null
                                        && connection.getUser().contains(fromdpnumber)) {
                                System.out.println("group message filtered:" + message.getBody());
                                return;
                            }else{
                                System.out.println("group message proccessed:" + message.getBody());
                            }

                            // Audio and image bodies share this branch, but each produces a bean
                            // only when the body also contains "http"; otherwise the message is
                            // dropped.
                            if (message.getBody().startsWith("##audio##")
                                    || message.getBody().startsWith("##image##")) { //语音或图片消息
                                if(message.getBody() != null && message.getBody().startsWith("##audio##") && message.getBody().contains("http")){
                                    AudioMessage audioMessage = new AudioMessage();
                                    audioMessage.setMessageId(packet.getPacketID());
                                    audioMessage.setFrom(fromdpnumber);
                                    audioMessage.setGroupId(groupId);
                                    if(message.getBody() != null) {
                                        // A jabber:x:delay extension marks history or offline
                                        // delivery, so its stamp becomes the send time; without it
                                        // the local time of receipt is used.
                                        PacketExtension packetExtension =  message.getExtension("x","jabber:x:delay");
                                        DelayInformation inf = null;
                                        if(packetExtension instanceof DelayInformation) {
                                            inf = (DelayInformation) packetExtension;
                                        }
                                        Date sentDate;
                                        if(inf!=null) {
                                            audioMessage.setDelay(true);
                                            sentDate = inf.getStamp();
                                        } else {
                                            audioMessage.setDelay(false);
                                            sentDate = new Date();
                                        }
                                        String data = message.getBody().replace("##audio##", "");
                                        String length = "2";
                                        Pattern p = Pattern.compile("##\\d+##");
                                        if(data.startsWith("##")) {
                                            Matcher m = p.matcher(data);
                                            if (m.find()) {
                                                length = m.group();
                                                data = data.replaceFirst(length, "");
                                                length = length.replace("#", "");
                                            }
                                        }

                                        // The bean is filled and dispatched only when the group
                                        // audio handler is set, so discuss-room audio is also
                                        // dropped while this handler is null.
                                        if(audioMessageReceiveHandler != null){
                                            audioMessage.setData(data);
                                            // The recipient is stored as the local part of the
                                            // to-JID, the text before '@'.
                                            audioMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
                                            audioMessage.setMessageId(message.getPacketID());
                                            audioMessage.setTime(sentDate.getTime());
                                            audioMessage.setGroupId(groupId);
                                            try {
                                                // A length that does not parse leaves the bean's
                                                // audio length at its default, and the message is
                                                // still delivered.
                                                audioMessage.setAudioLength(Integer.parseInt(length));
                                            } catch (Exception e) {}
                                            // Senders under "#discuss#" go to the discussion-room
                                            // audio handler, with the same id also recorded as the
                                            // discussion room id.
                                            if(fullGroupid.startsWith("#discuss#")) {
                                                audioMessage.setDiscussroomId(groupId);
                                                if(DiscussRoomProviderImpl.audioMessageReceiveHandler != null) {
                                                    DiscussRoomProviderImpl.audioMessageReceiveHandler.handle(audioMessage);
                                                }
                                            }else{
                                                audioMessageReceiveHandler.handle(audioMessage);
                                            }
                                        }
                                    }
                                }
                                // Image data is the body with the prefix removed, normally the
                                // image URL.
                                if(message.getBody() != null && message.getBody().startsWith("##image##") && message.getBody().contains("http")){
                                    String data = message.getBody().replace("##image##", "");
                                    if(imageMessageReceiveHandler != null){
                                        ImageMessage imageMessage = new ImageMessage();
                                        imageMessage.setData(data);
                                        imageMessage.setFrom(fromdpnumber);
                                        imageMessage.setTo(message.getTo().substring(0, message.getTo().indexOf("@")));
                                        imageMessage.setMessageId(message.getPacketID());
                                        PacketExtension extension = message.getExtension("x","jabber:x:delay");
                                        DelayInformation inf = null;
                                        if(extension instanceof DelayInformation) {
                                            inf = (DelayInformation) extension;
                                        }
                                        Date sentDate;
                                        if(inf!=null) {
                                            imageMessage.setDelay(true);
                                            sentDate = inf.getStamp();
                                        } else {
                                            imageMessage.setDelay(false);
                                            sentDate = new Date();
                                        }
                                        imageMessage.setTime(sentDate.getTime());
                                        imageMessage.setGroupId(groupId);
                                        if(fullGroupid.startsWith("#discuss#")) {
                                            imageMessage.setDiscussroomId(groupId);
                                            if(DiscussRoomProviderImpl.imageMessageReceiveHandler != null) {
                                                DiscussRoomProviderImpl.imageMessageReceiveHandler.handle(imageMessage);
                                            }
                                        }else{
                                            imageMessageReceiveHandler.handle(imageMessage);
                                        }

                                    }
                                }
                            }else if(message.getBody().startsWith("##idcard##")) {
                                // Unlike the other branches, the extension is cast directly, and
                                // the delay flag is set only when a stamp exists.
                                DelayInformation inf = (DelayInformation) message.getExtension("x","jabber:x:delay");
                                String dpnumber = message.getBody().replace("##idcard##","");
                                // An id card with an empty or blank payload is ignored and
                                // triggers no read-state update.
                                if(StringUtils.isNotBlank(dpnumber)) {
                                    IdCardMessage idCardMessage = new IdCardMessage();
                                    // Here the sender is the room's local part taken from the
                                    // from-JID, not the nickname used by the other message types.
                                    idCardMessage.setFrom(message.getFrom().substring(0, message.getFrom().indexOf("@")));
                                    idCardMessage.setTo(message.getTo().substring(0,message.getTo().indexOf("@")));
                                    idCardMessage.setMessageId(message.getPacketID());
                                    idCardMessage.setData(dpnumber);
                                    if(inf!=null) {
                                        idCardMessage.setTime(inf.getStamp().getTime());
                                        idCardMessage.setDelay(true);
                                    } else {
                                        idCardMessage.setTime(new Date().getTime());
                                    }
                                    idCardMessage.setGroupId(groupId);
                                    if(idCardMessageReceiveHandler != null) {
                                        idCardMessageReceiveHandler.handle(idCardMessage);
                                    }
                                    // After the handler runs, the read state is reported with the
                                    // full room JID as "from" and the recipient's local part as
                                    // "to", through a blocking HTTP call on this thread.
                                    String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                                    String to = message.getTo().substring(0,message.getTo().indexOf("@"));
                                    if(from != null && !from.equals("") && to != null && !to.equals("")) {
                                        updateReadState(fullGroupid,to);
                                    }
                                }
                            }else{
                                // Any body without a known prefix becomes a text message; unlike
                                // the other types, its recipient keeps the full to-JID.
                                TextMessage textMessage = new TextMessage();
                                textMessage.setMessageId(packet.getPacketID());
                                textMessage.setFrom(fromdpnumber);
                                textMessage.setGroupId(groupId);
                                if(message.getBody() != null) {
                                    PacketExtension extension = message.getExtension("x","jabber:x:delay");
                                    DelayInformation inf = null;
                                    if(extension instanceof DelayInformation) {
                                        inf = (DelayInformation) extension;
                                    }
                                    Date sentDate;
                                    if(inf!=null) {
                                        textMessage.setDelay(true);
                                        sentDate = inf.getStamp();
                                    } else {
                                        textMessage.setDelay(false);
                                        sentDate = new Date();
                                    }
                                    textMessage.setData(message.getBody());
                                    textMessage.setMessageId(message.getPacketID());
                                    textMessage.setTo(message.getTo());
                                    textMessage.setTime(sentDate.getTime());
                                }
                                // Dispatch needs the group listener to be set even for discuss
                                // rooms; any exception from the discussion route, including a null
                                // listener there, is printed and not rethrown.
                                if(GroupProviderImpl.messageListener != null){
                                    if(fullGroupid.startsWith("#discuss#")){
                                    	try {
	                                        textMessage.setDiscussroomId(groupId);
	                                        DiscussRoomProviderImpl.messageListener.processMessage(textMessage);
                                        } catch (Exception ex) {
	                                        ex.printStackTrace();
                                        }
                                    }else{
                                        messageListener.processMessage(textMessage);
                                    }

                                }
                            }
                        }
                    }).start();
                }
            }, groupChatWithBodyFilter);
        } catch (Exception e) {
            // Registration failures are only printed, so the object is still created and usable
            // for outgoing calls.
            e.printStackTrace();
        }
    }

    @Override
    public ChatGroup createGroup(ChatGroup chatGroup) {
        ChatGroup created = null;
        try {
            MultiUserChat muc = new MultiUserChat(connection,chatGroup.getGroupName() + "@conference."+ this.connection.getServiceName());
            muc.create(connection.getUser().substring(0,connection.getUser().indexOf("@")));
            Form form = null;
            form = muc.getConfigurationForm();
            Form  submitForm = form.createAnswerForm();
            Iterator<FormField> it = form.getFields();
            FormField field = null;
            while (it.hasNext()) {
                field = it.next();
                // Copies the default answer of every non-hidden field that has a variable, so the
                // submitted form is complete before the specific options are overridden.
                if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            // The room is made persistent and members-only with invites and logging on, and the
            // extended options turn off reserved nicks, nick changes and registration.
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            submitForm.setAnswer("muc#roomconfig_membersonly", true);
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
            submitForm.setAnswer("x-muc#roomconfig_registration", false);
            muc.sendConfigurationForm(submitForm);
            // The join comes after the configuration is sent, using the same nickname that create
            // used.
            muc.join(connection.getUser().substring(0,connection.getUser().indexOf("@")));
            created = new ChatGroup();
            created.setGroupId(muc.getRoom().substring(0,muc.getRoom().indexOf("@")));
            created.setGroupName(muc.getRoomName().substring(0,muc.getRoomName().indexOf("@")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return created;
    }

    @Override
    public boolean joinGroup(String groupId) {
        boolean status = false;
        try {
        	// A bare id like "ward7" becomes "ward7@conference.<service>"; ids that already
        	// contain '@' are used unchanged.
        	if(!groupId.contains("@")){
	            groupId = groupId + "@"+"conference."+connection.getServiceName();
        	}
            MultiUserChat muc = new MultiUserChat(connection, groupId);
            if(!muc.isJoined()){
                muc.join(connection.getUser().substring(0,connection.getUser().indexOf("@")));
            }
            // Reports true both after joining and when the room object already counts as joined;
            // false means an exception occurred.
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }

    @Override
    public List<String> getGroupMembers(String groupId) {
        // The list keeps first-seen order while the set removes duplicates, so a user seen both as
        // an occupant and as an owner appears only once.
        List<String> members = new ArrayList<String>();
        Set<String> hashMembers = new HashSet<String>();
        String groupName = groupId;
        // Bare ids are expanded to the conference domain, as in joinGroup.
        if(!groupId.contains("@")){
        	groupName = groupId + "@"+"conference."+connection.getServiceName();
        }
        MultiUserChat muc = new MultiUserChat(connection, groupName);
        // 得到群内在线成员
        Iterator<String> it = muc.getOccupants();
        // 取出成员昵称
        while(it.hasNext()){
            String member = it.next();
            member = member.substring(member.indexOf("/")+1);
            if(hashMembers.add(member)){
                members.add(member);
            }
        }

        try {
            // Owners and members are added by the local part of their real JID; if either query
            // fails, that part is skipped and the rest of the list is still returned.
            Collection<Affiliate> owners = muc.getOwners();
            Iterator<Affiliate> iterator = owners.iterator();
            while(iterator.hasNext()){
                Affiliate o = iterator.next();
                String jname = o.getJid().substring(0,o.getJid().indexOf("@"));
                if(hashMembers.add(jname)){
                    members.add(jname);
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        try {
            Collection<Affiliate> ms = muc.getMembers();
            Iterator<Affiliate> iterator = ms.iterator();
            while(iterator.hasNext()){
                Affiliate o = iterator.next();
                String jname = o.getJid().substring(0,o.getJid().indexOf("@"));
                if(hashMembers.add(jname)){
                    members.add(jname);
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return members;
    }

    @Override
    public boolean invite(String groupId, String userName, String reason) {
        boolean status = false;
        try {
            // The group id here must be bare, because the conference domain is always appended.
            MultiUserChat muc = new MultiUserChat(connection, groupId+"@conference." +this.connection.getServiceName());
            // The invitee address is built as user@service with a fixed "Smack" resource.
            muc.invite(userName + "@"+this.connection.getServiceName()+"/Smack", reason);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }
    /**
     * Static and only stored here; other code reads it through the static getter.
     */
    private static InvitationListener invitationListener;

    @Override
    public void addInvationListener(InvitationListener listener) {
        invitationListener = listener;
    }

    public static InvitationListener getInvitationListener() {
        return invitationListener;
    }

    @Override
    public boolean kickMemberOut(String groupId, String userId, String reason) {
        boolean status = false;
        try {
            // The group id is used exactly as passed, with no domain expansion, and userId is
            // handed to kickParticipant as the occupant nickname.
            MultiUserChat muc = new MultiUserChat(connection, groupId);
            muc.kickParticipant(userId, reason);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }

    @Override
    public void addMemberStatusListener(String groupId,
                                        ParticipantStatusListener listener) {
        try {
            // The listener is attached to a fresh MultiUserChat made for this call; failures are
            // only printed.
            MultiUserChat muc = new MultiUserChat(connection, groupId);
            muc.addParticipantStatusListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public List<String> getJoinedGroups() {
        List<String> groups = new ArrayList<String>();
        try {
            // Asks the server which rooms the user's full JID occupies; on an error, whatever was
            // collected before it is returned.
            Iterator<String> rooms = MultiUserChat.getJoinedRooms(connection, connection.getUser());
            while(rooms.hasNext()){
                groups.add(rooms.next());
            }
            return groups;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }
    /**
     * Static and shared by all instances; the groupId argument of the setter is ignored, so one
     * listener receives text from every group.
     */
    private static MessageListener messageListener;

    @Override
    public void addMessageListener(String groupId,
                                   MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public boolean sendMessage(net.eltatra.d2p.doctor.beans.Message message) {
        boolean status = false;
        try {
            // message.getTo() must be a bare group id, because the conference domain is appended.
            MultiUserChat muc = new MultiUserChat(connection,message.getTo() + "@conference."+ this.connection.getServiceName());
            if(message.getMessageType() == MessageType.TEXT){
                muc.sendMessage(message.getData());
            }else if(message.getMessageType() == MessageType.AUDIO){
                AudioMessage audioMessage = (AudioMessage)message;
                // Audio is sent inline as "##audio####<length>##<Base64 of the file>", where
                // getData() is a local file path that is read completely into memory.
                muc.sendMessage("##audio##"+"##"+audioMessage.getAudioLength()+"##"+ org.jivesoftware.smack.util.StringUtils.encodeBase64(MessageProviderImpl.getBytesFromFile(new File(message.getData()))));
            }else if(message.getMessageType() == MessageType.IMAGE){
                // Image and id-card payloads are sent as given after their prefixes, matching what
                // the listener strips on receipt.
                muc.sendMessage("##image##"+message.getData());
            }else if(message.getMessageType() == MessageType.IDCARD) {
                muc.sendMessage("##idcard##"+message.getData());
            }
            // A message type not matched above sends nothing, yet still returns true.
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }

    @Override
    public void addGroupJoinedListener(GroupJoinedListener listener) {
        // Replaces any previous listener, shared by all instances.
        groupJoinedListener = listener;
    }


    @Override
    public boolean destroyGroup(String groupId) {
        boolean status = false;
        try {
            // Sends a custom LeaveGroupEntity packet carrying the full user JID and the group id;
            // true means only that the packet was handed to the connection.
            LeaveGroupEntity leaveGroupEntity = new LeaveGroupEntity();
            leaveGroupEntity.setDpnumber(connection.getUser());
            leaveGroupEntity.setGroupId(groupId);
            connection.sendPacket(leaveGroupEntity);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }
    /**
     * Static, set through the setter below; while it is null, incoming group and discuss-room
     * audio is dropped.
     */
    private static MessageProvider.AudioMessageReceiveHandler audioMessageReceiveHandler;
    @Override
    public void addAudioMessageListener(String dpnumber,MessageProvider.AudioMessageReceiveHandler audioMessageReceiveHandler) {
        this.audioMessageReceiveHandler = audioMessageReceiveHandler;
    }

    /**
     * Static; while it is null, incoming group and discuss-room images are dropped.
     */
    private static MessageProvider.ImageMessageReceiveHandler imageMessageReceiveHandler;
    @Override
    public void addImageMessageListener(String dpnumber,MessageProvider.ImageMessageReceiveHandler imageMessageReceiveHandler) {
        this.imageMessageReceiveHandler = imageMessageReceiveHandler;
    }

    @Override
    public boolean leaveGroup(String groupId) {
        try {
        	if(!groupId.contains("@")){
	            groupId = groupId + "@"+"conference."+connection.getServiceName();
        	}
            MultiUserChat muc = new MultiUserChat(connection, groupId);
            // After leave(), an explicit unavailable presence is also sent to room/nickname, using
            // the same local-part nickname that join uses.
            muc.leave();
            Presence leavePresence = new Presence(Presence.Type.unavailable);
            leavePresence.setTo(groupId + "/" + connection.getUser().substring(0,connection.getUser().indexOf("@")));
            connection.sendPacket(leavePresence);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports a read-state update by HTTP GET with the two values and the current time in
     * milliseconds; empty or null values skip the call and the response is not used.
     */
    private void updateReadState(String from,String to) {
        if(from != null && !from.equals("") && to != null && !to.equals("")) {
            long timestemp = System.currentTimeMillis();
            String path = "http://203.0.113.20:8680/DoctorAPI/api/userMessage/updateReadState?from="+encodeQueryValue(from)+"&to="+encodeQueryValue(to)+"&timestemp="+timestemp;
            Log.d("update read state url=======================>",path);
            HttpUtils.doGet(path);
        }
    }
    /**
     * URL-encodes a query value, so "a@b/c" becomes "a%40b%2Fc"; UTF-8 is always supported by
     * Java, so the checked exception is only rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Static; while it is null, id cards are parsed but not delivered, and the read-state update
     * still runs.
     */
    private static MessageProvider.IdCardMessageReceivedHandler idCardMessageReceiveHandler;
    @Override
    public void addIdCardMessageListener(String dpnumber, MessageProvider.IdCardMessageReceivedHandler handler) {
        this.idCardMessageReceiveHandler = handler;
    }
}
