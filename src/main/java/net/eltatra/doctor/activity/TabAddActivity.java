/*
 * Full-window menu activity with three actions (add a case, add a friend, share) and a back
 * button. Every button goes through the one onClick switch, and every case ends with finish(), so
 * this screen never stays on the back stack behind what it opens. Page analytics are started in
 * onResume and ended in onPause under the same name.
 */
package net.eltatra.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.AddFriendActivity;
import net.eltatra.doctor.activity.illcase.IllCaseAddActivity;
import net.eltatra.doctor.activity.settings.ShareActivity;
import net.eltatra.doctor.manager.IntentManager;

public class TabAddActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_add);
		initView();
		// Applied after setContentView so the window itself, not only the content, is stretched to
		// match the parent in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	private void initView(){
		Button addCaseBtn = (Button) findViewById(R.id.button1);
		Button addFriendBtn = (Button) findViewById(R.id.button2);
		Button shareBtn = (Button) findViewById(R.id.button3);
		Button back = (Button) findViewById(R.id.back);
		addCaseBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			startActivityForResult(new Intent(v.getContext(), IllCaseAddActivity.class),12);
			// The transition is set right after starting the new activity so the case screen
			// slides in from the right as this one leaves to the left.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.button2:
			Intent intent = IntentManager.createIntent(TabAddActivity.this, AddFriendActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button3:
			// ShareActivity receives its input only through these extras, keyed "url", "content"
			// and "shareTitle"; renaming a key here must be matched there.
			Intent share_intent = new Intent();
			share_intent.putExtra("url", "http://www.doctor-app.example/m/");
			share_intent.putExtra("content", "FragSetting");
			share_intent.putExtra("shareTitle", "我");
            share_intent.setClass(this, ShareActivity.class);
			startActivity(share_intent);
			finish();
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the identical page name, which is what
		// lets the analytics pair them into one page visit.
		MobclickAgent.onPageStart("添加"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加"); // 结束页面统计
	}
}
