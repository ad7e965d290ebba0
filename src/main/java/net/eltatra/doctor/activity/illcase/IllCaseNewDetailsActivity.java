/*
 * Shows the details of one ill case and its author. onCreate sets up the DAOs and the intent
 * extras. It then calls initData, which takes the case from the extras and finds its author in one
 * of three places: the extras, the local friend table, or an async PersonInfoTask. initDataUser
 * then fills in the author views, reads the contact profile, and ends in setData, which fills the
 * case fields and the affix thumbnails. initView wires the more-menu, the back button and the
 * header tap. The fields carry case and author data between these steps, and the menu actions read
 * them at click time.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.clinic.ClinicVideoPublicNew;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.settings.ShareActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.bean.UserProfile;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao2.IllCaseUserDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.DeleteIllCaseTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

public class IllCaseNewDetailsActivity extends BaseActivity {

	// 用户头像
	@FieldOrdinal(R.id.illcase_list_item_header)
	private CircularImage mHeader;

	// 昵称
	@FieldOrdinal(R.id.illcase_list_item_name)
	private TextView mName;
	/**
	 * Shows the contact name from the case's UserProfile, which is separate from the author name
	 * shown in mName.
	 */
	@FieldOrdinal(R.id.contacts_name)
	private TextView mContactsName;

	// 性别
	@FieldOrdinal(R.id.illcase_list_item_sex)
	private ImageView mSex;

	// 年龄
	@FieldOrdinal(R.id.illcase_list_item_age)
	private TextView mAge;

	// 住址
	@FieldOrdinal(R.id.illcase_list_item_address)
	private TextView mCity;
	/**
	 * Shows the profile address; mCity shows the author's city, looked up from the author's
	 * location id.
	 */
	@FieldOrdinal(R.id.address)
	private TextView mAddress;

	@FieldOrdinal(R.id.phone_num)
	private TextView mPhoneNum;

	@FieldOrdinal(R.id.email)
	private TextView mEmail;

	// 创建时间
	@FieldOrdinal(R.id.illcase_list_item_now_time_text)
	private TextView mNowTime;

	@FieldOrdinal(R.id.hospitalname)
	private TextView mHospital;

	@FieldOrdinal(R.id.date_text)
	private TextView mDate;

	@FieldOrdinal(R.id.consultation_subject)
	private TextView mConsultationSubject;

	@FieldOrdinal(R.id.classification_text)
	private TextView mIllCaseCategory;

	@FieldOrdinal(R.id.symptom_text)
	private TextView mSymptom;

	@FieldOrdinal(R.id.morbidity_text)
	private TextView mMorbidity;

	@FieldOrdinal(R.id.outpatient_num)
	private TextView mOutpatientNum;

	@FieldOrdinal(R.id.hospitalization_num)
	private TextView mHospitalizationNum;

	@FieldOrdinal(R.id.judge_text)
	private TextView mjudge;

	@FieldOrdinal(R.id.pic_group)
	private RelativeLayout pic_group;

	@FieldOrdinal(R.id.iv_pic1)
	private RoundImageView iv_pic1;

	@FieldOrdinal(R.id.iv_pic2)
	private RoundImageView iv_pic2;

	@FieldOrdinal(R.id.iv_pic3)
	private RoundImageView iv_pic3;

	@FieldOrdinal(R.id.iv_pic4)
	private RoundImageView iv_pic4;

	@FieldOrdinal(R.id.iv_pic5)
	private RoundImageView iv_pic5;

	@FieldOrdinal(R.id.iv_pic6)
	private RoundImageView iv_pic6;

	// Data
	// 病历Id
	private String infoid;

	// 请求病历详情所需
	private Bundle bundle;

	/**
	 * The current user's id from prefs; it is compared with the case's createby to decide
	 * ownership in the menu.
	 */
	private String dpnumber;
	/**
	 * A null list hides the picture group in setData. An empty list leaves the group visible with
	 * no image loaded.
	 */
	private List<String> affixidList;

	private String mRemark;

	private String mUsername;

	private String mOffice;

	private String mPhone;

	private String mEmail2;

	private String mCreateat;

	private String mIlldate;

	private String mHospitalName;

	private String mIllProcess;

	private String mCategory;

	private String mHospitalizationNo;

	private String mOutpatientNo;

	private String mDiagnose;

	private String address;

	private UserDao friendDao;

	/**
	 * Reloads the case by infoid when the menu is built and again when sharing; these reads do not
	 * use illcasebean.
	 */
	IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();

	/**
	 * Rebuilt on each showAffixImages call; it holds every image of every affix, is passed whole
	 * to the image viewer, and its size picks the slot in setRoundImageView.
	 */
	ArrayList<ImageInfo> mPicInfoList;
	private AffixDao illCaseAffixDao;
	private String userType;
	private IllCaseInfo illcasebean;
	/**
	 * The case author, set from the extras, the friend table or the async lookup callback; the
	 * consultation dialog sends whatever value it holds at click time.
	 */
	User user = null;
	/**
	 * Filled with the author's real name in initDataUser; it is only used in the share text.
	 */
	String authorName = "";

	/**
	 * Requires a non-null bundle, because every read below goes through it. The author must be
	 * resolved before any view is filled, so all display work sits behind initDataUser.
	 */
	private void initData() {
		dpnumber = PrefsHelper.getInstance().getCurrentUser();
		userType = PrefsHelper.getInstance().getUserType();
		// infoid comes from the "illcaseguid" extra, while the case fields come from the
		// serialized "illcasebean" extra; initView uses only infoid.
		infoid = bundle.getString("illcaseguid");
		illcasebean = (IllCaseInfo) bundle.getSerializable("illcasebean");
		user = (User) bundle.getSerializable("illUser");

		// Without the serialized case nothing is loaded, initDataUser and setData never run, and
		// the views keep their layout defaults.
		if(illcasebean != null){
			affixidList = illcasebean.getAffixIdList();

			mCategory = illcasebean.getCategory();
			mRemark = illcasebean.getRemark();
			mIllProcess = illcasebean.getIllProcess();
			mDiagnose = illcasebean.getDiagnose();
			mHospitalName = illcasebean.getHospital();
			mOffice = illcasebean.getOffice();
			mHospitalizationNo = illcasebean.getNum2();
			mOutpatientNo = illcasebean.getNum1();

			// The author is resolved in order: the "illUser" extra, then the local friend table by
			// createby, then a network lookup. initDataUser runs as soon as one of these gives a
			// non-null user.
			if(user == null){
				String createby = illcasebean.getCreateby();
				user = friendDao.getFriendById(createby);
				if(user == null){
					// The lookup result arrives in the callback. A null result leaves every view
					// unfilled and user null.
					PersonInfoTask personInfoTask = new PersonInfoTask();
					personInfoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
						@Override
						public void handle(User user) {
							// The looked-up user is kept in the field and passed to initDataUser.
							if(user != null){
								IllCaseNewDetailsActivity.this.user = user;
								initDataUser(illcasebean, user);
							}
						}
					});
					personInfoTask.execute(illcasebean.getCreateby());
				}else{
					initDataUser(illcasebean, user);
				}
			}else{
				initDataUser(illcasebean, user);
			}


		}

	}

	/**
	 * Every call site passes a non-null user. The steps run in order: author views, then dates,
	 * then the contact profile, then setData. Each failure is caught locally, so later steps still
	 * run.
	 */
	private void initDataUser(IllCaseInfo illcasebean, User user){
		try {
			// Falls back to the head drawable when loading fails; DiskCacheStrategy.ALL caches
			// both the source and the resized image.
			Glide.with(this)
					.load(user.getHeader())
					.error(R.drawable.head)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(mHeader);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			// 姓名
			if (user != null) {
				authorName = user.getRealName();
				mName.setText(user.getRealName());
			}

			// 性别
			if (user != null) {
				int gender = user.getGender();
				// Any gender outside 0..1 becomes 0, and only 1 shows the male icon, so 2 or -1
				// both end up with the female drawable.
				if (gender > 1 || gender < 0) {
					gender = 0;
				}
				// The drawable id is turned into a URI by ImageLoader2 so that Universal Image
				// Loader can display a resource.
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(gender == 1 ? R.drawable.illcase_male
								: R.drawable.illcase_female), mSex);
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError from the icon load is swallowed, so the name set above stays in
			// place.
			e.printStackTrace();
		}

		// 获取住址信息

			if (user != null) {
				int location = user.getLocation();
				// Opens a helper on the "publicdata" database on every call to map the location id
				// to a city name.
				DoctorDatabaseHelper ddb = new DoctorDatabaseHelper(IllCaseNewDetailsActivity.this, "publicdata");
				String locationName = ddb.getCityById(location);
				mCity.setText(locationName);
			}

			// 年龄(生日)
		try{
			// Age is the current year minus the birth year, so a birthday later this year still
			// counts. For example, a birth year one less than now shows 1 even for a newborn.
			if (user != null) {
				// 从系统得到现在时间(年)
				String thisYear = DateUtils.longToString(
						System.currentTimeMillis(), "yyyy");
				// 获取生日
				String birthYear = DateUtils.longToString(user.getBirthday(),
						"yyyy");
				// A year string that fails to parse leaves the age text as it was.
				try {
					// 年龄
					mAge.setText(Integer.parseInt(thisYear) - Integer.parseInt(birthYear) + "岁");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// 创建时间
			mCreateat = DateUtils.longToString(illcasebean.getCreateat(),
					"yyyy-MM-dd HH:mm:ss");

			// 病历日期
			mIlldate = DateUtils.longToString(illcasebean.getIlldate(),
					"yyyy-MM-dd");
		}catch(ParseException e){
			e.printStackTrace();
		}

		// 取得该用户详细信息
		IllCaseUserDao profileDao = new IllCaseUserDao();
		// The profile is looked up by the case's infoid, not by the author's id.
		UserProfile mUserProfile = profileDao.getInfoById(illcasebean.getInfoid());

		// With no profile, the four contact fields stay null, and setData shows them as empty
		// text.
		if (mUserProfile != null) {
			// 姓名
			mUsername = mUserProfile.getUsername();
			// 手机
			mPhone = mUserProfile.getPhone();
			// 邮箱
			mEmail2 = mUserProfile.getEmail();
			// 地址
			address = mUserProfile.getAddress();
		}

		setData();
	}

	/**
	 * Must run after initData, because it reads infoid and dpnumber and the header listener reads
	 * illcasebean.
	 */
	private void initView() {

		final ImageButton btn = (ImageButton) findViewById(R.id.illcase_view_more);
		// When infoid is blank the more-button keeps its layout visibility and gets no listener.
		if (StringUtils.isNotBlank(infoid)) {
			// String.valueOf turns a missing extra into "null", so only the exact value "yes"
			// hides the button.
			String liaotian = String.valueOf(getIntent().getStringExtra("liaotian"));
			if(liaotian.equals("yes")){
				btn.setVisibility(View.GONE);
			}else{
				btn.setVisibility(View.VISIBLE);
			}
			// Read once here; the menu works on this snapshot for the whole life of the screen.
			final IllCaseInfo info = infoDao.getIllCaseInfoById(infoid);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Menu rules: the case owner gets edit and delete. A doctor viewing a case
					// whose author has type 2 gets consultation, and so does a patient who owns
					// the case. Share is always last. For example, a doctor who owns a case whose
					// author type is not 2 sees edit, delete and share.
					List<String> list = new ArrayList<String>();
					if (info.getCreateby() != null
							&& info.getCreateby().equals(dpnumber)) {
						list.add("编辑");
						list.add("删除");
					}
					if (PrefsHelper.getInstance().getUserType().equals("doctor")
							&& new UserFriendDao().getUserType(info.getCreateby()) == 2) {
						list.add("发起会诊");
					}
					if (PrefsHelper.getInstance().getUserType()
							.equals("patient")
							&& info.getCreateby()
							.equals(PrefsHelper.getInstance()
									.getCurrentUser())) {
						list.add("发起会诊");
					}
					list.add("分享");

					// The share entry is always added, so the list is never empty here.
					if (list.size() > 0) {
						String title = "";
						ItemsSelectDialog itemSelectDialog = new ItemsSelectDialog(
								IllCaseNewDetailsActivity.this, title,
								StringUtils.packKeyValuePairArray(list
										.toArray(new String[0])));
						itemSelectDialog.show();
						itemSelectDialog
								.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener() {

									@Override
									public void hander(KeyValuePair<String, Integer> pair) {
										// Dispatches on the label text, so each label must match
										// the string added to the list above.
										if (pair.getKey().equals("编辑")) {
											Intent intent = IntentHelper.createIntent(
													IllCaseNewDetailsActivity.this,
													IllCaseAddActivity.class);
											intent.putExtra("caseId", infoid);
											startActivity(intent);
											// Finishing here means going back from the editor does
											// not return to this screen.
											finish();
										} else if (pair.getKey().equals("删除")) {
											ConfirmDialog confirmDialog = new ConfirmDialog(
													IllCaseNewDetailsActivity.this,
													"提示", "确定要删除该病历吗？");
											confirmDialog
													.setOnConfirmHandler(new ConfirmDialog.ConfirmHandler() {

														@Override
														public void handle() {
															Toast.makeText(
																	IllCaseNewDetailsActivity.this,
																	"删除病历",
																	Toast.LENGTH_LONG)
																	.show();
															// Deletes on the server first. Only a true result
															// removes the local row, sends UPDATE_ILL and
															// ILLCASE_DELETE, and closes the screen; a false
															// result only shows a toast.
															DeleteIllCaseTask deleteIllCaseTask = new DeleteIllCaseTask();
															deleteIllCaseTask
																	.setOnPostExecuteHandler(new net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler<Boolean>() {

																		@Override
																		public void handle(
																				Boolean result) {
																			if (result) {
																				IllCaseInfoDaoImpl illCaseInfoDao = new IllCaseInfoDaoImpl();
																				illCaseInfoDao.deleteIllCaseInfo(infoid);
																				sendBroadcast(new Intent(
																						Actions.UPDATE_ILL));
																				sendBroadcast(new Intent(
																						Actions.ILLCASE_DELETE));
																				finish();
																			} else {
																				Toast.makeText(
																								IllCaseNewDetailsActivity.this
																										.getApplication(),
																								"删除失败",
																								Toast.LENGTH_SHORT)
																						.show();
																			}

																		}
																	});
															TaskExecutor
																	.execute(
																			deleteIllCaseTask,
																			infoid);
														}
													});
											confirmDialog.show();

										} else if (pair.getKey().equals(
												"发起会诊")) {

											// A doctor on their own case gets createType 1, and a
											// doctor on another author's case gets 0. A patient
											// goes ahead only as the owner, with createType 1;
											// otherwise the tap does nothing.
											if ("doctor".equals(userType)) {
												// 判断是否是自己的病历！！！
												if (info.getCreateby()
														.equals(dpnumber)) {
													clickMeRewardOrStart(
															1,
															"选择您要悬赏会诊的类型",
															info);
												} else {
													clickMeRewardOrStart(
															0,
															"选择您要发起会诊的类型",
															info);
												}
											} else {
												if (info.getCreateby()
														.equals(dpnumber)) {
													clickMeRewardOrStart(
															1,
															"选择您要悬赏会诊的类型",
															info);
												}
											}

										} else if (pair.getKey().equals(
												"发送病历")) {
											IllcaseSelectFriendNew
													.startActivityForResult(
															IllCaseNewDetailsActivity.this,
															8);
										} else if (pair.getKey().equals("分享")) {

											// The share link is built by appending the reloaded
											// case's guid to a fixed address.
											IllCaseInfo illCaseInfoById = infoDao
													.getIllCaseInfoById(infoid);
											Intent intent = new Intent(
													IllCaseNewDetailsActivity.this,
													ShareActivity.class);
											intent.putExtra("url",
													"http://203.0.113.10:18680/DoctorAPI/api/activity/illcaseShare?dpnumber="
															+ illCaseInfoById
																.getGuid());
											// A null or empty category is replaced with the
											// default label for the share text only; mCategory
											// keeps the new value afterwards.
											if(mCategory == null || "".equals(mCategory)){
												mCategory = "其他";
											}
											// authorName stays empty until initDataUser has run.
											intent.putExtra("content", authorName
													+ "分享的病历"+"\n"+"症状："+ mCategory);
											intent.putExtra(
													"icon",
													"http://www.doctor-app.example/images/share.png");

											startActivity(intent);
										}
									}
								});
					}
				}
			});

		}

		// The back control only finishes this activity.
		findViewById(R.id.about_btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Tapping the author's header opens a profile screen only for a case someone else created.
		// Author type 1 opens FriendIntroduceActivity, type 2 opens PatientIntroduceActivity, and
		// any other type does nothing.
		mHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断性质是主治医生还是患者还是自己
				if(!illcasebean.getCreateby().equals(PrefsHelper.getInstance().getCurrentUser())) {
					UserDao userDao = new UserFriendDao();
					String id=illcasebean.getCreateby();
					// The type comes from the local friend table, so an author who is not stored
					// there falls through with no screen opened.
					int type = userDao.getUserType(id);
					if (type == 1){
						Intent intent = IntentHelper.createIntent(v.getContext(),
								FriendIntroduceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("user_id", id);
						intent.putExtras(bundle);
						v.getContext().startActivity(intent);
					}
					else if(type == 2){
						Intent intent = IntentHelper.createIntent(v.getContext(),
									PatientIntroduceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("user_id", id);
						intent.putExtras(bundle);
						v.getContext().startActivity(intent);
					}
				}else if(!PrefsHelper.getInstance().getUserType().equals("doctor")
						&& PrefsHelper.getInstance().getUserType().equals("patient")){
					// 查看自己的病历时不跳转
				}

			}
		});
	}

	/**
	 * Hides the view for null or "" and otherwise shows the text; whitespace-only text counts as
	 * present.
	 */
	private void judgeStringAndGoneView(String string, TextView view) {
		if (string == null || "".equals(string)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(string);
		}
	}

	/**
	 * Only category, symptom, onset and diagnosis hide when empty. The other fields are set
	 * directly, so empty values leave blank text in a visible view.
	 */
	private void setData() {
		// 分类
		judgeStringAndGoneView(mCategory, mIllCaseCategory);
		// 症状
		judgeStringAndGoneView(mRemark, mSymptom);
		// 发病
		judgeStringAndGoneView(mIllProcess, mMorbidity);
		// 诊断
		judgeStringAndGoneView(mDiagnose, mjudge);
		// 医院名
		mHospital.setText(mHospitalName);
		// 科目
		mConsultationSubject.setText(mOffice);

		// 病历日期
		mDate.setText(mIlldate);

		// Shows Num2 from the case, and the line below shows Num1 as the outpatient number.
		mHospitalizationNum.setText(mHospitalizationNo);

		mOutpatientNum.setText(mOutpatientNo);

		// 联系人姓名
		mContactsName.setText(mUsername);

		// 联系人电话
		mPhoneNum.setText(mPhone);

		// 联系人邮箱
		mEmail.setText(mEmail2);

		// 联系人地址
		mAddress.setText(address);

		// 添加时间
		mNowTime.setText(mCreateat);

		// 图片

		if (affixidList == null) {
			// showAffixImages also checks for null, but this branch skips the call entirely.
			pic_group.setVisibility(View.GONE);
		} else {
			pic_group.setVisibility(View.VISIBLE);
			showAffixImages();
		}

	}

	/**
	 * Must be called after imgPath has been added to mPicInfoList; a non-empty list guarantees a
	 * slot is chosen.
	 */
	private void setRoundImageView(final String imgPath,
			final ArrayList<ImageInfo> infoEntitys) {
		RoundImageView iv_pic = null;

		// 取最后一张图片对应的位置，超过六张时回到第一个位置
		for (int i = 0; i < mPicInfoList.size(); i++) {
			// The slot follows the last index, so size 3 picks slot 3 and size 6 picks slot 6. The
			// 7th image maps to default and loads into slot 1, over the first image.
			switch (i) {
			case 0:
				iv_pic = iv_pic1;
				break;
			case 1:
				iv_pic = iv_pic2;
				break;
			case 2:
				iv_pic = iv_pic3;
				break;
			case 3:
				iv_pic = iv_pic4;
				break;
			case 4:
				iv_pic = iv_pic5;
				break;
			case 5:
				iv_pic = iv_pic6;
				break;

			default:
				iv_pic = iv_pic1;
				break;
			}

		}

		// A blank path leaves the slot's image and click listener as they were.
		if (!StringUtils.isNullOrBlank(imgPath)) {
			ImageLoader.getInstance().displayImage(imgPath, iv_pic);

			// The listener opens the pager at this path with the full list, so the viewer can page
			// through every affix image.
			iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					LogUtils.i(v.getContext().getClass().getName(),
							"path:" + imgPath);
					Intent intent = IntentHelper.createIntent(v.getContext(),
							ViewPagerActivity.class);
					intent.putExtra("imageSrc", imgPath);
					intent.putExtra("images", infoEntitys);
					v.getContext().startActivity(intent);
					((Activity) v.getContext()).overridePendingTransition(
							R.anim.zoomin, 0);
				}
			});
		}
	}

	/**
	 * The intent is shared by both buttons, which differ only in clinicType: the positive button
	 * sends 1 and the negative sends 0. Both also send the current user, the case and ifclick 3.
	 */
	public void clickMeRewardOrStart(int createType, String message,
			final IllCaseInfo info) {

		final Intent intent = new Intent(
				IllCaseNewDetailsActivity.this,
				ClinicVideoPublicNew.class);
			// createType comes from the caller: 1 for the owner's case, 0 for a doctor starting
			// one on another author's case.
			intent.putExtra("createType", createType);
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					IllCaseNewDetailsActivity.this);
			builder.setTitle("提示");
			builder.setMessage(message);

			builder.setPositiveButton("视频会诊", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialogInterface, int i) {
					intent.putExtra("clinicType", 1);
					intent.putExtra("user", user);
					intent.putExtra("illcase", info);
					intent.putExtra("ifclick", 3);
					startActivity(intent);
				}

			});
			builder.setNegativeButton("图文会诊", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialogInterface, int i) {
					intent.putExtra("clinicType", 0);
					intent.putExtra("user", user);
					intent.putExtra("illcase", info);
					intent.putExtra("ifclick", 3);
					startActivity(intent);
				}

			});

			builder.create().show();



	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_illcase_list_details);

		illCaseAffixDao = new IllcaseAffixDao();
		friendDao = new UserFriendDao();
		bundle = getIntent().getExtras();
        // The DAOs and the bundle must be set first: initData reads the bundle and uses friendDao,
        // and it reaches showAffixImages, which uses illCaseAffixDao. initView needs the infoid
        // that initData reads.
        initData();
		initView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Images from all affixes pile up in mPicInfoList, which picks the slot and drives the
	 * visibility below.
	 */
	public void showAffixImages() {
		// Sets the group visible again even after setData did, because each call starts by showing
		// the group.
		if (affixidList != null) {
			pic_group.setVisibility(View.VISIBLE);
			// A new list on each call means thumbnails and viewer data reflect only this pass.
			mPicInfoList = new ArrayList<ImageInfo>();
			for (String affixId : affixidList) {// 遍历病历影像Id列表
				try {
					// A lookup that throws hides the group for the rest of the pass. Later affixes
					// still fill slots, but nothing sets the group visible again.
					MediaRecord affixByGuid = illCaseAffixDao
							.getAffixByGuid(affixId);
					if (affixByGuid != null && affixByGuid.getImageList() != null
							&& affixByGuid.getImageList().size() > 0) {
						for (int j = 0; j < affixByGuid.getImageList().size(); j++) {
							String imgSrc = affixByGuid.getImageList().get(j);

							ImageInfo infoEntity = new ImageInfo();
							infoEntity.setImgPath(imgSrc);
							infoEntity.setCreateDate(affixByGuid
									.getCreateDate());
							infoEntity.setCategory(affixByGuid.getCategory());
							infoEntity.setRemark(affixByGuid.getRemark());
							mPicInfoList.add(infoEntity);
							// n is the index of the last shown slot, capped at 5; for example, 8
							// images give n = 5.
							int n = Math.min(mPicInfoList.size(), 6) - 1;

							// For n 0..2, the first row goes GONE and then INVISIBLE, so empty
							// slots keep their width while the second row stays GONE.
							iv_pic1.setVisibility(View.GONE);
							iv_pic2.setVisibility(View.GONE);
							iv_pic3.setVisibility(View.GONE);
							if (n == 0 || n == 1 || n == 2) {
								iv_pic1.setVisibility(View.INVISIBLE);
								iv_pic2.setVisibility(View.INVISIBLE);
								iv_pic3.setVisibility(View.INVISIBLE);
							}

							// Slots 4 to 6 show only once a fourth image exists; below that the
							// second row is removed from the layout.
							if (n < 3) {
								iv_pic4.setVisibility(View.GONE);
								iv_pic5.setVisibility(View.GONE);
								iv_pic6.setVisibility(View.GONE);
							} else {
								iv_pic4.setVisibility(View.VISIBLE);
								iv_pic5.setVisibility(View.VISIBLE);
								iv_pic6.setVisibility(View.VISIBLE);
							}

							// This reveals slots 1 through n+1, at most all six.
							switch (n + 1) {

							case 1:
								iv_pic1.setVisibility(View.VISIBLE);
								break;

							case 2:
								iv_pic1.setVisibility(View.VISIBLE);
								iv_pic2.setVisibility(View.VISIBLE);
								break;
							case 3:
								iv_pic1.setVisibility(View.VISIBLE);
								iv_pic2.setVisibility(View.VISIBLE);
								iv_pic3.setVisibility(View.VISIBLE);
								break;
							case 4:
								iv_pic1.setVisibility(View.VISIBLE);
								iv_pic2.setVisibility(View.VISIBLE);
								iv_pic3.setVisibility(View.VISIBLE);
								iv_pic4.setVisibility(View.VISIBLE);
								break;
							case 5:
								iv_pic1.setVisibility(View.VISIBLE);
								iv_pic2.setVisibility(View.VISIBLE);
								iv_pic3.setVisibility(View.VISIBLE);
								iv_pic4.setVisibility(View.VISIBLE);
								iv_pic5.setVisibility(View.VISIBLE);
								break;
							case 6:
								iv_pic1.setVisibility(View.VISIBLE);
								iv_pic2.setVisibility(View.VISIBLE);
								iv_pic3.setVisibility(View.VISIBLE);
								iv_pic4.setVisibility(View.VISIBLE);
								iv_pic5.setVisibility(View.VISIBLE);
								iv_pic6.setVisibility(View.VISIBLE);
								break;

							default:
								break;
							}

							// Called once per image, so each new image goes into the slot matching
							// the current list size.
							setRoundImageView(imgSrc, mPicInfoList);

						}
					} else {
						// An affix with no images hides the whole group only if no earlier
						// affix added images; a failing lookup below always hides it.
						if (mPicInfoList.isEmpty()) {
							// Keeps a group that already holds images from earlier affixes visible
							// when a later affix has none.
							pic_group.setVisibility(View.GONE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					pic_group.setVisibility(View.GONE);
				}
			}
		} else {
			pic_group.setVisibility(View.GONE);
		}
	}
}
