package net.eltatra.doctor.adapter;

import android.content.Context;

import java.util.List;

import net.eltatra.doctor.bean.DoctorContactItem;

/** The contacts list of the select-a-friend screens: the same list as {@link ContactUserAdapter}. */
public class FriendSelectAdapter extends ContactUserAdapter {

	public FriendSelectAdapter(Context context, List<DoctorContactItem> users) {
		super(context, users);
	}
}
