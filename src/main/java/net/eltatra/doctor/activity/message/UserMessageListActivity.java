/*
 * Shows the current user's stored user messages in a list, where each row says someone viewed the
 * user's profile, and opens that viewer's profile when a row is tapped. onCreate loads the
 * messages from CloudDbo and gives the same List to UserMessageListAdapter, so read flags set by
 * the click handler appear when notifyDataSetChanged runs. A tap marks the message read, then runs
 * GetUserInfoTask with the message's dpnumber. The task's post-execute handler packs the returned
 * User into a Bundle for FriendsInfoActivity, or shows a toast when the User is null. onDestroy
 * broadcasts whether getUserMessageListByIsRead still returns any entries.
 */
package net.eltatra.doctor.activity.message;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.database.CloudDbo;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.UserMessage;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.AsyncImageView;

public class UserMessageListActivity extends BaseActivity {

	private ListView messListView;
	/**
	 * Created at field initialisation with the activity as its argument, and used to load
	 * messages, mark them read and build the result sent in onDestroy.
	 */
	private CloudDbo cloudDbo = new CloudDbo(this);
	private UserMessageListAdapter adapter = null;
	private ImageButton back_img;
	/**
	 * This is the same List instance the adapter reads, until onDestroy reassigns this field, so
	 * changing its elements changes the rows.
	 */
	private List<UserMessage> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_list);
		initView();
		list = cloudDbo.getUserMessageListByUserId(AppUtils.getInstance().getCurrentUser());
		adapter = new UserMessageListAdapter(this, list);
		messListView.setAdapter(adapter);
	}

	private void initView() {
		messListView = (ListView) findViewById(R.id.messlistView);
		back_img = (ImageButton)findViewById(R.id.about_btn_back);
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserMessageListActivity.this.finish();
			}
		});
		messListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The adapter returns list.get(position) from the shared list, so this is the
				 // same object that the read flag is set on below.
				 UserMessage userMessage = (UserMessage) parent.getAdapter().getItem(position);
				 LogUtil.e("===========", userMessage.getDpnumber());
				 // Both the database row and the in-memory element are updated, so the badge
				 // disappears on the next notifyDataSetChanged without reloading from CloudDbo.
				 cloudDbo.updateUserMessageIsRead(userMessage);
				 list.get(position).setIsRead("1");
				 // Shown by the pre-execute handler and dismissed in both branches of the
				 // post-execute handler.
				 final ProgressDialog progressDialog = new CustomProgressDialog(UserMessageListActivity.this,"正在查找...");
				 GetUserInfoTask infoTask = new GetUserInfoTask();
		  		 infoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
					@Override
					public void handle() {
						progressDialog.show();
					}
				  });
		  	     infoTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {

				@Override
				public void handle(User result) {
					Intent intent = IntentManager.createIntent(UserMessageListActivity.this, FriendsInfoActivity.class);
					 Bundle bundle = new Bundle();
					 if(result!=null){
						 bundle.putInt("isNull", Constance.TYPE_NOTNULL);
						 bundle.putInt("gender",result.getGender());
						 // Falls back to the dp number when the real name is null or blank.
						 String realName = StringUtils.isNullOrBlank(result.getRealName())?result.getDpNumber():result.getRealName();
						 bundle.putString("realName", realName);
						 bundle.putInt("userTpye", result.getUserType());
						 bundle.putString("userId", result.getDpNumber());
						 // Each properties lookup runs twice, and a missing key yields fixed
						 // placeholder text instead of null.
						 bundle.putString("office", result.getProperties().get("department")==null?"未知 ":result.getProperties().get("department"));
						 bundle.putString("hospital", result.getProperties().get("hospital")==null?"未知 ":result.getProperties().get("hospital"));
						 bundle.putString("header", result.getHeader()==null?null:result.getHeader());
						 bundle.putString("profession", result.getProperties().get("title")==null?"其它":result.getProperties().get("title"));
						 bundle.putString("remark", result.getProperties().get("goodat")==null?"医生很忙，还没有填写简介！ ":result.getProperties().get("goodat"));
						 bundle.putLong("birthday", result.getBirthday());
						 bundle.putInt("location", result.getLocation());
						 bundle.putString("maritalStatus", result.getProperties().get("maritalStatus")==null?"保密":result.getProperties().get("maritalStatus"));
						 // Looks up the viewer in local friend data to choose add_or_no: 1 only
						 // when a record exists with relation 3, and 2 both when there is no
						 // record and for any other relation.
						 UserDaoImpl friendDao = new UserDaoImpl();
						 User friend = friendDao.getFriendById(result.getDpNumber());
						 // relation 3 marks an existing friend
						 if(friend == null ){
							 bundle.putInt("add_or_no", 2);
						 }else if(friend.getRelation() == 3){
							 bundle.putInt("add_or_no", 1);
						 }else{
							 bundle.putInt("add_or_no", 2);
						 }
						 // Dismissal errors are printed and swallowed, so the intent is still
						 // started.
						 try {
							progressDialog.dismiss();
						 } catch (Exception e) {
							e.printStackTrace();
						 }
						 intent.putExtras(bundle);
						 startActivity(intent);
						 // Finishing this list also runs onDestroy, which sends the broadcast.
						 finish();
					 }else{
						 try {
							progressDialog.dismiss();
						 } catch (Exception e) {
							e.printStackTrace();
						 }
						 Toast.makeText(UserMessageListActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
					 }
				 }
				 
				 });
				 // The dpnumber is the only argument, and both handlers are attached before
				 // execute so that they run around the background work.
				 infoTask.execute(userMessage.getDpnumber());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the shared list so that read flags changed in memory are
		// reflected.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// This replaces only the activity's reference, and the adapter keeps its own reference to
		// the earlier list.
		list = cloudDbo.getUserMessageListByIsRead(AppUtils.getInstance().getCurrentUser());
		Intent intent = new Intent(Constance.ACTION_USERMESSAGE_TIP);
		// ISSHOW is false for an empty result and true otherwise; for example, two returned
		// entries give true.
		if(list.size()<=0){
			intent.putExtra("ISSHOW", false);
		}else{
			intent.putExtra("ISSHOW", true);
		}
		sendBroadcast(intent);
		super.onDestroy();
	}
	/**
	 * Renders the shared message list, and item ids are simply the positions.
	 */
	public class UserMessageListAdapter extends BaseAdapter {
		private Context context;
		private List<UserMessage> list;
		/**
		 * Holds the holder of the row bound most recently; it is reassigned on every getView call,
		 * so it only means something within that call.
		 */
		private ViewHolder viewHolder;

		public UserMessageListAdapter(Context context, List<UserMessage> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up only for a newly inflated row, while recycled rows reuse
			// the holder stored as their tag.
			if (convertView == null) {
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
			viewHolder.data_item_img.setImagePath(list.get(position).getHeader());
			viewHolder.item_subtitle.setText(list.get(position).getRealName()+"  浏览了您的个人信息");
			if(StringUtils.isNotBlank(list.get(position).getNickname())){
				viewHolder.item_content.setText(list.get(position).getNickname());
			}else{
				viewHolder.item_content.setText("点击查看该用户资料");
			}
			// currentTime must hold a decimal long, because Long.parseLong throws
			// NumberFormatException for null or non-numeric text.
			viewHolder.item_time.setText(DateUtils.getPastDate(Long.parseLong(list.get(position).getCurrentTime())));
			// Any isRead value containing 1 hides the badge: "1" hides it and "0" shows it.
			if(list.get(position).getIsRead().contains("1")){
				viewHolder.tv_badeView.setVisibility(View.GONE);
			}else{
				viewHolder.tv_badeView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches the five child views that are looked up once per inflated row.
		 */
		class ViewHolder {
			AsyncImageView data_item_img;
			TextView tv_badeView;
			TextView item_subtitle;
			TextView item_content;
			TextView item_time;
		}
	}
}
