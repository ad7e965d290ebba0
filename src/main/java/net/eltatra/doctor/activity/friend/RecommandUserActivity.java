/*
 * Shows recommended contacts in a two-group expandable list: group 0 holds address-book friends,
 * group 1 holds system recommendations. onCreate inflates the layout and binds views before
 * initData runs, because the callback of the RecommendDoctorTask that initData starts uses the
 * list view to build and attach a RecommandAdapter from the returned ContactList. The adapter
 * binds each ContactEntry to a recycled row. Tapping a row with a numeric dpnumber runs a
 * PersonInfoTask, which opens FriendsInfoActivity with a Bundle of that user's profile fields.
 */
package net.eltatra.doctor.activity.friend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.ContactList;
import net.eltatra.doctor.bean.ContactList.ContactEntry;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.RecommendDoctorTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

public class RecommandUserActivity extends BaseActivity implements OnClickListener {

	private ExpandableListView expandableListView;
	/**
	 * Group titles in display order; the adapter maps index 0 to address-book friends and every
	 * other index to system recommendations, so this order must match.
	 */
	private List<String> groupList;
	private boolean flag = false;
	private ImageButton backButton;
	/**
	 * Needs initView to have run first, since the task callback dereferences expandableListView.
	 */
	private void initData () {
		groupList = new ArrayList<String>();
		groupList.add("通讯录好友");
		groupList.add("系统推荐好友");

		RecommendDoctorTask task = new RecommendDoctorTask();
		task.setOnPostExecuteHandler(new PostExecuteHandler<ContactList>() {

			@Override
			public void handle(ContactList contactList) {
				// A null result leaves the list without an adapter, so the screen shows no rows.
				if(contactList != null){
					// Copies both lists into fresh ArrayLists so the adapter owns its own lists.
					List<ContactEntry> maillistFriends = new ArrayList<ContactList.ContactEntry>();
					maillistFriends.addAll(contactList.getContactList());
					List<ContactEntry> systemRecommandFriend = new ArrayList<ContactList.ContactEntry>();
					systemRecommandFriend.addAll(contactList.getList());
					expandableListView.setGroupIndicator(null);
					RecommandAdapter expandableListViewAdapter = new RecommandAdapter(RecommandUserActivity.this, maillistFriends, systemRecommandFriend);
					expandableListView.setAdapter(expandableListViewAdapter);
					// Opens group 1 at start; group 0 stays collapsed until tapped.
					expandableListView.expandGroup(1);
					expandableListView.setVerticalScrollBarEnabled(true);
					expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
						@SuppressLint("NewApi")
						@Override
						public boolean onGroupClick(ExpandableListView view, View view1, int position, long id) {
							// Returning true consumes the header click, so group 1 stays expanded.
							// Group 0 returns false and keeps the default expand and collapse
							// behaviour.
							if (position == 1) {
								return true;
							}else {
								return false;
							}
						}
					});
				}
			}
		});
		TaskExecutor.execute(task);
	}

	/**
	 * Wires the back button to this activity's onClick, which finishes the screen.
	 */
	private void initView () {
		expandableListView = (ExpandableListView) findViewById(R.id.recommand_user_el);
		backButton = (ImageButton) findViewById(R.id.about_btn_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.friend_recommand_register_header || v.getId() == R.id.friend_recommand_roster_header) {
			if (!flag) {
				flag = true;
			}else {
				flag = false;
			}
		}else if (v.getId() == R.id.about_btn_back) {
			finish();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, or the findViewById calls return null.
		setContentView(R.layout.activity_friend_recommand);
		initView();
		initData();
		SessionDao dao = new SessionDao();
		// Opening this screen marks the recommendation session as read.
		dao.updateSessionIsRead(Constance.SESSIONRECOMMAND);
	}

	/**
	 * Serves two groups from two lists: index 0 reads maillistFriends and any other index reads
	 * systemRecommandFriend.
	 */
	class RecommandAdapter extends BaseExpandableListAdapter {
		private Context context;
		List<ContactEntry> maillistFriends;
		List<ContactEntry> systemRecommandFriend;

		public RecommandAdapter(Context context, List<ContactEntry> maillistFriends, List<ContactEntry> systemRecommandFriend) {
			this.maillistFriends = maillistFriends;
			this.systemRecommandFriend = systemRecommandFriend;
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == 0) {
				return maillistFriends.get(childPosition);
			}else {
				return systemRecommandFriend.get(childPosition);
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are child positions alone, so the two groups produce the same ids.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// View-holder pattern: the child views are looked up once per inflated row and kept in
			// its tag for recycled rows.
			final ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_peer_recommand_user, null);
				holder.name = (TextView) convertView.findViewById(R.id.recommand_name);
				holder.reason = (TextView) convertView.findViewById(R.id.recommand_reason);
				holder.subject = (TextView) convertView.findViewById(R.id.recommand_subject);
				holder.goodat = (TextView) convertView.findViewById(R.id.recommand_goodat);
				holder.hospital = (TextView) convertView.findViewById(R.id.recommand_hospital);
				holder.header = (ImageView) convertView.findViewById(R.id.recommand_header);
				holder.gender = (ImageView) convertView.findViewById(R.id.recommand_sex);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.zan = (ImageView) convertView.findViewById(R.id.recommand_zan);
				holder.contacts = (ImageView) convertView.findViewById(R.id.contacts);
				holder.pointer = (ImageView) convertView.findViewById(R.id.recommand_pointer_icon);
				convertView.setTag(holder);
			}else {
				holder = (ChildHolder) convertView.getTag();
			}
			final ContactEntry recommandUser;
			if (groupPosition == 0) {
				recommandUser = maillistFriends.get(childPosition);
			}else {
				recommandUser = systemRecommandFriend.get(childPosition);
			}
			// The static icons are set on every bind, not only when a row is inflated.
			ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.zambia), holder.zan, ImageLoader2.getDefaultDisplayOptions());
			ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.add_friends_icon), holder.contacts, ImageLoader2.getDefaultDisplayOptions());
			ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.pointer_icon), holder.pointer, ImageLoader2.getDefaultDisplayOptions());
			// Empty values are written as "" so a recycled row does not keep the previous entry's
			// text.
			if (recommandUser.getRealname() != null && !"".equals(recommandUser.getRealname())) {
				holder.name.setText(recommandUser.getRealname());
			}else {
				holder.name.setText("");
			}
			// A missing reason falls back to the same label as the first group title, after the
			// same prefix.
			if (recommandUser.getReason() != null && !"".equals(recommandUser.getReason())) {
				holder.reason.setText("推荐理由：" + recommandUser.getReason());
			}else {
				holder.reason.setText("推荐理由：" + "通讯录好友");
			}
			
			// A remote header loads without the default display options. A blank header uses the
			// bundled head drawable.
			if(StringUtils.isNotBlank(recommandUser.getHeader())){
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(recommandUser.getHeader()), holder.header);
			}else{
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head), holder.header, ImageLoader2.getDefaultDisplayOptions());
			}
			// Only gender "2" picks the female icon and background. Any other value, or a blank
			// one, picks the male pair, so recycled rows are always reset.
			if(StringUtils.isNotBlank(recommandUser.getGender())){
				if(recommandUser.getGender().equals("2")){
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_female), holder.gender, ImageLoader2.getDefaultDisplayOptions());
					holder.rl.setBackgroundResource(R.drawable.item_recommand_female_bg);
				}else{
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), holder.gender, ImageLoader2.getDefaultDisplayOptions());
					holder.rl.setBackgroundResource(R.drawable.item_recommand_male_bg);
				}
			}else{
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), holder.gender, ImageLoader2.getDefaultDisplayOptions());
				holder.rl.setBackgroundResource(R.drawable.item_recommand_male_bg);
			}
			if(StringUtils.isNotBlank(recommandUser.getHospital()))	holder.hospital.setText(recommandUser.getHospital());
			else	holder.hospital.setText("");
			
			// Both branches ellipsize at the end; a blank value shows a placeholder specialty
			// instead of an empty field.
			if(StringUtils.isNotBlank(recommandUser.getGoodat())){
				holder.goodat.setText(recommandUser.getGoodat());
				holder.goodat.setEllipsize(TruncateAt.END);
			}else{
				holder.goodat.setText("常见");
				holder.goodat.setEllipsize(TruncateAt.END);
			}
			
			if(StringUtils.isNotBlank(recommandUser.getDepartment()))	holder.subject.setText(recommandUser.getDepartment());
			else	holder.subject.setText("");
			/**
			 * 点击推荐用户，让用户跳转到用户详情页
			 */
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final ProgressDialog progressDialog;
					// A new dialog is made on each tap, but it is only shown from the task's
					// pre-execute handler.
					progressDialog = new LoadingDialog(RecommandUserActivity.this, "正在查找...");
					// If dpnumber is not numeric, no task runs, so the tap does nothing and the
					// dialog is never shown.
					if(StringUtils.isNumber(recommandUser.getDpnumber())){//按dpnumber查找用户
						PersonInfoTask task = new PersonInfoTask();
						task.setOnPreExecuteHandler(new PreExecuteHandler() {

							@Override
							public void handle() {
								progressDialog.show();
							}
						});
						task.setOnPostExecuteHandler(new PostExecuteHandler<User>() {
							@Override
							public void handle(User user) {
								Intent intent = IntentHelper.createIntent(RecommandUserActivity.this, FriendsInfoActivity.class);
								Bundle bundle = new Bundle();
								if(user != null){
									bundle.putBoolean("needsendsms", true);
									bundle.putInt("isNull", Constance.TYPE_NOTNULL);
									bundle.putInt("gender", user.getGender());
									// A blank real name falls back to the dpNumber, so the detail
									// screen always has a title.
									bundle.putString("realName", StringUtils.isNullOrBlank(user.getRealName())?user.getDpNumber():user.getRealName());
									bundle.putInt("userTpye", user.getUserType());
									bundle.putString("userId", user.getDpNumber());
									// Each property missing from the map is replaced by a
									// placeholder string before it is put in the Bundle.
									bundle.putString("office", user.getProperties().get("department")==null?"未知 ":user.getProperties().get("department"));
									bundle.putString("hospital", user.getProperties().get("hospital")==null?"未知 ":user.getProperties().get("hospital"));
									bundle.putString("header", user.getHeader()==null?null:user.getHeader());
									bundle.putString("profession", user.getProperties().get("title")==null?"其它":user.getProperties().get("title"));
									bundle.putString("remark", user.getProperties().get("goodat")==null?"医生很忙，还没有填写简介！ ":user.getProperties().get("goodat"));
									bundle.putLong("birthday", user.getBirthday());
									bundle.putInt("location", user.getLocation());
									bundle.putInt("status", user.getStatus());
									bundle.putString("maritalStatus", user.getProperties().get("maritalStatus")==null?"保密":user.getProperties().get("maritalStatus"));
									// 根据本地好友关系决定是否显示添加按钮
									User localUser = new UserFriendDao().getFriendById(user.getDpNumber());
									if(localUser == null){
										bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
									}else if(3 == localUser.getRelation()){
										bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_YES);
									}else{
										bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);
									}
									// An exception from dismiss is printed rather than thrown, so
									// the intent still starts.
									try {
										progressDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									intent.putExtras(bundle);
									startActivity(intent);
								}else{
									// A null user means the lookup found nobody. The dialog is
									// closed and a toast is shown instead of navigating.
									try {
										progressDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									Toast.makeText(RecommandUserActivity.this, 
											"该用户不存在", Toast.LENGTH_SHORT).show();
								}
								
							}
						});
						// Passes the row's dpnumber as the task argument that the lookup runs on.
						task.execute(recommandUser.getDpnumber());
					}
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Uses the same index-to-list mapping as getChild, so the counts and lookups agree.
			if (groupPosition == 0) {
				return maillistFriends.size();
			}else {
				return systemRecommandFriend.size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns no group object; getGroupView reads titles straight from groupList.
			return null;
		}

		@Override
		public int getGroupCount() {
			// A null groupList yields zero groups rather than an exception.
			return groupList != null ? groupList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.recommand_user_group_item, null);
				holder.groupName = (TextView) convertView.findViewById(R.id.recommand_group_name);
				convertView.setTag(holder);
			}else {
				holder = (GroupHolder) convertView.getTag();
			}

			if (groupPosition == 0) {
				holder.groupName.setText(groupList.get(groupPosition));
			}else {
				holder.groupName.setText(groupList.get(groupPosition));
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Reports stable ids, although those ids are only positions within a group.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows must be selectable for their click listeners to receive taps.
			return true;
		}

		/**
		 * Caches the title view of a recycled group header.
		 */
		class GroupHolder {
			TextView groupName;
		}

		/**
		 * Caches every view of a child row that getChildView fills or resets on each bind.
		 */
		class ChildHolder {
			TextView name;
			TextView reason;
			TextView subject;
			TextView goodat;
			TextView hospital;

			ImageView header;
			ImageView gender;
			ImageView zan;
			ImageView pointer;
			ImageView contacts;

			RelativeLayout rl;
		}
	}
}
