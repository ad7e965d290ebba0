/*
 * Opens the inherited friend card screen for a given account; the subclass adds only a starter.
 */
package net.eltatra.doctor.contact.activity;

import android.content.Context;
import android.content.Intent;

import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;

/**
 * 用户资料：即好友名片 {@link FriendIntroduceActivity}，按帐号打开。
 */
public class UserProfileActivity extends FriendIntroduceActivity {

    /**
     * The account goes into the intent unchecked under the "user_id" extra key.
     */
    public static void start(Context context, String account) {
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("user_id", account));
    }
}
