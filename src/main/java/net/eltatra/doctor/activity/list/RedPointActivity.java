/*
 * Shows a list of red-point items fetched by a background network task, each row showing an image
 * that opens another screen when tapped. onCreate wires the back button and then InitData builds
 * the task. The task shows a progress dialog before it runs; when it completes, the dialog is
 * dismissed and, for a non-empty result, a footer and an adapter over the returned list are
 * installed. The adapter keeps the list, and each row's click handler reads the item type to pick
 * the screen to open.
 */
package net.eltatra.doctor.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eltatra.d2p.doctor.beans.RedPoint;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.RedPointActivityTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;

public class RedPointActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Annotated with the list's view id and never assigned in this class, so InitData's callback
	 * relies on it being bound by the time results arrive.
	 */
	@ControlInjection(R.id.lv_level_one)
	private ListView redListView;

	private RedPontAdapter redAdapter;
	public static final String TAG = "RedPointActivity";
	/**
	 * pageNo and pageSize only build the range passed to the task: with 1 and 20 the arguments are
	 * (1-1)*20 = 0 and 1*20 = 20; neither changes here.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Inflated only once a non-empty result arrives.
	 */
	private View layout_foot;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.red_point_activity);
		initView();
		InitData();
	}

	private void InitData() {
		// Final so both task handlers can reach it: shown before the task runs, dismissed when it
		// finishes.
		final CustomProgressDialog dialog = new CustomProgressDialog(this,"正在加载,请稍后...");
		RedPointActivityTask redPointActivityTask = new RedPointActivityTask();
		redPointActivityTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler(){
			@Override
			public void handle() {
				dialog.show();
			}
		});
		redPointActivityTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<List<RedPoint>>() {
			@Override
			public void handle(List<RedPoint> result) {
				// Dismissal is guarded so an exception while closing the dialog does not stop the
				// list from being filled.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null or empty result leaves the list with no adapter and no footer; only a
				// warning is logged.
				if(result!=null && result.size()>0){
					redAdapter = new RedPontAdapter(result);
					layout_foot = LayoutInflater.from(RedPointActivity.this).inflate(R.layout.item_foot_point, null);
					// The footer is added before setAdapter, which older ListView versions require
					// for footers to appear.
					redListView.addFooterView(layout_foot);
					redListView.setAdapter(redAdapter);
					redAdapter.notifyDataSetChanged();
				}else {
					Log.w(TAG, "加载的数据异常....");
				}
			}
		});
		// Runs the task with the start and end indices of the current page, 0 and 20 for page one.
		AsyncTaskUtils.execute(redPointActivityTask, (pageNo-1)*pageSize,pageNo*pageSize);
	}

	/* 初始化界面控件 */
	private void initView() {
		findViewById(R.id.about_btn_back).setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so other ids fall through.
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		}
	}

	/**
	 * Adapter over the fetched RedPoint list; item ids are simply row positions.
	 */
	class RedPontAdapter extends BaseAdapter {
		private List<RedPoint> redPointlist;

		public RedPontAdapter(List<RedPoint> redPointlist) {
			super();
			this.redPointlist = redPointlist;
		}

		@Override
		public int getCount() {
			return redPointlist.size();
		}

		@Override
		public Object getItem(int position) {
			return redPointlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<RedPoint> getList() {
			return redPointlist;
		}

		/**
		 * Replaces the list reference without notifying, so callers must call notifyDataSetChanged
		 * themselves.
		 */
		public void setList(List<RedPoint> list) {
			this.redPointlist = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
			// is inflated.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(RedPointActivity.this).inflate(R.layout.item_red_point, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.item_activity);
				// Tapping the image acts on the item type: "redpackage" opens HomeActivity, "h5"
				// opens WebPageActivity with the item content as the "url" extra, and a null or
				// any other type does nothing.
				viewHolder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (redPointlist.get(position).getType() != null) {
							if (redPointlist.get(position).getType().equals("redpackage")) {
								Intent redintent = IntentManager.createIntent(RedPointActivity.this, HomeActivity.class);
								startActivity(redintent);
							} else if (redPointlist.get(position).getType().equals("h5")) {
								Intent hRedIntent = IntentManager.createIntent(RedPointActivity.this,
										WebPageActivity.class);
								hRedIntent.putExtra("url", redPointlist.get(position).getContent());
								startActivity(hRedIntent);
							}
						}
					}
				});
			}
			// The image is loaded on every call, for new and recycled rows alike.
			RedPoint redItem = redPointlist.get(position);
			// OutOfMemoryError is caught as well as exceptions, so a failed image load leaves the
			// row without its picture instead of ending the app.
			try {
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(redItem.getImgUrl()),
						viewHolder.image, ImageLoaderUtils.getDefaultDisplayOptions());
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
			}
			return convertView;
		}
	}

	/* 用于回收利用ConvertView */
	class ViewHolder {
		private ImageView image; // 红点图
	}

}
