package uikit.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;
import java.util.List;

import uikit.session.action.BaseAction;

/**
 * What a message screen offers besides text: the actions under the input, the buttons on its title
 * bar, stickers, and what it does with a result it does not send to an action.
 */
public class SessionCustomization implements Serializable {

    public List<BaseAction> actions;

    public List<CustomButton> buttons;

    public boolean withSticker;

    public abstract static class CustomButton implements Serializable {

        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }

    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
