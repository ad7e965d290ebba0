/*
 * Lists hospital names as one-line rows backed by a list that addData swaps in. It starts with an
 * empty list, so nothing shows until addData is called. The two section helpers map between a
 * first-letter char and a row index for callers that jump to a letter, but the class does not
 * implement SectionIndexer.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.NameSpellItem;

public class HospitalSortAdapter extends BaseAdapter {
    private List<NameSpellItem> hosList = new ArrayList();
    private LayoutInflater mInflater;

    private final class HospitalViewHolder {
        TextView textView;

        private HospitalViewHolder() {
        }
    }

    /**
     * Holds the caller's list by reference and redraws at once. Later edits the caller makes to
     * that list appear on the next redraw.
     */
    public void addData(List<NameSpellItem> hosList) {
        this.hosList = hosList;
        notifyDataSetChanged();
    }

    public HospitalSortAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.hosList.size();
    }

    public Object getItem(int position) {
        return this.hosList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Returns the first row whose upper-cased first letter equals the section, or -1. For example,
     * section 'Z' with no hospital starting with z gives -1. The letters of every item scanned
     * must be non-empty, or charAt(0) throws.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (this.hosList.get(i).getLetters().toUpperCase(Locale.CHINA).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the raw first char, not upper-cased, so it can differ from the key
     * getPositionForSection matches on.
     */
    public int getSectionForPosition(int position) {
        return this.hosList.get(position).getLetters().charAt(0);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HospitalViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new HospitalViewHolder();
            convertView = this.mInflater.inflate(R.layout.item_sorthospital, null);
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.tv_hospital);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (HospitalViewHolder) convertView.getTag();
        }
        mViewHolder.textView.setText(this.hosList.get(position).getName());
        return convertView;
    }
}
