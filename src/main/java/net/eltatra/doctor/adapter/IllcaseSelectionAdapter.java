/*
 * Lists illness cases for selection. Each row shows the creator's avatar and name, clipped
 * symptom, diagnosis and onset texts, a friendly creation time and a thumbnail of the first
 * attached image. The creator is looked up through UserDao by the case's createby id, and when no
 * user is found the row's texts and avatar are cleared instead. Thumbnails are loaded by a
 * NewIllCaseListAdapter.BitmapWorkerTask submitted to TaskExecutor with a path derived from the
 * image path. getGuid lets callers map a selected row index back to its case.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.AsyncImageView;

public class IllcaseSelectionAdapter extends BaseAdapter {

    /**
     * The empty default is replaced by the constructor's list, which must be non-null because
     * getCount and getItem use it directly.
     */
    private List<IllCaseInfo> infos = new ArrayList<IllCaseInfo>();
    private Context context;
    private UserDao userDao = new UserFriendDao();

    public IllcaseSelectionAdapter(Context context, List<IllCaseInfo> infos) {
        this.infos = infos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IllcaseSelectionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exchange_illcase_selection_list, null);
            holder = new IllcaseSelectionViewHolder();
            // The guid is stored only when the row is inflated, so a recycled holder keeps the
            // guid of the case it was first created for.
            holder.setId(infos.get(position).getGuid());
            holder.setIllcase_list_item_header((AsyncImageView) convertView.findViewById(R.id.illcase_selection_list_item_header));
            holder.setIllcase_list_item_name((TextView) convertView.findViewById(R.id.illcase_selection_list_item_name));
            holder.setIllcase_list_item_time((TextView) convertView.findViewById(R.id.illcase_selection_list_item_time));
            holder.setIllcase_list_item_pic((ImageView) convertView.findViewById(R.id.illcase_selection_list_item_affiximg));
            holder.setIllcase_list_item_remark((TextView) convertView.findViewById(R.id.illcase_selection_list_item_remark));
            holder.setIllcase_list_item_diagnose((TextView) convertView.findViewById(R.id.illcase_selection_list_item_diagnose));
            holder.setIllcase_list_item_illprocess((TextView) convertView.findViewById(R.id.illcase_selection_list_item_illprocess));
            convertView.setTag(holder);

        } else {
            holder = (IllcaseSelectionViewHolder)convertView.getTag();
        }

        User user = null;
        // Clears the thumbnail and its path tag first, so a recycled row shows no picture from an
        // earlier case until a new load is started.
        holder.getIllcase_list_item_pic().setTag(null);
        holder.getIllcase_list_item_pic().setImageDrawable(null);

        // Both branches look up the creator's own id. A null creator gives no user, so the row's
        // text and header are cleared.
        if (infos.get(position).getCreateby() != null && infos.get(position).getCreateby().equals(PrefsHelper.getInstance().getCurrentUser())) {
            user = userDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
        } else if(infos.get(position).getCreateby() != null) {
            user = userDao.getFriendById(infos.get(position).getCreateby());
        }

        // Without a header path the avatar view is left as it was.
        if (user != null && user.getHeader() != null) {

            holder.getIllcase_list_item_header().setImagePath(user.getHeader());

        }

        if (user != null) {
            // An empty nickname falls back to the real name.
            holder.getIllcase_list_item_name().setText(user.getNickname().equals("")?user.getRealName():user.getNickname());

            String remark = infos.get(position).getRemark() ;
            // Texts longer than 10 characters are cut to their first 9 plus "...", so a
            // 12-character remark shows as 9 characters and "..." while one of exactly 10 is kept
            // whole. The remark, diagnosis and onset text must all be non-null once a user is
            // found.
            remark = remark.length()>10?remark.substring(0,9)+"...":remark;
            SpannableStringBuilder builder = new SpannableStringBuilder("症状："+remark);
            ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.argb(255, 102, 102, 102));
            // Offsets 0 to 2 grey out only the two-character label, leaving the full-width colon
            // and the text in the view's default colour.
            builder.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getIllcase_list_item_remark().setText(builder);
            // Ellipsizing at the end also shortens text that still overflows the view after the
            // clipping above.
            holder.getIllcase_list_item_remark().setEllipsize(TextUtils.TruncateAt.END);

            String diagnose = infos.get(position).getDiagnose();
            diagnose = diagnose.length()>10?diagnose.substring(0,9)+"...":diagnose;
            SpannableStringBuilder diagnoseText = new SpannableStringBuilder("诊断："+diagnose);
            ForegroundColorSpan labelSpan1 = new ForegroundColorSpan(Color.argb(255, 102, 102, 102));
            diagnoseText.setSpan(labelSpan1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getIllcase_list_item_diagnose().setText(diagnoseText);
            holder.getIllcase_list_item_diagnose().setEllipsize(TextUtils.TruncateAt.END);

            String illProcess = infos.get(position).getIllProcess();
            illProcess = illProcess.length()>10?illProcess.substring(0,9)+"...":illProcess;
            SpannableStringBuilder conditionText = new SpannableStringBuilder("发病："+illProcess);
            ForegroundColorSpan labelSpan2 = new ForegroundColorSpan(Color.argb(255, 102, 102, 102));
            conditionText.setSpan(labelSpan2, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getIllcase_list_item_illprocess().setText(conditionText);
            holder.getIllcase_list_item_illprocess().setEllipsize(TextUtils.TruncateAt.END);

            holder.getIllcase_list_item_time().setText(DateUtils.getFriendlyDate(infos.get(position).getCreateat()));
            List<MediaRecord> affixes = infos.get(position).getAffixs();

            if (affixes != null) {
                // At most one thumbnail is started, because the loop stops at the first affix
                // whose image list has an entry. An affix that is null or has a null or empty list
                // throws at get(0), and the empty catch swallows this, so the loop moves on to the
                // next affix.
                for (MediaRecord affix : affixes) {
                    try {
                        // The thumbnail path puts "s_" before the file name after the last slash:
                        // "a/b/c.jpg" becomes "a/b/s_c.jpg". A path with no slash gives an iIndex
                        // of -1 and becomes "s_" plus the whole path.
                        int iIndex = affix.getImageList().get(0).lastIndexOf("/");
                        String scalePath = "s_" + affix.getImageList().get(0).substring(iIndex + 1, affix.getImageList().get(0).length());
                        scalePath = affix.getImageList().get(0).substring(0, iIndex + 1) + scalePath;
                        // The derived path is stored as the image view's tag before the task is
                        // queued with that same path.
                        holder.getIllcase_list_item_pic().setTag(scalePath);
                        if (affix != null) {
                            List<String> images = affix.getImageList();
                            if (images != null && images.size() > 0) {
                                TaskExecutor.execute(new NewIllCaseListAdapter.BitmapWorkerTask(holder.getIllcase_list_item_pic()),
                                        scalePath);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }

        } else {
            // With no user, the avatar and every text field are emptied; the thumbnail was already
            // cleared above.
            holder.getIllcase_list_item_header().setImageDrawable(null);
            holder.getIllcase_list_item_name().setText("");
            holder.getIllcase_list_item_remark().setText("");
            holder.getIllcase_list_item_diagnose().setText("");
            holder.getIllcase_list_item_illprocess().setText("");
            holder.getIllcase_list_item_time().setText("");
        }

        return convertView;
    }

    /**
     * Returns the guid of the case at the given row index, read from the list rather than from a
     * row's holder.
     */
    public String getGuid(int index) {
        return infos.get(index).getGuid();
    }

    /**
     * Holds one row's child views plus the guid recorded at inflation; the adapter reads and
     * writes them only through these accessors.
     */
    public static class IllcaseSelectionViewHolder {

        private AsyncImageView illcase_list_item_header;
        private TextView illcase_list_item_name;
        private TextView illcase_list_item_time;
        private ImageView illcase_list_item_pic;
        private TextView illcase_list_item_diagnose;
        private TextView illcase_list_item_remark;
        private TextView illcase_list_item_illprocess;
        private String id;

        public String getId() {
            return id;
        }

        public TextView getIllcase_list_item_diagnose() {
            return illcase_list_item_diagnose;
        }

        public AsyncImageView getIllcase_list_item_header() {
            return illcase_list_item_header;
        }

        public TextView getIllcase_list_item_illprocess() {
            return illcase_list_item_illprocess;
        }

        public TextView getIllcase_list_item_name() {
            return illcase_list_item_name;
        }

        public ImageView getIllcase_list_item_pic() {
            return illcase_list_item_pic;
        }

        public TextView getIllcase_list_item_remark() {
            return illcase_list_item_remark;
        }

        public TextView getIllcase_list_item_time() {
            return illcase_list_item_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIllcase_list_item_diagnose(TextView illcase_list_item_diagnose) {
            this.illcase_list_item_diagnose = illcase_list_item_diagnose;
        }

        public void setIllcase_list_item_header(AsyncImageView illcase_list_item_header) {
            this.illcase_list_item_header = illcase_list_item_header;
        }

        public void setIllcase_list_item_illprocess(TextView illcase_list_item_illprocess) {
            this.illcase_list_item_illprocess = illcase_list_item_illprocess;
        }

        public void setIllcase_list_item_name(TextView illcase_list_item_name) {
            this.illcase_list_item_name = illcase_list_item_name;
        }

        public void setIllcase_list_item_pic(ImageView illcase_list_item_pic) {
            this.illcase_list_item_pic = illcase_list_item_pic;
        }

        public void setIllcase_list_item_remark(TextView illcase_list_item_remark) {
            this.illcase_list_item_remark = illcase_list_item_remark;
        }

        public void setIllcase_list_item_time(TextView illcase_list_item_time) {
            this.illcase_list_item_time = illcase_list_item_time;
        }

    }

}
