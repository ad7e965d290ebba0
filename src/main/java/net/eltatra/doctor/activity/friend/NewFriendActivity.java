/*
 * Shows the new-friend screen by inflating its layout, with no further behaviour in this class.
 */
package net.eltatra.doctor.activity.friend;

import android.os.Bundle;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;

public class NewFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
    }
}
