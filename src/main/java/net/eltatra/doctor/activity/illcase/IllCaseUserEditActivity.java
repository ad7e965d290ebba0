/*
 * Lets the user fill in or edit a contact record for an ill case, save it through IllCaseUserDao,
 * and return the new guid to the caller. onCreate reads the launching intent: a "userid" extra
 * prefills the form and keeps that record's guid, and an "editable" extra of false hides the
 * choose and save buttons and locks the inputs. A right-hand drawer offers several ways to fill
 * the form: the current user's own friend record, a remote or local roster screen started for
 * result, or a recently saved contact from a list. Saving goes through SavePersonInformation, from
 * either the save button or the Back confirmation dialog.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.UserProfile;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.IllCaseUserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.TipedInput;

public class IllCaseUserEditActivity extends BaseActivity {

	/**
	 * Result code set together with the saved guid in the "userid" extra, so the caller compares
	 * resultCode against it.
	 */
	public static final int ILLCASE_USER_ADD_RESULT = 12;

	private ImageButton saveBtn;

	/**
	 * Guid of the record loaded from the "userid" extra. It stays null for a new contact and is
	 * copied into the profile on save.
	 */
	private String currUid = null;

	/**
	 * Read once in onCreate from the "editable" extra, defaulting to true. It also decides whether
	 * Back asks to save.
	 */
	private boolean editAbled;

	private ImageButton chooseBtn;

	// 保存当前填写的联系人信息
	private void SavePersonInformation() {
		// 获取联系人信息对象
		UserProfile userProfile = new UserProfile();

		// 获取联系人姓名
		userProfile.setUsername(((TipedInput) findViewById(R.id.illcase_add_edit_user_realname)).getText());
		// A null or empty name stops the save here with a toast, and the screen stays open. The
		// other fields may be empty.
		if (userProfile.getUsername() != null && !userProfile.getUsername().equals("")) {
			// 获取手机号
			userProfile.setPhone(((TipedInput) findViewById(R.id.illcase_add_edit_user_phone)).getText());
			// 获取Email
			userProfile.setEmail(((TipedInput) findViewById(R.id.illcase_add_edit_user_email)).getText());
			// 获取地址
			userProfile.setAddress(((TipedInput) findViewById(R.id.illcase_add_edit_user_address)).getText());
			// 获取备注
			userProfile.setRemark(((TipedInput) findViewById(R.id.illcase_add_edit_user_remark)).getText());
			// 同步状态默认0
			userProfile.setSyncstate(UserProfile.UNSYNC);
			
			// Only a non-blank guid is copied, so a new contact reaches the insert call without
			// one.
			if(StringUtils.isNotBlank(currUid)){
				userProfile.setGuid(currUid);
			}

			if (userProfile.getUsername() != null && !userProfile.getUsername().equals("")) {
				// 将联系人信息保存到数据库
				IllCaseUserDao dao = new IllCaseUserDao();
				String userGuid = dao.insertIllCaseUserInfo(userProfile);
				// The result is set only when the insert returned a guid. On failure the screen
				// stays open.
				if (StringUtils.isNotBlank(userGuid)) {
					// 返回Toast
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					// 返回Toast
					Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The intent only carries data back. The result goes to whichever activity started
				// this one for result, with code 12 and the guid under "userid".
				Intent intent = new Intent(IllCaseUserEditActivity.this, IllCaseAddActivity.class);
				intent.putExtra("userid", userGuid);
				setResult(IllCaseUserEditActivity.ILLCASE_USER_ADD_RESULT, intent);

			}
			// 当前页面结束
			this.finish();
		} else {
			Toast.makeText(this, "没有输入联系人", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Must run after initView, because chooseBtn and saveBtn stay null until initView looks them
	 * up.
	 */
	private void bindEvent() {
		chooseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT);
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SavePersonInformation();
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.illcase_btn_back);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		((Button) findViewById(R.id.btn_illcase_choose_user_self)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The friend lookup runs in doInBackground, off the main thread. onPostExecute
				// then fills the name, the phone from the friend's username, and the address from
				// the "location" property, and closes the drawer.
				new AsyncTask<Integer, Integer, User>() {

					private User user = new User();

					@Override
					protected User doInBackground(Integer... params) {
						user = new UserFriendDao().getFriendById(PrefsHelper.getInstance().getCurrentUser());
						return user;
					}

					@Override
					protected void onPostExecute(User result) {
						((TipedInput) findViewById(R.id.illcase_add_edit_user_realname)).setText(user.getRealName());
						((TipedInput) findViewById(R.id.illcase_add_edit_user_phone)).setText(user.getUsername());
						((TipedInput) findViewById(R.id.illcase_add_edit_user_address)).setText(user
								.getProperties().get("location"));
						super.onPostExecute(result);
						((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT);
					}

				}.execute(1000);
			}
		});

		((Button) findViewById(R.id.btn_illcase_choose_user_remoteroster)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request codes 1 and 2 are never read back, because onActivityResult chooses by
				// result code instead.
				startActivityForResult(new Intent(v.getContext(), IllCaseRemoteRosterActivity.class), 1);
			}
		});

		((Button) findViewById(R.id.btn_illcase_choose_user_localroster)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(v.getContext(), IllCaseLocalRosterActivity.class), 2);
			}
		});

	}

	/**
	 * Reads getExtras() directly, so the launching intent must carry an extras bundle.
	 */
	private void initView(Intent intent) {
		chooseBtn = (ImageButton) findViewById(R.id.illcase_user_choose);
		saveBtn = (ImageButton) findViewById(R.id.illcase_edit_save);
		String userId = intent.getExtras().getString("userid");
		if (StringUtils.isNotBlank(userId)) {
			// Prefills the form from the stored record and keeps its guid, so a later save carries
			// it.
			UserProfile userProfile = new IllCaseUserDao().getInfoById(userId);
			setUserInfo(userProfile);
			currUid = userProfile.getGuid();
		}
		IllCaseUserDao userDao = new IllCaseUserDao();

		// Builds the recent-contacts drawer list from the DAO call with arguments 0 and 20.
		List<UserProfile> users = userDao.getUserInfosByPage(0, 20);
		List<String> usernames = new ArrayList<String>();
		final List<String> ids = new ArrayList<String>();
		if (users != null) {
			for (UserProfile up : users) {
				// Names are de-duplicated, keeping the first record's guid, and ids stays parallel
				// to usernames so one list position indexes both. For example, records A/g1, B/g2,
				// A/g3 give usernames [A, B] and ids [g1, g2].
				if (up.getUsername() != null && !usernames.contains(up.getUsername())) {
					usernames.add(up.getUsername());
					ids.add(up.getGuid());
				}

			}
		}

		ListView mListView = (ListView) findViewById(R.id.illcase_recently_user_list);
		// 设置适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(IllCaseUserEditActivity.this,
				R.layout.item_illcase_recently_user_list, usernames);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reloads the full record by guid. A null result leaves the form untouched, but
				// the drawer still closes.
				String guid = ids.get(position);
				UserProfile userProfile = new IllCaseUserDao().getInfoById(guid);
				if (userProfile != null) {
					setUserInfo(userProfile);
				}

				((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT);
			}
		});
	}

	/**
	 * Called only with false, from onCreate. The remark field also loses its voice input.
	 */
	private void setFocusable(boolean enable) {
		((TipedInput) findViewById(R.id.illcase_add_edit_user_realname)).setFocusable(enable);
		((TipedInput) findViewById(R.id.illcase_add_edit_user_phone)).setFocusable(enable);
		((TipedInput) findViewById(R.id.illcase_add_edit_user_email)).setFocusable(enable);
		((TipedInput) findViewById(R.id.illcase_add_edit_user_address)).setFocusable(enable);
		TipedInput remark = (TipedInput) findViewById(R.id.illcase_add_edit_user_remark);
		remark.setFocusable(enable);
		remark.setVoiceClickable(enable);
	}

	private void setUserInfo(UserProfile userProfile) {
		((TipedInput) findViewById(R.id.illcase_add_edit_user_realname)).setText(userProfile.getUsername());
		((TipedInput) findViewById(R.id.illcase_add_edit_user_phone)).setText(userProfile.getPhone());
		((TipedInput) findViewById(R.id.illcase_add_edit_user_email)).setText(userProfile.getEmail());
		((TipedInput) findViewById(R.id.illcase_add_edit_user_address)).setText(userProfile.getAddress());

		((TipedInput) findViewById(R.id.illcase_add_edit_user_remark)).setText(userProfile.getRemark());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT);
		// Dispatch is on resultCode, not requestCode, so any result matching a roster constant is
		// handled whatever request started it. The drawer is closed first for every result.
		switch (resultCode) {
		case IllCaseRemoteRosterActivity.REMOTE_ROSTER_RESULT:
			String remoteid = data.getExtras().getString("remoteid");
			// The remote case fills the address from the friend's "hospital" property, while the
			// self choice uses "location".
			new AsyncTask<String, Integer, User>() {

				private User user = new User();

				@Override
				protected User doInBackground(String... params) {
					user = new UserFriendDao().getFriendById(params[0]);
					return user;
				}

				@Override
				protected void onPostExecute(User result) {
					((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT);
					((TipedInput) findViewById(R.id.illcase_add_edit_user_realname)).setText(user.getRealName());
					((TipedInput) findViewById(R.id.illcase_add_edit_user_phone)).setText(user.getUsername());
					((TipedInput) findViewById(R.id.illcase_add_edit_user_address)).setText(user
							.getProperties().get("hospital"));
					super.onPostExecute(result);
				}

			}.execute(remoteid);
			break;
		case IllCaseLocalRosterActivity.LOCAL_ROSTER_RESULT:
			// The local roster returns plain name and phone strings, so the form is filled
			// directly on the main thread without a lookup.
			String username = data.getExtras().getString("localusername");
			String phone = data.getExtras().getString("localphone");
			((TipedInput) findViewById(R.id.illcase_add_edit_user_realname)).setText(username);
			((TipedInput) findViewById(R.id.illcase_add_edit_user_phone)).setText(phone);
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_user_edit);
		initView(getIntent());
		editAbled = getIntent().getExtras().getBoolean("editable", true);
		if (!editAbled) {
			// INVISIBLE, not GONE, so the buttons keep their layout space.
			chooseBtn.setVisibility(View.INVISIBLE);
			saveBtn.setVisibility(View.INVISIBLE);
			setFocusable(editAbled);
		}
		bindEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes Back, so the activity stays open until a dialog button is
		// chosen. 'Yes' runs the save, which closes the screen only when it succeeds, and 'No'
		// closes without saving.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && editAbled) {
			new AlertDialog.Builder(IllCaseUserEditActivity.this).setTitle("提示").setMessage("是否保存？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SavePersonInformation();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							IllCaseUserEditActivity.this.finish();
						}
					}).show();
			return true;
		}
		// Other keys, and Back when the screen is not editable, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
