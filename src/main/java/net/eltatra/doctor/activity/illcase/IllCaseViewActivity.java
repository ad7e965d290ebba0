/*
 * Shows one illness case, chosen by the "illcaseguid" extra, in a two-page ViewPager: a read-only
 * content page and a comments page. onCreate inflates both pages, marks the case read and fills
 * the content page at once from local DAOs. It fills the comments page only after
 * IllCaseCommentsTask finishes, then wires the tabs, the pager and the options menu. The guid
 * field is read by every step and every click handler, so it must be taken from the extras before
 * initViewByData, initView or the comments task run. A new comment is stored locally, synced to
 * the server by a background task and put at the top of the on-screen list. The options menu
 * offers edit and delete to the case's creator, consultation to doctors, and sending to everyone.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.clinic.ClinicRoomSelectMemberActivity;
import net.eltatra.doctor.activity.picker.SendIllCasePickerActivity;
import net.eltatra.doctor.adapter.IllCaseAffixAdapter;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseCommentsDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseUserInfoDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.ListDialog;
import net.eltatra.doctor.entity.ImageInfoEntity;
import net.eltatra.doctor.entity.KeyValuePair;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.IllCaseCommentsSyncToServerTask;
import net.eltatra.doctor.task.network.IllCaseCommentsTask;
import net.eltatra.doctor.task.network.IllCaseDeleteTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.widget.AsyncImageView;
import net.eltatra.doctor.widget.TipedInput;
import net.eltatra.doctor.widget.ViewPagerActivity;

/**
 * 
 * @desc 病案查看页 主要展示病案的内容,以ViewPager 为外壳 内部的展示分两个页面 分别展示病案内容和病案下的讨论 两页面可以自由切换 内容页面 有 备注
 *       诊断结果 疾病进程 文件列表 等 不可编辑 仅支持进入编辑页面后编辑
 *       <p>
 *       讨论页面 为讨论列表 可以在此进行讨论 讨论在实际中为追加记录模式 即讨论可以随意添加 但不可删除
 *       </p>
 */
public class IllCaseViewActivity extends BaseActivity {

	private static CommonsLog logger = CommonsLog
			.getLog(IllCaseViewActivity.class);

	/**
	 * Shared by onCreate, initViewByData, initView and loadView; each of them rereads the case by
	 * guid through this DAO instead of caching one IllCaseInfo.
	 */
	IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();

	IllCaseUserInfoDao caseUserInfoDao = new IllCaseUserInfoDaoImpl();

	/**
	 * Case id from the "illcaseguid" extra. It stays null when there are no extras, and then
	 * onCreate loads no data and the more button gets no click listener.
	 */
	String guid = null;

	/**
	 * These detail fields start as empty strings. initViewByData then sets them to whatever the
	 * case getters return, which may be null, and onActivityResult may replace them. The details
	 * click handler reads them at tap time, so it always forwards the latest values.
	 */
	private String hospital = "";

	private String office = "";

	private String illdate = "";

	private String numType1 = "";

	private String num1 = "";

	private String numType2 = "";

	private String num2 = "";

	/**
	 * Holds the case's info id, the key of the patient info record, not the logged-in user's id.
	 * It is sent as "userid" to IllCaseUserEditActivity.
	 */
	private String currentUserId = null;

	private TextView tv_title1;
	private TextView tv_title2;
	/**
	 * Kept as a field so TitleOnClickListenr can switch pages from the title views.
	 */
	private ViewPager viewPager;
	private ImageButton illcase_view_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_view_v2);
		viewPager = (ViewPager) findViewById(R.id.illcase_view_viewpager);
		// Index 0 is the content page and index 1 the comments page. The adapter, the titles list,
		// the page-change listener and the title listeners all rely on this order.
		final List<View> views = new ArrayList<View>();
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View view1 = inflater.inflate(
				R.layout.activity_illcase_view_content, null);
		final View view2 = inflater.inflate(
				R.layout.activity_illcase_view_comments, null);
		views.add(view1);
		views.add(view2);
		// 放入需要显示的视图
		Bundle b = this.getIntent().getExtras();
		// With no extras, guid stays null and both pages show their bare layouts.
		if (b != null) {
			guid = b.getString("illcaseguid");
			String from = b.getString("from");
			if (StringUtils.isNotBlank(from)) {
				// The same "from" check runs again after setAdapter, which switches to the
				// comments page once more with smooth scrolling.
				viewPager.setCurrentItem(1);
			}
		}

		if (guid != null) {
			// Every open that has a guid marks the case read, before any of the later loading
			// steps can fail.
			infoDao.markIllcaseRead(guid);
			// 初始化icview_content的信息
			initViewByData(view1);

			// 初始化讨论列表
			IllCaseCommentsTask task = new IllCaseCommentsTask();
			// The handler ignores the task's Boolean and rebuilds the list from the local comments
			// DAO. Comments therefore appear from local storage whether or not the task succeeded.
			// A NullPointerException during the build is printed and swallowed, which can leave
			// the page partly filled.
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

				@Override
				public void handle(Boolean result) {
					logger.info("init comments list");
					try {
						initCommentsView(view2);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			});
			// The guid is the task's only argument, and the task runs off the UI thread, so the
			// comments page stays empty until the handler fires.
			AsyncTaskUtils.execute(task, guid);
		}
		// Runs after guid is set, because initView decides from guid whether the more menu is
		// wired.
		initView();

		final List<String> titles = new ArrayList<String>();
		titles.add("病情描述");
		titles.add("病历讨论");

		// The pages are built once and reused. instantiateItem adds the prebuilt view and returns
		// that same view as its key, isViewFromObject compares by identity, and destroyItem only
		// detaches it. Data filled in earlier and appended comments therefore survive page swaps.
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};
		viewPager.setAdapter(adapter);

		// Recolors the two tab headers. The views are looked up again on every page change instead
		// of being cached.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				ImageView cursor = (ImageView) findViewById(R.id.cursor);
				TextView text1 = (TextView) findViewById(R.id.text1);
				ImageView cursor1 = (ImageView) findViewById(R.id.cursor1);
				TextView text2 = (TextView) findViewById(R.id.text2);
				// Position 0 highlights the first tab's cursor bar and title and resets the second
				// tab's. Any other position does the reverse.
				if (position == 0) {
					cursor1.setBackgroundColor(Color.rgb(238, 238, 238));
					cursor.setBackgroundColor(Color.rgb(37, 191, 215));
					text1.setTextColor(Color.rgb(37, 191, 215));
					text2.setTextColor(Color.rgb(0, 0, 0));
				} else {
					cursor.setBackgroundColor(Color.rgb(238, 238, 238));
					cursor1.setBackgroundColor(Color.rgb(37, 191, 215));
					text1.setTextColor(Color.rgb(0, 0, 0));
					text2.setTextColor(Color.rgb(37, 191, 215));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		if (b != null) {
			String from = b.getString("from");
			if (StringUtils.isNotBlank(from)) {
				// Repeats the earlier "from" check now that the adapter is set, and opens the
				// comments page with smooth scrolling.
				viewPager.setCurrentItem(1, true);
			}
		}
	}

	/**
	 * 初始化讨论
	 * 
	 * @param v
	 */
	private void initCommentsView(final View v) {
		// Builds one row per stored comment of this case, then wires the input box and send
		// button. The input is wired even when the list is null.
		IllCaseCommentsDaoImpl dao = new IllCaseCommentsDaoImpl();

		List<IllCaseComments> commentslist = dao.getCommentsListByCaseId(guid);

		final LinearLayout ll = (LinearLayout) v
				.findViewById(R.id.illcase_comments_list);

		if (commentslist != null) {
			for (IllCaseComments illCaseComments : commentslist) {
				LayoutInflater li = LayoutInflater.from(v.getContext());

				final View layout = li.inflate(R.layout.item_illcase_comments,
						null);

				((TextView) layout.findViewById(R.id.illcase_comments_item_data))
						.setText(illCaseComments.getData());

				// createAt holds epoch milliseconds as a string. A non-numeric value makes
				// Long.parseLong throw NumberFormatException out of this method, which the
				// caller's NPE catch does not handle. The formatter uses the default locale and
				// time zone.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm");
				String date = formatter.format(new Date(Long
						.parseLong(illCaseComments.getCreateAt())));

				((TextView) layout.findViewById(R.id.illcase_comments_item_date))
						.setText(date);

				// The author is looked up among the user's friends by createBy. If none is found,
				// the row keeps the layout's default name and header.
				User userInfo = new UserDaoImpl().getFriendById(illCaseComments
						.getCreateBy());

				if (userInfo != null) {
					((TextView) layout
							.findViewById(R.id.illcase_comments_item_username))
							.setText(userInfo.getRealName());
					AsyncImageView ai = (AsyncImageView) layout
							.findViewById(R.id.illcase_comments_item_header);
					// The header image is loaded only for a non-empty path, so a missing one
					// leaves the layout's default picture.
					if (userInfo.getHeader() != null
							&& userInfo.getHeader().length() > 0) {
						ai.setImagePath(userInfo.getHeader());
					}
				}
				// Each row goes in at index 0, so the list order is reversed: a, b, c shows as
				// c, b, a. A comment whose author getFriendById cannot find keeps the layout's
				// default name and header.
				ll.addView(layout, 0);

			}
		}

		// addBtn and sendBtn share one slot, and the TextWatcher below keeps exactly one of them
		// visible.
		final EditText comments_text = (EditText) v
				.findViewById(R.id.illcase_comments_text);

		final ImageButton addBtn = (ImageButton) v
				.findViewById(R.id.illcase_comments_addbtn);

		final ImageButton sendBtn = (ImageButton) v
				.findViewById(R.id.illcase_comments_addbtnfoc);

		comments_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send shows only while StringUtils.isNotBlank accepts the text. Otherwise the add
				// button returns.
				if (s != null && StringUtils.isNotBlank(s.toString())) {
					addBtn.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				} else {
					addBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Finds the same view as sendBtn by its id, so the send action is only reachable while
		// text is non-blank.
		v.findViewById(R.id.illcase_comments_addbtnfoc).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							EditText etText = (EditText) v
									.findViewById(R.id.illcase_comments_text);

							// The text is read before clearing. Clearing fires onTextChanged,
							// which swaps the buttons back to the add state.
							String text = etText.getText().toString();

							if (StringUtils.isNotBlank(text)) {
								etText.getText().clear();

								// createAt is the current time in milliseconds, createBy the
								// logged-in user, guid a fresh id, and target this case's guid,
								// which links the comment to the case.
								IllCaseComments comments = new IllCaseComments();
								comments.setCreateAt(String.valueOf(new Date()
										.getTime()));
								comments.setCreateBy(AppUtils.getInstance()
										.getCurrentUser());
								comments.setData(text);
								comments.setGuid(StringUtils.generateGUID());
								comments.setTarget(guid);

								IllCaseCommentsDaoImpl commentsDao = new IllCaseCommentsDaoImpl();
								// The comment is stored locally before the sync starts, so it
								// stays on the device even if the upload fails.
								commentsDao.insertComments(comments);

								// 同步到服务器端
								IllCaseCommentsSyncToServerTask synctask = new IllCaseCommentsSyncToServerTask(
										comments);
								// Fire-and-forget: the UI does not wait for or check the sync
								// result.
								AsyncTaskUtils.execute(synctask);

								// Builds the row the same way as initCommentsView and inserts it
								// at index 0, the top of the list.
								LayoutInflater li = LayoutInflater.from(v
										.getContext());

								final View layout = li.inflate(
										R.layout.item_illcase_comments, null);

								((TextView) layout
										.findViewById(R.id.illcase_comments_item_data))
										.setText(comments.getData());

								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy年MM月dd日 HH:mm");
								String date = formatter.format(new Date(Long
										.parseLong(comments.getCreateAt())));

								((TextView) layout
										.findViewById(R.id.illcase_comments_item_date))
										.setText(date);

								// Looks up the current user among friends. If the user is not in
								// that table, the row keeps the layout's default name and header.
								User userInfo = new UserDaoImpl()
										.getFriendById(comments.getCreateBy());

								if (userInfo != null) {
									((TextView) layout
											.findViewById(R.id.illcase_comments_item_username))
											.setText(userInfo.getRealName());

									AsyncImageView ai = (AsyncImageView) layout
											.findViewById(R.id.illcase_comments_item_header);
									if (userInfo.getHeader() != null
											&& userInfo.getHeader().length() > 0) {
										ai.setImagePath(userInfo.getHeader());
									}
								}

								ll.addView(layout, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 初始化查看布局
	 * 
	 * @param view
	 */
	private void initViewByData(View view) {
		// Reads the case once and fills the read-only inputs. It then stashes the detail values
		// for the details screen, shows the patient's name, builds image thumbnails and wires the
		// two row buttons.
		final IllCaseInfo illCaseInfo = IllCaseInfo.of(infoDao.getIllCaseInfoById(guid));

		currentUserId = illCaseInfo.getInfoid();

		// 备注信息
		EditText remarkInput = (EditText) view
				.findViewById(R.id.illcase_view_remark);
		remarkInput.setText(illCaseInfo.getRemark());

		// 诊断结果
		EditText diagnoseInput = (EditText) view
				.findViewById(R.id.illcase_view_diagnose);
		diagnoseInput.setText(illCaseInfo.getDiagnose());

		// 疾病进程
		EditText illprocessInput = (EditText) view
				.findViewById(R.id.illcase_view_illprocess);
		illprocessInput.setText(illCaseInfo.getIllProcess());

		// 所属类目
		String cate = illCaseInfo.getCategory();
		// A null or empty category shows a fixed fallback label instead of a blank field.
		if (cate == null || cate.equals("")) {
			EditText illcaseCategory = (EditText) view
					.findViewById(R.id.illcase_view_category);
			illcaseCategory.setText("其他");
		} else {
			EditText illcaseCategory = (EditText) view
					.findViewById(R.id.illcase_view_category);
			illcaseCategory.setText(cate);
		}

		// 更多信息情况 包括日期，就诊医院等
		hospital = illCaseInfo.getHospital();
		office = illCaseInfo.getOffice();
		// If the conversion throws ParseException, illdate keeps its previous value, which is ""
		// on first load.
		try {
			illdate = DateUtils
					.longToString(illCaseInfo.getIlldate(), "yyyy-MM-dd");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		numType1 = illCaseInfo.getNumtype1();
		numType2 = illCaseInfo.getNumtype2();
		num1 = illCaseInfo.getNum1();
		num2 = illCaseInfo.getNum2();

		// The text is set when either part is non-null. A null part is rendered as an empty
		// string, e.g. "A ".
		if (hospital != null || office != null) {
			((TextView) view.findViewById(R.id.illcase_add_detailinfo_btntxt))
					.setText(StringUtils.NullToString(hospital) + " "
							+ StringUtils.NullToString(office));
		}

		// 病人信息情况
		IllCaseUserInfoDao dao = new IllCaseUserInfoDaoImpl();
		IllCaseUserInfo userInfo = dao.getInfoById(illCaseInfo.getInfoid());

		// The name is shown only when toShortString is non-null, even though the text shown comes
		// from getUsername.
		if (userInfo != null && userInfo.toShortString() != null) {
			((TextView) view.findViewById(R.id.illcase_add_userinfo_btntxt))
					.setText(userInfo.getUsername());
		}

		// 添加图片列表

		if (illCaseInfo.getAffixIdList() != null
				&& illCaseInfo.getAffixIdList().size() > 0) {
			// 此处要获取图片 才更新图片
			List<String> affixIds = illCaseInfo.getAffixIdList();

			// For every affix id the affix is loaded, and each of its image paths becomes an 80dp
			// thumbnail that opens the full image viewer.
			IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();

			LinearLayout linellayout = (LinearLayout) view
					.findViewById(R.id.illcase_affix_container);

			String allString;

			final List<String> list = new ArrayList<String>();
			final ArrayList<ImageInfoEntity> infoList = new ArrayList<ImageInfoEntity>();
			for (String id : affixIds) {

				IllCaseAffix affix = affixDao.getAffixByGuid(id);

				// An affix is shown only if its first image path is non-blank. When it is, every
				// path in its list is used, including blank later ones.
				if (affix.getImageList() != null
						&& affix.getImageList().size() > 0
						&& StringUtils.isNotBlank(affix.getImageList().get(0))) {

					int len = affix.getImageList().size();

					for (int i = 0; i < len; i++) {
						String imgSrc = affix.getImageList().get(i);
						// The thumbnail path inserts "s_" before the file name. For example,
						// "a/b/c.jpg" gives slash 3, first "a/b/" and last "s_c.jpg", so the path
						// is "a/b/s_c.jpg". A path with no slash gives slash -1, so first is ""
						// and the result is "s_c.jpg".
						int slash = imgSrc.lastIndexOf("/");
						String last = "s_"
								+ imgSrc.substring(slash + 1, imgSrc.length());

						String first = imgSrc.substring(0, slash + 1);

						allString = first + last;

						// Each entry carries the full image path plus its affix's date, category
						// and remark. infoList is shared by all thumbnails and is complete once
						// the loop ends, so any tap passes every image of every affix.
						ImageInfoEntity info = new ImageInfoEntity();

						info.setImgPath(affix.getImageList().get(i));
						info.setCreateDate(affix.getCreateDate());
						info.setCategory(affix.getCategory());
						info.setRemark(affix.getRemark());
						infoList.add(info);

						// 并把图片的下载地址传入集合
						list.add(affix.getImageList().get(i));

						// 新建ImageView控件
						ImageView imageView = new ImageView(this);
						// 设置宽度
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								DimensionUtils.convertDipToPixels(
										getResources(), 80),
								DimensionUtils.convertDipToPixels(
										getResources(), 80));
						// Each thumbnail is an 80dp square with 10dp left and right margins,
						// converted to pixels for this device.
						layoutParams.setMargins(
								DimensionUtils.convertDipToPixels(
										getResources(), 10), 0,
								DimensionUtils.convertDipToPixels(
										getResources(), 10), 0);
						imageView.setLayoutParams(layoutParams);

						// The full path, not the "s_" thumbnail, goes to the viewer as "imageSrc",
						// together with the whole infoList.
						final String imgPath = affix.getImageList().get(i);
						// 设置监听
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = IntentManager.createIntent(
										view.getContext(),
										ViewPagerActivity.class);
								intent.putExtra("imageSrc", imgPath);
								intent.putExtra("images", infoList);
								view.getContext().startActivity(intent);
								((Activity) view.getContext())
										.overridePendingTransition(
												R.anim.zoomin, 0);
							}
						});

						// Loads the thumbnail path into this ImageView in the background, and the
						// view is added right away.
						IllCaseListAdapter.ImageTask task = new IllCaseListAdapter.ImageTask(
								imageView);
						AsyncTaskUtils.execute(task, allString);
						linellayout.addView(imageView);
					}
				}
			}
		}

		// 编辑详细情况按钮
		RelativeLayout editDetailsBtn = (RelativeLayout) view
				.findViewById(R.id.illcase_add_detailinfo);
		// Opens IllCaseDetailsActivity read-only, passing the detail fields as they stand at tap
		// time.
		editDetailsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到新的页面
				Intent intent = new Intent(v.getContext(),
						IllCaseDetailsActivity.class);

				intent.putExtra("editable", false);

				intent.putExtra("hospital", hospital);
				intent.putExtra("office", office);
				intent.putExtra("illdate", illdate);
				intent.putExtra("numtype1", num1);
				intent.putExtra("numtype2", num2);
				intent.putExtra("num1", num1);
				intent.putExtra("num2", num2);

				startActivity(intent);
			}
		});

		// 添加病人信息按钮
		RelativeLayout editUserButton = (RelativeLayout) view
				.findViewById(R.id.illcase_add_userinfo);
		// Opens IllCaseUserEditActivity read-only for the patient info record held in
		// currentUserId.
		editUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 跳转到新的页面
				Intent intent = new Intent(v.getContext(),
						IllCaseUserEditActivity.class);

				intent.putExtra("editable", false);// 否则为可编辑的

				intent.putExtra("userid", currentUserId);

				startActivity(intent);
			}
		});

	}

	/**
	 * Finishes this screen on any broadcast it receives, without checking the intent's action.
	 */
	private class IllCaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			IllCaseViewActivity.this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The resultCode is not checked. Any non-null data for ILLCASE_DETAIL_ADD_RESULT replaces
	 * hospital, office, illdate, num1 and num2 and redraws the detail label. numType1 and numType2
	 * are left unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case IllCaseDetailsActivity.ILLCASE_DETAIL_ADD_RESULT:
				hospital = data.getStringExtra("hospital");
				office = data.getStringExtra("office");
				illdate = data.getStringExtra("illdate");
				num1 = data.getStringExtra("num1");
				num2 = data.getStringExtra("num2");

				if (hospital != null || office != null) {
					((TextView) findViewById(R.id.illcase_add_detailinfo_btntxt))
							.setText(hospital + " " + office);
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title1 = (TextView) findViewById(R.id.text1);
		tv_title2 = (TextView) findViewById(R.id.text2);

		tv_title1.setOnClickListener(new TitleOnClickListenr(0));
		tv_title2.setOnClickListener(new TitleOnClickListenr(1));

		illcase_view_more = (ImageButton) findViewById(R.id.illcase_view_more);
		// With a blank guid, the more button keeps its layout visibility and gets no click
		// listener.
		if (StringUtils.isNotBlank(guid)) {
			illcase_view_more.setVisibility(View.VISIBLE);
			// The case is read once here, so the menu reflects the creator as stored when the
			// screen opened.
			final IllCaseInfo info = IllCaseInfo.of(infoDao.getIllCaseInfoById(guid));
			illcase_view_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> menuList = new ArrayList<String>();
					// Edit and delete appear only when the case's createby equals the logged-in
					// user.
					if (info.getCreateby() != null
							&& info.getCreateby().equals(
									AppUtils.getInstance().getCurrentUser())) {// 如果是自己创建的病历则显示修改
						menuList.add("编辑");
						menuList.add("删除");
					}
					// The consultation entry appears only when the user type is exactly "doctor".
					if (AppUtils.getInstance().getUserType().equals("doctor")) {
						menuList.add("发起会诊");
					}
					// The send entry is always added, so the menu is never empty and the size
					// check below always passes.
					menuList.add("发送病历");
					if (menuList.size() > 0) {
						// The handler matches on each pair's key text, so the labels added above
						// and those compared below must be identical strings.
						final ListDialog dialog = new ListDialog(
								IllCaseViewActivity.this, "",
								net.eltatra.doctor.utils.StringUtils.packKeyValuePairArray(menuList
										.toArray(new String[0])));
						dialog.show();
						dialog.setOnItemsSelectListener(new ListDialog.OnItemsSelectListener() {

							@Override
							public void hander(KeyValuePair<String, Integer> pair) {
								if (pair.getKey().equals("编辑")) {
									Intent editIntent = IntentManager
											.createIntent(
													IllCaseViewActivity.this,
													IllCaseAddActivity.class);

									editIntent
											.putExtra("caseId", guid);

									IllCaseViewActivity.this
											.startActivity(editIntent);
									// The screen finishes, so back from the editor does not return
									// to this view.
									IllCaseViewActivity.this.finish();
								} else if (pair.getKey().equals("删除")) {
									ConfirmDialog confirmDialog = new ConfirmDialog(
											IllCaseViewActivity.this, "提示",
											"确定要删除该病历吗？");
									confirmDialog
											.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {

												@Override
												public void handle() {
													// Deletes the case by guid in the background. On
													// true it broadcasts UPDATE_ILL and ILLCASE_DELETE,
													// then finishes. On false it shows a long toast and
													// stays open.
													IllCaseDeleteTask deleteTask = new IllCaseDeleteTask();
													deleteTask
															.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

																@Override
																public void handle(
																		Boolean result) {
																	if (result) {
																		IllCaseViewActivity.this
																				.sendBroadcast(new Intent(
																						Actions.UPDATE_ILL));
																		IllCaseViewActivity.this.sendBroadcast(new Intent(Actions.ILLCASE_DELETE));
																		IllCaseViewActivity.this
																				.finish();
																	} else {
																		Toast.makeText(
																				getApplication(),
																				"删除失败",
																				Toast.LENGTH_LONG)
																				.show();
																	}
																}
															});
													AsyncTaskUtils
															.execute(
																	deleteTask,
																	guid);
												}
											});
									confirmDialog.show();
								} else if (pair.getKey().equals("发起会诊")) {
									Intent intent = IntentManager.createIntent(
											IllCaseViewActivity.this,
											ClinicRoomSelectMemberActivity.class);
									// The extra named "ids" carries only this one case guid.
									intent.putExtra("ids", guid);
									startActivity(intent);
								} else if (pair.getKey().equals("发送病历")) {
									Intent intent = IntentManager.createIntent(IllCaseViewActivity.this,
											SendIllCasePickerActivity.class);
									intent.putExtra("guid", guid);
									startActivity(intent);
								}
							}
						});
					}
				}
			});
		}
		findViewById(R.id.about_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Fills form-style TipedInput fields from the case through activity-level findViewById. It
	 * therefore needs those ids in the current content view, and it does nothing for a blank guid.
	 */
	private void loadView() {
		// 只有guid不为空时才进行数据过渡
		if (StringUtils.isNotBlank(guid)) {
			// 根据guid进行查找

			IllCaseInfo info = IllCaseInfo.of(infoDao.getIllCaseInfoById(guid));

			TipedInput hospital = (TipedInput) findViewById(R.id.illcase_add_hospital);
			hospital.setText(info.getHospital());

			TipedInput office = (TipedInput) findViewById(R.id.illcase_add_office);
			office.setText(info.getOffice());

			TipedInput illdate = (TipedInput) findViewById(R.id.illcase_add_illdate);

			// An illdate of 0 shows today's date instead, formatted as yyyy-MM-dd with
			// Locale.CHINA.
			if (info.getIlldate() == 0) {
				illdate.setText(new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA).format(new Date()));
			} else {
				illdate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
						.format(new Date(info.getIlldate())));
			}

			TipedInput numType1 = (TipedInput) findViewById(R.id.illcase_add_numtype1);
			numType1.setText(info.getNumtype1());

			TipedInput numType2 = (TipedInput) findViewById(R.id.illcase_add_numtype2);
			numType2.setText(info.getNumtype2());

			TipedInput num1 = (TipedInput) findViewById(R.id.illcase_add_num1);
			num1.setText(info.getNum1());

			TipedInput num2 = (TipedInput) findViewById(R.id.illcase_add_num2);
			num2.setText(info.getNum2());

			TipedInput diagnose = (TipedInput) findViewById(R.id.illcase_add_diagnose);
			diagnose.setText(info.getDiagnose());

			TipedInput remark = (TipedInput) findViewById(R.id.illcase_add_remark);
			remark.setText(info.getRemark());

			TipedInput illprocess = (TipedInput) findViewById(R.id.illcase_view_illprocess);
			illprocess.setText(info.getIllProcess());

			// Any non-null affix id list hides the no-media tip and shows the list, even an empty
			// one. A null list does the reverse.
			if (info.getAffixIdList() != null) {
				findViewById(R.id.illcase_view_nomediatip).setVisibility(
						View.GONE);

				findViewById(R.id.illcase_affix_list).setVisibility(
						View.VISIBLE);

				List<IllCaseAffix> affixs = new ArrayList<IllCaseAffix>();

				IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();

				for (String affixId : info.getAffixIdList()) {
					affixs.add(affixDao.getAffixByGuid(affixId));
				}

				ListView listView = (ListView) findViewById(R.id.illcase_affix_list);
				IllCaseAffixAdapter adapter = new IllCaseAffixAdapter(this);
				adapter.setAffixlist(affixs);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Sizes the ListView to fit its rows once the adapter is set.
				DimensionUtils.setListViewHeightBasedOnChildren(listView);

				// Patient fields are filled only inside the affix branch, so a case with a null
				// affix list never shows them.
				if (info.getInfoid() != null) {
					IllCaseUserInfo userInfo = null;
					// A failing lookup is printed and treated like a missing record, leaving the
					// patient section hidden.
					try {
						userInfo = caseUserInfoDao.getInfoById(info.getInfoid());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (userInfo != null) {
						TipedInput infousername = (TipedInput) findViewById(R.id.illcase_add_edit_user_realname);
						infousername.setText(userInfo.getUsername());

						TipedInput infophoneInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_phone);
						infophoneInput.setText(userInfo.getPhone());

						TipedInput infotelInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_tel);
						infotelInput.setText(userInfo.getTel());

						TipedInput infoemail = (TipedInput) findViewById(R.id.illcase_add_edit_user_email);
						infoemail.setText(userInfo.getEmail());

						TipedInput infoJob = (TipedInput) findViewById(R.id.illcase_add_edit_user_job);
						infoJob.setText(userInfo.getJob());

						TipedInput infoIntro = (TipedInput) findViewById(R.id.illcase_add_edit_user_intro);
						infoIntro.setText(userInfo.getIntropeople());

						TipedInput infoAddressInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_address);
						infoAddressInput.setText(userInfo.getAddress());

						TipedInput infoRemarkInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_remark);
						infoRemarkInput.setText(userInfo.getRemark());

						LinearLayout outlayout = (LinearLayout) findViewById(R.id.illcase_userinfo);
						outlayout.setVisibility(View.VISIBLE);
					}
				}
			} else {
				findViewById(R.id.illcase_view_nomediatip).setVisibility(
						View.VISIBLE);

				findViewById(R.id.illcase_affix_list).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each title view gets its own instance with a fixed page index, 0 or 1. A click moves the
	 * pager to that index.
	 */
	private class TitleOnClickListenr implements View.OnClickListener {
		private int index = 0;

		public TitleOnClickListenr(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};
}
