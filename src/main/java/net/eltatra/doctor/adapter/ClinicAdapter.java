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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.doctor.R;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.utils.CacheUilts;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.FaceConversionUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * 
 * 描述：(会诊列表的适配器)
 */
public class ClinicAdapter extends BaseAdapter {

    private MessageDao messageDao = null;
    // 声明运行环境变量
    private Context mContext;
    // 用来发布View的LayoutInflater
    private LayoutInflater mInflater;
    // 建立数据缓存列表

    private List<DiscussRoomInfo> mList;

    /**
     * One cache keyed by image path holds both header pictures and sample thumbnails for all rows.
     */
    private LruCache<String, Bitmap> mCache;

    public ClinicAdapter(Context context) {
        mContext = context;
        // 初始化属性值
        mInflater = LayoutInflater.from(context);
        // Cache size comes from CacheUilts, fixed once when the adapter is created.
        int cacheSize = CacheUilts.getSuggestCacheSize();
        mCache = new CacheUilts<String, Bitmap>(cacheSize).getLruCache();
        messageDao = new MessageDaoImpl();
    }

    /**
     * 添加数据
     * 
     * @param list
     */
    public void addData(List<DiscussRoomInfo> list) {
        // The adapter keeps the caller's list itself, so later changes to it show after the next
        // notifyDataSetChanged.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as 0 rows, so getView is never asked for a row in that case.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null && mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Bitmap bitmap = null;
        ViewHolder holder = null;
        String imgPath = "";

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_clinic_list_item, null);
            // 实例化ViewHolder
            holder = new ViewHolder();
            // 查找控件
            holder.discussroom_header = (AsyncImageView) convertView.findViewById(R.id.list_item_header);
            holder.discussroom_name = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.discussroom_pic = (AsyncImageView) convertView.findViewById(R.id.list_item_affiximg);
            holder.discussroom_remark = (TextView) convertView.findViewById(R.id.list_item_remark);
            holder.discussroom_diagnose = (TextView) convertView.findViewById(R.id.list_item_diagnose);
            holder.discussroom_illprocess = (TextView) convertView.findViewById(R.id.list_item_illprocess);
            holder.discussroom_content = (TextView) convertView.findViewById(R.id.message_content);
            holder.list_item_time = (TextView) convertView.findViewById(R.id.list_item_time);
            holder.tv_badeView = (TextView) convertView.findViewById(R.id.tv_badeView);

            // 保存ViewHolder
            convertView.setTag(holder);
        } else {
            // 直接获取ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置控件值
        imgPath = mList.get(position).getIllcaseSummary().getHeaderPath();
        // Cache hit: the bitmap is set directly. Cache miss: the default head is shown first, then
        // AsyncImageView gets the cache and path to fill in.
        if (imgPath != null && imgPath.length() > 0) {
            // 从缓存中取出对应的图片
            bitmap = mCache.get(imgPath);
            // 如果没有取到，则重新下载
            if (bitmap == null) {
                // 设置默认图片
            	try {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), holder.discussroom_header, ImageLoaderUtils.getDefaultDisplayOptions());
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
                // 启动图片下载线程
                if (imgPath != null && imgPath.length() > 0) {
                    holder.discussroom_header.setImagePath(mCache, imgPath);
                }
            } else {
                // 对ImageView设置下载好的图片
            	holder.discussroom_header.setImageBitmap(bitmap);
            }
        }

        String remark = mList.get(position).getIllcaseSummary().getRemark();
        // String concatenation turns a null remark into the text "null".
        SpannableStringBuilder ssb = new SpannableStringBuilder("症状：" + remark);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.argb(255, 102, 102, 102));
        // The span covers characters 0–2, the two-character label "症状", and leaves the full-width
        // colon uncoloured. The same span object is reused for all three labels.
        ssb.setSpan(fcs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.discussroom_remark.setText(ssb);
        holder.discussroom_remark.setEllipsize(TextUtils.TruncateAt.END);

        String diagnose = mList.get(position).getIllcaseSummary().getDiagnose();
        SpannableStringBuilder diagnoseText = new SpannableStringBuilder("诊断：" + diagnose);
        diagnoseText.setSpan(fcs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.discussroom_diagnose.setText(diagnoseText);
        holder.discussroom_diagnose.setEllipsize(TextUtils.TruncateAt.END);

        String illProcess = mList.get(position).getIllcaseSummary().getIllprocess();
        SpannableStringBuilder processText = new SpannableStringBuilder("发病：" + illProcess);
        processText.setSpan(fcs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.discussroom_illprocess.setText(processText);
        holder.discussroom_illprocess.setEllipsize(TextUtils.TruncateAt.END);

        holder.discussroom_name.setText(mList.get(position).getIllcaseSummary().getUsername());

        // Reset so the header path is not reused as the thumbnail path when there is no sample
        // image.
        imgPath = "";
        // 使用缩略图路径（文件名加 s_ 前缀）
        if (!StringUtils.isNullOrBlank(mList.get(position).getIllcaseSummary().getSampleimage())) {
            String picPath = mList.get(position).getIllcaseSummary().getSampleimage();
            LogUtil.e("-=-----------", "picPath:" + picPath);
            int slash = picPath.lastIndexOf("/");
            String endString = "s_"
                    + picPath.substring(slash + 1, picPath.length());
            String startString = picPath.substring(0, slash+1);
            imgPath = startString + endString;
            LogUtil.e("-=-+++++++++++", "allString:" + imgPath);
        }
        // 如果存在对应的 路径 则去缓存中取图
        if (imgPath != null && imgPath.length() > 0) {
            // 从缓存中取出对应的图片
            bitmap = mCache.get(imgPath);
            // 如果没有取到，则重新下载
            if (bitmap == null) {
                // 设置默认图片
            	try {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.defaultimg), holder.discussroom_pic, ImageLoaderUtils.getDefaultDisplayOptions());
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
                // 启动图片下载线程
                if (imgPath != null && imgPath.length() > 0) {
                    holder.discussroom_pic.setImagePath(mCache, imgPath);
                }
            } else {
                // 对ImageView设置下载好的图片
                holder.discussroom_pic.setImageBitmap(bitmap);
            }
        }

        // Emoji codes in the discussion text are turned into image spans.
        SpannableString sp = FaceConversionUtils.getInstace().getExpressionString(mContext, mList.get(position).getDiscussContent());
        holder.discussroom_content.setText(sp);
        holder.list_item_time.setText(DateUtils.getPastDate(mList.get(position).getPriority()));

        // 设置消息数量
		int count = messageDao.getUnReadDiscussByIdCount(mList.get(position).getRoomId());

        // The unread count is queried from the database on every bind. A count of 0 or less hides
        // the badge.
        if (count > 0) {
            holder.tv_badeView.setText(count + "");
            holder.tv_badeView.setVisibility(View.VISIBLE);
        } else {
            holder.tv_badeView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 
     * 描述：静态内部类---声明控件
     */
    private static class ViewHolder {

        private AsyncImageView discussroom_header;

        private TextView discussroom_name;

        private TextView discussroom_remark;

        private TextView discussroom_diagnose;

        private TextView discussroom_illprocess;

        private TextView discussroom_content;

        private AsyncImageView discussroom_pic;

        private TextView list_item_time;

        private TextView tv_badeView;

    }
}
