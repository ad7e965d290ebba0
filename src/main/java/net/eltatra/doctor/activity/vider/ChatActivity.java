package net.eltatra.doctor.activity.vider;

import android.content.Context;

/** The one-to-one video chat: the consultation call screen, entered without a consultation's start time or details. */
public class ChatActivity extends MultiChatActivity {

	public static void launch(Context context, long uid, String channelName, String token, boolean videoEnabled, boolean multi, boolean audience) {
		MultiChatActivity.launch(context, uid, channelName, token, videoEnabled, multi, audience, 0, null);
	}
}
