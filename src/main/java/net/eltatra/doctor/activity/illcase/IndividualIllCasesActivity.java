/*
 * Lists one user's cases page by page from the local DAO. Each query runs on a new background
 * thread and posts its result to mUIHandler. On the main thread, the handler appends the result to
 * caseInfos, hands caseInfos to the adapter, and tells PullDownView the load is done. start and
 * end are written on worker threads and read there to define the page window.
 */
package net.eltatra.doctor.activity.illcase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.widget.PullDownView;

public class IndividualIllCasesActivity extends BaseActivity implements PullDownView.OnPullDownListener, View.OnClickListener {

	private PullDownView mPullDownView;
	private ListView mListView;
	private IllCaseListAdapter mAdapter;
	private IllCaseInfoDao dao = null;
	private List<IllCaseInfo> caseInfos;	
	private String userId = null;
	/**
	 * The page window starts at 0 to 10, and each onMore shifts both ends by 10.
	 */
	private int start = 0;
	private int end = 10;
	
	CommonsLog logger = CommonsLog.getLog(this.getClass());
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private ImageButton btn_back = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_individual);
		
		// userId selects whose cases the DAO returns for every page.
		userId = this.getIntent().getStringExtra("userId");
		
		caseInfos = new ArrayList<IllCaseInfo>();
		dao = new IllCaseInfoDaoImpl();
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		mPullDownView = (PullDownView) findViewById(R.id.pulldownview);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		
		mPullDownView.setmIsRefreshing(true);
		
		mAdapter = new IllCaseListAdapter(this, R.layout.illcase_list_item);
		
		View emptyView = this.findViewById(R.id.empty);
		mListView.setEmptyView(emptyView);
		mListView.setAdapter(mAdapter);
		
		loadData();
	}

	/**
	 * Runs the first page query off the main thread. When the DAO returns null, no message is
	 * posted, so notifyDidLoad is not called.
	 */
	private void loadData() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<IllCaseInfo> infos = new ArrayList<IllCaseInfo>();
				logger.error("start" + start);
				 infos = dao.getIllCaseInfosByPageAndId(userId,start,end);
				if (null != infos) {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.obj = infos;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<IllCaseInfo> infos = new ArrayList<IllCaseInfo>();
				logger.error("start" + start);
				// The window advances before the query, so the first onMore asks for 10 to 20. It
				// advances even if that query returns null.
				start = start + 10;
				end = end + 10;
				infos = dao.getIllCaseInfosByPageAndId(userId,start,end);
				if (null != infos) {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = infos;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created during field initialisation without an explicit Looper, so it binds to the thread
	 * that builds the activity and runs handleMessage there.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (null != msg.obj) {
					List<IllCaseInfo> infos = (List<IllCaseInfo>) msg.obj;
					if (null != infos) {
						// caseInfos accumulates every page, and the whole accumulated list is
						// passed to addData each time.
						caseInfos.addAll(infos);
						mAdapter.addData(caseInfos);
					}
				}

				// Signals load completion whenever this message arrives, even if msg.obj was null.
				mPullDownView.notifyDidLoad();
				break;

			case WHAT_DID_REFRESH:
				mPullDownView.notifyDidRefresh();
				break;

			case WHAT_DID_MORE:
				List<IllCaseInfo> infos = (List<IllCaseInfo>) msg.obj;
				if (null != infos) {
					caseInfos.addAll(infos);
					mAdapter.addData(caseInfos);
					mAdapter.notifyDataSetChanged();
				}

				mPullDownView.notifyDidMore();
				// Scrolls to ten rows before the end. For example, with 20 rows it selects
				// position 10, the first row of the newly added page when that page held ten rows.
				mPullDownView.getListView().setSelection(mPullDownView.getListView().getCount() - 10);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
