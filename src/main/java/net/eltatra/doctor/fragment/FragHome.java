package net.eltatra.doctor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.PrefsHelper;

/** The home tab: the signed-in account and how many doctor and patient friends it has. */
public class FragHome extends BaseFragment {

	private TextView userName;
	private TextView doctorCount;
	private TextView patientCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_home, container, false);
		userName = (TextView) view.findViewById(R.id.home_user_name);
		doctorCount = (TextView) view.findViewById(R.id.home_doctor_count);
		patientCount = (TextView) view.findViewById(R.id.home_patient_count);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		userName.setText(PrefsHelper.getInstance().getCurrentAccount());
		UserFriendDao dao = new UserFriendDao();
		doctorCount.setText("医生好友 " + count(dao.getAllUser(1)));
		patientCount.setText("患者好友 " + count(dao.getAllUser(2)));
	}

	private static int count(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
