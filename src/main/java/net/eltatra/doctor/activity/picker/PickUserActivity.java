/*
 * Entry screen for choosing one chat target: it lists recent sessions and has two buttons that
 * open SingleUserGroupPicker or AllUserPickerActivity for a result. When either child returns one
 * of the recognised result codes with a "targetid", this screen passes the id back to its own
 * caller under that code and closes.
 */
package net.eltatra.doctor.activity.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.RecentChattingAdapter;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;

public class PickUserActivity extends BaseActivity{
	
	@ControlInjection(R.id.recent_friends_list)
	private ListView listView;
	
	public static final int SINGLE_USER_PICKER_RESULT=2002;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.common_activity_single_user_picker);
		
		
		try {
			// Sessions come from the local store, requested with a count of 100. Each session
			// whose target id matches a friend takes that friend's header as icon and real name as
			// title; the others keep their stored values.
			final List<Session> list=new SessionDaoImpl().getLatestSessions(100);
			for (Session session : list) {
				User user=new UserDaoImpl().getFriendById(session.getTargetId());
				if(user!=null){
					session.setIcon(user.getHeader());
					session.setSessionName(user.getRealName());
				}
			}
			// The adapter and the click listener share this list, so a row position indexes the
			// same session.
			listView.setAdapter(new RecentChattingAdapter(list, this));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String key=list.get(position).getTargetId();
					SessionType type=list.get(position).getSessionType();
					if(type==SessionType.GROUP_CHAT){
						
					}
					
					
				}
			});
		} catch (Exception e) {
			// Any failure while loading only prints the trace; the entrance and back buttons below
			// are still set up.
			e.printStackTrace();
		}
		
		findViewById(R.id.selector_groupentrance).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=IntentManager.createIntent(PickUserActivity.this, SingleUserGroupPicker.class);
				// Both children are started with request code 0, so onActivityResult tells them
				// apart by result code alone.
				startActivityForResult(intent, 0);
			}
		});
		
		findViewById(R.id.selector_friendsentrance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=IntentManager.createIntent(PickUserActivity.this, AllUserPickerActivity.class);
				startActivityForResult(intent, 0);
				
			}
		});
		
		findViewById(R.id.back_addgoodfriends_ui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes without setting a result.
				PickUserActivity.this.finish();
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes on results ALL_USER_PICKER_RESULT, SINGLE_USER_GROUP_RESULT and 2008, handing the
		// picked "targetid" on to the caller under the same result code. Any other result,
		// including a cancel, keeps this screen open.
		switch (resultCode) {
		case AllUserPickerActivity.ALL_USER_PICKER_RESULT:
			String targetid = data.getStringExtra("targetid");
			// The id is forwarded under the same key, so the caller reads "targetid" whichever
			// child supplied it.
			setResult(resultCode, new Intent().putExtra("targetid", targetid));
			this.finish();
			break;
		case SingleUserGroupPicker.SINGLE_USER_GROUP_RESULT:
			String targetid1 = data.getStringExtra("targetid");
			setResult(resultCode, new Intent().putExtra("targetid", targetid1));
			this.finish();
			break;
			
		case 2008:
			String targetid2 = data.getStringExtra("targetid");
			setResult(resultCode, new Intent().putExtra("targetid", targetid2));
			this.finish();
			break;

		default:
			break;
		}
		
		
	}

}
