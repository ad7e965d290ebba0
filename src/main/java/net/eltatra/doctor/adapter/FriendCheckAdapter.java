/*
 * Shows doctor contacts as checkable rows grouped under first-letter headers. Check states live in
 * a static map from row position to Boolean. The constructor replaces that map and fills it with
 * false, so all instances share the most recent map, and callers read the picks through
 * getIsSelected. getView asks getPositionForSection whether a row starts its letter group, which
 * works only when the contacts are sorted by their letters. Avatars come from an LRU bitmap cache
 * when present, and otherwise the path is handed to the async image view.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.util2.BitmapCache;
import net.eltatra.doctor.widget.AsyncImageView;

public class FriendCheckAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Keyed by row position, not by contact, so the map has to match the current list order and
     * size.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private List<DoctorContactItem> listFriends = new ArrayList();
    private Context mContext;
    private LruCache<String, Bitmap> mCache;

    public static final class FriendViewHolder {
        public View action;
        public CheckBox checkeState;
        public View content;
        public TextView hospital;
        public AsyncImageView img_title;
        public View tvCataline;
        public TextView tvLetter;
        public TextView tvTitle;
    }

    public FriendCheckAdapter(Context context, List<DoctorContactItem> contacts) {
        this.listFriends = contacts;
        this.mContext = context;
        // A new cache is built for each adapter, sized by BitmapCache's suggested size. getView
        // only reads from it.
        this.mCache = new BitmapCache(BitmapCache.getSuggestCacheSize()).getLruCache();
        isSelected = new HashMap();
        // Every position starts unchecked, giving one entry per contact present when the adapter
        // is built.
        for (int i = 0; i < contacts.size(); i++) {
            getIsSelected().put(Integer.valueOf(i), Boolean.valueOf(false));
        }
    }

    public int getCount() {
        return this.listFriends.size();
    }

    public Object getItem(int position) {
        // Returns the contact, or the boxed position when that slot holds null.
        return this.listFriends.get(position) != null ? this.listFriends.get(position) : Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Linear scan for the first row whose upper-cased first letter equals the section char. For
     * example, section 'B' (66) returns the index of the first contact whose letters start with b
     * or B, and -1 means no contact has that letter. getView calls this for every row it binds, so
     * the cost grows with list length.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (this.listFriends.get(i).getLetters().toUpperCase(Locale.CHINA).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the raw first char without upper-casing it, unlike the comparison in
        // getPositionForSection. Empty letters make charAt(0) throw.
        return this.listFriends.get(position).getLetters().charAt(0);
    }

    public Object[] getSections() {
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder mViewHolder;
        DoctorContactItem contactItem = this.listFriends.get(position);
        if (convertView == null) {
            mViewHolder = new FriendViewHolder();
            // Inflated with no parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_friends_check, null);
            mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            mViewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            mViewHolder.img_title = (AsyncImageView) convertView.findViewById(R.id.img_title);
            mViewHolder.hospital = (TextView) convertView.findViewById(R.id.hospital);
            mViewHolder.tvCataline = convertView.findViewById(R.id.cataline);
            mViewHolder.checkeState = (CheckBox) convertView.findViewById(R.id.check_state);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FriendViewHolder) convertView.getTag();
        }
        // The header and divider show only on the first row of each letter group.
        if (position == getPositionForSection(contactItem.getLetters().toUpperCase(Locale.CHINA).charAt(0))) {
            mViewHolder.tvLetter.setVisibility(View.VISIBLE);
            mViewHolder.tvCataline.setVisibility(View.VISIBLE);
            mViewHolder.tvLetter.setText(contactItem.getLetters());
        } else {
            mViewHolder.tvLetter.setVisibility(View.GONE);
            mViewHolder.tvCataline.setVisibility(View.GONE);
        }
        // The hospital text is set again below with a null-to-empty guard, and that later value is
        // the one shown.
        if (this.listFriends.get(position) instanceof DoctorContactItem) {
            mViewHolder.hospital.setText(this.listFriends.get(position).getUser().getProperties().get("hospital"));
        }
        String path = this.listFriends.get(position).getUser().getHeader();
        // A null header path shows the default head drawable. A cached bitmap is set directly. A
        // cache miss passes the path to the async view to load. An OutOfMemoryError is caught and
        // logged so one row cannot end the whole list.
        if (path != null) {
            Bitmap bitmap = this.mCache.get(path);
            if (bitmap == null) {
                try {
                    mViewHolder.img_title.setImagePath(path);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (path.length() > 0) {
                }
            } else {
                mViewHolder.img_title.setImageBitmap(bitmap);
            }
        } else {
            try {
                mViewHolder.img_title.setImageResource(R.drawable.head);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        // Unboxing throws if the map has no entry for this position, for example after contacts
        // are added without building a new adapter or setting a new map.
        mViewHolder.checkeState.setChecked(getIsSelected().get(Integer.valueOf(position)).booleanValue());
        // Concatenating with an empty string turns a null real name into the text "null" instead
        // of throwing.
        mViewHolder.tvTitle.setText("" + this.listFriends.get(position).getUser().getRealName());
        mViewHolder.hospital.setText(this.listFriends.get(position).getUser().getProperties().get("hospital") == null ? "" : this.listFriends.get(position).getUser().getProperties().get("hospital"));
        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        FriendCheckAdapter.isSelected = isSelected;
    }
}
