/*
 * Binds one row of a blocked-users list: the holder base asks getResId for the layout, inflate
 * caches the avatar, name and remove-button views, and refresh fills them for each item. Taps on
 * the whole row and on the remove button go to the event listener of the owning BlackListAdapter,
 * along with the bound user.
 */
package net.eltatra.doctor.contact.blacklist;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import net.eltatra.doctor.R;
import net.eltatra.doctor.contact.activity.BlackListAdapter;

import uikit.cache.UserInfoCache;
import uikit.common.adapter.AbsViewHolder;
import uikit.common.ui.imageview.HeadImageView;

public class BlackListItemHolder extends AbsViewHolder {
    private HeadImageView headImageView;
    private TextView accountText;
    private Button removeBtn;

    /**
     * Set by each refresh; both click listeners read this field when clicked rather than capturing
     * a copy, so a reused holder always reports the user it currently shows.
     */
    private UserInfoProvider.UserInfo user;

    @Override
    protected int getResId() {
        return R.layout.black_list_item;
    }

    @Override
    protected void inflate() {
        headImageView = (HeadImageView) findView(R.id.head_image);
        accountText = (TextView) findView(R.id.account);
        removeBtn = (Button) findView(R.id.remove);
    }

    @Override
    protected void refresh(Object item) {
        // Items of any other type fail this cast with a ClassCastException.
        user = (NimUserInfo) item;
        accountText.setText(UserInfoCache.getInstance().getUserDisplayName(user.getAccount()));
        headImageView.loadBuddyAvatar(user.getAccount());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapter().getEventListener().onItemClick(user);
            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapter().getEventListener().onRemove(user);
            }
        });
    }

    @Override
    final protected BlackListAdapter getAdapter() {
        return (BlackListAdapter) adapter;
    }
}
