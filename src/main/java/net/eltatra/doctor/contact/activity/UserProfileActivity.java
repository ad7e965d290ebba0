package net.eltatra.doctor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.eltatra.doctor.R;

import uikit.cache.UserInfoCache;
import uikit.common.activity.UI;
import uikit.common.ui.imageview.HeadImageView;

/** An account as the chat knows it: head, name and number. */
public class UserProfileActivity extends UI {

    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Context context, String account) {
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra(EXTRA_ACCOUNT, account));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        ((HeadImageView) findViewById(R.id.user_profile_head)).loadBuddyAvatar(account);
        ((TextView) findViewById(R.id.user_profile_name)).setText(UserInfoCache.getInstance().getUserDisplayName(account));
        ((TextView) findViewById(R.id.user_profile_account)).setText(account);
    }
}
