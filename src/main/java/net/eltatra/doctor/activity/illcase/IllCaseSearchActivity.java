/*
 * Searches case summaries on a remote service by keyword and opens the chosen case in
 * IllCaseNewDetailsActivity. A search posts the current user's dpnumber, the keyword and a
 * comma-joined list of all friend dpnumbers, then fills the list view with the parsed summaries.
 * Tapping a summary stores it in illCaseSummary and opens the case from the local IllCaseInfoDao
 * if its guid is already stored. Otherwise it fetches the case with IllCaseListTask, saves the
 * first returned case locally and then opens it. The isMy flag remembers that the last search was
 * the user's own-name search, so onResume repeats it.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllCaseSearchAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.IllCaseSummary;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.util.NetworkDataClient;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class IllCaseSearchActivity extends BaseActivity {
	private ListView listView;
	private EditText keywordEdit;
	private Button btn_Search;
	private ImageView myIllCase_image;
	private ImageButton btn_back;
	private IllCaseSearchAdapter illCaseAdapter;
	private IllCaseSummary illCaseSummary;
	IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
    /**
     * True after the own-cases image is tapped and false after a keyword search, and onResume
     * reruns the own-name search only while it is true.
     */
    private Boolean isMy = false;
	
	/**
	 * 获取病历信息内容
	 */
	private void getIllCaseInfoByGuid(String guid) {

		final ProgressDialog dlg = new LoadingDialog(this, "正在加载...");
		dlg.show();
		IllCaseListTask illCaseListTask = new IllCaseListTask();
		illCaseListTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ArrayList<IllCaseInfo>>() {

			@Override
			public void handle(ArrayList<IllCaseInfo> cases) {

				dlg.dismiss();
				if (cases != null && !cases.isEmpty()) {
					// Only the first returned case is stored and shown, and a null or empty list
					// just closes the dialog without navigating.
					illCaseInfoDao.insertNewIllCaseInfo(cases.get(0));
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), IllCaseNewDetailsActivity.class);
					// Reads the field set by the list click rather than the guid argument, and the
					// two match because that click is the only caller.
					intent.putExtra("illcaseguid", illCaseSummary.getGuid());
					intent.putExtra("illcasebean", cases.get(0));
					startActivity(intent);
				}
			}

		});

		// The guid goes to the task as one string with a trailing comma, so abc is sent as "abc,".
		TaskExecutor.execute(illCaseListTask, guid + ",");

	}

	private void getSearchIllCaseSummaryList(final String keyword) {

		final ProgressDialog dlg = new LoadingDialog(this, "正在加载...");
		dlg.show();
		AsyncTask<Void, Void, List<IllCaseSummary>> task = new AsyncTask<Void, Void, List<IllCaseSummary>>() {
			@Override
			protected List<IllCaseSummary> doInBackground(Void... voids) {
				List<IllCaseSummary> illcaseSummaryListByKeyword = null;
				NetworkDataClient client = new NetworkDataClient();
				try {
					Map<String, String> datas = new HashMap<String, String>();
					List<String> ids = new UserFriendDao().getAllDpNumber();
					StringBuffer sb = new StringBuffer();
					// Joins the ids with commas and then drops the last comma, so [a, b] gives
					// "a,b". With no friends the buffer stays empty and the friends key is left
					// out of the request.
					if (ids.size() > 0) {
						for (String id : ids) {
							sb.append(id).append(",");
						}
						sb.deleteCharAt(sb.length() - 1);
					}
					if (sb.length() > 0) {
						datas.put("friends", sb.toString());
					}
					datas.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
					datas.put("keyword", keyword);
					String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/search", datas);
					illcaseSummaryListByKeyword = client.getIllcaseSummaryListByKeyword(result);
				} catch (Exception e) {
					// result stays null; onPostExecute reports the timeout on the UI thread
					illcaseSummaryListByKeyword = null;
				}
				return illcaseSummaryListByKeyword;
			}

			@Override
			protected void onPostExecute(List<IllCaseSummary> result) {
				try {
					// A null result makes size() throw here, and the catch below turns that into
					// the timeout toast, while an empty list gives the no-cases toast instead.
					if (result.size() > 0) {
						Log.e("IllcaseSummary", "IllcaseSummary...." + result.toString());
						illCaseAdapter = new IllCaseSearchAdapter(IllCaseSearchActivity.this, result);
						listView.setAdapter(illCaseAdapter);
					} else {
						Toast.makeText(getApplicationContext(), "暂无病历", Toast.LENGTH_LONG).show();
					}
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					dlg.dismiss();
					Toast.makeText(getApplicationContext(), "网络超时", Toast.LENGTH_LONG).show();
				}
			}

		};
		task.execute();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.about_btn_back);
		btn_Search = (Button) findViewById(R.id.btn_search);
		listView = (ListView) findViewById(R.id.listView);
		keywordEdit = (EditText) findViewById(R.id.cloud_input);
		myIllCase_image = (ImageView)findViewById(R.id.illCase_image);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only fully empty text is rejected, and the keyword that is sent is the trimmed
				// text.
				if (keywordEdit.getText().toString() == null || keywordEdit.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_LONG).show();
				} else {
					isMy = false;
					getSearchIllCaseSummaryList(keywordEdit.getText().toString().trim());
				}
			}
		});

        myIllCase_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the current user among the friend records by their dpNumber and
                // searches by that user's real name.
                User user = new UserFriendDao().getFriendById(PrefsHelper.getInstance().getCurrentUser());
                isMy = true;
                getSearchIllCaseSummaryList(user.getRealName());
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				illCaseSummary = (IllCaseSummary) parent.getAdapter().getItem(position);
				// Cases already stored open at once, and the others go through the network fetch,
				// which also stores them for the next tap.
				if (illCaseInfoDao.existIllcaseInfoByGuid(illCaseSummary.getGuid())) {
					IllCaseInfo illCaseInfo = illCaseInfoDao.getIllCaseInfoById(illCaseSummary.getGuid());
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), IllCaseNewDetailsActivity.class);
					intent.putExtra("illcaseguid", illCaseSummary.getGuid());
					intent.putExtra("illcasebean", illCaseInfo);
					startActivity(intent);
				} else {
					getIllCaseInfoByGuid(illCaseSummary.getGuid());
				}

			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illcase_search);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Each time the activity resumes after an own-name search, such as when coming back from
        // the details screen, the search is run again and the list is fetched anew.
        if(isMy){
            User user = new UserFriendDao().getFriendById(PrefsHelper.getInstance().getCurrentUser());
            isMy =true;
            getSearchIllCaseSummaryList(user.getRealName());
        }
	}
}
