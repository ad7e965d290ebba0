/*
 * Shows the signed-in account and two friend counts. Both are read on each resume, and the counts
 * are read again whenever an Actions.UPDATE_UI broadcast arrives. The receiver is registered with
 * the activity in onCreateView and unregistered in onDestroyView, so it lives exactly as long as
 * the view whose text views it writes. The counts come from UserFriendDao, with one query for each
 * kind.
 */
package net.eltatra.doctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * The home tab: the signed-in account and how many doctor and patient friends it has (read again when a
 * friend sync ends).
 */
public class FragHome extends BaseFragment {

	private TextView userName;
	private TextView doctorCount;
	private TextView patientCount;

	/**
	 * onReceive runs on the main thread here, so it may set the text views directly.
	 */
	private final BroadcastReceiver friendsSynced = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCounts();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_home, container, false);
		userName = (TextView) view.findViewById(R.id.home_user_name);
		doctorCount = (TextView) view.findViewById(R.id.home_doctor_count);
		patientCount = (TextView) view.findViewById(R.id.home_patient_count);
		// The receiver is registered on the activity, not the fragment, so it must stay paired
		// with the unregister in onDestroyView.
		getActivity().registerReceiver(friendsSynced, new IntentFilter(Actions.UPDATE_UI));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(friendsSynced);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The account is read on every resume, so a change of account shows when the tab comes
		// back.
		userName.setText(PrefsHelper.getInstance().getCurrentAccount());
		showCounts();
	}

	private void showCounts() {
		UserFriendDao dao = new UserFriendDao();
		// Kind 1 is counted as doctor friends and kind 2 as patient friends. For example, a list
		// of three users that includes the current account shows 2.
		doctorCount.setText("医生好友 " + count(dao.getAllUser(1)));
		patientCount.setText("患者好友 " + count(dao.getAllUser(2)));
	}

	/** The friends in the list: the account's own record, kept beside them, is not one. */
	private static int count(List<User> list) {
		int friends = 0;
		// A null list counts as 0, because the null check in the loop condition ends the loop
		// before size() is called.
		for (int i = 0; list != null && i < list.size(); i++) {
			// Each record's number is compared with the current user, which is read again on every
			// pass.
			if (!list.get(i).getDpNumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
				friends++;
			}
		}
		return friends;
	}
}
