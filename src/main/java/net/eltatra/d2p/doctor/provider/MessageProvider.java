/*
 * Declares the messaging contract: sending single and batch messages, and registering one handler
 * type for each kind of incoming event. These range from text, audio, image and id-card messages
 * to subscription, presence, recommendation and case notices. Each nested interface is the
 * callback shape for one of those kinds and takes a typed message bean, a sender string or a list
 * of users.
 */
package net.eltatra.d2p.doctor.provider;

import java.io.InputStream;
import java.util.List;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.OfUser;
import net.eltatra.d2p.doctor.beans.SystemMessage;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.beans.WebIllCaseMessage;

import org.jivesoftware.smack.XMPPException;

public interface MessageProvider {

    /**
     * 发送消息
     * @param message
     */
	void sendMessage(Message message) throws XMPPException;

    /**
     * 发送批消息
     * @param message
     */
	void sendBatchMessage(Message message) throws XMPPException;

    void receive();

    void addAddNumMessageReceivedHandler(AddNumMessageReceivedHandler addNumMessageReceivedHandler);
    
    void addOfflineMessageReceiveHandler(OfflineMessageReceiveHandler offlineMessageReceiveHandler);

    void addSystemMessageReceivedHandler(SystemMessageReceivedHandler systemMessageReceivedHandler);

    void addTextMessageReceivedHandler(TextMessageReceivedHandler textMessageReceivedHandler);

    void addSubScribeRequestHandler(OnSubscribeReceivedHandler onSubscribeReceivedHandler);
	
	void addRecommendUserReceivedHandler(RecommendUserReceivedHandler recommendUserReceivedHandler);

    void addFriendsOnlineHandler(FriendsOnlineHandler friendsOnlineHandler);

    void addFriendsOfflineHandler(FriendsOfflineHandler friendsOfflineHandler);

    void addWebIllcaseMessageReceivedHandler(WebIllcaseMessageReceivedHandler webIllcaseMessageReceivedHandler);

    void addIllcaseMessageReceivedHandler(IllcaseMessageReceivedHandler illcaseMessageReceivedHandler);

    void addSubSubscribeOkHandler(OnSubscribeOkHandler onSubscribeOkHandler);

    void addRecommandProfessorReceivedHandler(RecommandProfessorReceivedHandler recommandProfessorReceivedHandler);

    /**
     * 添加音频消息接收侦听，负责处理收到的音频消息
     * @param handler
     */
    void addAudioMessageReceivedHandler(AudioMessageReceiveHandler handler);

    void addImageMessageReceivedHandler(ImageMessageReceiveHandler handler);

    void addIdCardReceivedHandler(IdCardMessageReceivedHandler idCardReceivedHandler);

    /**
     * GroupProvider registers this type per group, as it does the audio and image handlers below;
     * DiscussRoomProvider uses only the audio and image ones.
     */
    public interface IdCardMessageReceivedHandler {
        void handle(IdCardMessage idCardMessage);
    }
    public interface TextMessageReceivedHandler {
        void handle(TextMessage textMessage);
    }

    public interface SystemMessageReceivedHandler {
        void handle(SystemMessage systemMessage);
    }
    /**
     * Unlike the plain handlers, the audio and image ones have a second method, process, which
     * receives a raw InputStream and returns a String to the caller; implementers must supply
     * both.
     */
    public interface AudioMessageReceiveHandler {
        void handle(AudioMessage audioMessage);
        String process(InputStream inputStream);
    }
    public interface ImageMessageReceiveHandler {
        void handle(ImageMessage imageMessage);
        String process(InputStream inputStream);
    }

    public interface AddNumMessageReceivedHandler {
        void handle(AddNumMessage addNumMessage);
    }

    public interface IllcaseMessageReceivedHandler {
        void handle(IllCaseMessage illCaseMessage);
    }

    /**
     * Receives recommended users as one list of User beans rather than one call per user.
     */
    public interface RecommendUserReceivedHandler {
        void handle(List<User> userList);
    }

    /**
     * Carries the sender and an accompanying text, whereas the subscribe-ok and friend
     * online/offline handlers receive the sender string alone.
     */
    public interface OnSubscribeReceivedHandler {
        void handle(String from, String text);
    }
    
    /**
     * Offline messages arrive typed as the base Message, so the concrete subtype has to be checked
     * by the handler.
     */
    public interface OfflineMessageReceiveHandler {
    	void handle(Message offlineMessage);
    }

    public interface OnSubscribeOkHandler {
        void handle(String from);
    }

    public interface FriendsOnlineHandler {
        void handle(String from);
    }

    public interface FriendsOfflineHandler {
        void handle(String from);
    }

    public interface WebIllcaseMessageReceivedHandler {
        void handle(WebIllCaseMessage message);
    }

    /**
     * Its method is named handler, not handle as in the other callbacks, and takes a list of
     * OfUser beans.
     */
    public interface RecommandProfessorReceivedHandler {
        void handler(List<OfUser> recommandProfessorList);
    }
}
