/*
 * Lists the chat groups the user has joined and returns the tapped group's id as "targetid" under
 * SINGLE_USER_GROUP_RESULT, then closes.
 */
package net.eltatra.doctor.activity.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.SingleGroupPickerAdapter;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;

public class SingleUserGroupPicker extends BaseActivity {

	private ImageView back_addgoodfriends_ui;
	
	public static final int SINGLE_USER_GROUP_RESULT=2004;
	
	@ControlInjection(R.id.selector_gorup_list)
	ListView listView;
	
    
    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.common_activity_single_user_group_picker);
		
		// The adapter and the click listener share this list, so the tapped position picks the
		// matching group.
		final List<ChatGroup> groups=new GroupInfoDaoImpl().getJoinGroups();
		listView.setAdapter(new SingleGroupPickerAdapter(SingleUserGroupPicker.this, groups));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("targetid", groups.get(position).getGroupId());
				// PickUserActivity matches this code in onActivityResult and forwards the id to
				// its own caller.
				SingleUserGroupPicker.this.setResult(SINGLE_USER_GROUP_RESULT, intent);
				SingleUserGroupPicker.this.finish();
				
			}
		});
		
		findViewById(R.id.back_addgoodfriends_ui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back switches to SingleUserPickerActivity, copying every extra this screen was
				// started with. It closes without setting a result, so a caller waiting on this
				// screen receives RESULT_CANCELED.
				Intent intent = IntentManager.createIntent(SingleUserGroupPicker.this, SingleUserPickerActivity.class);
				intent.putExtras(SingleUserGroupPicker.this.getIntent());
				startActivity(intent);
				SingleUserGroupPicker.this.finish();
				
			}
		});
		
		
	}
	
}
