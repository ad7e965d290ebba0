/*
 * Binds a list of AddNumber records to list rows, showing for each one the other party rather than
 * the signed-in user. The user type saved in PrefsHelper decides the direction: a "patient" sees
 * the doctor looked up by doctorId, and any other type sees the patient looked up by patientId.
 * getView reuses a tagged holder, looks up that user, wires the illcase entry to open
 * PersonalIllcaseListActivity for the same id, and fills avatar, name, status, gender, age and
 * times. When the lookup returns null, every bound view is cleared.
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

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.PersonalIllcaseListActivity;
import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;

public class AddNumberAdapter extends BaseAdapter {

	private List<AddNumber> list;
	private Context context;
	private UserDao userDao;
	private AddNumber addNumber;

	public AddNumberAdapter(Context context, List<AddNumber> list) {
		this.context = context;
		this.list = list;
		this.userDao = new UserFriendDao();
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddNumberHolder addNumberHolder = null;
		// A recycled view is reused only if it carries a holder tag; the assignment inside the
		// condition reads the tag, and a missing view or tag inflates a fresh row.
		if(convertView == null || (addNumberHolder = (AddNumberHolder)convertView.getTag()) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addnum_list_item, null);
			addNumberHolder = new AddNumberHolder();
			addNumberHolder.header = (ImageView)convertView.findViewById(R.id.addnum_header);
			addNumberHolder.username = (TextView)convertView.findViewById(R.id.addnum_username);
			addNumberHolder.payStatus = (TextView)convertView.findViewById(R.id.addnum_paystatus);
			addNumberHolder.gender = (ImageView)convertView.findViewById(R.id.addnum_gender);
			addNumberHolder.age = (TextView)convertView.findViewById(R.id.addnum_age);
			addNumberHolder.createat = (TextView)convertView.findViewById(R.id.addnum_createat);
			addNumberHolder.location = (TextView)convertView.findViewById(R.id.addnum_address);
			addNumberHolder.city = (TextView)convertView.findViewById(R.id.addnum_city);
			addNumberHolder.addnum_time = (TextView)convertView.findViewById(R.id.addnum_time);
			addNumberHolder.addnum_remark = (TextView)convertView.findViewById(R.id.addnum_remark);
			convertView.setTag(addNumberHolder);
		}
		// Declared final so the click listeners below can capture it; they are set again on every
		// bind, so a recycled row never opens the previous item's user.
		final AddNumber addNumber = list.get(position);
		User user = null;
		// Calling equals on the constant keeps a null user type from throwing; null or any value
		// other than "patient" takes the else branch and shows the patient.
		if ("patient".equals(PrefsHelper.getInstance().getUserType())) {
			user = new UserFriendDao().getFriendById(addNumber.getDoctorId());
			convertView.findViewById(R.id.addnum_illcase_entry)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = IntentHelper.createIntent(context, PersonalIllcaseListActivity.class);
							intent.putExtra("userId", addNumber.getDoctorId());
							context.startActivity(intent);
						}
					});
		} else {
			user = new UserFriendDao().getFriendById(addNumber.getPatientId());
			convertView.findViewById(R.id.addnum_illcase_entry)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = IntentHelper.createIntent(context, PersonalIllcaseListActivity.class);
							intent.putExtra("userId", addNumber.getPatientId());
							context.startActivity(intent);
						}
					});
		}
		// Every field below is filled only when the friend lookup found the user; otherwise the
		// else branch blanks the row.
		if(user != null) {
			if(user.getHeader() != null){
				// The avatar is requested only when the user has a header value.
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(user.getHeader()), addNumberHolder.header, ImageLoader2.getDefaultDisplayOptions());
			}
			addNumberHolder.username.setText(user.getRealName());
			// Status 1 gets the first label and -1 the second; any other value, such as 0 or 2,
			// gets the third.
			addNumberHolder.payStatus.setText(addNumber.getNumStatus().intValue() == 1 ? "已确认" : (addNumber.getNumStatus().intValue() == -1 ? "已取消" : "未确认"));
			// Colour follows its own mapping: 1 is green and 0 is red. Everything else is grey, so
			// -1 and 2 share grey even though they carry different labels.
			if(addNumber.getNumStatus().intValue() == 1){
				addNumberHolder.payStatus.setTextColor(Color.rgb(0, 233, 0));
			}else if(addNumber.getNumStatus().intValue() == 0){
				addNumberHolder.payStatus.setTextColor(Color.rgb(233, 0, 0));
			}else{
				addNumberHolder.payStatus.setTextColor(Color.rgb(150, 150, 150));
			}
			// Only gender 1 shows the male icon, and every other value shows the female one. An
			// OutOfMemoryError while loading is printed and swallowed so the rest of the row still
			// binds.
			if(user.getGender() == 1){
				try {
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male_sel), addNumberHolder.gender, ImageLoader2.getDefaultDisplayOptions());
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}else{
				try {
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.female), addNumberHolder.gender, ImageLoader2.getDefaultDisplayOptions());
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
			// Completed years: one less while this year's birthday is still to come.
			addNumberHolder.age.setText("年龄:" + String.valueOf(DateUtils.getAge(user.getBirthday())));
			// createDate is taken as epoch milliseconds and formatted in the device's default time
			// zone, to day precision.
			addNumberHolder.createat.setText("创建时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(addNumber.getCreateDate())));
			// A blank address is replaced by placeholder text, and the remark below gets the same
			// treatment.
			String addrStr = (StringUtils.isNotBlank(addNumber.getNumAddress())) ? addNumber.getNumAddress() : "未填写就诊地点";
			addNumberHolder.location.setText(addrStr);
			// The visit date-time uses the same epoch-millisecond reading but adds hours and
			// minutes in 24-hour form.
			addNumberHolder.addnum_time.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(addNumber.getNumDateTime())));
			addNumberHolder.addnum_remark.setText((StringUtils.isNotBlank(addNumber.getNumRemark())) ? addNumber.getNumRemark() : "暂无备注信息");
		} else {
			// Pending image loads are cancelled before clearing, so a load started for the row's
			// previous item cannot finish later and refill this blanked row.
			ImageLoader.getInstance().cancelDisplayTask(addNumberHolder.header);
			addNumberHolder.header.setImageDrawable(null);
			ImageLoader.getInstance().cancelDisplayTask(addNumberHolder.gender);
			addNumberHolder.gender.setImageDrawable(null);
			addNumberHolder.username.setText("");
			addNumberHolder.payStatus.setText("");
			addNumberHolder.age.setText("");
			addNumberHolder.createat.setText("");
			addNumberHolder.location.setText("");
			addNumberHolder.addnum_time.setText("");
			addNumberHolder.addnum_remark.setText("");
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views in the convertView tag so findViewById runs only when a row is
	 * inflated.
	 */
	class AddNumberHolder {
		ImageView header;//头像
		ImageView gender;//性别
		TextView username;//用户名
		TextView age;//年龄
		TextView payStatus;//状态
		TextView createat;//创建时间
		TextView location;//就诊地点
		TextView city;//城市
		TextView addnum_time;//就诊时间
		TextView addnum_remark;//备注
	}
}
