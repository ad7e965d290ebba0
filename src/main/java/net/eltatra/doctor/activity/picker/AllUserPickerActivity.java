/*
 * Shows one list of every friend of type 1 and type 2 from UserFriendDao, with one entry per dp
 * number, sorted by the pinyin comparator. A tap returns the user's dp number as "targetid" with
 * result code 2001. The back button does not simply close: the "from" extra chooses whether to
 * open the friend-introduce screen, the patient-introduce screen or the single-user picker, or
 * just to finish.
 */
package net.eltatra.doctor.activity.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.adapter.ContactUserAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.LogUtils;

public class AllUserPickerActivity extends BaseActivity {

	public static final int ALL_USER_PICKER_RESULT = 2001;
	
	/**
	 * Copied from the "from" extra in onCreate; null or empty means a plain finish on back.
	 */
	private String from = null;
	/**
	 * Not assigned in this class; the code relies on it holding the view with this id before
	 * setAdapter is called.
	 */
	@FieldOrdinal(R.id.selector_all_user_list)
	ListView listView;
	private List<DoctorContactItem> distUsers = new ArrayList<DoctorContactItem>();
	private PinyinComparator<DoctorContactItem> pinyinComparator = new PinyinComparator<DoctorContactItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_all_user_picker);

		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		
		List<User> users = new ArrayList<User>();
		List<User> doctors = new UserFriendDao().getAllUser(1);
		List<User> patients = new UserFriendDao().getAllUser(2);
		// Doctors are added before patients, so when a dp number appears in both lists the doctor
		// record is the one kept.
		users.addAll(doctors);
		users.addAll(patients);
		
		Set<String> dpNumberSet = new HashSet<String>();

		// Null users are skipped and only the first item per dp number is wrapped. For example,
		// doctors A, B and patients B, C give A, B (the doctor record), C.
		for (User user : users) {
			if (user != null) {
				if (dpNumberSet.contains(user.getDpNumber())) {
					continue;
				} else {
					dpNumberSet.add(user.getDpNumber());
					DoctorContactItem doctorItem = new DoctorContactItem(user);
					distUsers.add(doctorItem);
				}
			}
		}
		
		// Final so the click listener indexes the same list the adapter shows.
		final List<DoctorContactItem> tmp = ListUtil.removeDuplicateWithOrder(distUsers);

		// A failing sort is logged, and the list is then shown in merge order.
		try {
			Collections.sort(tmp, pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContactUserAdapter adapter = new ContactUserAdapter(AllUserPickerActivity.this, tmp);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("targetid", tmp.get(position).getUser().getDpNumber());
				setResult(ALL_USER_PICKER_RESULT, intent);
				finish();
			}
		});
		
		findViewById(R.id.back_addgoodfriends_ui).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 LogUtils.logError("bbb3", "from:" + from);
            	 
            	// Every branch finishes this picker; the three named targets are opened as new
            	// activities first.
            	if (null == from || "".equals(from)) {
					finish();
				} else{
					  if(from.equals("doctor")){
					      Intent intent = IntentHelper.createIntent(AllUserPickerActivity.this, FriendIntroduceActivity.class);
		        		  startActivity(intent);
		        		  finish();
					  }else if(from.equals("patient")){
						  Intent intent = IntentHelper.createIntent(AllUserPickerActivity.this, PatientIntroduceActivity.class);
		        		  startActivity(intent);
		        		  finish();
					  }else{
		        		  Intent intent = IntentHelper.createIntent(AllUserPickerActivity.this, SingleUserPickerActivity.class);
		        		  startActivity(intent);
		        		  finish();
					  }
				}
             }
		});
	}
}
