/*
 * Lists recommended medical records from the same disease category as the current user's latest
 * record, one page at a time. initData first fetches that latest record to pick the category, then
 * loads page 1. After that, scrolling to the top or bottom of the list loads the neighbouring page
 * through loadMoreData. At most two pages are held: firstList with page pIDBefore and lastList
 * with page pIDAfter, joined in showList for the adapter. After each load the list scrolls back to
 * the record that was at the edge, identified by curId.
 */
package net.eltatra.doctor.activity.illcase;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.IllCaseSameRecommandAdapter;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetLastIllCaseTask;
import net.eltatra.doctor.task.network.IllCaseSameRecommandTask;
import net.eltatra.doctor.task.network.IllCaseSameRecommandTask.IllCaseSameInfo;
import net.eltatra.doctor.task.network.IllCaseSameRecommandTask.IllCaseSameRecommandBean;
import net.eltatra.doctor.task.network.IllCaseSameRecommandTask.IllCaseSameRecommandPageBean;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;

/**
 * 相关疾病病历推荐
 */
public class IllCaseSameRecommandActivity extends BaseActivity implements OnScrollListener
{
	@ControlInjection(R.id.illcase_add_returnbtn)
	private ImageButton backBtn;
	@ControlInjection(R.id.illcase_recommand_list)
	private ListView mList;
	@ControlInjection(R.id.ilcase_recommand_nodata_layout)
	private LinearLayout noDataLayout;
	private IllCaseSameRecommandAdapter mAdapter = null;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it from showNoData and
	 * hideNoData change the empty-state view on the UI thread.
	 */
	private Handler showHandler = new Handler();
	
	/**
	 * Upper page bound for loadMoreData, taken from the result's getTotal().
	 */
	private int pageCount = 0;
	/**
	 * Page number held in firstList; pIDAfter is the page held in lastList, where -1 means no
	 * second page has been loaded yet.
	 */
	private int pIDBefore = 0;
	private int pIDAfter = -1;
	private List<IllCaseSameInfo> firstList = null;
	private List<IllCaseSameInfo> lastList = null;
	private List<IllCaseSameInfo> showList = new ArrayList<IllCaseSameInfo>();
	/**
	 * Id of the record at the edge being extended, used after a load to restore the scroll
	 * position; a value of 0 or below makes findPosById return -1.
	 */
	private int curId = 0;
	
	private Handler handler = new Handler();
	/**
	 * Arming flags for the edges: the first scroll-idle at an edge only sets the flag, and the
	 * second idle there triggers the load and clears it.
	 */
	private boolean loadMoreTop = false;
	private boolean loadMoreBottom = false;
	
	/**
	 * Fallback category used when the latest record has no category or an empty one.
	 */
	private String category = "其他";
	private CustomProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_same_recommand);
		initView();
		initData();
	}
	
	private void initView() 
	{
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		dialog = new CustomProgressDialog(IllCaseSameRecommandActivity.this, "正在加载，请稍候...");
		mList.setOnScrollListener(this);
	}
	
	private void initData()
	{
		GetLastIllCaseTask lTask = new GetLastIllCaseTask();
		lTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() 
        {
			@Override
			public void handle() 
			{
				dialog.show();
			}
		});
		lTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() 
		{
			@Override
			public void handle(IllCaseInfo result) 
			{
				try {
					if (result != null)
					{
						if (result.getCategory() != null && !result.getCategory().equals(""))
						{
							category = result.getCategory();
						}
						// Page 1 of the category is requested only once the latest record is
						// known; with no record at all, the no-data view is shown instead.
						IllCaseSameRecommandBean bean = new IllCaseSameRecommandBean(category, 1, AppUtils.getInstance().getCurrentUser());
						IllCaseSameRecommandTask task = new IllCaseSameRecommandTask();
						task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseSameRecommandPageBean>()
						{
							@Override
							public void handle(IllCaseSameRecommandPageBean result) 
							{
								// Any exception from dismiss is printed and ignored, so the result
								// is still handled.
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (result != null)
								{
									hideNoData();
									
									pageCount = result.getTotal();
									pIDBefore = result.getPage();
									// A missing or empty list shows the no-data view; otherwise a
									// new adapter is built over showList, which holds a copy of
									// page 1.
									if (result.getList() != null && result.getList().size() > 0) 
									{
										firstList = result.getList();
										if (showList != null) 
										{
											showList.clear();
											showList.addAll(firstList);
											mAdapter = new IllCaseSameRecommandAdapter(IllCaseSameRecommandActivity.this, R.layout.illcase_list_item);
											mAdapter.setList(showList);
											mList.setAdapter(mAdapter);
										}
									}else {
										showNoData();
									}
								}else {
									showNoData();
								}
							}
						});
						AsyncTaskUtils.execute(task, bean);
					}else {
						dialog.dismiss();
						showNoData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		AsyncTaskUtils.execute(lTask, AppUtils.getInstance().getCurrentUser());
	}
	
	private void loadMoreData(int id, String category, final int type)
	{
		// Requests for pages outside 1..pageCount, with an empty category, or with a type other
		// than 0 (page above) or 1 (page below) are dropped without a network call.
		if(id < 1 || id > pageCount)
		{
			return;
		}
		
		if (category == null || category.equals("")) 
		{
			return;
		}
		
		if (type < 0 || type > 1)
		{
			return;
		}
		
		IllCaseSameRecommandBean bean = new IllCaseSameRecommandBean(category, id, AppUtils.getInstance().getCurrentUser());
		IllCaseSameRecommandTask task = new IllCaseSameRecommandTask();
		task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() 
        {
			@Override
			public void handle() 
			{
				dialog.show();
			}
		});
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseSameRecommandTask.IllCaseSameRecommandPageBean>() 
		{
			@Override
			public void handle(IllCaseSameRecommandPageBean result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null || result.getList() == null) 
				{
					return;
				}
				// Type 0 shifts the window up: with pages 3 and 4 held, loading page 2 gives
				// firstList page 2, lastList page 3, pIDBefore 2 and pIDAfter 3.
				switch (type)
				{
					case 0:
					{
						lastList = firstList;
						firstList = result.getList();
						pIDAfter = pIDBefore;
						pIDBefore = result.getPage();
						break;
					}
					// Type 1 shifts the window down: with pages 2 and 3 held, loading page 4 gives
					// firstList page 3, lastList page 4, pIDBefore 3 and pIDAfter 4.
					case 1:
					{	
						if (lastList != null) 
						{
							firstList = lastList;
						}
						lastList = result.getList();
						pIDBefore = pIDAfter;
						pIDAfter = result.getPage();
						break;
					}
					default:
						break;
				}
				if (showList != null) 
				{
					// showList is rebuilt from the two held pages in order, so the adapter holds
					// at most two pages.
					showList.clear();
					showList.addAll(firstList);
					showList.addAll(lastList);
					if (mAdapter != null) 
					{
						mAdapter.addData(showList);
						int sCount = mList.getCount();
						int pos = findPosById(curId);
						// Scrolls to the record that was at the edge before the load, so the user
						// stays on the same item after rows are added around it.
						mList.setSelection(findPosById(curId));
					}
				}
			}
		});
		AsyncTaskUtils.execute(task, bean);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
        {
             // When scrolling stops with the first row visible and a page before pIDBefore exists,
             // the page above is requested on the second such stop.
             case OnScrollListener.SCROLL_STATE_IDLE:
                  //当listview处于顶部时再往下拉则加载上一页
            	 if(mList.getFirstVisiblePosition() == 0 && pIDBefore > 1)
            	 {
            		 if (loadMoreTop)
            		 {
		            	 // The first record shown is remembered before new rows push it down.
		            	 curId = firstList.get(0).getId();
		            	 loadMoreData(pIDBefore - 1, category, 0);
		            	 loadMoreTop = false;
					}else 
					{
						loadMoreTop = true;
					}
            	 }
            	 // A load below needs the last row visible and pIDAfter under pageCount; when
            	 // pIDAfter is -1 no second page is held yet, so page 2 is requested.
            	 if (mList.getLastVisiblePosition() == (mList.getCount() - 1) && pIDAfter < pageCount) 		//当listview处于底部时再往上拉则加载下一页
                 {
            		 if(loadMoreBottom)
            		 {
            			 // The remembered record is the last one shown: taken from lastList once a
            			 // second page exists, otherwise from firstList.
            			 if (lastList != null && pIDAfter != -1)
            			 {
            				 curId = lastList.get(lastList.size() - 1).getId();
            			 }else 
            			 {
            				 curId = firstList.get(firstList.size() - 1).getId();
            			 }
            			 loadMoreData(pIDAfter == -1 ? 2 : pIDAfter + 1, category, 1);
            			 loadMoreBottom = false;
            		 }else 
            		 {
            			 loadMoreBottom = true;
            		 }
                 }
                  break;
             default:
            	  break;
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	private int findPosById(int id)
	{
		// Returns the index in showList of the record with this id, or -1 for an empty list, a
		// non-positive id or no match; null entries are skipped.
		if (showList == null || showList.size() <= 0 || id <= 0)
		{
			return -1;
		}
		for (int i = 0; i < showList.size(); i++) 
		{
			if (showList.get(i) == null) 
			{
				continue;
			}
			if (showList.get(i).getId() == id)
			{
				return i;
			}
		}
		return -1;
	}
	
	Runnable runnableShow = new Runnable() 
	{
		@Override
		public void run() 
		{
			noDataLayout.setVisibility(View.VISIBLE);
		}
	};
	Runnable runnableHide = new Runnable() 
	{
		@Override
		public void run() 
		{
			noDataLayout.setVisibility(View.GONE);
		}
	};
	
	public void showNoData() 
	{
		if (noDataLayout == null || runnableShow == null || showHandler == null) 
		{
			return;
		}
		// The thread only posts runnableShow to showHandler, so the visibility change itself runs
		// on the handler's thread.
		new Thread()
		{
			@Override
			public void run() 
			{
				showHandler.post(runnableShow);
			}
		}.start();
	}
	
	public void hideNoData() 
	{
		if (noDataLayout == null || runnableHide == null || showHandler == null) 
		{
			return;
		}
		// Same pattern as showNoData, but it posts runnableHide.
		new Thread()
		{
			@Override
			public void run() 
			{
				showHandler.post(runnableHide);
			}
		}.start();
	}

}
