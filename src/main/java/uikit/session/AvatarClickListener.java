/*
 * Callbacks that receive the context and the message whose avatar was tapped or long-pressed.
 */
package uikit.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface AvatarClickListener {

	void onAvatarClicked(Context context, IMMessage message);

	void onAvatarLongClicked(Context context, IMMessage message);

}
