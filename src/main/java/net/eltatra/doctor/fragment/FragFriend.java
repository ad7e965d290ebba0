/*
 * Hosts two tabs that swap a doctor fragment and a patient fragment inside R.id.fragment_container
 * through the child fragment manager. The current tab is kept in PrefsHelper's button flag. Every
 * tap writes the flag, and onViewCreated reads it to recolor the two buttons, so the highlight
 * survives view recreation. onCreate adds the doctor fragment only on a fresh start and sets the
 * flag to true to match it. The add button opens AddFriendActivity unless AppConfig.ISILLCASEADD
 * is set, in which case it only shows a toast.
 */
package net.eltatra.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import java.lang.reflect.Field;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.AddFriendActivity;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.PrefsHelper;

public class FragFriend extends BaseFragment {

	/**
	 * Both children are created once per onCreate and reused by every replace, so switching tabs
	 * never builds new fragments.
	 */
	private FragmentDoctor fragmentDoctor;
	private FragPatient fragPatient;

	@SuppressLint("CommitTransaction")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentDoctor = new FragmentDoctor();
		fragPatient = new FragPatient();
		// On recreation the child manager restores its own fragments, so adding here again would
		// put a second doctor fragment in the container.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			PrefsHelper.getInstance().setBtnFlag(true);
			ft.add(R.id.fragment_container, fragmentDoctor);
			// commitAllowingStateLoss lets the commit run even after state was saved, at the cost
			// of that change not being restored.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragfriend, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager to null after detach, so
			// getChildFragmentManager builds a new manager on the next attach; if the field can't
			// be found or set, the exception is only printed.
			Class fragmentClass = Fragment.class;
			Field childManagerField = fragmentClass
					.getDeclaredField("mChildFragmentManager");
			childManagerField.setAccessible(true);
			childManagerField.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Button btn_doctor = (Button) view.findViewById(R.id.btn_doctor);
		final Button btn_patient = (Button) view.findViewById(R.id.btn_patient);
		// Flag true means the doctor tab is current. In that case btn_patient gets the blue
		// background and white text, the same as the doctor click handler sets. The unhighlighted
		// button's text color is left at its layout value here, while the click handlers set it to
		// blue.
		if(PrefsHelper.getInstance().getBtnFlag()){
			// 通过这种标识来让fragment显示view的状态
			btn_patient.setBackgroundColor(Color.rgb(37, 191, 215));
			btn_patient.setTextColor(Color.rgb(248, 248, 248));
			btn_doctor.setBackgroundColor(Color.rgb(248, 248, 248));
		}else{
			btn_doctor.setBackgroundColor(Color.rgb(37, 191, 215));
			btn_doctor.setTextColor(Color.rgb(248, 248, 248));
			btn_patient.setBackgroundColor(Color.rgb(248, 248, 248));
		}
		btn_doctor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				// The keyboard is hidden first. Then the buttons are recolored, the flag is saved
				// as true, and fragmentDoctor replaces whatever is showing.
				btn_patient.setBackgroundColor(Color.rgb(37, 191, 215));
				btn_patient.setTextColor(Color.rgb(248, 248, 248));
				btn_doctor.setBackgroundColor(Color.rgb(248, 248, 248));
				btn_doctor.setTextColor(Color.rgb(37, 191, 215));
				PrefsHelper.getInstance().setBtnFlag(true);
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction().replace(R.id.fragment_container,
								fragmentDoctor);
				// Every tap adds an unnamed entry to the child back stack, even a tap on the tab
				// already shown.
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});
		btn_patient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				btn_doctor.setBackgroundColor(Color.rgb(37, 191, 215));
				btn_doctor.setTextColor(Color.rgb(248, 248, 248));
				btn_patient.setBackgroundColor(Color.rgb(248, 248, 248));
				btn_patient.setTextColor(Color.rgb(37, 191, 215));
				// False marks the patient tab, which onViewCreated reads back to pick the opposite
				// colors.
				PrefsHelper.getInstance().setBtnFlag(false);
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction().replace(R.id.fragment_container,
								fragPatient);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});
		view.findViewById(R.id.add_patient).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// While ISILLCASEADD is true, adding is blocked and only the toast
						// appears.
						if(AppConfig.ISILLCASEADD){
							Toast.makeText(getActivity(), "未连接", Toast.LENGTH_SHORT).show();
						}else{
							Intent addFriendIntent = IntentHelper.createIntent(FragFriend.this.getActivity(), AddFriendActivity.class);
							IntentHelper.startIntent(FragFriend.this.getActivity(), addFriendIntent);
							// The slide animation is applied right after the start, so it replaces
							// the default transition of that Activity.
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}

					}
				});
	}
}
