/*
 * Feeds a contact list to a ListView, putting entries whose user remark is "registered" ahead of
 * the rest and showing a letter header above the first unregistered entry for each starting
 * letter. The constructor and updateListView both pass incoming data through reSort, so the shared
 * list field holds that order afterwards, while deleteupdateListView and clearDate edit it in
 * place. getView binds each row and attaches a click handler. For a registered row, the handler
 * runs GetUserInfoTask on the phone number and opens FriendsInfoActivity with the returned
 * profile, or opens an SMS invite when no user comes back. Other rows open an SMS invite directly.
 */
package net.eltatra.doctor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.SortContant;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;
import net.eltatra.doctor.utils.CacheUilts;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 根据拼音来排列 RannkListView里面的数据类
 */
public class SortContantAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Held in registered-first order by reSort; becomes null when null is passed to the
	 * constructor or updateListView, which getCount and clearDate tolerate.
	 */
	private List<SortContant> list = new ArrayList<SortContant>();
	private Context mContext;
	/**
	 * Chooses the row layout; getView inflates and fills a new row only when this equals
	 * Constance.FRIENDSORT.
	 */
	private int flag;
	private LruCache<String, Bitmap> mCache;

	public SortContantAdapter(Context mContext, List<SortContant> sourceDateList, int flag) {
		this.mContext = mContext;
		this.list = reSort(sourceDateList);
		this.flag = flag;
		int size = CacheUilts.getSuggestCacheSize();
		// Bitmap cache sized by CacheUilts.getSuggestCacheSize(), created once per adapter.
		mCache = new CacheUilts<String, Bitmap>(size).getLruCache();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param filterDateList
	 */
	public void updateListView(List<SortContant> filterDateList) {
		// For a non-empty input, reSort builds a new list, so later deletions here do not change
		// the caller's list; an empty input is kept by reference.
		this.list = reSort(filterDateList);
		notifyDataSetChanged();
	}

	public void clearDate() {
		if (list != null) {
			list.clear();
		}
		notifyDataSetChanged();
	}
	
	public void deleteupdateListView(String user_id) {
		synchronized (list) {
			for (int i = 0 ; i < list.size(); i++) {
				// Every entry whose user dpnumber equals user_id is removed, not just the first.
				if (list.get(i).getUser().getDpnumber().equals(user_id)) {
					list.remove(i);
					// Steps back after a removal so the element shifted into index i is checked
					// too. For example, with matches at 2 and 3, removing 2 moves the second match
					// to 2, and i-- makes the loop test it.
					i--;
				}
			}
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		// Zero rows when the list is null.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position instead when the stored entry is null.
		return list.get(position) != null ? list.get(position) : position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder viewHolder;
		final SortContant contact = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (flag == Constance.FRIENDSORT) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contacts_item, null);
				viewHolder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				viewHolder.img_title = (ImageView) convertView
						.findViewById(R.id.img_title);
				viewHolder.hospital = (TextView) convertView
						.findViewById(R.id.hospital);
				viewHolder.tvCataline=convertView.findViewById(R.id.cataline);
				// The holder is stored on the row so recycled views reuse it in the else branch
				// without repeating the findViewById calls.
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section) && !"registered".equals(list.get(position).getUser().getRemark())) {
			// This branch is reached only for the first unregistered row of its letter, because
			// registered rows are excluded here and skipped by getPositionForSection. For example,
			// letters B, C, C at positions 3, 4, 5 get headers at 3 and 4 only.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvCataline.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(contact.getLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvCataline.setVisibility(View.GONE);
		}
		String phone = contact.getUser().getPhone();
		// The phone goes into the view named hospital; a null phone sets empty text so a recycled
		// row does not keep the previous number.
		if (phone != null) {
			viewHolder.hospital.setText(phone);
		} else {
			viewHolder.hospital.setText("");
		}
		LogUtil.e("===========", list.get(position).getUser().toString());
		// The same remark test that orders the list also picks the row icon and the click
		// behaviour.
		if ("registered".equals(list.get(position).getUser().getRemark())) {
			viewHolder.img_title
					.setBackgroundResource(R.drawable.patient_contact_add);
		} else {
			viewHolder.img_title
					.setBackgroundResource(R.drawable.patient_contact_invite);
		}
		viewHolder.tvTitle.setText(list.get(position).getUser().getName() + "");
		
		// A new listener is set on every bind so that it captures this row's position. It reads
		// list at click time, so it acts on whatever entry sits at that index then.
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("registered".equals(list.get(position).getUser().getRemark())) {
					// Shown by the pre-execute handler and dismissed in both branches of the
					// post-execute handler.
					final ProgressDialog dialog = new CustomProgressDialog(mContext,
					"正在登录");
					GetUserInfoTask infoTask = new GetUserInfoTask();
					infoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
						
						@Override
						public void handle() {
							dialog.show();
						}
					});
					infoTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
						
						@Override
						public void handle(User user) {
								
							
							Intent intent = IntentManager.createIntent(mContext,  FriendsInfoActivity.class);
							Bundle bundle = new Bundle(); 
							try {
								// When the task yields null, an SMS invite to the row's phone is
								// opened instead of the profile screen.
								if (user != null) {
									dialog.dismiss();
									bundle.putInt("isNull", Constance.TYPE_NOTNULL);
									bundle.putInt("gender", user.getGender());
									// A blank real name falls back to the dp number; missing
									// properties get fixed default texts.
									bundle.putString("realName", StringUtils.isNullOrBlank(user.getRealName()) ? user.getDpNumber() :user.getRealName());
									bundle.putInt("userTpye",user.getUserType());
									bundle.putString("userId",user.getDpNumber());
									bundle.putString("office", user.getProperties().get("department") == null ? "未知 " : user
											.getProperties().get("department"));
									bundle.putString("hospital", user.getProperties().get("hospital") == null ? "未知 " : user
											.getProperties().get("hospital"));
									bundle.putString("header", user.getHeader() == null ? null : user
											.getHeader());
									bundle.putString("profession",
											user.getProperties().get("title") == null ? "其它" : user
													.getProperties().get("title"));
									bundle.putString("remark", user.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ "
											: user.getProperties().get("goodat"));
									bundle.putLong("birthday", user.getBirthday());
									bundle.putInt("location", user.getLocation());
									bundle.putString("maritalStatus", user.getProperties().get("maritalStatus") == null ? "保密"
											: user.getProperties().get("maritalStatus"));
									UserDaoImpl friendDao = new UserDaoImpl();
									User localUser = friendDao.getFriendById(user.getDpNumber());
									// A local UserDaoImpl record with relation 3 gives add_or_no
									// 1; no local record or any other relation gives 2.
									if (localUser == null) {
										bundle.putInt("add_or_no", 2);// 2 == 不是好友关系
									}else {
										if (localUser.getRelation() == 3) {//1 == 是好友关系
											bundle.putInt("add_or_no", 1);
										}else {
											bundle.putInt("add_or_no", 2);
										}
									}
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}else {
									dialog.dismiss();
									Uri smsToUri = Uri.parse("smsto:"+list.get(position).getUser().getPhone());
									Intent mIntent = new Intent(
											android.content.Intent.ACTION_SENDTO,
											smsToUri);
									mIntent.putExtra(
											"sms_body",
											"推荐一款很好的医患交流应用软件，像微信一样让医生与用户可以随时交流咨询，并帮助医生建立和管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ：");
									mContext.startActivity(mIntent);
								}
								
							} catch (Exception e) {
								// Any exception while filling the bundle or starting an activity
								// is printed and the click ends there.
								e.printStackTrace();
							}
						}
					});
					// The row's phone number is the only argument passed to the task.
					infoTask.execute(new String[]{list.get(position).getUser().getPhone()});
				}else {
					// Unregistered rows skip the lookup and open the messaging app addressed to
					// the phone, with a prefilled body.
					Uri smsToUri = Uri.parse("smsto:"+list.get(position).getUser().getPhone());
					Intent mIntent = new Intent(
							android.content.Intent.ACTION_SENDTO,
							smsToUri);
					mIntent.putExtra(
							"sms_body",
							"推荐一款很好的医患交流APP应用，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz");
					mContext.startActivity(mIntent);
				}
			}
		});
		return convertView;

	}

	/**
	 * Caches row views; getView assigns only layout, tvTitle, tvLetter, img_title, hospital and
	 * tvCataline.
	 */
	final static class ViewHolder {
		/**
		 * 联系人姓名
		 */
		public TextView tvTitle;
		/**
		 * 姓名首字母
		 */
		public TextView tvLetter;
		public RelativeLayout layout;
		public ImageView img_title;
		public TextView hospital;
		public View tvCataline;
		public View action;
		public View content;
		public Button btn_del;
		public Button btn_top;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {

		// Returns the first character's code as an int, for example 90 for letters starting with
		// "Z"; the letters string must be non-empty.
		return list.get(position).getLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan that skips registered entries and compares each upper-cased first letter
		// with section. It returns -1 when no entry matches, for example when only registered
		// entries use that letter.
		for (int i = 0; i < getCount(); i++) {
			if (!"registered".equals(list.get(i).getUser().getRemark())) {
				String sortStr = list.get(i).getLetters();
				char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns no section array; header placement relies only on the two lookups above.
		return null;
	}
	
	/**
	 * 将 已注册的 医患，排在前面
	 */
	private List<SortContant> reSort(List<SortContant> list) {
		List<SortContant> ret;
		// A null or empty input is returned unchanged.
		if(list!= null && !list.isEmpty()){
			List<SortContant> registered = new ArrayList<SortContant>();
			List<SortContant> unregistered = new ArrayList<SortContant>();
			for (SortContant sc : list) {
				// Null entries are dropped. Each group keeps its input order, so an alphabetical
				// input stays alphabetical within the registered group and within the unregistered
				// group.
				if (sc != null) {
					if ("registered".equals(sc.getUser().getRemark())) {
						registered.add(sc);
					}else{
						unregistered.add(sc);
					}
				}
			}
			ret = new ArrayList<SortContant>();
			ret.addAll(registered);
			ret.addAll(unregistered);
		}else{ 
			ret = list;
		}
		return ret;
	}
	
}
