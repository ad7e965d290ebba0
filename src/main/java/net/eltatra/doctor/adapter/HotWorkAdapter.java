/*
 * Shows hot-work categories as colored tag cells, each a text label over a background tinted from
 * the item's color value. A null list gives a count of zero, and getItem returns null for it.
 * getView reuses rows through a holder in the tag and inflates a new row when the reused view
 * carries none. A null item leaves the reused row's previous color and text in place.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.HotWorkCategory;
import net.eltatra.doctor.util2.BitmapUtil;

public class HotWorkAdapter extends BaseAdapter {
    private Context mContext;
    List<HotWorkCategory> mList;

    class HotWorkViewHolder {
        LinearLayout background;
        TextView showTxt;

        HotWorkViewHolder() {
        }
    }

    public HotWorkAdapter(Context context, List<HotWorkCategory> list) {
        this.mContext = context;
        this.mList = list;
    }

    public int getCount() {
        return this.mList != null ? this.mList.size() : 0;
    }

    public Object getItem(int position) {
        // Positions at or above the size give null, but a negative position still reaches get and
        // throws.
        return (this.mList == null || position >= this.mList.size()) ? null : this.mList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HotWorkViewHolder mViewHolder;
        // A view without a holder tag cannot be bound, so a fresh row is inflated in its place.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_hot_work, null);
            mViewHolder = new HotWorkViewHolder();
            mViewHolder.background = (LinearLayout) convertView.findViewById(R.id.hot_work_background);
            mViewHolder.showTxt = (TextView) convertView.findViewById(R.id.hot_work_show_txt);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (HotWorkViewHolder) convertView.getTag();
        }
        // Unlike getItem, this indexes the list directly and counts on the list view asking only
        // for positions below getCount.
        HotWorkCategory itemData = this.mList.get(position);
        if (itemData != null) {
            // The color int becomes "#ff" plus its low 24 bits as six zero-padded hex digits, so it
            // is drawn fully opaque. For example, 0x3399CC gives "#ff3399cc". The background must
            // be a GradientDrawable, or the cast throws.
            if (itemData.getBgcolor() != null) {
                ((GradientDrawable) mViewHolder.background.getBackground()).setColor(Color.parseColor(String.format("#ff%06x", itemData.getBgcolor().intValue() & 0xFFFFFF)));
            }
            // Text and 6dp padding are set only for a non-empty category. Otherwise the text is
            // cleared.
            if (!(itemData.getCategory() == null || itemData.getCategory().equals(""))) {
                mViewHolder.showTxt.setText(itemData.getCategory());
                // The same dip2px result for 6 is used as the padding on all four sides.
                mViewHolder.showTxt.setPadding(BitmapUtil.dip2px(this.mContext, 6.0f), BitmapUtil.dip2px(this.mContext, 6.0f), BitmapUtil.dip2px(this.mContext, 6.0f), BitmapUtil.dip2px(this.mContext, 6.0f));
            } else {
                // The padding is left unchanged here, so a reused row keeps whatever padding it
                // already had.
                mViewHolder.showTxt.setText("");
            }
        }
        return convertView;
    }
}
