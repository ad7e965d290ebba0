/*
 * Shows a sorted, filtered list of add-number records for the current user, fetched over HTTP, and
 * lets the user open or delete entries. onCreate builds a main-thread Handler, wires the views,
 * then starts the first fetch. getAddNumberList posts the user id in the background, parses the
 * JSON reply into AddNumber objects, sorts them newest first, and keeps only entries whose other
 * party mUserDao can find before giving them to the adapter. A long press confirms and calls
 * deleteAddNumber, which refetches the list on a non-empty reply. Both requests return an empty
 * string on any exception, and the callers treat that as failure.
 */
package net.eltatra.doctor.activity.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.RecommandPatientActiviry;
import net.eltatra.doctor.adapter.AddNumberAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.dao.AddNumberDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.AddNumberDaoImpl;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

public class AddNumListActivity extends BaseActivity implements View.OnClickListener {
	private AlertDialog.Builder builder;
	private AddNumberAdapter adapter;
	private ListView addListView;
	private TextView noDataTxt;
	private ImageButton btn_back;
	private LinearLayout noDataLayout;
	private AddNumberDao addNumDao = new AddNumberDaoImpl();
	private UserDao mUserDao;
	/**
	 * Holds every parsed record, sorted, from the latest fetch; the adapter gets a filtered copy,
	 * so item positions refer to that copy, not to this list.
	 */
	private List<AddNumber> list = new ArrayList<AddNumber>();
	private Handler handler;
	/**
	 * Touches the view, so it must run on the main thread; showNoData posts it through handler.
	 */
	Runnable showNoDataRunnable = new Runnable() {
		@Override
		public void run() {
			if (noDataLayout != null) {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	Runnable hideNoDataRunnable = new Runnable() {
		@Override
		public void run() {
			if (noDataLayout != null) {
				noDataLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * A non-empty reply counts as success and triggers a full refetch for the current user, so the
	 * list on screen never changes locally. An empty reply, which includes a failed request, only
	 * shows a toast.
	 */
	private void deleteAddNumber(final String numId) {
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在删除加诊...");
		progressDialog.show();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("numId", numId);
					result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/addnumber/delete?", param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtils.logInfo(getClass().getName(), "result:" + result);
				if (result != null && result.length() > 0) {
					getAddNumberList(PrefsHelper.getInstance().getCurrentUser());

				} else {
					Toast.makeText(AddNumListActivity.this, "删除加诊失败", Toast.LENGTH_SHORT).show();
				}
				// Dismiss errors are caught and printed so the callback still finishes.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	/**
	 * Every call builds a new adapter, so scroll position and any earlier adapter state are
	 * dropped on each reload.
	 */
	private void getAddNumberList(final String dpnumber) {

		final ProgressDialog progressDialog = new LoadingDialog(this, "正在查询加诊...");
		progressDialog.show();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("dpnumber", dpnumber);
					result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/addnumber/list?", param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {


				LogUtils.logInfo(getClass().getName(), "result:" + result);
				// An empty result (request failed) would parse to null
				if (result != null && result.length() > 0) {
					Type type = new TypeToken<LinkedList<AddNumber>>() {
					}.getType(); //得到对象类型，TypeToken是用于生成具体类型的.
					Gson gson = new Gson();  //创建Gson对象
					LinkedList<AddNumber> users = gson.fromJson(result, type); //解析
					// Cleared only after a non-empty reply, so a failed fetch leaves the previous
					// records in place.
					list.clear();
					for (AddNumber addNumber : users) {
						LogUtils.logInfo(getClass().getName(), "addNumber.toString:" + addNumber);
						list.add(addNumber);
					}
					// Sorts by createDate, newest first. Comparing the sign of the long difference
					// avoids casting it to int. For example, lhs 100 and rhs 200 give a diff of
					// 100, so the method returns 1 and rhs comes first.
					Collections.sort(list, new Comparator<AddNumber>() {
						@Override
						public int compare(AddNumber lhs, AddNumber rhs) {
							long diff = rhs.getCreateDate() - lhs.getCreateDate();
							return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
						}
					});


					mUserDao = new UserFriendDao();


					List<AddNumber> mList = new LinkedList<AddNumber>();
					// When the current user is the patient, the entry is kept only if mUserDao
					// finds the doctor id; otherwise it is kept only if mUserDao finds the patient
					// id. Entries for which the lookup returns null are left out of the displayed
					// list.
					for (AddNumber addNumber : list) {

						if (addNumber.getPatientId().equals(PrefsHelper.getInstance().getCurrentUser())) {
							if (mUserDao.getFriendById(addNumber.getDoctorId()) != null) {
								mList.add(addNumber);
							}
						} else {
							if (mUserDao.getFriendById(addNumber.getPatientId()) != null) {
								mList.add(addNumber);
							}
						}
					}


					adapter = new AddNumberAdapter(AddNumListActivity.this, mList);
					addListView.setAdapter(adapter);
					// An empty result after filtering shows the same placeholder as a failed
					// request.
					if (mList.size() > 0) {
						hideNoData();
					} else {
						showNoData();
					}
				} else {
					showNoData();
				}
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	/**
	 * The worker thread only posts the runnable, so the visibility change still runs on the thread
	 * that owns handler. Before handler exists this does nothing.
	 */
	private void hideNoData() {
		if (handler != null && hideNoDataRunnable != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					handler.post(hideNoDataRunnable);
				}
			}.start();
		}
	}

	private void initData() {
		getAddNumberList(PrefsHelper.getInstance().getCurrentUser());

		addListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter, so the item is one of the filtered, displayed entries.
				AddNumber addNumber = (AddNumber) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddNumShowActivity.class);
				intent.putExtra("addNumMessage", addNumber);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		addListView = (ListView) findViewById(R.id.listView);
		noDataLayout = (LinearLayout) findViewById(R.id.add_number_nodata_layout);
		noDataTxt = (TextView) findViewById(R.id.add_number_nodata_txt);
		findViewById(R.id.linearlayout_textview_white_text).setOnClickListener(this);
		findViewById(R.id.linearlayout_imageview).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.about_title);

		// Any user type other than doctor gets different title and placeholder texts and loses
		// three header views, including the one that opens RecommandPatientActiviry.
		if (!PrefsHelper.getInstance().getUserType().equals("doctor")) {
			title.setText("加号列表");
			noDataTxt.setText("您还没有加诊记录");
			findViewById(R.id.linearlayout_textview_white).setVisibility(View.GONE);
			findViewById(R.id.linearlayout_textview_white2).setVisibility(View.GONE);
			findViewById(R.id.linearlayout_textview_white_text).setVisibility(View.GONE);
		}
		btn_back.setOnClickListener(this);
		// The dialog cannot be cancelled by tapping outside it, so only the two buttons close it.
		// Returning true consumes the long press, so the item click that opens the detail screen
		// does not also fire.
		addListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final AddNumber addNumber = (AddNumber) parent.getAdapter().getItem(position);
				builder = new AlertDialog.Builder(AddNumListActivity.this);
				builder.setTitle("是否确定删除加诊消息?");
				builder.setCancelable(false);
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
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAddNumber(addNumber.getNumId());
					}
				});
				builder.show();
				return true;
			}
		});
	}

	/**
	 * Shares hideNoData's behaviour, and when both are posted the one posted last wins.
	 */
	private void showNoData() {
		if (handler != null && showNoDataRunnable != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					handler.post(showNoDataRunnable);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Both cases compare against view ids registered in initView; a click on any other view
		// does nothing.
		switch (v.getId()) {
			case R.id.linearlayout_textview_white_text:
				startActivity(new Intent(this, RecommandPatientActiviry.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_addnumlist);
		// Must come before initData. The fetch result reaches showNoData or hideNoData, which do
		// nothing while handler is null. Creating it here binds it to the main looper.
		handler = new Handler();
		// initView must run first because initData sets a listener on addListView and the fetch
		// callback sets its adapter.
		initView();
		initData();
	}
}
