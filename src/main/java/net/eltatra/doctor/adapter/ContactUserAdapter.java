/*
 * Builds the contact list rows from DoctorContactItem entries and groups them under letter
 * headers. Each row shows the user's real name, or the DP number when the real name is null or
 * blank, plus the user's header image. A section is the character code of the upper-cased first
 * character of getLetters(). getView shows the letter header only on the first row of each
 * section, which it finds by passing that row's section to getPositionForSection. updateListView,
 * clearDate and deleteupdateListView each change the backing list and then call
 * notifyDataSetChanged.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * 通信录联系人adapter
 * 
 */
public class ContactUserAdapter extends BaseAdapter implements SectionIndexer {
    Context context;
    /**
     * The constructor replaces this initial list with the caller's list object, so clearDate and
     * deleteupdateListView change the caller's list too.
     */
    List<DoctorContactItem> users = new ArrayList<DoctorContactItem>();

    public ContactUserAdapter(Context context, List<DoctorContactItem> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * StringUtils.isNullOrBlank decides the fallback; a user with no real name is shown by DP
     * number.
     */
    private String getName(User user) {
        return StringUtils.isNullOrBlank(user.getRealName()) ? user
                .getDpNumber() : user.getRealName();
    }

    public void clearDate() {
        users.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every item whose user's DP number equals dpNumber, not just the first one.
     */
    public void deleteupdateListView(String dpNumber) {
        synchronized (users) {

            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUser().getDpNumber().equals(dpNumber)) {
                    users.remove(i);
                    // Stepping back re-checks the element that shifted into slot i; for example,
                    // matches at 3 and 4 are both removed because the second one moves to 3.
                    i--;
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the lowest index whose upper-cased first letter equals the
        // section code; for example, section 66 ('B') gives the first row starting with "b" or
        // "B", and -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            if (users.get(i).getLetters().toUpperCase(Locale.CHINA)
                    .charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the upper-cased first letter's character code.
        return users.get(position).getLetters().toUpperCase(Locale.CHINA)
                .charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = users.get(position).getUser();
        DoctorContactItem contactItem = users.get(position);
        // Rows are recycled, so both branches below set the header visibility explicitly rather
        // than relying on the inflated defaults.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_single_user_picker_recent_chatting, null);
        TextView username = (TextView) convertView
                .findViewById(R.id.recent_chatting_user_username);
        AsyncImageView header_image = (AsyncImageView) convertView
                .findViewById(R.id.recent_chatting_user_header);
        username.setText(getName(user));
        header_image.setImagePath(user.getHeader());
        // True only for the first row of its letter group; for rows with letters A, A, B, headers
        // show at positions 0 and 2.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            convertView.findViewById(R.id.cataline).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.catalog).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.catalog))
                    .setText(contactItem.getLetters());
        } else {
            convertView.findViewById(R.id.cataline).setVisibility(View.GONE);
            convertView.findViewById(R.id.catalog).setVisibility(View.GONE);
        }
        return convertView;
    }

    public void updateListView(List<DoctorContactItem> users) {
        this.users = users;
        notifyDataSetChanged();
    }

}
