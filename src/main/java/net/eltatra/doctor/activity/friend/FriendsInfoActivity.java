/*
 * Shows the profile of another user, passed in through the launching Intent's extras, and lets the
 * viewer open a chat with them or send a friend request. onCreate copies the extras into fields
 * and turns the location code into a place name through the local database. It must do this before
 * initView fills the views, because initView reads only those fields. Type 1 profiles and all
 * others share the same text views but use different labels. For the others, a background task
 * fills the remark with the latest case record. A background friendship check then sets
 * flag_friend_add, which the action button's click handler reads to choose between a chat and an
 * add-friend dialog.
 */
package net.eltatra.doctor.activity.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.illcase.IllCaseAddActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.UserInfo;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.database.DatabaseManager;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.task.IllCaseCountTask;
import net.eltatra.doctor.task2.AddFriendNoticeTask;
import net.eltatra.doctor.task2.AddFriendTask;
import net.eltatra.doctor.task2.CheckGiftTask;
import net.eltatra.doctor.task2.LatestIllCaseTask;
import net.eltatra.doctor.task2.SendToDoctorTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;

public class FriendsInfoActivity extends BaseActivity {

	/**
	 * Annotated fields carry their view id and are not looked up in this class, unlike the
	 * unannotated views that initView assigns with findViewById.
	 */
	@FieldOrdinal(R.id.user_header)
	private CircularImage user_header;
	@FieldOrdinal(R.id.user_type)
	private TextView user_type;
	@FieldOrdinal(R.id.user_distance)
	private TextView distance;
	@FieldOrdinal(R.id.user_sex)
	private ImageView user_sex;
	@FieldOrdinal(R.id.user_professionTitle)
	private TextView user_professionTitle;
	/**
	 * Assigned in initView, so they are null until initView runs.
	 */
	private TextView user_realName;
	private TextView user_office;
	private TextView user_hosptical;
	private TextView user_remark;
	private TextView user_birthday;
	private TextView user_address;
	private TextView user_marriage;
	private TextView user_last_illcase;
	@FieldOrdinal(R.id.back_addgoodfriends_ui)
	private ImageView btn_back;
	EditText et_auth;
	private ImageView image_auth;

	/**
	 * Text typed in the dialog_friend dialog, saved as the request data in the local record.
	 */
	String auth;
	@FieldOrdinal(R.id.user_distancewrapper)
	private RelativeLayout distanceWrapper;
	@FieldOrdinal(R.id.iv_attention)
	private Button iv_attention;

	private String userId;
	private String realName;
	private String office;
	private String hospital;
	private String remark;
	private String header;
	/**
	 * Gender 1 and 2 select the male and female icons, and any other value selects the unknown
	 * icon; type 1 selects the doctor layout; status 2 shows the recognised badge.
	 */
	private int gender;
	private int type;
	private int status;
	private String profession;
	private String birthday;
	private String address;
	/**
	 * The distance row is shown only when this is greater than zero; zero leaves it hidden.
	 */
	private int distanceMeters;
	/**
	 * Starts as the add_or_no extra and is then overwritten by the friendship check with 3 or 0;
	 * the click handler treats 1 and 3 as friends and 2 and 0 as not friends.
	 */
	private int flag_friend_add;
	private String marriage;
	private int illcaseCount = 0;

	// 礼物按钮
	private RelativeLayout giftBtn;

	/**
	 * Opened on the publicdata database in onCreate and used only to turn the location code into
	 * province and city text.
	 */
	private DoctorDatabaseHelper myDB;

	final static int FRIEND_ADD_YES = 1;
	final static int FRIEND_ADD_NO = 2;
	@FieldOrdinal(R.id.layout_state_doctor)
	private RelativeLayout layout_state_doctor;

	/**
	 * Taken from the extras and read only by dialog_friend to decide which follow-up tasks to run.
	 */
	private String description = null;
	private boolean saveStatus = false;
	private boolean sendsms = false;

	/**
	 * Created during field initialisation with this activity as context; dialog_friend writes the
	 * pending request record through it.
	 */
	private DatabaseManager cloudDbo = new DatabaseManager(this);

	/**
	 * Binds the views that lack annotations and fills every view from the fields that onCreate
	 * set; it makes no network calls except the tasks it starts.
	 */
	private void initView() {
		user_realName = (TextView) findViewById(R.id.user_realName);
		user_office = (TextView) findViewById(R.id.user_office);
		user_hosptical = (TextView) findViewById(R.id.user_hosptical);
		user_remark = (TextView) findViewById(R.id.user_remark);
		user_birthday = (TextView) findViewById(R.id.utextView1);
		user_address = (TextView) findViewById(R.id.utextView2);
		user_marriage = (TextView) findViewById(R.id.utextView3);
		user_last_illcase = (TextView) findViewById(R.id.utextView4);
		image_auth = (ImageView) findViewById(R.id.user_recognise);

		// The two trailing spaces keep a gap between the name and whatever follows it in the
		// layout.
		user_realName.setText(realName + "  ");
		try {
			if (gender == 1) {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.male),
						user_sex, ImageLoader2.getDefaultDisplayOptions());
			} else if (gender == 2) {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.female),
						user_sex, ImageLoader2.getDefaultDisplayOptions());
			} else {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.unknow),
						user_sex, ImageLoader2.getDefaultDisplayOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (type == 1) {
			user_type.setText("医生");

			// The check matches the text null anywhere and in any case, so "NULL" or "Nullabc"
			// both show the unknown placeholder; a single space passes and is shown as is.
			if (!office.toLowerCase().contains("null") && office.length() > 0) {
				user_office.setText("" + office);
			} else {
				user_office.setText("未知");
			}

			if (!remark.toLowerCase().contains("null") && remark.length() > 0) {
				user_remark.setText("" + remark);
			} else {
				user_remark.setText("医生很忙，还没有描述他的专业特长！");
			}

			if (!hospital.toLowerCase().contains("null")
					&& hospital.length() > 0) {
				user_hosptical.setText("" + hospital);
			} else {
				user_hosptical.setText("未知");
			}

			if (profession.length() > 0
					&& !profession.toLowerCase().contains("null")) {
				user_professionTitle.setText(profession);
			} else {
				user_professionTitle.setText("未知");
			}

			image_auth.setVisibility(View.VISIBLE);
		} else {
			// 患友：复用医生的字段显示出生日期、地区、婚姻情况和病历详情
			user_type.setText("患友");
			user_birthday.setText("出生日期");
			user_address.setText("所在地区");
			user_marriage.setText("婚姻情况");
			user_last_illcase.setText("病历详情");

			// One loading dialog is owned by this task; it is shown before the task runs and
			// dismissed in the post handler.
			final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");
			LatestIllCaseTask latestIllCaseTask = new LatestIllCaseTask();
			latestIllCaseTask
					.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
						@Override
						public void handle() {
							dialog.show();
						}
					});
			latestIllCaseTask
					.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<IllCaseInfo>() {
						@Override
						public void handle(IllCaseInfo illCaseInfo) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A null result leaves the remark view as it is; otherwise the remark
							// wins over the category, and the placeholder is used only when both
							// are empty.
							if (illCaseInfo != null) {
								if (illCaseInfo.getRemark() != null
										&& !illCaseInfo.getRemark().equals("")) {
									user_remark.setText(illCaseInfo.getRemark());
								} else if (illCaseInfo.getCategory() != null
										&& !illCaseInfo.getCategory().equals("")) {
									user_remark
											.setText(illCaseInfo.getCategory());
								} else {
									user_remark.setText("暂无病历详情");
								}
							}
						}
					});
			// The lookup key is the profile's userId, not the viewer.
			TaskExecutor.execute(latestIllCaseTask, userId);

			if (address != null && !address.toLowerCase().contains("null")
					&& address.length() > 0) {

				// Non-doctor values go into the doctor views: the address goes to the office view,
				// the marital status to the title view and the birthday to the hospital view,
				// under the labels set above.
				user_office.setText(address);
			} else {
				user_office.setText("未知");
			}

			if (marriage != null && marriage.length() > 0
					&& !marriage.toLowerCase().contains("null")) {
				user_professionTitle.setText(marriage);
			} else {
				user_professionTitle.setText("未知");
			}

			// Shown only for non-doctor profiles, because those are the rows that carry the
			// relabelled values.
			layout_state_doctor.setVisibility(View.VISIBLE);

			if (birthday != null && !birthday.toLowerCase().contains("null")
					&& birthday.length() > 0) {
				user_hosptical.setText(birthday);
			} else {
				user_hosptical.setText("未知");
			}

			image_auth.setVisibility(View.GONE);
		}

		try {
			// With no header URL, the bundled default head image is used.
			if (header != null && header.length() > 0) {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(header), user_header,
						ImageLoader2.getDefaultDisplayOptions());
			} else {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.head),
						user_header, ImageLoader2.getDefaultDisplayOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (distanceMeters > 0) {
			distanceWrapper.setVisibility(View.VISIBLE);
			distance.setText("小于" + distanceMeters + "米");
		}
		LogUtils.logInfo(this.getClass().getName(), "status:" + status);
		try {
			if (status == 2) {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.recognise_s),
						image_auth, ImageLoader2.getDefaultDisplayOptions());
			} else {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.recognise_n),
						image_auth, ImageLoader2.getDefaultDisplayOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Runs only when the viewer is a patient and the profile is a doctor; it asks whether the
		// viewer has any case records and whether a gift can be sent.
		if (PrefsHelper.getInstance().getUserType().equals("patient")
				&& type == 1) {
			IllCaseCountTask illCaseCountTask = new IllCaseCountTask();
			illCaseCountTask
					.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
						@Override
						public void handle(String result) {
							if (result != null && !result.equals("")) {
								// The raw reply is cleaned of quotes and newlines before parsing;
								// for example "\"0\"\n" becomes "0", gives a count of 0 and
								// triggers the create-record prompt.
								String illcaseResult = result.replaceAll("\"",
										"");
								illcaseResult = illcaseResult
										.replaceAll("\n", "");
								illcaseCount = Integer.parseInt(illcaseResult);
								if (illcaseCount <= 0) {
									final ConfirmDialog confirmDialog = new ConfirmDialog(
											FriendsInfoActivity.this, "创建病历",
											"您还没有创建病历，为了更好的与医生沟通建议您创建病历。\n马上创建病历吗？");
									confirmDialog
											.setOnConfirmHandler(new ConfirmDialog.ConfirmHandler() {
												@Override
												public void handle() {
													try {
														confirmDialog.dismiss();
													} catch (Exception e) {
														e.printStackTrace();
													}
													Intent intent = IntentHelper
															.createIntent(
																	FriendsInfoActivity.this,
																	IllCaseAddActivity.class);
													startActivity(intent);
													// The activity finishes after opening the case
													// editor, so Back does not return to this profile.
													finish();
												}
											});
									confirmDialog.show();
								}
							}
						}
					});

			final CheckGiftTask.GiftParams giftParams;
			giftParams = new CheckGiftTask.GiftParams(userId, PrefsHelper.getInstance()
					.getCurrentUser());

			CheckGiftTask checkGiftTask = new CheckGiftTask();
			checkGiftTask
					.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
						@Override
						public void handle(String result) {
							if (result != null && !result.equals("")) {
								// Only the reply "0" reveals the gift button; any other non-empty
								// reply leaves it hidden.
								if (result.equals("0")) {
									giftBtn = (RelativeLayout) findViewById(R.id.mc_gift_layout);
									giftBtn.setVisibility(View.VISIBLE);
									giftBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = IntentHelper
													.createIntent(
															FriendsInfoActivity.this,
															AddFriendSelectGiftActivity.class);
											intent.putExtra("payerNumber",
													PrefsHelper.getInstance()
															.getCurrentUser());
											intent.putExtra("payeeNumber",
													userId);
											intent.putExtra("payeeHeader",
													header);
											intent.putExtra("payeeName",
													realName);
											intent.putExtra("orderType", "1");
											IntentHelper.startIntent(
													FriendsInfoActivity.this,
													intent);

											// Hidden after one tap, so the same gift screen cannot
											// be opened twice from this profile.
											giftBtn.setVisibility(View.GONE);
										}
									});
								}
							}
						}
					});

			// Both tasks are started only after their handlers are attached, so their results
			// cannot arrive before a handler exists.
			TaskExecutor.execute(illCaseCountTask,
					PrefsHelper.getInstance().getCurrentUser());
			TaskExecutor.execute(checkGiftTask, giftParams);
		}
	}

	/**
	 * Builds a dialog with a description field limited to 200 characters. On confirm it saves the
	 * request locally, returns to HomeActivity and starts the server tasks that the extras call
	 * for; cancel only closes the dialog.
	 */
	void dialog_friend(final String userId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_dialog_adduser, null);

		// 描述
		final EditText edText = (EditText) layout.findViewById(R.id.editText1);
		edText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });

		builder.setTitle("你需要发送验证申请，等对方通过");
		builder.setView(layout);// 设置View布局
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				auth = edText.getText().toString();

				new Thread(new Runnable() {

					@Override
					public void run() {

					}
				}).start();

				try {
					// 发送消息
					if (sendsms) {
						// The message to the doctor is sent only when the sendsms extra was true.
						TaskExecutor.execute(new SendToDoctorTask(), userId);
					}

					dialog.dismiss();

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The local record stores the current user as sender, userId as receiver and the
				// typed text as the request data.
				UserInfo userInfo = new UserInfo();
				userInfo.setDpunmber_from(PrefsHelper.getInstance()
						.getCurrentUser());
				userInfo.setDpunmber_to(userId);
				userInfo.setDoctor_data(auth);
				userInfo.setDoctor_from("  ");
				cloudDbo.insertUserInfo(userInfo);

				// The notice tasks below still start after finish, because finish does not stop
				// this click handler from running to its end.
				FriendsInfoActivity.this.finish();
				Intent intent = new Intent(FriendsInfoActivity.this,
						HomeActivity.class);
				startActivity(intent);
				Toast.makeText(FriendsInfoActivity.this, "请求已发送",
						Toast.LENGTH_SHORT).show();

				// 保存添加好友信息
				if (PrefsHelper.getInstance().getCurrentUser() != null
						&& !PrefsHelper.getInstance().getCurrentUser()
								.equals("") && userId != null
						&& !userId.equals("") && type == 1) {
					AddFriendNoticeTask.AddFriendNoticeParams params = new AddFriendNoticeTask.AddFriendNoticeParams(
							PrefsHelper.getInstance().getCurrentUser(), userId);
					TaskExecutor.execute(new AddFriendNoticeTask(), params);

				}
				// The friend record is saved on the server only when saveStatus was passed, the
				// profile is type 2 and the viewer is a doctor; the description is attached only
				// when it is non-empty.
				if (saveStatus) {
					if (PrefsHelper.getInstance().getCurrentUser() != null
							&& !PrefsHelper.getInstance().getCurrentUser()
									.equals("") && userId != null
							&& !userId.equals("") && type == 2) {
						if ("doctor".equals(PrefsHelper.getInstance()
								.getUserType())) {
							AddFriendTask.FriendRequest fr = new AddFriendTask.FriendRequest(PrefsHelper
									.getInstance().getCurrentUser(), userId);
							if (description != null && !description.equals("")) {
								fr.setDescription(description);
							}
							TaskExecutor.execute(new AddFriendTask(), fr);
						}

					}
				}

			}
		});

		// 为负按钮设置点击事件监听器
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		// 构建一个新的对话框对象
		AlertDialog dialog = builder.create();
		// 显示该对话框
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_info);
		final Bundle bundle = getIntent().getExtras();

		// The background is loaded only if the layout's info_bg view is an ImageView.
		View view = findViewById(R.id.info_bg);
		if (view instanceof ImageView) {
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.info_bg),
						(ImageView) view,
						ImageLoader2.getDefaultDisplayOptions());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		myDB = new DoctorDatabaseHelper(this, "publicdata");

		try {
			// With no extras, bundle is null; the caught NullPointerException then leaves every
			// field at its default. With TYPE_ISNULL, the name falls back to the user id and type
			// stays 0, so the non-doctor branch of initView shows its placeholders.
			switch (bundle.getInt("isNull")) {
			case Constance.TYPE_ISNULL:
				realName = bundle.getString("userId");
				userId = bundle.getString("userId");
				office = " ";
				hospital = " ";
				remark = " ";
				header = null;
				break;
			case Constance.TYPE_NOTNULL:
				realName = bundle.getString("realName");
				userId = bundle.getString("userId");
				office = bundle.getString("office");
				hospital = bundle.getString("hospital");
				remark = bundle.getString("remark");
				header = bundle.getString("header");
				gender = bundle.getInt("gender");
				// The extra keys must match the ones the caller uses, including "userTpye" exactly
				// as spelled.
				type = bundle.getInt("userTpye");
				status = bundle.getInt("status");
				profession = bundle.getString("profession");
				flag_friend_add = bundle.getInt("add_or_no");
				marriage = bundle.getString("maritalStatus");
				distanceMeters = bundle.getInt("distance");
				sendsms = bundle.getBoolean("sendsms");

				description = bundle.getString("description");
				saveStatus = bundle.getBoolean("saveStatus");

				try {
					// The birthday extra is epoch milliseconds formatted as year, month and day;
					// if it fails to parse, birthday stays null and is shown as unknown.
					birthday = DateUtils.longToString(bundle.getLong("birthday"),
							"yyyy年MM月dd日");
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The location extra is an integer code that the local database resolves to
				// province and city text.
				address = myDB.getProAndCityBy(bundle.getInt("location"));

				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Must run after the switch, because initView reads every field set above.
		initView();
		final LoadingDialog dialog = new LoadingDialog(this, "正在加载用户信息...");

		// Asks the messaging SDK whether userId is already a friend: it returns 3 if so, and 0 if
		// not or on any exception.
		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				// 3：已是好友，0：不是好友
				boolean isMyFriend;
				try {
					isMyFriend = NIMClient.getService(FriendService.class)
							.isMyFriend(params[0]);
					if (isMyFriend) {
						return 3;
					} else {
						Toast.makeText(getApplicationContext(), "不是好友", Toast.LENGTH_SHORT)
								.show();
						return 0;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// This task returns only 3 or 0, so in practice 3 falls to the last branch and
				// shows the chat label, and 0 shows the add label.
				flag_friend_add = result;
				if (flag_friend_add == FRIEND_ADD_YES) {
					iv_attention.setText("对话");
				} else if (flag_friend_add == FRIEND_ADD_NO) {
					iv_attention.setText("添加该好友");
				} else if (flag_friend_add == 0) {
					iv_attention.setText("添加该好友");
				} else {
					iv_attention.setText("对话");
				}

				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
		TaskExecutor.execute(task, userId);
		// Viewers looking at their own profile get no action button.
		if (PrefsHelper.getInstance().getCurrentUser().equals(userId)) {
			iv_attention.setVisibility(View.GONE);
		}
		iv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the friendship check finishes, this reads the add_or_no extra; values 1
				// and 3 open a one-to-one chat, and 2 and 0 open the add-friend dialog.
				if (flag_friend_add == FRIEND_ADD_YES || flag_friend_add == 3) {
					SessionHelper.startP2PSession(FriendsInfoActivity.this,
							userId);
				} else if (flag_friend_add == FRIEND_ADD_NO || flag_friend_add == 0) {

					ConfirmDialog confirmDialog = new ConfirmDialog(
							FriendsInfoActivity.this);
					confirmDialog.addFriendDialog();
					confirmDialog
							.setOnAddConfirmHandler(new ConfirmDialog.AddConfirmHandler() {
								@Override
								public void handle(String info,
										final DialogInterface dialog) {
									// 申请添加好友
									VerifyType type = VerifyType.VERIFY_REQUEST;
									NIMClient
											.getService(FriendService.class)
											.addFriend(
													new AddFriendData(userId,
															type, info))
											.setCallback(
													new RequestCallback<Void>() {
														@Override
														public void onSuccess(
																Void arg0) {

															Toast.makeText(
																	FriendsInfoActivity.this
																			.getApplicationContext(),
																	"请求发送成功！",
																	Toast.LENGTH_SHORT)
																	.show();

															try {

																// The dialog closes only on success; on failure or
																// exception it stays open with the error shown, so
																// the user can retry.
																dialog.dismiss();

															} catch (Exception e1) {
																e1.printStackTrace();
															}

														}

														@Override
														public void onFailed(
																int arg0) {

															Toast.makeText(
																	FriendsInfoActivity.this
																			.getApplicationContext(),
																	"加好友失败  错误码:"
																			+ arg0,
																	Toast.LENGTH_SHORT)
																	.show();

														}

														@Override
														public void onException(
																Throwable arg0) {

															Toast.makeText(
																	FriendsInfoActivity.this
																			.getApplicationContext(),
																	"异常："
																			+ arg0.toString(),
																	Toast.LENGTH_SHORT)
																	.show();

														}
													});

								}

							});

				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
