/*
 * Binds recent contacts to item views built by the given factory, and holds one listener that item
 * views can fetch through getCallback to report user actions.
 */
package uikit.recent.adapter;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import uikit.common.adapter.BaseListAdapter;
import uikit.common.adapter.ItemViewFactory;
import uikit.recent.RecentItemListener;

public class RecentAdapter extends BaseListAdapter<RecentContact> {

    /**
     * Null until setCallback is called; a later call replaces the earlier listener.
     */
    private RecentItemListener callback;

    public RecentAdapter(Context context, List<RecentContact> data, ItemViewFactory factory) {
        super(context, data, factory);
    }

    public RecentItemListener getCallback() {
        return callback;
    }

    public void setCallback(RecentItemListener callback) {
        this.callback = callback;
    }
}
