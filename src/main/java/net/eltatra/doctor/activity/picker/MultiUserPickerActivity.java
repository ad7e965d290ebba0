/*
 * Shows all users of types 1 and 2 in one list and lets the user pick several of them. Each pick
 * adds the user's avatar to the front of a strip and records their dp number once; this screen
 * offers no way to undo a pick. The finish button returns the recorded numbers as one comma-joined
 * "selectids" string under MULTI_USER_PICKER_RESULT.
 */
package net.eltatra.doctor.activity.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.adapter.AllUserPickerAdapter;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class MultiUserPickerActivity extends BaseActivity {
	
	public static final int MULTI_USER_PICKER_RESULT=2004;
	
	
	@ControlInjection(R.id.friends_selected_list)
	private LinearLayout linearLayout;
	@ControlInjection(R.id.all_friends_list)
	private ListView listView;
	
	private ImageView back_addgoodfriends_ui;
	
	private CommonsLog logger = CommonsLog.getLog(getClass());
	
	private List<String> userIdList=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.common_activity_multi_user_picker);
		
		try {
			// Type 1 users come first, then type 2, and a row position indexes into the combined
			// users list built here.
			List<User> doctors=new UserDaoImpl().getAllUser(1);
			List<User> patients=new UserDaoImpl().getAllUser(2);
			final List<User> users=new ArrayList<User>();
			users.addAll(doctors);
			users.addAll(patients);
			
			listView.setAdapter(new AllUserPickerAdapter(MultiUserPickerActivity.this, users));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					User user=users.get(position);
					// Dp numbers already chosen are ignored, so tapping the same user twice adds
					// only one avatar.
					if(!userIdList.contains(user.getDpNumber())){
						AsyncImageView imageView=new AsyncImageView(MultiUserPickerActivity.this);
						ViewGroup.MarginLayoutParams params=new ViewGroup.MarginLayoutParams(0, 0);
						params.width=DimensionUtils.convertDipToPixels(getResources(),60);
						params.height=DimensionUtils.convertDipToPixels(getResources(),60);
						imageView.setLayoutParams(params);
						imageView.setImagePath(user.getHeader());
						// Index 0 puts the newest pick at the start of the strip; each avatar is
						// 60dp square, converted to pixels.
						linearLayout.addView(imageView, 0);
						userIdList.add(user.getDpNumber());
					}
				}
			});
			
		} catch (Exception e) {
			// If loading fails, the error is only logged and the list gets no adapter; the finish
			// and back buttons below are still wired.
			logger.error(e.getMessage(), e);
		}
		
		
		findViewById(R.id.select_user_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ids are joined in pick order, e.g. picking "a" then "b" gives "a,b".
				String selectids=StringUtils.join(userIdList, ",");
				Intent intent = new Intent(); 
				intent.putExtra("selectids", selectids);
				setResult(MULTI_USER_PICKER_RESULT, intent);
				MultiUserPickerActivity.this.finish();
				
			}
		});
		findViewById(R.id.back_addgoodfriends_ui).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back opens MessageChatActivity and closes without setting a result.
				startActivity(IntentManager.createIntent(MultiUserPickerActivity.this, MessageChatActivity.class));
				MultiUserPickerActivity.this.finish();
				
			}
		});
	}
	
	 

}
