package uikit.contact;

import android.content.Context;

/** Hears taps on a contact shown by the chat kit (a team member). */
public interface ContactEventListener {

    void onItemClick(Context context, String account);

    void onItemLongClick(Context context, String account);

    void onAvatarClick(Context context, String account);
}
