/*
 * Binds consultation orders to rows showing the three participants' avatars and names, the status,
 * times, price and patient details, and opens one of two screens when a row is tapped. Each name
 * comes from a UserDao nickname and falls back to the name carried on the order when the nickname
 * is empty. The province name is read from a local database and given a region suffix by
 * withRegionSuffix. The list may be null, which getCount reports as zero rows; addData swaps the
 * list and redraws, while setList swaps it without notifying the view.
 */
package net.eltatra.doctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.exchange.ExchangeDoctorConfirmActivity2;
import net.eltatra.doctor.activity.exchange.ExchangeDoctorStatusActivity2;
import net.eltatra.doctor.activity.exchange.ExchangeOrderListActivity;
import net.eltatra.doctor.bean.ConsultationOrder;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.widget.CircularImage;

public class ExchangeListAdapter extends BaseAdapter {

    /**
     * Backing orders; may be null, in which case the adapter reports no rows.
     */
    private List<ConsultationOrder> list;

    private Context mcontext;

    UserDao mUserDao;

    /**
     * Holds the most recently bound order; each getView call overwrites it, so it belongs to no
     * single row.
     */
    private ConsultationOrder bean;

    public ExchangeListAdapter(Context context, List<ConsultationOrder> list) {
        this.mcontext = context;
        this.list = list;
        // Nickname lookups for the receiving doctor, the referring doctor and the patient all go
        // through this one DAO instance.
        mUserDao = new UserFriendDao();
    }

    public void addData(List<ConsultationOrder> data) {
        this.list = data;
        // Replaces the list rather than appending to it, then asks the attached list view to
        // rebind.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExchangeItemViewHolder holder;
        // A view is reused only if it carries a tag; otherwise a fresh row is inflated and every
        // child view is looked up.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.exchange_list_item_2, null);
            holder = new ExchangeItemViewHolder();

            holder.doctorHeader = (CircularImage) convertView.findViewById(R.id.exchange_list_item_doctor_header);
            holder.doctorName = (TextView) convertView.findViewById(R.id.exchange_list_item_doctor_name);
            holder.introHeader = (CircularImage) convertView.findViewById(R.id.exchange_list_item_intro_header);
            holder.introName = (TextView) convertView.findViewById(R.id.exchange_list_item_intro_name);
            holder.patientHeader = (CircularImage) convertView.findViewById(R.id.exchange_list_item_patient_header);
            holder.patientName = (TextView) convertView.findViewById(R.id.exchange_list_item_patient_name);
            holder.status = (TextView) convertView.findViewById(R.id.exchange_list_item_status);
            holder.numId = (TextView) convertView.findViewById(R.id.exchange_list_item_numid);
            holder.createTime = (TextView) convertView.findViewById(R.id.exchange_list_item_createtime);
            holder.numDateTime = (TextView) convertView.findViewById(R.id.exchange_list_item_numDateTime);
            holder.numPrice = (TextView) convertView.findViewById(R.id.exchange_list_item_numprice);
            holder.gender = (TextView) convertView.findViewById(R.id.exchange_list_item_patient_gender);
            holder.location = (TextView) convertView.findViewById(R.id.exchange_list_item_patient_location);
            holder.category = (TextView) convertView.findViewById(R.id.exchange_list_item_category);
            holder.remark = (TextView) convertView.findViewById(R.id.exchange_list_item_illstate);

        } else {
            holder = (ExchangeItemViewHolder) convertView.getTag();
        }

        bean = list.get(position);

        if (bean != null) {
            // An exception from any avatar load is printed and swallowed, so the text fields below
            // are still bound, though any avatars after the failing one in this block are skipped.
            try {
                if (bean.getDoctorHeader() != null) {
                    ImageLoader.getInstance().displayImage(
                            ImageLoader2.getAcceptableUri(bean.getDoctorHeader()), holder.doctorHeader,
                            ImageLoader2.getDefaultDisplayOptions());
                } else {
                    // With no header path the shared head drawable is shown, so a reused avatar
                    // view is always reset to either the order's picture or the default.
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head),
                            holder.doctorHeader, ImageLoader2.getDefaultDisplayOptions());
                }
                if (bean.getIntroHeader() != null) {
                    ImageLoader.getInstance().displayImage(
                            ImageLoader2.getAcceptableUri(bean.getIntroHeader()), holder.introHeader,
                            ImageLoader2.getDefaultDisplayOptions());
                } else {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head),
                            holder.introHeader, ImageLoader2.getDefaultDisplayOptions());
                }
                if (bean.getPatientHeader() != null) {
                    ImageLoader.getInstance().displayImage(
                            ImageLoader2.getAcceptableUri(bean.getPatientHeader()), holder.patientHeader,
                            ImageLoader2.getDefaultDisplayOptions());
                } else {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head),
                            holder.patientHeader, ImageLoader2.getDefaultDisplayOptions());
                }
            } catch (

                    Exception e

            ) {
                e.printStackTrace();
            }
            String doctorName = mUserDao.getNickName(bean.getDoctorNumber());
            // An empty nickname means no local name is known, so the name stored on the order is
            // shown instead.
            doctorName = doctorName.equals("") ? bean.getDoctorName() : doctorName;

            String doctor = "接诊医生: " + doctorName;

            SpannableStringBuilder builder = new SpannableStringBuilder(doctor);
            ForegroundColorSpan labelSpan = new ForegroundColorSpan(mcontext.getResources().getColor(
                    R.color.setting_clinic_blue));
            // Offsets 0 to 5 cover the four-character label and its colon, so in "接诊医生: X" only
            // "接诊医生:" turns blue and the space and name keep the default colour.
            builder.setSpan(labelSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.doctorName.setText(builder);

            String introDoctor = mUserDao.getNickName(bean.getIntroNumber());
            introDoctor = introDoctor.equals("") ? bean.getIntroName() : introDoctor;
            String intro = "转诊医生: " + introDoctor;
            SpannableStringBuilder introText = new SpannableStringBuilder(intro);
            ForegroundColorSpan labelSpan1 = new ForegroundColorSpan(mcontext.getResources().getColor(
                    R.color.setting_clinic_blue));
            // The referring doctor's label is also four characters plus a colon, so the same 0 to
            // 5 range colours exactly the label.
            introText.setSpan(labelSpan1, 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.introName.setText(introText);

            String patientNickName = mUserDao.getNickName(bean.getPatientNumber());

            holder.patientName.setText(patientNickName.equals("") ? bean.getPatientName() : patientNickName);

            // Maps the numeric status to its caption; a value outside -1 to 4 sets no text, so the
            // view keeps whatever it showed before.
            switch (bean.getNumStatus()) {
                case -1:
                    holder.status.setText("已取消");
                    break;
                case 0:
                    holder.status.setText("待支付");
                    break;
                case 1:
                    holder.status.setText("完成");
                    break;
                case 2:
                    holder.status.setText("已拒绝");
                    break;
                case 3:
                    holder.status.setText("待确认");
                    break;
                case 4:
                    holder.status.setText("等待预约");
                    break;
                default:
                    break;
            }

            holder.numId.setText(bean.getNumId());
            // Both timestamps are read as epoch milliseconds by java.sql.Date and formatted to the
            // second in the device's default time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String create = sf.format(new Date(bean.getCreateDate()));
            holder.createTime.setText(create);
            String date = sf.format(new Date(bean.getNumDateTime()));
            holder.numDateTime.setText(date);
            // The price is wrapped in a yuan sign in front and 元 behind, so a price of 50 shows as
            // "￥50元".
            holder.numPrice.setText("￥" + bean.getNumPrice() + "元");

            // A missing gender or "1" is shown as male; every other value, including "0" or an
            // empty string, is shown as female.
            if (bean.getPatientGender() == null || bean.getPatientGender().equals("1")) {
                holder.gender.setText("男");
            } else {
                holder.gender.setText("女");
            }

            // With no category only the label is shown; offsets 0 to 3 colour the two-character
            // label and its colon.
            String category = bean.getPatientCategory() != null ? "分类: " + bean.getPatientCategory() : "分类: ";

            SpannableStringBuilder builderCategory = new SpannableStringBuilder(category);
            ForegroundColorSpan labelSpan_category = new ForegroundColorSpan(mcontext.getResources().getColor(
                    R.color.setting_clinic_blue));
            builderCategory.setSpan(labelSpan_category, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.category.setText(builderCategory);

            String remark = bean.getPatientRemark() != null ? "病历: " + bean.getPatientRemark() : "病历: ";
            SpannableStringBuilder builderremark = new SpannableStringBuilder(remark);
            ForegroundColorSpan labelSpan_remark = new ForegroundColorSpan(mcontext.getResources().getColor(
                    R.color.setting_clinic_blue));
            builderremark.setSpan(labelSpan_remark, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remark.setText(builderremark);

            // The location goes through its string form and back to an int to key the province
            // lookup, and a new helper on the "publicdata" database is created for each bound row.
            String locationid = String.valueOf(bean.getPatientLocation());
            DoctorDatabaseHelper mDatabaseHelper = new DoctorDatabaseHelper(mcontext, "publicdata");
            String location_name = mDatabaseHelper.getProvinceByLocationId(Integer.parseInt(locationid));
            // An unknown location id yields an empty name. withRegionSuffix then returns the bare
            // suffix "省".
            if (location_name == null) {
                location_name = "";
            }
            holder.location.setText(withRegionSuffix(location_name));

            // The listener is attached only for a non-null order, and it reads the list again at
            // click time, so it acts on whatever order sits at that position when tapped.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConsultationOrder order = list.get(position);
                    if (order != null && order.getNumId() != null && !order.getNumId().equals("")) {
                        // Routing depends only on whether the logged-in user's id equals the
                        // order's doctor number; both screens receive just the order's numId under
                        // "exchangeId".
                        if (PrefsHelper.getInstance().getCurrentUser().equals(order.getDoctorNumber())) {
                            // the current user is the receiving doctor: open the confirmation screen
                            Intent mintent = new Intent(mcontext, ExchangeDoctorConfirmActivity2.class);
                            mintent.putExtra("exchangeId", order.getNumId());
                            mcontext.startActivity(mintent);

                        } else {
                            // otherwise open the status screen
                            Intent mintent = new Intent(mcontext, ExchangeDoctorStatusActivity2.class);
                            mintent.putExtra("exchangeId", order.getNumId());
                            mcontext.startActivity(mintent);
                        }

                    }

                }
            });

        }
        // Fonts are applied through the list activity's static instance, so that instance must be
        // set, and the cast requires the item layout's root to be a LinearLayout.
        ExchangeOrderListActivity.instance.initFont((LinearLayout) convertView);
        return convertView;
    }

    public List<ConsultationOrder> getList() {
        return list;
    }

    /**
     * Unlike addData, this does not call notifyDataSetChanged, so the view shows the new list only
     * when it next rebinds.
     */
    public void setList(List<ConsultationOrder> list) {
        this.list = list;
    }

    /**
     * Caches a row's child views; the fields are filled only when a row is inflated.
     */
    class ExchangeItemViewHolder {
        CircularImage doctorHeader;
        TextView doctorName;

        CircularImage introHeader;
        TextView introName;

        CircularImage patientHeader;
        TextView patientName;

        TextView status;

        TextView numId;
        TextView createTime;
        TextView numDateTime;
        TextView numPrice;
        TextView gender;

        TextView location;

        TextView category;
        TextView remark;
    }

    /**
     * Appends the administrative suffix by substring match, tested in order: autonomous regions,
     * then the four municipalities, then the two special administrative regions, and "省" for
     * anything else. For example "广西" becomes "广西自治区", "上海" becomes "上海市" and "四川" becomes "四川省".
     * The name must be non-null, which the caller ensures by replacing null with "".
     */
    private String withRegionSuffix(String name) {
        String location_name = null;
        if (name.contains("内蒙古") || name.contains("宁夏") || name.contains("新疆") || name.contains("广西")
                || name.contains("西藏")) {
            location_name = name + "自治区";
        } else if (name.contains("北京") || name.contains("上海") || name.contains("天津")
                || name.contains("重庆")) {
            location_name = name + "市";
        } else if (name.contains("香港") || name.contains("澳门")) {
            location_name = name + "特别行政区";
        } else {
            location_name = name + "省";
        }
        return location_name;
    }
}
