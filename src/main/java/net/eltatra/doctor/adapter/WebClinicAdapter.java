package net.eltatra.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.WebIllCaseJson;
import net.eltatra.doctor.utils.CacheUilts;
import net.eltatra.doctor.utils.FaceConversionUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * <h3>Content Description</h3>
 * <p>
 * <ul>
 *  聊天列表的适配器类
 * </ul>
 * <p>
 */
public class WebClinicAdapter extends BaseAdapter {

    private List<WebIllCaseJson> mList;
    private LayoutInflater mInflater;
    private LruCache<String, Bitmap> mCache;

    private MessageDao messageDao = null;
    private UserDaoImpl profileDao = null;

    private Context mContext;

    /**
     * Each adapter builds its own bitmap LruCache, sized by CacheUilts, and creates its DAOs once,
     * not on every getView call.
     */
    public WebClinicAdapter(Context c) {
        this.mContext = c;
        mInflater = LayoutInflater.from(mContext);
        int cacheSize = CacheUilts.getSuggestCacheSize();
        CacheUilts<String, Bitmap> cacheUilts = new CacheUilts<String, Bitmap>(cacheSize);
        mCache = cacheUilts.getLruCache();
        messageDao = new MessageDaoImpl();
        profileDao = new UserDaoImpl();
    }

    /**
     * Replaces the whole list rather than appending to it, and keeps the caller's list by
     * reference. Passing null makes getCount return 0.
     */
    public void addData(List<WebIllCaseJson> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows, so getView is never asked for a position and can
        // index mList directly.
        return (mList == null || mList.size() <= 0) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mList == null || mList.size() <= 0) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_clinic_list_item, null);
            holder = new ViewHolder();
            holder.discussroom_header = (AsyncImageView) convertView.findViewById(R.id.list_item_header);
            holder.discussroom_name = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.discussroom_pic = (AsyncImageView) convertView.findViewById(R.id.list_item_affiximg);
            holder.discussroom_remark = (TextView) convertView.findViewById(R.id.list_item_remark);
            holder.discussroom_diagnose = (TextView) convertView.findViewById(R.id.list_item_diagnose);
            holder.discussroom_illprocess = (TextView) convertView.findViewById(R.id.list_item_illprocess);
            holder.discussroom_content = (TextView) convertView.findViewById(R.id.message_content);
            holder.list_item_time = (TextView) convertView.findViewById(R.id.list_item_time);
            holder.tv_badeView = (TextView) convertView.findViewById(R.id.tv_badeView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Gson gson = new Gson();

        // The case's JSON string must be an object. The keys createBy, symptom, diagnose,
        // condition and image are read from it below.
        Map<String,String> infoMap = gson.fromJson(mList.get(position).getJsonString(),Map.class);
        // The createBy id is looked up as a friend, and that user supplies the header image and
        // the displayed name.
        User author = profileDao.getFriendById(infoMap.get("createBy"));

        String imgurl = author.getHeader();
        Bitmap headerBitmap = null;
        if (imgurl != null && imgurl.length() > 0) {
            headerBitmap = mCache.get(imgurl);
            // On a cache miss the default head drawable is shown first, then the URL and the
            // shared cache are handed to the view. An OutOfMemoryError from the placeholder is
            // caught so the row still renders.
            if (headerBitmap == null) {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), holder.discussroom_header, ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
                if (imgurl != null && imgurl.length() > 0) {
                    holder.discussroom_header.setImagePath(mCache, imgurl);
                }
            } else {
                holder.discussroom_header.setImageBitmap(headerBitmap);
            }
        }

        String symptom = infoMap.get("symptom");
        // The label "症状：" is three characters, so the span 0..2 colours only "症状" and leaves the
        // colon alone. The colour is opaque grey, 0xFF666666.
        SpannableStringBuilder builder = new SpannableStringBuilder("症状："+symptom);
        ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.argb(0xFF, 0x66, 0x66, 0x66));
        // 设置高亮样式一
        builder.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.discussroom_remark.setText(builder);
        holder.discussroom_remark.setEllipsize(TextUtils.TruncateAt.END);

        String diagnose = infoMap.get("diagnose");
        SpannableStringBuilder diagnoseText = new SpannableStringBuilder("诊断："+diagnose);
        // 设置高亮样式一
        diagnoseText.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.discussroom_diagnose.setText(diagnoseText);
        holder.discussroom_diagnose.setEllipsize(TextUtils.TruncateAt.END);

        String condition = infoMap.get("condition");
        SpannableStringBuilder conditionText = new SpannableStringBuilder("发病："+condition);
        // 设置高亮样式一
        conditionText.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.discussroom_illprocess.setText(conditionText);
        holder.discussroom_illprocess.setEllipsize(TextUtils.TruncateAt.END);

        holder.discussroom_name.setText(author.getRealName());
        String affixUrl = "";
        if (!StringUtils.isNullOrBlank(infoMap.get("image"))) {
            String picPath = infoMap.get("image");
            LogUtil.e("-=-----------", "picPath:" + picPath);
            // Builds the thumbnail path by prefixing the file name, for example "img/2/p.jpg"
            // becomes "img/2/s_p.jpg". With no "/", index is -1, so "p.jpg" becomes "s_p.jpg".
            int index = picPath.lastIndexOf("/");
            // thumbnail file name gets an "s_" prefix
            String endStr = "s_" + picPath.substring(index + 1, picPath.length());
            String startStr =  picPath.substring(0, index + 1);
            affixUrl = startStr + endStr;
            LogUtil.e("-=-+++++++++++", "allString:" + affixUrl);
        }
        Bitmap picBitmap = null;
        // affixUrl stays empty when the case has no image, and then the picture view is not
        // touched.
        if (affixUrl != null && affixUrl.length() > 0) {
            picBitmap = mCache.get(affixUrl);
            if (picBitmap == null) {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.defaultimg), holder.discussroom_pic, ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
                if (affixUrl != null && affixUrl.length() > 0) {
                    holder.discussroom_pic.setImagePath(mCache, affixUrl);
                }
            } else {
                holder.discussroom_pic.setImageBitmap(picBitmap);
            }
        }


        SpannableString sb = FaceConversionUtils.getInstace().getExpressionString(mContext, "内容");

        holder.discussroom_content.setText(sb);
        holder.list_item_time.setText("time");

        // Unread count is per discussion room. The badge is hidden explicitly when it is 0 so a
        // recycled row does not keep another room's count.
        int unReadCount = messageDao.getUnReadDiscussByIdCount(mList.get(position).getRoomId());
        if (unReadCount > 0){
            holder.tv_badeView.setText(unReadCount+"");
            holder.tv_badeView.setVisibility(View.VISIBLE);
        }else{
            holder.tv_badeView.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * Holds the child views found once per inflated row. It is stored as the row's tag and reused
     * when convertView is recycled.
     */
    private static class ViewHolder {
        private AsyncImageView discussroom_header;
        private AsyncImageView discussroom_pic;
        private TextView discussroom_name;
        private TextView discussroom_content;
        private TextView discussroom_diagnose;
        private TextView discussroom_remark;
        private TextView discussroom_illprocess;
        private TextView list_item_time;
        private TextView tv_badeView;

    }

}
