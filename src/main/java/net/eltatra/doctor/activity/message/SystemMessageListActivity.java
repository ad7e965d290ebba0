/*
 * Lists the current user's system messages loaded from the local cloud database and lets the user
 * open them. A tap marks the message read in the database, in the shared in-memory list and on the
 * row's badge, then opens either a known activity or a web page depending on the message type. On
 * resume the list is redrawn, and on destroy an unread query decides whether a broadcast asks for
 * the system-message tip to be shown.
 */
package net.eltatra.doctor.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.eltatra.d2p.doctor.beans.SystemMessage;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.cloud.CloudMainActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.database.CloudDbo;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.AsyncImageView;

public class SystemMessageListActivity extends BaseActivity {
	private ListView messListView;
	private ImageButton back_img;

	/**
	 * The same list object is handed to the adapter, so read flags changed here show up on the
	 * next redraw; onDestroy reassigns this field, but the adapter keeps the old reference.
	 */
	private List<SystemMessage> list;
	
	private CloudDbo cloudDbo = new CloudDbo(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_list);

		initView();
		// Loaded once per creation; messages arriving later only appear after the activity is
		// recreated.
		list = cloudDbo.getSystemMessageListByDpnumber(AppUtils.getInstance().getCurrentUser());
		adapter = new SystemMessageListAdapter(this, list);
		messListView.setAdapter(adapter);
	}

	private void initView() {
		messListView = (ListView) findViewById(R.id.messlistView);
		back_img = (ImageButton) findViewById(R.id.about_btn_back);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		messListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns list elements, so this is the same object as
				// list.get(position) below.
				SystemMessage systemMessage = (SystemMessage) parent.getAdapter().getItem(position);

				LogUtil.e("===========", systemMessage.toString());

				cloudDbo.updateSystemMessageIsRead(systemMessage);
				// Updates the in-memory copy so a later redraw, such as the one in onResume, keeps
				// the badge hidden.
				list.get(position).setMessageIsRead("1");
				try {
					// Hides the badge on the tapped row at once instead of waiting for a redraw; a
					// row without that view is caught and ignored.
					view.findViewById(R.id.tv_badeView).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The endsWith("2") test runs first, so a type such as "12" opens an activity
				// while "21" falls through to the web page branch.
				if (systemMessage.getMessageType().endsWith("2")) {
					Intent intent = new Intent();
					// Only two target names are recognised; for any other messageIntent the
					// component stays null and nothing is started.
					if(systemMessage.getMessageIntent().contains("CloudMainActivity")){
						intent.setClass(getApplicationContext(), CloudMainActivity.class);	
					}else if(systemMessage.getMessageIntent().contains("AddFriendActivity")){
						intent.setClassName(getApplicationContext(), "net.eltatra.doctor.activity.friend.AddFriendActivity");
					}
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				} else if(systemMessage.getMessageType().contains("1")){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), WebPageActivity.class);
					intent.putExtra("icon", systemMessage.getMessageIcon());
					intent.putExtra("shareTitle", systemMessage.getMessageTitle());
					intent.putExtra("title", "贴心日报");
				
					intent.putExtra("url", systemMessage.getMessageUrl());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Redraws the rows when returning, e.g. from a page opened by a tap, so read state is shown
	 * again.
	 */
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	protected void onDestroy() {
		// The list field is reused for the unread query; an empty result sends ISSHOW false,
		// anything else sends true.
		list = cloudDbo.getSystemMessageListByIsRead(AppUtils.getInstance().getCurrentUser());
		Intent tipIntent = new Intent(Constance.ACTION_SYSTEMMESSAGE_TIP);
		if (list.size() <= 0) {
			tipIntent.putExtra("ISSHOW", false);
		} else {
			tipIntent.putExtra("ISSHOW", true);
		}
		sendBroadcast(tipIntent);
		super.onDestroy();
	}

	/**
	 * ListView数据适配器
	 *
	 */
	public class SystemMessageListAdapter extends BaseAdapter {
		private Context context;
		private List<SystemMessage> list; // 数据列表
		private ViewHolder viewHolder;

		/**
		 * Keeps the caller's list reference, so changes made to that list by the activity are seen
		 * here.
		 */
		public SystemMessageListAdapter(Context context,List<SystemMessage> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, with no link to the message's own id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Inflated with a null parent, so the item layout's root layout parameters are not
				// applied from the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.message_item_system, null);
				viewHolder = new ViewHolder();
				viewHolder.data_item_img = (AsyncImageView) convertView.findViewById(R.id.data_item_img);
				viewHolder.tv_badeView = (TextView) convertView.findViewById(R.id.tv_badeView);
				viewHolder.item_subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
				viewHolder.item_content = (TextView) convertView.findViewById(R.id.item_content);
				viewHolder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.data_item_img.setImagePath(list.get(position).getMessageIcon());
			viewHolder.item_subtitle.setText(list.get(position).getMessageTitle());
			// Blank descriptions set "" explicitly, so a recycled row does not keep text from an
			// earlier message.
			if (StringUtils.isNotBlank(list.get(position).getMessageDesc())) {
				viewHolder.item_content.setText(list.get(position).getMessageDesc());
			} else {
				viewHolder.item_content.setText("");
			}
			// The message time is stored as a string of epoch milliseconds; a non-numeric value
			// makes parseLong throw and stops the row from being drawn.
			viewHolder.item_time.setText(DateUtils.getPastDate(Long.parseLong(list.get(position).getMessageTime())));

			// A read flag containing "1" hides the unread badge; any other value shows it, and
			// both branches reset recycled rows.
			if (list.get(position).getMessageIsRead().contains("1")) {
				viewHolder.tv_badeView.setVisibility(View.GONE);
			} else {
				viewHolder.tv_badeView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * 对应的Item布局文件中的控件定义
		 * 
		 */
		class ViewHolder {
			AsyncImageView data_item_img;
			TextView item_subtitle;
			TextView item_content;
			TextView item_time;
			TextView tv_badeView;
		}
	}

	/**
	 * Assigned in onCreate and used in onResume, which always runs after onCreate.
	 */
	private SystemMessageListAdapter adapter = null;
}
