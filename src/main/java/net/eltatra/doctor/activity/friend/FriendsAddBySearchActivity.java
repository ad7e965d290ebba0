/*
 * Looks up a user by the number typed into the search box. On a hit, it opens FriendsInfoActivity
 * with that user's profile packed into a Bundle, then closes itself. A search click checks the
 * text and builds a FriendLoadTask: its pre-execute handler shows a progress dialog, and its
 * post-execute handler either fills the Bundle and navigates or shows a not-found toast. The local
 * UserFriendDao is checked to set the add_or_no flag from the stored relation. onResume and
 * onPause bracket the screen as one analytics page.
 */
package net.eltatra.doctor.activity.friend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.FriendLoadTask;
import net.eltatra.doctor.utils.StringUtils;

/**
 * Search screen: the typed number or phone is looked up on the server (FriendLoadTask), and a found
 * user's profile opens in FriendsInfoActivity while this screen closes.
 */
public class FriendsAddBySearchActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Text of the search box, captured on each search click and passed to the task as its only
	 * argument.
	 */
	private String number;
	private ImageButton about_btn_back, serch_phone;
	private EditText number_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_friends_add_bysearch);

		initView();

	}

	private void initView() {
		about_btn_back = (ImageButton) findViewById(R.id.about_btn_back);
		serch_phone = (ImageButton) findViewById(R.id.search_phone3);
		number_et = (EditText) findViewById(R.id.number_et1);
		serch_phone.setOnClickListener(this);
		about_btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_btn_back:
			this.finish();
			break;
		case R.id.search_phone3:
			number = number_et.getText().toString();
			// Created on every search click but shown only from the task's pre-execute handler, so
			// a rejected input never displays it.
			final ProgressDialog progressDialog = new CustomProgressDialog(this,
					"正在查找...");
			// Only text that StringUtils.isNumeric accepts starts a lookup; anything else gets a
			// short toast and no task runs.
			if (StringUtils.isNumeric(number)) {
				final FriendLoadTask infoTask = new FriendLoadTask();
				infoTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
					@Override
					public void handle() {
						progressDialog.show();
					}
				});
				infoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
					@Override
					public void handle(final User user) {
						final Intent intent = IntentManager.createIntent(FriendsAddBySearchActivity.this, FriendsInfoActivity.class);
						Bundle bundle = new Bundle();
						// A null user means no match: the dialog is dismissed, a long not-found
						// toast is shown and the screen stays open for another try.
						if (user != null) {
							bundle.putInt("isNull", Constance.TYPE_NOTNULL);
							bundle.putInt("gender", user.getGender());
							// A blank real name falls back to the dp number, so the profile always
							// has a name to show; missing department, hospital, title, goodat and
							// maritalStatus properties likewise get fixed placeholder text below.
							bundle.putString("realName",
									net.eltatra.d2p.doctor.utils.StringUtils.isNullOrBlank(user.getRealName()) ? user
											.getDpNumber() : user.getRealName());
							bundle.putInt("userTpye", user.getUserType());
							bundle.putString("userId", user.getDpNumber());
							bundle.putString(
									"office",
									user.getProperties().get("department") == null ? "未知 "
											: user.getProperties().get(
													"department"));
							bundle.putString(
									"hospital",
									user.getProperties().get("hospital") == null ? "未知 "
											: user.getProperties().get(
													"hospital"));
							bundle.putString(
									"header",
									user.getHeader() == null ? null : user
											.getHeader());
							bundle.putString(
									"profession",
									user.getProperties().get("title") == null ? "其它"
											: user.getProperties().get(
													"title"));
							bundle.putString(
									"remark",
									user.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ "
											: user.getProperties().get(
													"goodat"));
							bundle.putLong("birthday", user.getBirthday());
							bundle.putInt("location", user.getLocation());
							bundle.putInt("status", user.getStatus());
							bundle.putString(
									"maritalStatus",
									user.getProperties().get("maritalStatus") == null ? "保密"
											: user.getProperties().get(
													"maritalStatus"));

							UserFriendDao friendDao = new UserFriendDao();
							// FRIEND_ADD_YES is set only when a local friend row exists and its
							// relation is 3; no row, or any other relation, gives FRIEND_ADD_NO.
							User userFromFriends = friendDao.getFriendById(user.getDpNumber());
							if (userFromFriends == null) {
								bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
							} else {
								if (userFromFriends.getRelation() == 3) { // 只有是好友不能加
									bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_YES);
								} else {
									bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
								}
							}
							// Any exception from dismiss is printed and swallowed so the
							// navigation below still runs.
							try {
								progressDialog.dismiss();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							intent.putExtras(bundle);
							FriendsAddBySearchActivity.this.startActivity(intent);
							// Finishing after startActivity drops the search screen from the back
							// stack, so Back from the profile skips it.
							FriendsAddBySearchActivity.this.finish();
						} else {
							try {
								progressDialog.dismiss();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							Toast.makeText(FriendsAddBySearchActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
						}
					}
				});
				infoTask.execute(number);

			} else {
				Toast.makeText(this, "请输入正确的号码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	public void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause so the two calls bracket one visit.
		MobclickAgent.onPageStart("搜索好友");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索好友");
	}
}
