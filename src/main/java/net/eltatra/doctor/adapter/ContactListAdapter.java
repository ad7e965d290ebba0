/*
 * Feeds a ListView with doctor contacts in the order given, putting a letter header over the first
 * row of each letter group. Each row shows the hospital from the user's properties and a round
 * avatar loaded through Universal Image Loader. The title is the nickname, or the real name when
 * the nickname is null or empty. The caller's list is stored as is, so clearDate and
 * deleteupdateListView also change that list.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.util2.BitmapCache;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.widget.CircularImage;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<DoctorContactItem> list = new ArrayList<>();
    private int flag;

    public ContactListAdapter(Context context,
                              List<DoctorContactItem> list, int flag) {
        this.mContext = context;
        // Stores the caller's list reference without copying or reordering it.
        this.list = list;
        this.flag = flag;
        BitmapCache.getSuggestCacheSize();
    }

    public void clearDate() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every entry whose user dpNumber matches; stepping back after a removal rechecks the
     * element that shifted into slot i.
     */
    public void deleteupdateListView(String dpNumber) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUser().getDpNumber().equals(dpNumber)) {
                    list.remove(i);
                    i--;
                }
            }
            notifyDataSetChanged();

        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position) != null ? list.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Unlike the phone contact list, no rows are skipped here, so any row can start a letter
        // group.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getLetters();
            char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
            if (firstChar == section) {

                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).getLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendViewHolder viewHolder;
        final DoctorContactItem mContent = list.get(position);
        if (convertView == null) {
            viewHolder = new FriendViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.friend_item, null);
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) convertView
                    .findViewById(R.id.catalog);
            viewHolder.img_title = (CircularImage) convertView
                    .findViewById(R.id.img_title);
            viewHolder.hospital = (TextView) convertView
                    .findViewById(R.id.hospital);
            viewHolder.tvCataline = convertView.findViewById(R.id.cataline);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) convertView.getTag();
        }

        // 根据position获取分类的首字母的Char
        int section = getSectionForPosition(position);
        int sectionItemPosition = getPositionForSection(section);

        // For rows 2 and 3 both lettered "C", getPositionForSection(67) returns 2, so only row 2
        // shows the header and its divider.
        if (position == sectionItemPosition) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvCataline.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvCataline.setVisibility(View.GONE);
        }
        String hospital = null;
        // A null user or properties map is caught here, leaving hospital null so the field is
        // cleared below.
        try {
            hospital = mContent.getUser().getProperties().get("hospital");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (hospital != null) {
            viewHolder.hospital.setText(hospital);

        } else {
            viewHolder.hospital.setText("");
        }
        String headerUrl = mContent.getUser().getHeader();
        // The URL is first converted by ImageLoader2.getAcceptableUri, cached in memory and on
        // disk, and shows the default head while loading; any exception or OutOfMemoryError is
        // only printed.
        if (headerUrl != null) {
            try {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(headerUrl), viewHolder.img_title, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.head).build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        } else {
            // Cancelling matters for recycled rows: a load started for an earlier row could
            // otherwise finish later and replace the default head.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.img_title);
            viewHolder.img_title.setImageResource(R.drawable.head);
        }
        if (list.get(position).getUser().getNickname() != null
                && !list.get(position).getUser().getNickname().equals("")) {
            viewHolder.tvTitle.setText(""
                    + list.get(position).getUser().getNickname());
        } else {
            viewHolder.tvTitle.setText(""
                    + list.get(position).getUser().getRealName());
        }

        return convertView;

    }

    public void updateListView(List<DoctorContactItem> list) {
        // Takes the new list by reference, unsorted, and redraws.
        this.list = list;

        notifyDataSetChanged();
    }

    static final class FriendViewHolder {
        public CircularImage img_title;
        public TextView tvTitle;
        public TextView tvLetter;
        public TextView hospital;
        public View tvCataline;
        public View action;
        public Button btn_del;
        public Button btn_top;
        public View content;
    }

}
