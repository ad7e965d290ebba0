package net.eltatra.doctor.adapter;

import android.content.Context;

import java.util.List;

import net.eltatra.doctor.bean.DoctorContactItem;

/**
 * 选择好友列表：即 {@link ContactUserAdapter}（按字母分组、点选一位好友）。
 */
public class FriendSelectAdapter extends ContactUserAdapter {

    public FriendSelectAdapter(Context context, List<DoctorContactItem> users) {
        super(context, users);
    }
}
