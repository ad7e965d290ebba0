/*
 * Shows a list of AddNumber appointments in a ListView, one row per entry, and looks up the person
 * on the other side in the local user store. Which id is looked up depends on the logged-in user
 * type: a patient sees the doctor, and anyone else sees the patient. getView reuses rows through a
 * ViewHolder kept in the view tag. It fills name, status, gender, age, dates, place and remark
 * when that person is found, and clears them otherwise. Each row's case-history entry opens
 * IndividualIllCasesActivity for that same counterpart id.
 */
package net.eltatra.doctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IndividualIllCasesActivity;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.AddNumber;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;

/**
 * Listview适配器
 */
public class AddNumListAdapter extends BaseAdapter {
	/**
	 * Backing data; getCount and getItem read it directly, so it must not be null.
	 */
	private List<AddNumber> list;
	private Context context;
	private UserDaoImpl userDao = null;
	private AddNumber addNumber;

	public AddNumListAdapter(Context context, List<AddNumber> list) {
		this.context = context;
		this.list = list;
		userDao = new UserDaoImpl();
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
		// The row id is just the position.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 数据加载
		final ViewHolder viewHolder;
		// A recycled view without a holder tag is treated like a missing one and inflated again;
		// otherwise its cached child views are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addnum_list_item, null);
			viewHolder = new ViewHolder();
			// header--头像
			viewHolder.header = (ImageView) convertView
					.findViewById(R.id.addnum_header);
			// username--用户真实姓名
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.addnum_username);
			// paystatus--确认状态
			viewHolder.payStatus = (TextView) convertView
					.findViewById(R.id.addnum_paystatus);
			// gender--性别图标
			viewHolder.gender = (ImageView) convertView
					.findViewById(R.id.addnum_gender);
			// age--年龄
			viewHolder.age = (TextView) convertView
					.findViewById(R.id.addnum_age);
			// createat--创建时间
			viewHolder.createat = (TextView) convertView
					.findViewById(R.id.addnum_createat);
			// location--就诊地点
			viewHolder.location = (TextView) convertView
					.findViewById(R.id.addnum_address);
			// city--城市
			viewHolder.city = (TextView) convertView
					.findViewById(R.id.addnum_city);
			// 就诊时间
			viewHolder.addnum_time = (TextView) convertView
					.findViewById(R.id.addnum_time);
			// 预约备注
			viewHolder.addnum_remark = (TextView) convertView
					.findViewById(R.id.addnum_remark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AddNumber addNumber = list.get(position);
		User user = null;
		// For the "patient" type the doctor id is looked up, otherwise the patient id; the click
		// listener below uses the same id.
		if ("patient".equals(AppUtils.getInstance().getUserType())) {
			user = new UserDaoImpl().getFriendById(addNumber.getDoctorId());
			// The listener is set on every call, because a recycled row would otherwise keep a
			// listener bound to an earlier row's entry.
			convertView.findViewById(R.id.addnum_illcase_entry)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intentIll = IntentManager.createIntent(
									context,
									IndividualIllCasesActivity.class);
							intentIll.putExtra("userId",
									addNumber.getDoctorId());
							context.startActivity(intentIll);
						}
					});
		} else {
			user = new UserDaoImpl().getFriendById(addNumber.getPatientId());
			convertView.findViewById(R.id.addnum_illcase_entry)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intentIll = IntentManager.createIntent(
									context,
									IndividualIllCasesActivity.class);
							intentIll.putExtra("userId",
									addNumber.getPatientId());
							context.startActivity(intentIll);
						}
					});
		}
		// Row fields are only filled when the counterpart is found locally; otherwise they are cleared.
		if (user != null) {
			if (user.getHeader() != null)
				ImageLoader.getInstance()
				.displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()), viewHolder.header,
						ImageLoaderUtils.getDefaultDisplayOptions());

			viewHolder.username.setText(user.getRealName());
			// Status 1 reads confirmed, -1 reads cancelled, and any other value reads unconfirmed.
			viewHolder.payStatus
					.setText(addNumber.getNumStatus() == 1 ? "已确认"
							: addNumber.getNumStatus() == -1 ? "已取消" : "未确认");
			//根据状态设置字体颜色 
			//确认-绿色；未确认-红色；取消-灰色
			if(addNumber.getNumStatus() == 1){
				viewHolder.payStatus.setTextColor(Color.rgb(0, 233, 0));
			}else if(addNumber.getNumStatus() == 0){
				viewHolder.payStatus.setTextColor(Color.rgb(233, 0, 0));
			}else{
				viewHolder.payStatus.setTextColor(Color.rgb(150, 150, 150));
			}
			// Gender 1 uses the male icon and every other value uses the female icon; an
			// OutOfMemoryError during the load is only logged.
			if (user.getGender() == 1) {
				try {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.male_sel), viewHolder.gender, ImageLoaderUtils.getDefaultDisplayOptions());
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			} else {
				try {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.female), viewHolder.gender, ImageLoaderUtils.getDefaultDisplayOptions());
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			}
			// Age is only the difference of calendar years, so a birthday later in the current
			// year still counts: born in December and viewed in January thirty years later gives
			// 30.
			viewHolder.age.setText("年龄:"+String.valueOf(new Date().getYear()
					- new Date(user.getBirthday()).getYear()));// 年龄
			// A new formatter is made on each call, using the device's default locale and time
			// zone.
			viewHolder.createat.setText("创建时间："+new SimpleDateFormat("yyyy年MM月dd日").format(new Date(addNumber
					.getCreateDate())));// 创建时间
			String numAddress = addNumber.getNumAddress();
			viewHolder.location.setText(StringUtils.isNotBlank(numAddress) ? numAddress
					: "未填写就诊地点");
			viewHolder.addnum_time.setText(new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm").format(new Date(
					addNumber.getNumDateTime())));// 就诊时间
			String addnumRemark = addNumber.getNumRemark();
			viewHolder.addnum_remark.setText(StringUtils.isNotBlank(addnumRemark)?addnumRemark:"暂无备注信息");
		} else {
			// Pending loads are cancelled first, so an image requested for an earlier row cannot
			// land in this recycled view after it is cleared.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.header);
			viewHolder.header.setImageDrawable(null);
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.gender);
			viewHolder.gender.setImageDrawable(null);
			viewHolder.username.setText("");
			viewHolder.payStatus.setText("");
			viewHolder.age.setText("");
			viewHolder.createat.setText("");
			viewHolder.location.setText("");
			viewHolder.addnum_time.setText("");
			viewHolder.addnum_remark.setText("");
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views in the row tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		ImageView header;
		TextView username;
		TextView age;
		TextView createat;
		TextView location;
		TextView city;
		TextView payStatus;
		ImageView gender;
		TextView addnum_time;
		TextView addnum_remark;
	}
}
