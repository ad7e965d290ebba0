package uikit.session.action;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

import uikit.session.activity.MessageActivity;

/**
 * An action under a message screen's input (a case card, a place, ...): a title and an icon, and what a
 * tap does. The screen gives each action its place in the list, so that the results of the screens an
 * action starts come back to it (see makeRequestCode).
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;

    private final int titleId;

    private transient MessageActivity container;

    private transient int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(MessageActivity container, int index) {
        this.container = container;
        this.index = index;
    }

    public Activity getActivity() {
        return container;
    }

    /** The session's id: the other account, or the team. */
    public String getAccount() {
        return container.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return container.getSessionType();
    }

    /** The request code (0-255) in the low byte, the action's place plus one above it. */
    protected int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessage(IMMessage message) {
        container.sendMessage(message);
    }

    public abstract void onClick();

    /** Gets the result of a screen that this action started, with its own request code. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
