/*
 * Offers four ways to add a friend, plus a back button. Each option starts its own activity
 * through IntentHelper and leaves this screen below it, while back finishes it.
 */
package net.eltatra.doctor.activity.friend;

import android.os.Bundle;
import android.view.View;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.util.IntentHelper;

/**
 * 添加好友：按号码搜索、手机通讯录、通讯录好友或雷达，各自打开对应的添加界面。
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// Each id here is matched in onClick. An id missing from the layout would make
		// findViewById return null, and setting the listener would then fail.
		for (int id : new int[]{R.id.btn_back, R.id.add_by_search, R.id.add_by_roster, R.id.add_by_contact, R.id.add_by_radar}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.add_by_search:
			IntentHelper.startIntent(this, IntentHelper.createIntent(this, FriendsAddBySearchActivity.class));
			break;
		case R.id.add_by_roster:
			IntentHelper.startIntent(this, IntentHelper.createIntent(this, FriendsAddByRosterActivity.class));
			break;
		case R.id.add_by_contact:
			IntentHelper.startIntent(this, IntentHelper.createIntent(this, FriendAddByContant.class));
			break;
		case R.id.add_by_radar:
			IntentHelper.startIntent(this, IntentHelper.createIntent(this, FriendAddByRadar.class));
			break;
		default:
			break;
		}
	}
}
