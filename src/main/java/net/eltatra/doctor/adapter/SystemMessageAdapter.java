/*
 * Lets BaseListAdapter build each row, then passes the single SystemMessageListener to that row's
 * SystemMessageViewHolder, read from the view tag.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uikit.common.adapter.BaseListAdapter;
import uikit.common.adapter.ViewHolderFactory;
import uikit.session.viewholder.SystemMessageViewHolder;

public class SystemMessageAdapter extends BaseListAdapter {
    private SystemMessageViewHolder.SystemMessageListener systemMessageListener;

    public SystemMessageAdapter(Context context, List<?> data, ViewHolderFactory vhFactory, SystemMessageViewHolder.SystemMessageListener systemMessageListener) {
        super(context, data, vhFactory);
        this.systemMessageListener = systemMessageListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Runs on every bind, so recycled rows get the listener too; with a null listener nothing
        // is set.
        if (systemMessageListener != null) {
            ((SystemMessageViewHolder) convertView.getTag()).setListener(systemMessageListener);
        }
        return convertView;
    }
}
