/*
 * Builds the profile and settings screen for the signed-in user. It shows the name, hospital,
 * title and avatar, and for doctors a certification badge, and it sends each row tap to another
 * screen. Profile data comes from the local friend table first and from a network task otherwise.
 * It is reloaded on every onStart, after the user type is read from preferences. The header
 * background can be replaced by an album pick or a camera shot, and the chosen path is written to
 * preferences and shown again on the next onViewCreated.
 */
package net.eltatra.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.cloud.CloudMainActivity;
import net.eltatra.doctor.activity.exchange.ExchangeOrderListActivity;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.activity.settings.AboutAppActivity;
import net.eltatra.doctor.activity.settings.AddNumListActivity;
import net.eltatra.doctor.activity.settings.ClinicSettingActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.DoctorFeeSettingActivity;
import net.eltatra.doctor.activity.settings.NewRecogniseActiviry;
import net.eltatra.doctor.activity.settings.NewUserAccountActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.activity.settings.QRCodeActivity;
import net.eltatra.doctor.activity.settings.ShareActivity;
import net.eltatra.doctor.activity.settings.WeChatQrCodeActivity;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.request.LoadUserProfileTask;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.CircularImage;

/**
 * Acts as the single click listener for every row and image wired in onViewCreated, and dispatches
 * on the view id in onClick.
 */
public class FragSetting extends BaseFragment implements View.OnClickListener {

	/**
	 * Status codes compared against User.getStatus(). Only AUTH_SUCESS changes the badge or blocks
	 * opening the recognition screen.
	 */
	public static final int AUTH_FAIL = -1;
	/**
	 * 未认证
	 */
	public static final int AUTH_NO = 0;
	/**
	 * 审核中
	 */
	public static final int AUTH_ING = 1;
	/**
	 * 认证成功
	 */
	public static final int AUTH_SUCESS = 2;
	/**
	 * Request codes that let onActivityResult tell a camera result from an album result.
	 */
	private static final int SELECT_CAMER = 98;
	private static final int SELECT_PICTURE = 99;

	/**
	 * Read from preferences in onStart. initUserData and the avatar and message taps branch on it,
	 * and a value other than doctor or patient leaves those branches doing nothing.
	 */
	private String userType = "";
	private CircularImage userHead;
	private TextView userName;
	private TextView userHospital;
	private TextView userTitle;

	private ImageView recognise;

	private UserDao profileDao;
	/**
	 * Set only from the local table, in initData or on a badge tap. A profile that arrives from
	 * the network task is displayed but not stored here, so the WeChat row does nothing in that
	 * case.
	 */
	private User user;
	private TextView addnum_text;

	private ImageView backgroundMe;

	/**
	 * Target file of the pending camera capture, later replaced by the processed photo path. It
	 * survives recreation through the saved state key header_path.
	 */
	private String backgroundPhotoPath;

	/**
	 * Holds only placeholder entries, which getIntentArrayList drops before the list goes to the
	 * album screen.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragsetting, null);
		// A placeholder is added each time a view is created, so the list can hold several, and
		// all of them are filtered out before use.
		dataList.add("camera_default");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// An in-memory path wins over the saved one, so the saved copy only matters when the
		// fragment object itself was rebuilt while the camera was open.
		if (savedInstanceState != null && backgroundPhotoPath == null) {
			backgroundPhotoPath = savedInstanceState.getString("header_path");
		}

		backgroundMe = (ImageView) view.findViewById(R.id.background_me);
		userName = (TextView) view.findViewById(R.id.user_name);
		userHospital = (TextView) view.findViewById(R.id.user_hospital);
		userTitle = (TextView) view.findViewById(R.id.user_title);
		userHead = (CircularImage) view.findViewById(R.id.user_head);
		recognise = (ImageView) view.findViewById(R.id.user_recognise);
		addnum_text = (TextView) view.findViewById(R.id.setting_addnum_text);
		userHead.setOnClickListener(this);
		backgroundMe.setOnClickListener(this);
		recognise.setOnClickListener(this);
		view.findViewById(R.id.about_btn_back).setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(R.id.frg_mine_account)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.fra_about_app)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.frg_mine_message)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.frg_mine_share)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.frg_mine_statistics)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.frg_mine_cloud)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.frg_add_num)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.frg_echange_num)).setOnClickListener(this);

		((RelativeLayout) view.findViewById(R.id.frg_mine_self)).setOnClickListener(this);

		// Fee and clinic rows are shown and clickable only for doctors. The WeChat row is hidden
		// for every user type, though doctors still get its click listener.
		if (PrefsHelper.getInstance().getUserType().equals("doctor")) {
			view.findViewById(R.id.frg_fee_setting).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.frg_fee_setting)).setOnClickListener(this);

			view.findViewById(R.id.frg_clinic_setting).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.frg_clinic_setting)).setOnClickListener(this);
			view.findViewById(R.id.frg_wechat_account).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.frg_wechat_account)).setOnClickListener(this);
		} else {
			view.findViewById(R.id.frg_fee_setting).setVisibility(View.GONE);

			view.findViewById(R.id.frg_clinic_setting).setVisibility(View.GONE);

			view.findViewById(R.id.frg_wechat_account).setVisibility(View.GONE);
		}

		// Loads the bundled default background. Errors and out-of-memory are only logged, so the
		// screen still builds.
		try {
			Glide.with(getActivity()).load(R.drawable.background_me).diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundMe);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// A saved custom background is used only when its path is set and the file still exists;
		// otherwise the default stays. It is requested after the default so that it is the image
		// meant to end up shown.
		if (!StringUtils.isNullOrBlank(PrefsHelper.getInstance().getBackGroud()) && new File(PrefsHelper.getInstance().getBackGroud()).exists()) {

			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(PrefsHelper.getInstance().getBackGroud()),
						backgroundMe, ImageLoader2.getDefaultDisplayOptions());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case SELECT_CAMER:
			// Only a taken picture (RESULT_OK) in the file written through EXTRA_OUTPUT replaces
			// the background.
			if (resultCode == Activity.RESULT_OK && backgroundPhotoPath != null && new File(backgroundPhotoPath).exists()) {
				// The camera file is passed through ImageUtil.getPathByCameraFile, and the
				// returned path is both shown and stored as the background preference.
				backgroundPhotoPath = ImageUtil.getPathByCameraFile(getActivity(), new File(backgroundPhotoPath));
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(backgroundPhotoPath), backgroundMe,
						ImageLoader2.getDefaultDisplayOptions());
				PrefsHelper.getInstance().setBackGroud(backgroundPhotoPath);
			}
			break;
		case SELECT_PICTURE:
			// The album screen returns its choices as a serializable list under dataList. Each
			// path is shown and saved in turn, so the last one wins: for paths a then b the stored
			// background is b. A cancelled pick with no data changes nothing.
			if (data != null) {
				ArrayList paths = (ArrayList) data.getExtras().getSerializable("dataList");
				if (paths != null) {
					for (String s : (ArrayList<String>) paths) {
						ImageLoader.getInstance().displayImage(
								ImageLoader2.getAcceptableUri(s), backgroundMe,
								ImageLoader2.getDefaultDisplayOptions());
						PrefsHelper.getInstance().setBackGroud(s);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载当前用户资料
	 */
	private void initData() {
		profileDao = new UserFriendDao();
		// Looks up the current user by id in the local table, and the network task runs only when
		// no row is found.
		user = profileDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());

		if (user != null) {// 先从本地数据库获取用户信息

			initUserData(user);
		} else {// 再从网络获取用户信息

			LoadUserProfileTask loadUserProfileTask = new LoadUserProfileTask(getActivity());
			loadUserProfileTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
				@Override
				public void handle(User result) {
					// A failed network load leaves the header fields as they were.
					if (result != null) {
						initUserData(result);
					}
				}
			});
			loadUserProfileTask.execute();
		}

	}

	/**
	 * 初始化用户数据
	 */
	private void initUserData(User user) {
		// A null anywhere in these steps, such as a missing properties map, ends the text and
		// avatar filling early, and the catch lets the badge and label code below still run.
		try {
			userName.setText(user.getRealName());

			userHospital.setText(user.getProperties().get("hospital"));

			userTitle.setText(user.getProperties().get("title"));

			String headerUrl = user.getHeader();
			ImageLoader.getInstance().displayImage(
					ImageLoader2.getAcceptableUri(headerUrl), userHead,
					ImageLoader2.getDefaultDisplayOptions());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		LogUtils.i(getClass().getName(), "userType:" + userType);
		// Doctors get the badge and one row label, and patients get the badge hidden and another
		// label. userType is set in onStart before initData, so this branch sees the current type.
		if ("doctor".equals(userType)) {

			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.recognise_n),
						recognise);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// Only the certified status shows recognise_s. Every other status, including
			// AUTH_FAIL and unknown values, shows recognise_n.
			switch(user.getStatus()){
			case AUTH_SUCESS:try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.recognise_s),
						recognise);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
			default:
				try {
					ImageLoader.getInstance()
							.displayImage(
									ImageLoader2.getAcceptableUri(R.drawable.recognise_n),
									recognise);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			addnum_text.setText("  我的加诊");
		} else if ("patient".equals(userType)) {
			recognise.setVisibility(View.GONE);
			addnum_text.setText("  我的加号");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child fragment manager by reflection on
			// detach, so a later attach builds a new one instead of reusing the one tied to the
			// old activity. If the field is missing or access is refused, the error is only
			// logged.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// userType must be set before initData, because initUserData reads it. Any exception
			// from loading is discarded, so starting the screen never fails here.
			userType = PrefsHelper.getInstance().getUserType();
			initData();
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.frg_mine_self: {
			Intent in = IntentHelper.createIntent(getActivity(), NewUserAccountActivity.class);
			in.putExtra("dpnumber", PrefsHelper.getInstance().getCurrentUser());
			startActivity(in);
			break;
		}
		case R.id.user_recognise:

			// Falls back to the local table when no profile has been stored in the field yet, and
			// the tap does nothing if no local row exists.
			if (user == null) {
				user = profileDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
			}

			// Once the account is certified, tapping the badge does nothing, so no second
			// submission can start.
			if (user != null && user.getStatus() != AUTH_SUCESS) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewRecogniseActiviry.class);
				startActivity(intent);
			}
			break;

		case R.id.background_me:
			// Offers album and camera sources. Each item starts a screen for result, and
			// onActivityResult applies the outcome.
			final MenuDialog dialog = new MenuDialog(getActivity(), "选择图片");

			MenuItem2 albumItem = new MenuItem2("相册", new MenuItem2.MenuItemListener() {
				@Override
				public void handleClick() {
					Intent intent = new Intent(getActivity(),
							SignleAlbumActivity.class);
					Bundle bundle = new Bundle();
					// The album screen receives the filtered list, which is empty while dataList
					// holds only placeholders.
					bundle.putStringArrayList("dataList",
							getIntentArrayList(dataList));
					intent.putExtras(bundle);
					startActivityForResult(intent, SELECT_PICTURE);
				}
			});
			MenuItem2 cameraItem = new MenuItem2("拍照", new MenuItem2.MenuItemListener() {
				@Override
				public void handleClick() {

					// The file name is fixed, so every capture overwrites the same file. It is
					// stored in the field before launching so that the result handler and the
					// saved state know where to look.
					backgroundPhotoPath = FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE)
							+ File.separator + "selfheader.jpg";
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					Uri imageUri = Uri.fromFile(new File(backgroundPhotoPath));
					// EXTRA_OUTPUT makes the camera write the full image to this file instead of
					// returning it in the result intent, which is why onActivityResult checks the
					// file rather than data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, SELECT_CAMER);

				}
			});
			dialog.addMenuItem(albumItem);
			dialog.addMenuItem(cameraItem);
			dialog.show();
			break;

		case R.id.user_head:
			// The avatar and the message row open the same screen chosen by user type, sliding in
			// from the right.
			if ("doctor".equals(userType)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DMineActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else if ("patient".equals(userType)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PMineActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

			break;
		case R.id.frg_mine_message:
			if ("doctor".equals(userType)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DMineActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else if ("patient".equals(userType)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PMineActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.frg_mine_account:
			Intent intent = new Intent();
			intent.setClass(getActivity(), QRCodeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.frg_wechat_account:
			// Runs only when a local profile is loaded, and passes its name, title, number,
			// department, hospital and avatar to the QR screen.
			if(user != null) {
				intent = new Intent();
				intent.setClass(getActivity(), WeChatQrCodeActivity.class);
				intent.putExtra("realname", user.getRealName());
				intent.putExtra("title", user.getTitle());
				intent.putExtra("dpnumber", user.getDpNumber());
				intent.putExtra("department", user.getDepartment());
				intent.putExtra("hospital", user.getHospital());
				intent.putExtra("head",user.getHeader());

				startActivity(intent);
			}
			break;
		case R.id.frg_mine_statistics:

			Intent in  = IntentHelper.createIntent(getActivity(), WebPageActivity.class);
            in.putExtra("icon", "http://www.clinicapp.example/images/share.png");
            // Opens a web chart page with the current user's id as the dpnumber query parameter,
            // and passes the icon and share title for sharing from that page.
            in.putExtra("url", "http://203.0.113.10:8380/jeeoss/oss/chart/doctor?dpnumber="+PrefsHelper.getInstance().getCurrentUser() );
			in.putExtra("title", "统计分析");
			in.putExtra("shareTitle", "统计分析");
			IntentHelper.startIntent(getActivity(), in);

			break;
		case R.id.frg_mine_cloud:
			// When AppConfig.ISFORBIDDEN is set, a toast says the cloud feature is disabled and
			// the method returns before opening it.
			if(AppConfig.ISFORBIDDEN){
				Toast.makeText(getActivity(), "您已经被禁用云盘功能，请联系客服进行开通！", Toast.LENGTH_LONG).show();
				return;
			}
			startActivity(IntentHelper.createIntent(getActivity(), CloudMainActivity.class));
			break;

		case R.id.frg_add_num:
			intent = new Intent();
			intent.setClass(getActivity(), AddNumListActivity.class);
			startActivity(intent);

			break;
		case R.id.frg_echange_num:
			intent = new Intent();
			intent.setClass(getActivity(), ExchangeOrderListActivity.class);
			startActivity(intent);

			break;

		case R.id.frg_fee_setting:
			intent = new Intent();
			intent.setClass(getActivity(), DoctorFeeSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.frg_clinic_setting:
			intent = new Intent();
			intent.setClass(getActivity(), ClinicSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.frg_mine_share:
			intent = new Intent();
			// Shares a fixed site link, with this fragment's name as the content extra.
			intent.putExtra("url", "http://www.clinicapp.example/m/");
			intent.putExtra("content", "FragSetting");
			intent.putExtra("shareTitle", "我");
			intent.setClass(getActivity(),ShareActivity.class );
			startActivity(intent);

			break;
		case R.id.fra_about_app:
			intent = new Intent();
			intent.setClass(getActivity(), AboutAppActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}
	}

	/**
	 * Returns a new list without any entry containing the text default and leaves the input
	 * untouched; for a list holding only camera_default it returns an empty list.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> filtered = new ArrayList<String>();
		for (String item : dataList) {
			boolean isDefault = item.contains("default");
			if (!isDefault)
				filtered.add(item);
		}
		return filtered;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending camera path so that onViewCreated can restore it if the fragment is
		// rebuilt before the camera returns.
		outState.putString("header_path", backgroundPhotoPath);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page session that onResume started under the same label, so each
		// visible period is counted once.
		MobclickAgent.onPageEnd("我");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我");
	}

}
