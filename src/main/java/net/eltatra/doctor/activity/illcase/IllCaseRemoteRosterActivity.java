/*
 * Shows the friend users from UserFriendDao as a list of names and numbers, and hands the chosen
 * one back to the launching activity. onCreate sets the layout and then initView starts an
 * AsyncTask. onPreExecute shows a loading dialog, doInBackground wraps each User in a
 * DoctorContactItem off the UI thread, and onPostExecute builds the list adapter and dismisses the
 * dialog. Tapping a row sets a result and finishes, so the caller only sees the pick if it started
 * this activity for a result.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;

public class IllCaseRemoteRosterActivity extends BaseActivity{
	
	
	/**
	 * Result code passed to setResult when a row is tapped, which the caller checks in
	 * onActivityResult to recognise a roster pick.
	 */
	public static final int REMOTE_ROSTER_RESULT = 1;
	
	private void initView(){
		
		
		new AsyncTask<Integer, Integer,  List<DoctorContactItem>>(){
			
			// Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, so it
			// is always set before dismiss runs.
			ProgressDialog progressDialog = null;

			@Override
			protected  List<DoctorContactItem> doInBackground(Integer... arg0) {
				
				List<DoctorContactItem> datas = new ArrayList<DoctorContactItem>();
				List<User> users = new UserFriendDao().getAllUser(1);
				for(User user : users){
					datas.add(new DoctorContactItem(user));
				}
				return datas;
			}
			
			protected void onPostExecute(final  List<DoctorContactItem>  result) {
				super.onPostExecute(result);
				// The list view is looked up only after loading, which relies on onCreate having
				// called setContentView before initView.
				ListView listView = (ListView) findViewById(R.id.illcase_user_rosterlist);
				
				listView.setAdapter(new BaseAdapter(){

					@Override
					public int getCount() {
						return result.size();
					}

					@Override
					public Object getItem(int position) {
						return result.get(position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						
						
						RosterViewHolder holder = null;
						// Rows are inflated once and then recycled, and the holder kept in the
						// view's tag stores the two TextViews so recycled rows skip findViewById.
						if(convertView == null){
							convertView = LayoutInflater.from(IllCaseRemoteRosterActivity.this).inflate(R.layout.item_illcase_user_remoteroster, null);
							
							holder = new RosterViewHolder();
							holder.setUsername((TextView) convertView.findViewById(R.id.illcase_roster_name)) ;
							holder.setPhone((TextView) convertView.findViewById(R.id.illcase_roster_phone)) ;
							convertView.setTag(holder);
							
						}else{
							holder = (RosterViewHolder) convertView.getTag();
						}
						
						holder.getUsername().setText(result.get(position).getUser().getRealName());
						holder.getPhone().setText(result.get(position).getUser().getDpNumber());
						
						
						// A new listener is attached on every bind because a recycled row must
						// report the position it now shows, not the one it was inflated for.
						convertView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								
								Intent intent = new Intent(IllCaseRemoteRosterActivity.this, IllCaseUserEditActivity.class);
								// Only the dpNumber goes back, under the key remoteid, and the
								// target class is never started because the intent only carries
								// the extra to the caller.
								intent.putExtra("remoteid",   result.get(position).getUser().getDpNumber());
								
								setResult(REMOTE_ROSTER_RESULT, intent);
								
								
								
								finish();
							}
							
						});
						return convertView;
					}
					
					
					final class RosterViewHolder{
						
						private TextView username ;
						private TextView phone ;
						
						
						public TextView getUsername() {
							return username;
						}
						public TextView getPhone() {
							return phone;
						}
						public void setUsername(TextView username) {
							this.username = username;
						}
						public void setPhone(TextView phone) {
							this.phone = phone;
						}
						
					}
					
				});
				
				
				
				// Any exception from dismiss is printed rather than thrown, so the adapter that
				// was just set stays in place.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			} 
		

		       @Override
		       protected void onPreExecute() {
		           super.onPreExecute();
		           progressDialog = new LoadingDialog(IllCaseRemoteRosterActivity.this, "正在加载...");
		           progressDialog.show();
		      }

		}.execute(0);
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_user_remoteroster);
		
		initView();
		
		
	}
	
	

}
