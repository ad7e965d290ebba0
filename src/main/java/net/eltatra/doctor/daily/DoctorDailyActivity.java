/*
 * Shows the daily-activity screen for the signed-in doctor: it fetches that user's weekly score,
 * rank, a ranking list and three daily task flags, then fills the views and task buttons. Data
 * flows from GetDoctorDailyInfoTask into curData. showData copies it into the views and the
 * isSign/isMatch/isShare fields, and reflushBtn then redraws the buttons on the main thread.
 * Signing in runs UpdateDailyVitalityTask, and its reply sends a broadcast that this activity's
 * own receiver turns into a fresh initData call. The match button fetches patients and opens
 * DoctorDailyMatchActivity with them, and the share button opens ShareActivity.
 */
package net.eltatra.doctor.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.settings.ShareActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.DoctorDailyRankBean;
import net.eltatra.doctor.entity.DoctorDailyResultBean;
import net.eltatra.doctor.entity.MatchPatientTranList;
import net.eltatra.doctor.entity.OfUserExt;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetDcotorDailyMatchPatientTask;
import net.eltatra.doctor.task.network.GetDoctorDailyInfoTask;
import net.eltatra.doctor.task.network.UpdateDailyVitalityTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.widget.CircularImage;

/**
 * 医生日活动广场页面
 */
public class DoctorDailyActivity extends BaseActivity implements View.OnClickListener {

	/** Views */
	@ControlInjection(R.id.about_title)
	private TextView title;
	@ControlInjection(R.id.about_btn_back)
	private ImageButton backBtn;
	@ControlInjection(R.id.about_btn_help)
	private ImageButton helpBtn;

	@ControlInjection(R.id.doctor_daily_sign_btn)
	private Button signBtn;
	@ControlInjection(R.id.doctor_daily_match_btn)
	private Button matchBtn;
	@ControlInjection(R.id.doctor_daily_share_btn)
	private Button shareBtn;

	@ControlInjection(R.id.dcotor_daily_vitality)
	private TextView doctorVitality;
	@ControlInjection(R.id.doctor_daily_rank)
	private TextView doctorRank;
	@ControlInjection(R.id.doctor_daily_header)
	private CircularImage header;

	@ControlInjection(R.id.doctor_daily_rank_top_ten_list)
	private ListView topTenList;
	/**
	 * Created by the first showData call that has a non-null ranking list; later loads reuse it
	 * through setData.
	 */
	private RankAdapter mAdapter = null;

	@ControlInjection(R.id.doctor_daily_my_vitality)
	private TextView doctorMyVitality;
	@ControlInjection(R.id.doctor_daily_my_rank_value)
	private TextView doctorMyRank;
	@ControlInjection(R.id.doctor_daily_my_realname)
	private TextView doctorMyRealname;
	@ControlInjection(R.id.doctor_daily_my_hosptial)
	private TextView doctorMyHosptial;
	@ControlInjection(R.id.doctor_daily_my_department)
	private TextView doctorMyDepartment;
	@ControlInjection(R.id.doctor_daily_my_header)
	private CircularImage doctorMyHeader;

	/**
	 * Last non-null reply from GetDoctorDailyInfoTask; stays null until a load succeeds, and a
	 * failed reload keeps the previous one.
	 */
	private DoctorDailyResultBean curData;

	/**
	 * The three flags start as "0" and are only overwritten by non-empty server values;
	 * doReflushBtn treats "1" differently from every other value, including null.
	 */
	private String isSign = "0";

	private String isMatch = "0";

	private String isShare = "0";

	private ReflushReciver rReciver;

	/**
	 * Created in onCreate on the main thread, so runnables posted to it from other threads run on
	 * the main thread.
	 */
	private Handler handler = null;

	/**
	 * BroadcastReceiver to recieve message.
	 */
	private class ReflushReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The action check repeats the filter set up in onCreate; a match reloads the whole
			// screen through initData, not only the buttons.
			if (intent != null
					&& intent.getAction().equals(
							Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS)) {
				initData();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_daily);
		 // Registered once here and unregistered in onDestroy, so it also hears the broadcasts
		 // other screens send while this one is stopped.
		 rReciver = new ReflushReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS);
		registerReceiver(rReciver, intentFilter);
		handler = new Handler();

		initView();
		initData();
	}

	/**
	 * 初始化控件并监听
	 */
	private void initView() {
		backBtn.setOnClickListener(this);
		signBtn.setOnClickListener(this);
		matchBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}

	/**
	 * 从网络获取医生日活动广场信息
	 */
	private void initData() {
		// With no current user, no request is sent and the screen keeps whatever it already shows.
		if ((AppUtils.getInstance().getCurrentUser() == null)
				|| AppUtils.getInstance().getCurrentUser().equals("")) {
			return;
		}

		// A new dialog is made on each call, so the pre- and post-execute handlers share only this
		// instance.
		final CustomProgressDialog dialog = new CustomProgressDialog(this,
				"正在加载，请稍候...");
		GetDoctorDailyInfoTask task = new GetDoctorDailyInfoTask();
		task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

			@Override
			public void handle() {
				// The dialog is skipped once the activity is closing, and the catch stops a
				// failing show from reaching the task.
				if (!isFinishing()) {
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<DoctorDailyResultBean>() {

			@Override
			public void handle(DoctorDailyResultBean result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null reply leaves curData, the views and the button flags unchanged.
				if (result != null) {
					curData = result;
					showData();
				}
			}
		});

		// The current user is the task's only argument.
		AsyncTaskUtils.execute(task, AppUtils.getInstance().getCurrentUser());

	}

	Runnable reflushRunnable = new Runnable() {
		@Override
		public void run() {
			doReflushBtn();
		}
	};

	/**
	 * 开启线程更新按钮的显示
	 */
	private void reflushBtn() {
		// Both fields are set before initView and initData run, so this guard only matters if they
		// are cleared later.
		if ((handler == null) || (reflushRunnable == null)) {
			return;
		}
		// The thread only posts the runnable; doReflushBtn itself runs on the handler's thread,
		// where the buttons can be changed.
		Thread t = new Thread() {

			@Override
			public void run() {
				handler.post(reflushRunnable);
			}
		};
		t.start();
	}

	/**
	 * 更新按钮显示
	 */
	private void doReflushBtn() {
		// For example, isSign "0" disables the button with the signed-in label, and "1" enables it
		// with the sign-in label.
		if ((isSign == null) || !isSign.equals("1")) {
			signBtn.setEnabled(false);
			signBtn.setText("已签到");
		} else {
			signBtn.setEnabled(true);
			signBtn.setText("签到");
		}
		// The match and share buttons stay enabled in both branches; only their labels follow the
		// flag.
		if ((isMatch == null) || !isMatch.equals("1")) {
			matchBtn.setEnabled(true);
			matchBtn.setText("已完成");
		} else {
			matchBtn.setEnabled(true);
			matchBtn.setText("前往");
		}
		if ((isShare == null) || !isShare.equals("1")) {
			shareBtn.setEnabled(true);
			shareBtn.setText("已分享");
		} else {
			shareBtn.setEnabled(true);
			shareBtn.setText("分享");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back closes this screen; help opens DoctorDailyHelpActivity through IntentManager.
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.about_btn_help:
			Intent intent = IntentManager.createIntent(this,
					DoctorDailyHelpActivity.class);
			IntentManager.startIntent(this, intent);
			break;
		case R.id.doctor_daily_sign_btn:
			doSign();
			break;
		case R.id.doctor_daily_match_btn:
			// The match flow uses its own dialog and task, created per click, so repeated taps
			// start separate requests.
			final CustomProgressDialog dialog = new CustomProgressDialog(this,
					"正在加载，请稍候...");
			GetDcotorDailyMatchPatientTask task = new GetDcotorDailyMatchPatientTask();
			task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

				@Override
				public void handle() {
					if (!isFinishing()) {
						try {
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<OfUserExt>>() {

				@Override
				public void handle(List<OfUserExt> result) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null or empty list only shows a toast, and no screen is opened.
					if ((result == null) || (result.size() <= 0)) {
						Toast.makeText(DoctorDailyActivity.this, "系统没有找到能速配的用户！",
								Toast.LENGTH_LONG).show();
					} else {
						Intent match_intent = new Intent();
						match_intent.setClass(DoctorDailyActivity.this,
								DoctorDailyMatchActivity.class);
						// The list is wrapped in a MatchPatientTranList so it can travel as one
						// Serializable under the key "list".
						MatchPatientTranList transList = new MatchPatientTranList();
						transList.setList(result);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", transList);
						match_intent.putExtras(bundle);
						startActivity(match_intent);
					}
				}
			});

			AsyncTaskUtils.execute(task, AppUtils.getInstance()
					.getCurrentUser());

			break;
		case R.id.doctor_daily_share_btn:
			Intent share_intent = new Intent();
			// These extras, including updateVitality set to true, are read by ShareActivity; this
			// screen does not handle the share result itself.
			share_intent.putExtra("url", "http://www.doctor-app.example/m/");
			share_intent.putExtra("content", "FragSetting");
			share_intent.putExtra("shareTitle", "我");
			share_intent.putExtra("updateVitality", true);
			share_intent.setClass(this, ShareActivity.class);
			startActivity(share_intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 每日签到
	 */
	private void doSign() {
		// Signing in has no local state change; the buttons update only after the broadcast leads
		// back to initData.
		updateSignVitality();

	}

	/**
	 * 展示数据的效果
	 */
	private void showData() {
		// Called only after curData is assigned, but the check also covers direct calls before any
		// load.
		if (curData == null) {
			return;
		}

		// Both score fields take the server string as is; a null value is passed straight to
		// setText.
		doctorVitality.setText(curData.getWeek_score());

		// Example: ranking null, "", or "0" shows "999+"; "1200" parses to 1200, reaches the 1000
		// cap and shows "999+"; "37" shows "37".
		if ((curData.getRanking() == null)
				|| curData.getRanking().equals("0")
				|| curData.getRanking().equals("")) {
			doctorRank.setText("999+");
		} else {
			// If parsing fails, curRank stays 0, so a non-numeric ranking such as "abc" is shown
			// unchanged.
			int curRank = 0;
			try {
				curRank = Integer.parseInt(curData.getRanking());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (curRank >= 1000) {
				doctorRank.setText("999+");
			} else {
				doctorRank.setText(curData.getRanking());
			}
		}
		// A null ranking list keeps whatever the adapter showed before.
		if (curData.getUsps() != null) {
			if (mAdapter == null) {
				mAdapter = new RankAdapter(this, curData.getUsps());
				topTenList.setAdapter(mAdapter);
			} else {
				// setData replaces the adapter's list rather than appending to it. The list is
				// then scrolled back to the top.
				mAdapter.setData(curData.getUsps());
				mAdapter.notifyDataSetChanged();
				topTenList.setSelection(0);
			}

		}
		if (curData.getOneSelfHeader() != null) {
			try {
				// With no own header image, both the large header and the row header get the
				// bundled head drawable; otherwise both load the same URI.
				if ((curData.getOneSelfHeader().getHeader() == null)
						|| curData.getOneSelfHeader().getHeader().equals("")) {
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils
									.getAcceptableUri(R.drawable.head),
							doctorMyHeader,
							ImageLoaderUtils.getDefaultDisplayOptions());
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils
									.getAcceptableUri(R.drawable.head),
							header,
							ImageLoaderUtils.getDefaultDisplayOptions());
				} else {
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(curData
									.getOneSelfHeader().getHeader()),
							doctorMyHeader,
							ImageLoaderUtils.getDefaultDisplayOptions());
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(curData
									.getOneSelfHeader().getHeader()),
							header,
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the top rank, the own rank has no 1000 cap; only null, "" and "0" become
			// "999+".
			if ((curData.getOneSelfHeader().getNo() == null)
					|| curData.getOneSelfHeader().getNo().equals("0")
					|| curData.getOneSelfHeader().getNo().equals("")) {
				doctorMyRank.setText("999+");
			} else {
				doctorMyRank.setText(curData.getOneSelfHeader().getNo());
			}
			doctorMyVitality.setText(curData.getOneSelfHeader().getScore());
			doctorMyRealname.setText(curData.getOneSelfHeader().getRealName());
			doctorMyHosptial.setText(curData.getOneSelfHeader().getHospital());
			doctorMyDepartment.setText(curData.getOneSelfHeader()
					.getDepartment());

			// The flags are read only when getOneSelfHeader is non-null, so a reply without it
			// keeps the old button states.
			if ((curData.getSingIn() != null)
					&& !curData.getSingIn().equals("")) {
				isSign = curData.getSingIn();
			}
			if ((curData.getIsFindFriend() != null)
					&& !curData.getIsFindFriend().equals("")) {
				isMatch = curData.getIsFindFriend();
			}
			if ((curData.getShare() != null) && !curData.getShare().equals("")) {
				isShare = curData.getShare();
			}

		}
		// Runs even when the header block was skipped, redrawing the buttons from the current flag
		// values.
		reflushBtn();
	}

	/**
	 * 更新签到增加活力值
	 */
	private void updateSignVitality() {
		// Same early exit as initData: with no user, sign-in sends nothing and shows no dialog.
		if ((AppUtils.getInstance().getCurrentUser() == null)
				|| AppUtils.getInstance().getCurrentUser().equals("")) {
			return;
		}

		final CustomProgressDialog dialog = new CustomProgressDialog(this,
				"正在加载，请稍候...");
		UpdateDailyVitalityTask task = new UpdateDailyVitalityTask();
		// DAILY_VITALITY_SIGN is the update type that the reply is checked against in the
		// post-execute handler.
		UpdateDailyVitalityTask.UdpateDailyVitalityArg arg = new UpdateDailyVitalityTask.UdpateDailyVitalityArg(AppUtils
				.getInstance().getCurrentUser(), Constance.DAILY_VITALITY_SIGN, null);
		// Same dialog guard as the other tasks: nothing is shown once the activity is finishing.
		task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

			@Override
			public void handle() {
				if (!isFinishing()) {
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<UpdateDailyVitalityTask.UdpateDailyVitalityResult>() {

			@Override
			public void handle(UpdateDailyVitalityTask.UdpateDailyVitalityResult result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// DAILY_VITALITY_SIGN marks a sign-in update, matching the type passed in arg.
				// Replies of any other type are ignored and send no broadcast.
				if ((result == null) || (result.getType() == null)
						|| !result.getType().equals(Integer.toString(Constance.DAILY_VITALITY_SIGN))) {
					return;
				}

				// The toast appears only for code "0", but the broadcast below is sent for any
				// sign-type reply, whatever its code.
				if ((result.getCode() != null) && result.getCode().equals("0")) {
					Toast.makeText(DoctorDailyActivity.this, "签到成功！",
							Toast.LENGTH_LONG).show();
				}
				// The receiver registered in onCreate picks this up and calls initData, which
				// refetches the flags and redraws the buttons.
				Intent intent = new Intent(
						Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS);
				sendBroadcast(intent);

			}

		});

		// The arg built above carries the user, the sign type and a null third value.
		AsyncTaskUtils.execute(task, arg);
	}

	/**
	 * Adapter for list
	 * 
	 */
	public class RankAdapter extends BaseAdapter {

		/**
		 * The context is used only to get a LayoutInflater for new rows.
		 */
		private Context context;
		private List<DoctorDailyRankBean> list;
		/**
		 * One bean field is reused across every getView call and holds the last row drawn.
		 */
		private DoctorDailyRankBean bean;

		public RankAdapter(Context context, List<DoctorDailyRankBean> list) {
			this.context = context;
			this.list = list;
		}

		public void setData(List<DoctorDailyRankBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView draws nothing instead of failing.
			return (list != null) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (list != null) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewCache viewCache;
			// A recycled row is reused only if it carries a ViewCache tag; otherwise a fresh row
			// is inflated and its views are looked up.
			if (convertView != null && convertView.getTag() != null) {
				viewCache = (ViewCache) convertView.getTag();
			} else {
				// The row is inflated with a null parent, so no parent layout is applied to it.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.doctor_daily_rank_item, null);
				viewCache = new ViewCache();
				viewCache.header = (CircularImage) convertView
						.findViewById(R.id.doctor_daily_item_header);
				viewCache.rank = (TextView) convertView
						.findViewById(R.id.doctor_daily_item_rank);
				viewCache.vitality = (TextView) convertView
						.findViewById(R.id.doctor_daily_item_vitality);
				viewCache.realname = (TextView) convertView
						.findViewById(R.id.doctor_daily_item_realname);
				viewCache.hosptial = (TextView) convertView
						.findViewById(R.id.doctor_daily_item_hosptial);
				viewCache.department = (TextView) convertView
						.findViewById(R.id.doctor_daily_item_department);
			}

			// The position comes from getCount, so it is within the list's range.
			bean = list.get(position);
			if (bean != null) {
				try {
					// Rows with a null or empty header URL fall back to the bundled head drawable,
					// the same fallback showData uses.
					if ((bean.getHeader() != null)
							&& !"".equals(bean.getHeader())) {
						ImageLoader.getInstance()
								.displayImage(
										ImageLoaderUtils.getAcceptableUri(bean
												.getHeader()),
										viewCache.header,
										ImageLoaderUtils
												.getDefaultDisplayOptions());
					} else {
						ImageLoader.getInstance().displayImage(
								ImageLoaderUtils
										.getAcceptableUri(R.drawable.head),
								viewCache.header,
								ImageLoaderUtils.getDefaultDisplayOptions());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Rank and score are shown as raw server strings, without the "999+" mapping used
				// for the user's own entry.
				viewCache.rank.setText(bean.getNo());
				viewCache.vitality.setText(bean.getScore());
				viewCache.realname.setText(bean.getRealName());
				viewCache.hosptial.setText(bean.getHospital());
				viewCache.department.setText(bean.getDepartment());
			}

			return convertView;

		}

		/*
		 * Viewholder acting as cache
		 */
		public class ViewCache {
			/**
			 * Holds one row's views so a reused row does not need another findViewById for each
			 * field.
			 */
			public CircularImage header;
			public TextView rank;
			public TextView vitality;
			public TextView realname;
			public TextView hosptial;
			public TextView department;
		}

	}

	/**
	 * Unregisters the receiver that onCreate registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the single registerReceiver in onCreate; after this, sign-in broadcasts no longer
		// reach this activity.
		unregisterReceiver(rReciver);
	}

}
