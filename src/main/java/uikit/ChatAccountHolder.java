/*
 * Static registry and launcher for the chat kit. The account lives in the ChatCache singleton,
 * while the view-holder map, the listeners, the filter and the location provider are static fields
 * that the app sets and the kit reads back. Each setter replaces what was there, and each getter
 * returns null until its setter has run. The startChatting variants all open MessageActivity and
 * differ only in whether they pass a title or a class to go back to. getMsgViewHolder picks how a
 * message is displayed from its type and its attachment class.
 */
package uikit;

import android.app.Activity;
import android.content.Context;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import uikit.cache.TeamDataCache;
import uikit.contact.ContactEventListener;
import uikit.contact_selector.activity.ContactSelectActivity;
import uikit.session.AvatarClickListener;
import uikit.session.SessionCustomization;
import uikit.session.activity.MessageActivity;
import uikit.session.module.MsgForwardFilter;
import uikit.session.viewholder.MsgViewHolderBase;
import uikit.session.viewholder.MsgViewHolderText;
import uikit.team.activity.TeamInfoActivity;

/**
 * The chat kit's entry: the signed-in account, the screens it opens (a conversation, a team's
 * information, the contact picker), and what the app registers with it (message holders, listeners).
 */
public class ChatAccountHolder {

    /**
     * Keyed by attachment class; registering the same class again replaces its holder.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> msgViewHolders = new HashMap<>();

    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder;

    private static AvatarClickListener sessionListener;

    private static ContactEventListener contactEventListener;

    private static MsgForwardFilter msgForwardFilter;

    private static LocationProvider locationProvider;

    public static void setAccount(String account) {
        // Held in ChatCache, so ChatCache.reset clears it as well.
        ChatCache.getInstance().setAccount(account);
    }

    public static String getAccount() {
        return ChatCache.getInstance().getAccount();
    }

    public static void clearCache() {
        // Only the team cache is cleared; the account stays set.
        TeamDataCache.getInstance().clear();
    }

    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, SessionCustomization customization) {
        // Passes no title and no back class.
        MessageActivity.start(context, id, sessionType, customization, null, null);
    }

    /** Opens the conversation under the given title (the friend's nickname). */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, SessionCustomization customization, String title) {
        MessageActivity.start(context, id, sessionType, customization, title, null);
    }

    /** Opens the conversation; leaving it goes back to a screen of the given class. */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, SessionCustomization customization,
                                     Class<? extends Activity> backToClass) {
        MessageActivity.start(context, id, sessionType, customization, null, backToClass);
    }

    public static void startTeamInfo(Context context, String tid) {
        TeamInfoActivity.start(context, tid);
    }

    public static void startContactSelect(Context context, ContactSelectActivity.Option option, int requestCode) {
        ContactSelectActivity.startActivityForResult(context, option, requestCode);
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment, Class<? extends MsgViewHolderBase> viewHolder) {
        msgViewHolders.put(attachment, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    /** The holder registered for the message's attachment (or a superclass of it), for a tip, or for text. */
    public static Class<? extends MsgViewHolderBase> getMsgViewHolder(IMMessage message) {
        // A tip message takes the tip holder when one is registered; without one, it goes through
        // the attachment lookup like any other message.
        if (message.getMsgType() == MsgTypeEnum.tip && tipMsgViewHolder != null) {
            return tipMsgViewHolder;
        }
        // Walks the attachment's class and then its superclasses, but not its interfaces, so the
        // nearest registered class wins: with holders for A and for B extends A, a B gets B's
        // holder, and a C extends B with no holder of its own also gets B's.
        for (Class<?> c = message.getAttachment() == null ? null : message.getAttachment().getClass(); c != null; c = c.getSuperclass()) {
            if (msgViewHolders.containsKey(c)) {
                return msgViewHolders.get(c);
            }
        }
        // Reached for a null attachment, or for one with no registered class in its chain.
        return MsgViewHolderText.class;
    }

    public static void setSessionListener(AvatarClickListener listener) {
        // Only one listener is kept; setting another replaces it.
        sessionListener = listener;
    }

    public static AvatarClickListener getSessionListener() {
        return sessionListener;
    }

    public static void setContactEventListener(ContactEventListener listener) {
        contactEventListener = listener;
    }

    public static ContactEventListener getContactEventListener() {
        return contactEventListener;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static MsgForwardFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    /** Where the user is, for a location message or an address (the app registers it; null until then). */
    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }
}
