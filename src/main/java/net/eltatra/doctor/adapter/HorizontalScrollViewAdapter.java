/*
 * Feeds a horizontal strip of items, each with an icon, a price text and a note, taken by position
 * from lists passed in at construction. The icon, price and note lists are read in parallel. A
 * second icon list is held alongside them and exposed to callers through a getter. Prices can be
 * replaced through setPrice.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;

/**
 * Row count comes from the images list, so price and notes must have at least as many entries, or
 * getView throws IndexOutOfBoundsException.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

    /**
     * Drawable resource ids, one per item, which also decide the item count.
     */
    private List<Integer> images;
    /**
     * A second set of drawable ids, returned by getImagesBlue and not read by getView.
     */
    private List<Integer> imageblue;
    private LayoutInflater mInflater;
    private List<String> price;
    private List<String> notes;
    private Context mContext;

    public HorizontalScrollViewAdapter(Context context, List<Integer> images, List<String> price, List<String> notes,
                                       List<Integer> imageblue) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.images = images;
        this.price = price;
        this.notes = notes;
        this.imageblue = imageblue;
    }

    public List<Integer> getImagesBlue() {
        return imageblue;
    }

    public List<Integer> getImages() {
        return images;
    }

    public List<String> getPrice() {
        return price;
    }

    public List<String> getNotes() {
        return notes;
    }

    /**
     * Swaps the price list without notifying observers, so visible items keep their old text until
     * the adapter is refreshed.
     */
    public void setPrice(List<String> list) {
        this.price = list;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with the parent and attachToRoot false keeps the item's layout params
            // without adding it to the parent.
            convertView = mInflater.inflate(R.layout.account_horizon_item, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.note = (TextView) convertView.findViewById(R.id.note);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every bind sets all three views, so recycled items never show data left from an earlier
        // position.
        viewHolder.image.setImageResource(images.get(position));
        viewHolder.money.setText(price.get(position));
        viewHolder.note.setText(notes.get(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView money;
        TextView note;
    }
}
