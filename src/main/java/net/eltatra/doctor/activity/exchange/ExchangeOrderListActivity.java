/*
 * Shows the user's exchange orders as a list that pages both up and down while keeping at most two
 * adjacent pages. firstList and lastList hold those pages, and their page numbers are pIDBefore
 * and pIDAfter (-1 when only one page is held). showList is rebuilt from firstList followed by
 * lastList before it reaches the adapter. initData loads the first page, and onScrollStateChanged
 * asks loadMoreData for the neighbouring page when the list rests at either end.
 * StatusChangeReceiver refetches one order on a broadcast and updates its status in place.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.RecommandPatientActiviry;
import net.eltatra.doctor.adapter.ExchangeListAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.BaseAsyncTask.PostExecuteHandler;
import net.eltatra.doctor.base.BaseAsyncTask.PreExecuteHandler;
import net.eltatra.doctor.bean.ConsultationOrder;
import net.eltatra.doctor.bean.ExchangeInfo;
import net.eltatra.doctor.bean.ExchangeListResponse;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.PrepayExchangeTask;
import net.eltatra.doctor.task2.PrepayExchangeTask.PrepayExchangeRequest;
import net.eltatra.doctor.task2.PrepayInfoTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class ExchangeOrderListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	@FieldOrdinal(R.id.exchange_order_list)
	private ListView orderList;
	
	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton backBtn;
	
	@FieldOrdinal(R.id.ilcase_recommand_nodata_layout)
	private LinearLayout noDataLayout;
	
	@FieldOrdinal(R.id.main_home)
	private LinearLayout main_home;
	
	@FieldOrdinal(R.id.about_btn_launch)
	private LinearLayout about_btn_launch;
	
	@FieldOrdinal(R.id.linearlayout_imageview)
	private ImageView linearlayout_imageview;
	
	@FieldOrdinal(R.id.add_number_nodata_txt)
	private TextView add_number_nodata_txt;
	
	@FieldOrdinal(R.id.linearlayout_textview_white_text)
	private TextView linearlayout_textview_white_text;
	
	@FieldOrdinal(R.id.linearlayout_textview_white)
	private LinearLayout linearlayout_textview_white;
	
	@FieldOrdinal(R.id.linearlayout_textview_white2)
	private LinearLayout linearlayout_textview_white2;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older screen does not clear a newer one.
	 */
	public static ExchangeOrderListActivity instance = null;
	
	/**
	 * Upper bound for page numbers in loadMoreData and in the bottom-edge check, taken from
	 * result.getTotal() of the initial load.
	 */
	private int pageCount = 0;
	private int pIDBefore = 0;
	/**
	 * -1 means no second page is held.
	 */
	private int pIDAfter = -1;
	private ExchangeListAdapter mAdapter = null;
	private Handler showHandler = new Handler();
	private List<ConsultationOrder> firstList = null;
	private List<ConsultationOrder> lastList = null; 
	private List<ConsultationOrder> showList = new ArrayList<ConsultationOrder>();
	/**
	 * Id of the edge row captured before a page load, so that afterwards the list can be put back
	 * on that same row.
	 */
	private String curId = "";
	private Handler handler = new Handler();
	/**
	 * Edge triggers: the first idle stop at an edge only sets the flag, and the second idle stop
	 * there starts the load and clears it.
	 */
	private boolean loadMoreTop = false;
	private boolean loadMoreBottom = false;
	private StatusChangeReceiver scReceiver;
	
	private void initData(){
		final LoadingDialog dialog = new LoadingDialog(
				ExchangeOrderListActivity.this, "正在加载，请稍候...");
		PrepayExchangeTask exchangeTask = new PrepayExchangeTask();
		exchangeTask.setOnPreExecuteHandler(new PreExecuteHandler() {
			
			@Override
			public void handle() {
				dialog.show();
			}
		});
		
		exchangeTask.setOnPostExecuteHandler(new PostExecuteHandler<ExchangeListResponse>() {
			
			@Override
			public void handle(ExchangeListResponse result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A non-null response resets paging to a single page: lastList is dropped,
				// pIDAfter goes back to -1, and pIDBefore takes the page the server reported.
				if (result != null) {
					hideNoData();
					pageCount = result.getTotal();
					pIDBefore = result.getPage();
					lastList = null;
					pIDAfter = -1;
					if(result.getList() != null && result.getList().size() > 0)
					{
						firstList = result.getList();
						if (showList != null) {
							showList.clear();
							showList.addAll(firstList);
							// The adapter is created only here; later page loads and status
							// updates feed it through addData.
							mAdapter = new ExchangeListAdapter(ExchangeOrderListActivity.this, showList);
							orderList.setAdapter(mAdapter);
						}
					}else {
						showNoData();
					}
				} else {
					showNoData();
				}
			}
		});
		// Without a stored current user no request is sent, so the dialog is never shown and the
		// list stays as it was.
		if (PrefsHelper.getInstance().getCurrentUser() != null
				&& !PrefsHelper.getInstance().getCurrentUser().equals("")) {
			TaskExecutor.execute(exchangeTask, new PrepayExchangeRequest(PrefsHelper.getInstance().getCurrentUser(), 1));
		}
	}
	private void initView() {
		if(!PrefsHelper.getInstance().getUserType().equals("doctor")){
			about_btn_launch.setVisibility(View.GONE);
		}
		backBtn.setOnClickListener(this);
		orderList.setOnScrollListener(this);
		about_btn_launch.setOnClickListener(this);
		linearlayout_textview_white_text.setOnClickListener(this);
		linearlayout_imageview.setOnClickListener(this);
		
	}

	private void hideNoData() {
		// showHandler was created with the activity on the main thread, so posting here runs the
		// visibility change on the UI thread.
		if (noDataLayout != null && runnableShow != null && showHandler != null) {
			showHandler.post(runnableHide);
		}
	}

	private void showNoData() {
		if (noDataLayout != null && runnableShow != null && showHandler != null) {
			showHandler.post(runnableShow);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_order_list);
		initView();
		initData();
		instance = this;
		scReceiver = new StatusChangeReceiver();
		IntentFilter filter = new IntentFilter(Constance.ACTION_EXCHANGE_LIST_STATUS_CHANGE);
		// Priority 903 places this receiver among the receivers of an ordered broadcast; onReceive
		// aborts the broadcast once it has handled it.
		filter.setPriority(903);
		registerReceiver(scReceiver, filter);
	}

	/**
	 * As field initializers, both runnables exist before onCreate runs. For non-doctor users the
	 * empty panel also hides the three extra views and replaces the message text.
	 */
	Runnable runnableShow = new Runnable() {
		public void run() {
			noDataLayout.setVisibility(View.VISIBLE);
			if(!PrefsHelper.getInstance().getUserType().equals("doctor")){
				linearlayout_textview_white.setVisibility(View.GONE);
				linearlayout_textview_white2.setVisibility(View.GONE);
				linearlayout_textview_white_text.setVisibility(View.GONE);
				add_number_nodata_txt.setText("您还没有转诊记录");
			}
		}
	};
	Runnable runnableHide = new Runnable() {
		public void run() {
			noDataLayout.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the friend picker started from onClick; result code 1 reloads the first
		// page and discards both held pages.
		if (requestCode == 0 && resultCode == 1) {
			initData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.about_btn_launch:
		case R.id.linearlayout_imageview:
			Intent intent = new Intent(this, ExchangeSelectFriendNew.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.linearlayout_textview_white_text:
			startActivity(new Intent(this, RecommandPatientActiviry.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Example: with pages 3 and 4 held (pIDBefore 3), a second idle stop at the top saves
			// the id of page 3's first row and loads page 2 upward.
			if(orderList.getFirstVisiblePosition() == 0 && pIDBefore > 1){
				if (loadMoreTop) {
					curId = firstList.get(0).getNumId();
					loadMoreData(pIDBefore - 1, 0);
					loadMoreTop = false;
				} else {
					loadMoreTop = true;
				}
			}
			// pIDAfter of -1 means only one page is held, so the next page is 2; otherwise it is
			// pIDAfter + 1.
			if (orderList.getLastVisiblePosition() == orderList.getCount() - 1 && pIDAfter < pageCount) {
				if (loadMoreBottom) {
					if (lastList != null && pIDAfter != -1) {
						curId = lastList.get(lastList.size() - 1).getNumId();
					} else {
						curId = firstList.get(firstList.size() - 1).getNumId();
					}
					loadMoreData(pIDAfter == -1 ? 2 : pIDAfter + 1, 1);
					loadMoreBottom = false;
				} else {
					loadMoreBottom = true;
				}
			}
			break;

		default:
			break;
		}
	}

	private void loadMoreData(int page, final int direction) {
		// Pages outside 1..pageCount and direction values other than 0 (upward) or 1 (downward) are
		// ignored without a request.
		if (page >= 1 && page <= pageCount) {
			if (direction >= 0 && direction <= 1) {
				final LoadingDialog dialog = new LoadingDialog(this,
						"正在加载，请稍候...");
				PrepayExchangeTask exchangeTask = new PrepayExchangeTask();
				PrepayExchangeRequest request = new PrepayExchangeRequest(PrefsHelper.getInstance().getCurrentUser(), page);
				exchangeTask
						.setOnPreExecuteHandler(new PreExecuteHandler() {
							@Override
							public void handle() {
								dialog.show();
							}
						});
				exchangeTask
						.setOnPostExecuteHandler(new PostExecuteHandler<ExchangeListResponse>() {

							@Override
							public void handle(ExchangeListResponse result) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Direction 0 moves the old firstList to lastList and puts the new
								// page in front. Direction 1 moves the old lastList, if any, to
								// firstList and puts the new page behind. Example: loading page 5
								// downward with pages 3 and 4 held gives firstList = page 4,
								// lastList = page 5, pIDBefore 4, pIDAfter 5. A null response or
								// list leaves the window as it was, but showList is still rebuilt.
								if (result != null && result.getList() != null) {
									switch (direction) {
									case 0:
										lastList = firstList;
										firstList = result.getList();
										pIDAfter = pIDBefore;
										pIDBefore = result.getPage();
										break;
									case 1:
										if (lastList != null) {
											firstList = lastList;
										}
										lastList = result.getList();
										pIDBefore = pIDAfter;
										pIDAfter = result.getPage();
										break;

									default:
										break;
									}
								}
								if (showList != null) {
									showList.clear();
									if (firstList != null) {
										showList.addAll(firstList);
									}
									if (lastList != null) {
										showList.addAll(lastList);
									}
									if (mAdapter != null) {
										mAdapter.addData(showList);
										// findPosById yields -1 when curId is no longer among the
										// shown rows.
										orderList.setSelection(findPosById(curId));
									}
								}
							}
						});
				TaskExecutor.execute(exchangeTask, request);
			}
		}
	}

	/**
	 * Linear scan that returns the first index whose getNumId equals id. It returns -1 for an
	 * empty list, a null or empty id, or no match.
	 */
	private int findPosById(String id) {
		if (showList == null || showList.size() <= 0 || id == null || id.equals("")) {
			return -1;
		}
		for (int i = 0; i < showList.size(); i++) {
			if (showList.get(i) != null
					&& showList.get(i).getNumId().equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	private class StatusChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(Constance.ACTION_EXCHANGE_LIST_STATUS_CHANGE)) {
				// The "exchangeId" extra names the order to refetch through PrepayInfoTask; a
				// missing or empty id skips the fetch.
				String id = intent.getStringExtra("exchangeId");
				if (id != null && !id.equals("")) {
					final ProgressDialog progressDialog = new LoadingDialog(
							ExchangeOrderListActivity.this, "正在加载数据...");
					PrepayInfoTask prepayTask = new PrepayInfoTask();
					prepayTask
							.setOnPreExecuteHandler(new PreExecuteHandler() {

								@Override
								public void handle() {
									progressDialog.show();
								}
							});
					prepayTask
							.setOnPostExecuteHandler(new PostExecuteHandler<ExchangeInfo>() {

								@Override
								public void handle(ExchangeInfo result) {
									try {
										progressDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (result != null && result.getExchange() != null) {
										int status = result.getExchange().getNumStatus();
										String id = result.getExchange().getNumId();
										if (id == null || id.equals("")) {
											return ;
										}
										// The id from the response, not the one in the broadcast,
										// picks the row. lastList is searched first, and firstList
										// only when lastList had no match, so at most one order
										// changes status.
										boolean isLastEdited = false;
										if (lastList != null && lastList.size() > 0) {
											for (ConsultationOrder order : lastList) {
												if (order != null
														&& order.getNumId() != null
														&& order.getNumId().equals(id)) {
													order.setNumStatus(status);
													isLastEdited = true;
													break;
												}
											}
										}
										if (firstList != null && firstList.size() > 0 && !isLastEdited) {
											for (ConsultationOrder order : firstList) {
												if (order != null
														&& order.getNumId() != null
														&& order.getNumId().equals(id) ) {
													order.setNumStatus(status);
													break;
												}
											}
										}
										if (showList != null) {
											// Saved before the rebuild and restored afterwards, so
											// the user stays at the same scroll position.
											int oldPosition = orderList.getFirstVisiblePosition();
											showList.clear();
											if (firstList != null) {
												showList.addAll(firstList);
											}
											if (lastList != null) {
												showList.addAll(lastList);
											}
											if (mAdapter != null) {
												mAdapter.addData(showList);
												orderList.setSelection(oldPosition);
											}
										}
									}
								}
							});
					TaskExecutor.execute(prepayTask, id);
				}
				// Runs even when the id extra was missing, so lower-priority receivers never see
				// this action.
				abortBroadcast();
			}
		}
		
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(scReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
