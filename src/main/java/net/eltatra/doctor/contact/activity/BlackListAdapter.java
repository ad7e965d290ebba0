/*
 * Lists blacklisted accounts through the uikit BaseListAdapter, which builds rows with the given
 * ViewHolderFactory. The only thing this adapter adds is one event listener, fixed at
 * construction, which row holders fetch through getEventListener.
 */
package net.eltatra.doctor.contact.activity;

import android.content.Context;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

import uikit.common.adapter.BaseListAdapter;
import uikit.common.adapter.ViewHolderFactory;

/** The blacklisted accounts; its rows (BlackListItemHolder) tell the listener of a tap or a removal. */
public class BlackListAdapter extends BaseListAdapter<UserInfoProvider.UserInfo> {

    /**
     * Both callbacks receive the UserInfo of the row acted on.
     */
    public interface ViewHolderEventListener {
        void onItemClick(UserInfoProvider.UserInfo user);

        void onRemove(UserInfoProvider.UserInfo user);
    }

    /**
     * Set once in the constructor and shared by every row of this adapter; the constructor stores
     * whatever it is passed, null included.
     */
    private final ViewHolderEventListener eventListener;

    public BlackListAdapter(Context context, List<UserInfoProvider.UserInfo> items, ViewHolderFactory factory,
                            ViewHolderEventListener eventListener) {
        super(context, items, factory);
        this.eventListener = eventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }
}
