/*
 * Fills a pull-to-refresh list with IllCaseInfo records, using a case index stored in preferences
 * under "illcase_home_index". loadingData picks the path. The first load (type 3) with a stored
 * index loads records from the local database. Pull-down (0), load-more (1) and a first load with
 * no stored index go online. The online path chains three tasks: fetch the index for the user and
 * friend numbers, fetch cases by guid, then sync them. After that it reloads from the database
 * with the new index. Finished loads close the progress dialog and post a delayed message whose
 * handler hides the list's header and footer.
 */
package net.eltatra.doctor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IllCaseAddActivity;
import net.eltatra.doctor.activity.illcase.IllCaseSearchActivity;
import net.eltatra.doctor.adapter.NewIllCaseListAdapter;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao.IllCaseDao;
import net.eltatra.doctor.dao2.IllCaseInfoDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.request.LoadIllCaseInfosTask;
import net.eltatra.doctor.request.SyncIllCaseTask;
import net.eltatra.doctor.task.IllCaseIndexTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.RefreshListView;

public class FragIllCase extends BaseFragment  {
	View view =null;
	IllCaseDao dao=null;
	/**
	 * When true, the next onCreateView inflates a new view and restarts the first load; that call
	 * clears it again.
	 */
	boolean dataupdate=false;
	LayoutInflater inflater=null;
	/**
	 * Entry count asked for by load-more. It grows by 10 on each call and wraps from 100 back to
	 * 10, so requests go 20, 30, …, 90, 10, 20.
	 */
	int page=10;
	/**
	 * Index entries and their case records; a successful database load replaces both together.
	 */
	private ArrayList<CaseSync.CaseEntry> AllIndexList=new ArrayList<CaseSync.CaseEntry>();
	private ArrayList<IllCaseInfo> AllInfoList=new ArrayList<IllCaseInfo>();
	private NewIllCaseListAdapter mAdapter;
	private RefreshListView rListView;
	/**
	 * Position of the last stored index entry; after a load-more, the handler scrolls the list
	 * there.
	 */
	public int lastposition=0;
	/**
	 * guid of the last index entry. Load-more looks up that case's version and sends it as the
	 * request time.
	 */
	private String Guid;
	/**
	 * loadType of the last database load that found records, or -1 before any. Only the value 1
	 * makes the handler scroll.
	 */
	private int type = -1;
	// 加载数据对话框
	private ProgressDialog progressDialog;
	private UserFriendDao userDao = new UserFriendDao();
	/**
	 * Every finished load posts what 1000 after 2000 ms; handleMessage ignores the value and hides
	 * both list indicators.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(rListView!=null){
			rListView.hideHeaderView();
			rListView.hideFooterView();
			if(type==1){
				rListView.setSelection(lastposition);
			}
			}
		};
	};
	private FrameLayout guide;
	
	/**
	 * All four views share one listener. guide is looked up again here from the same view.
	 */
	private void bindEvent(View view){
		view.findViewById(R.id.illcase_add).setOnClickListener(listener);
		view.findViewById(R.id.illcase_search).setOnClickListener(listener);
		view.findViewById(R.id.linearlayout_textview_white_text2).setOnClickListener(listener);
		view.findViewById(R.id.linearlayout_textview_white2).setOnClickListener(listener);
		guide = (FrameLayout) view.findViewById(R.id.guide);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// These three ids fall through to the same add action.
			case R.id.linearlayout_textview_white_text2:
			case R.id.linearlayout_textview_white2:
			case R.id.illcase_add:
				if(AppConfig.ISILLCASEADD){
					Toast.makeText(getActivity(), "未连接", Toast.LENGTH_LONG).show();
				}else{
					Intent add = new Intent(view.getContext(), IllCaseAddActivity.class);
					// Request code 12; onActivityResult below only passes the result to super.
					startActivityForResult(add, 12);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			case R.id.illcase_search:
				if(AppConfig.ISILLCASEADD){
					Toast.makeText(getActivity(), "未连接", Toast.LENGTH_LONG).show();
				}else{
					Intent search = new Intent(view.getContext(), IllCaseSearchActivity.class);
					startActivity(search);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 关闭进度条
	 */
	private void closeDialog() {
		// Any exception from dismiss is printed and swallowed, so callers can close without
		// checking state.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化加载病历数据
	 */
	private void initData() {
		// Type 3 marks the first load, the only type that reads records from the database when an
		// index is stored.
		loadingData(3);

	}

	/**
	 * Builds a new Gson on each call. Malformed JSON makes fromJson throw.
	 */
	public static <T> T json2bean(String jsonStr, Class<T> objClass) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, objClass);
	}
	 
	
	
	
	/**
	 * Guid 通过读取配置文件改变
	 */
	private void loadingData(int loadType) {
		// The empty default means no stored index. The check below also treats "[]" and an index
		// with an empty list as having none, and sends them to the network branch.
		String caseindex=PrefsUtil.getString(getActivity(), "illcase_home_index", "").trim();
		if (caseindex!=null&& !"".equals(caseindex) &&!"[]".equals(caseindex.trim())&& !"{\"list\":[]}".trim().equals(caseindex.trim())) {
			CaseSync illCaseHomeIndex = json2bean(caseindex, CaseSync.class);
			if (illCaseHomeIndex.list != null && illCaseHomeIndex.list.size() > 0) {
				// lastposition and Guid both point at the last entry. For example, a 15-entry
				// index gives lastposition 14 and entry 14's guid.
				lastposition=illCaseHomeIndex.list.size()-1;
				Guid = illCaseHomeIndex.list.get(illCaseHomeIndex.list.size()-1).guid;
				if (loadType == 3) {
					getDataByDatabase(loadType,illCaseHomeIndex);
				} else {
					if (PrefsHelper.isNetworkAvailable(getActivity())) {
						getDataByNet(loadType);
					} else {
						closeDialog();
						Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// A parsed index with no entries only closes the dialog; nothing loads, and guide
				// keeps its state.
				closeDialog();
			}
		} else{// 本地没有病历索引
			if (PrefsHelper.isNetworkAvailable(getActivity())){
				getDataByNet(loadType);
			}else{
				// Offline with no index, the list is hidden and the guide layout is shown in its
				// place.
				rListView.setVisibility(View.GONE);
				guide.setVisibility(View.VISIBLE);
				closeDialog();
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void getDataByDatabase(int loadType,final CaseSync illCaseHomeIndex){
		// The task takes the index entries passed at execute and returns their case records to the
		// handler below.
		LoadIllCaseInfosTask loadillCaseInfoTask = new LoadIllCaseInfosTask();
		loadillCaseInfoTask.setOnPostExecuteHandler(new PostExecuteHandler<List<IllCaseInfo>>() {
				@Override
				public void handle(List<IllCaseInfo> illCaseInfoList) {
					closeDialog();
					if (illCaseInfoList != null && illCaseInfoList.size() > 0) {
						// Both branches rebuild the two lists from this index and result. Type 0
						// hands the adapter the new lists directly, while other types hand it the
						// fields.
						if (loadType == 0) {
							AllIndexList.clear();
							AllInfoList.clear();
							AllIndexList.addAll(illCaseHomeIndex.list);
							AllInfoList.addAll(illCaseInfoList);
							mAdapter.addData(illCaseInfoList, illCaseHomeIndex.list, loadType);
							mAdapter.notifyDataSetChanged();
						}else{
							AllIndexList.clear();
							AllInfoList.clear();
							AllIndexList.addAll(illCaseHomeIndex.list);
							AllInfoList.addAll(illCaseInfoList);
							mAdapter.addData(AllInfoList,AllIndexList, loadType);
							mAdapter.notifyDataSetChanged();
						}	
						guide.setVisibility(View.GONE);
						// type changes only when records were found, so an empty load keeps the
						// previous value and scrolling behavior.
						type=loadType;
					}else{
						guide.setVisibility(View.VISIBLE);
					}
					// The header and footer are hidden 2 s later, whether or not records came
					// back.
					handler.sendEmptyMessageDelayed(1000, 2000);
				}
			});
			TaskExecutor.execute(loadillCaseInfoTask,illCaseHomeIndex.list);
	}
	
	
	
	
	public void getDataByNet(final int loadType){
		// Builds the number list with the current user first, then each friend number,
		// comma-separated, e.g. "u1,f1,f2".
		StringBuffer sb = new StringBuffer();
		String currentUser = PrefsHelper.getInstance().getCurrentUser();
		sb.append(currentUser);
		List<String> friendNums = userDao.getAllDpNumber();
		if (friendNums != null && friendNums.size() > 0) {
			for (String num : friendNums) {
				sb.append(",").append(num);
			}
		}
		final String patientNum = sb.toString();
		IllCaseIndexTask illCaseIndexTask = new IllCaseIndexTask(patientNum, "");
		illCaseIndexTask.setOnPostExecuteHandler(new PostExecuteHandler<CaseSync>() {
			@Override
			public void handle(final CaseSync illCaseHomeIndex) {
				if (illCaseHomeIndex != null
						&& illCaseHomeIndex.list != null
						&& illCaseHomeIndex.list.size() > 0) {
					// caseId collects every guid with a trailing comma, e.g. "a,b,". The loop also
					// leaves Guid at the last entry's guid.
					StringBuffer caseId = new StringBuffer();
					for (int i = 0; i < illCaseHomeIndex.list.size(); i++) {
						caseId.append(illCaseHomeIndex.list.get(i).guid + ",");
						if (i == illCaseHomeIndex.list.size() - 1) {
							Guid = illCaseHomeIndex.list.get(i).guid;
						}
					}
					IllCaseListTask illCaseListTask = new IllCaseListTask();
					illCaseListTask.setOnPostExecuteHandler(new PostExecuteHandler<ArrayList<IllCaseInfo>>() {
							@Override
							public void handle(ArrayList<IllCaseInfo> illCases) {
								if (illCases != null && illCases.size() > 0) {
									// Copies versions by position. illCases must follow the index
									// order; extra index entries are skipped.
									for(int i= 0;i<illCaseHomeIndex.list.size() && i<illCases.size();i++){
										illCases.get(i).setVersion(illCaseHomeIndex.list.get(i).version);
									}
									// Stores the fetched cases, then reloads them from the
									// database with the same index, so the list always shows
									// database rows.
									SyncIllCaseTask sTask = new SyncIllCaseTask();
									sTask.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {
											@Override
											public void handle(Boolean aBoolean) {
												if (loadType == 0) {
													getDataByDatabase(loadType,illCaseHomeIndex);
												} else {
													getDataByDatabase(loadType,illCaseHomeIndex);
												}													
												closeDialog();
												handler.sendEmptyMessageDelayed(1000, 2000);
											}
										});
									TaskExecutor.execute(sTask,illCases);
								} else {
									// When no cases come back, guide is hidden, unlike the
									// empty-index case below, which shows it.
									closeDialog();
									guide.setVisibility(View.GONE);
									handler.sendEmptyMessageDelayed(1000, 2000);
								}
							}
						});

					TaskExecutor.execute(illCaseListTask,caseId.toString());
				} else {
					// The server returned no index entries, so the guide layout replaces the empty
					// list.
					closeDialog();
					guide.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(1000, 2000);
					
				}
			}
		});
			NumberRecord record = new NumberRecord();
			// patientNum already starts with the current user, so dpNumber holds it twice, e.g.
			// "u1,u1,f1".
			record.dpNumber = PrefsHelper.getInstance().getCurrentUser()+ "," + patientNum;
			if (loadType == 1 && Guid != null && !"".equals(Guid)) {
				// For load-more, the version of the last known case becomes the request time. The
				// case for Guid must exist in the database, because getVersion is called directly
				// on the lookup.
				record.time = dao.getIllCaseInfoById(Guid).getVersion();
			}
			// Pull-down always asks for 10 entries; every other type advances page as traced on
			// the field.
			if (loadType == 0) {
				record.num = String.valueOf(10);
			}else{
				page=page+10;
				if(page==100){
					page=10;
				}
				record.num=String.valueOf(page);
			}
			TaskExecutor.execute(illCaseIndexTask,record);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao=new IllCaseInfoDao();
		// Seeds Guid with the current time in ms, so it is non-empty before any index has been
		// read.
		Guid = Long.toString(System.currentTimeMillis());
		// Created before any view exists; onCreateView shows it and the loads close it.
		progressDialog = new LoadingDialog(getActivity(), "正在加载数据");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view recreations, so a later onCreateView returns it
		// without reloading.
		if(view==null||dataupdate){
			dataupdate=false;
			view=inflater.inflate(R.layout.illcasefragement, container, false);
			// Shown before the first load; closed when that load finishes.
			progressDialog.show();
			rListView = (RefreshListView) view.findViewById(R.id.pulldownview1);
			guide = (FrameLayout) view.findViewById(R.id.guide);
			mAdapter = new NewIllCaseListAdapter(getActivity(), R.layout.item_illcase_list, 0, rListView);
			rListView.setAdapter(mAdapter);
			initData();
			// Pull-down maps to type 0 and load-more to type 1; both go through loadingData.
			rListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
	                @Override
	                public void onDownPullRefresh() {
	            		loadingData(0);
	                }
	                
	                @Override
	                public void onLoadingMore() {
	                	loadingData(1);
	                }
	        });
		}
		// A cached view may still be attached to the old container, so it is detached before being
		// returned for a new one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		 // The view returned by super is ignored; the cached view is returned.
		 super.onCreateView(inflater, container, savedInstanceState);
		return view;
		
	}
	@SuppressWarnings("rawtypes")
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Same reflective reset as FragFriend: after detach, the next attach gets a new child
			// manager.
			Class fragmentClass = Fragment.class;
			Field childManagerField = fragmentClass.getDeclaredField("mChildFragmentManager");
			childManagerField.setAccessible(true);
			childManagerField.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timing for "病历夹", which onResume starts.
		MobclickAgent.onPageEnd("病历夹");

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("病历夹");
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on every onViewCreated, rebinding the same listeners on the cached view. guide is
		// also assigned in onCreateView.
		bindEvent(view);
	}
}
