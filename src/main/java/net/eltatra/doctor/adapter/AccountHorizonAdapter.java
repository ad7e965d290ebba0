/*
 * Feeds a list view with rows that each show an icon, an amount and a note, taken from parallel
 * lists given to the constructor. The row count comes from the white image list alone, so the
 * price and note lists must be at least as long, or getView throws on a missing index. The blue
 * image list is only stored and returned by its getter, and getView never reads it. Rows are
 * reused through a view holder kept in the view tag.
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

public class AccountHorizonAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Indexed by row position in parallel with the price and note lists, and the only list that
     * sets the row count.
     */
    private List<Integer> images;
    private List<Integer> imageblue;
    private List<String> notes;
    private List<String> price;

    /**
     * Holds the three child views of one inflated row, so a reused row skips the findViewById
     * lookups.
     */
    private class AccountViewHolder {
        ImageView image;
        TextView money;
        TextView note;

        AccountViewHolder() {
        }
    }

    public AccountHorizonAdapter(Context context, List<Integer> imagesWhite, List<String> price, List<String> notes, List<Integer> imagesBlue) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.images = imagesWhite;
        this.price = price;
        this.notes = notes;
        this.imageblue = imagesBlue;
    }

    public int getCount() {
        return this.images.size();
    }

    public Object getItem(int position) {
        return this.images.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder mViewHolder;
        // A null convertView means there is no row to reuse. The row is inflated against the
        // parent for its layout params but not attached (false), and its holder is stored as the
        // tag.
        if (convertView == null) {
            mViewHolder = new AccountViewHolder();
            convertView = this.mInflater.inflate(R.layout.account_horizon_item, parent, false);
            mViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            mViewHolder.money = (TextView) convertView.findViewById(R.id.money);
            mViewHolder.note = (TextView) convertView.findViewById(R.id.note);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (AccountViewHolder) convertView.getTag();
        }
        // The stored drawable resource id is unboxed here, so a null entry in the image list
        // throws.
        mViewHolder.image.setImageResource(this.images.get(position).intValue());
        mViewHolder.money.setText(this.price.get(position));
        mViewHolder.note.setText(this.notes.get(position));
        return convertView;
    }

    public List<Integer> getImages() {
        return this.images;
    }

    public List<String> getPrice() {
        return this.price;
    }

    /**
     * Only swaps the list reference. Rows already on screen keep their old amounts until the list
     * redraws, for example after the caller calls notifyDataSetChanged.
     */
    public void setPrice(List<String> money) {
        this.price = money;
    }

    public List<Integer> getImagesBlue() {
        return this.imageblue;
    }

    public List<String> getNotes() {
        return this.notes;
    }
}
