/*
 * init registers one ContactEventListener with ChatAccountHolder, so tapping an avatar or a
 * contact item opens UserProfileActivity for that account. Long presses do nothing. Each call to
 * init registers a fresh listener.
 */
package net.eltatra.doctor.contact;

import android.content.Context;

import net.eltatra.doctor.contact.activity.UserProfileActivity;

import uikit.ChatAccountHolder;
import uikit.contact.ContactEventListener;

/**
 * 通讯录功能模块
 */
public class ContactModule {

    public static void init() {
        setContactEventListener();
    }

    private static void setContactEventListener() {
        ChatAccountHolder.setContactEventListener(new ContactEventListener() {
            @Override
            public void onAvatarClick(Context context, String account) {
                // 可点头像查看个人信息
                UserProfileActivity.start(context, account);
            }

            @Override
            public void onItemClick(Context context, String account) {
                // Does the same as onAvatarClick, so both kinds of tap lead to the same profile
                // screen.
                UserProfileActivity.start(context, account);
            }

            @Override
            public void onItemLongClick(Context context, String account) {

            }
        });
    }
}
