/*
 * Reads the device's phone contacts on a background thread and lists them. Tapping a row returns
 * that contact's name and phone number to the calling activity as a result. An AsyncTask shows a
 * loading dialog and turns each PhoneContact into a User, with the contact name as real name and
 * the phone number as username. It then binds that list to the ListView and dismisses the dialog.
 * A tap cleans up the number, sets the result and finishes the activity, so this screen is meant
 * to be started for a result.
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
import net.eltatra.doctor.bean.PhoneContact;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.ContactReader;
import net.eltatra.doctor.dialog.LoadingDialog;

public class IllCaseLocalRosterActivity extends BaseActivity {

	/**
	 * Result code passed to setResult when a contact is picked; the caller matches it in its
	 * result handler.
	 */
	public static final int LOCAL_ROSTER_RESULT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_user_localroster);
		// The contact load starts here, so it runs again each time onCreate runs.
		initView();
	}

	private void initView() {

		AsyncTask<Integer, Integer, List<User>> task = new AsyncTask<Integer, Integer, List<User>>() {
			private ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new LoadingDialog(IllCaseLocalRosterActivity.this, "正在加载...");
				progressDialog.show();
			}

			@Override
			protected List<User> doInBackground(Integer... params) {
				// Runs off the UI thread; with no contacts the list comes back empty and the
				// ListView simply shows no rows.
				List<User> list = new ArrayList<User>();
				ContactReader contactReader = new ContactReader(IllCaseLocalRosterActivity.this);
				List<PhoneContact> contacts = contactReader.getAllContacts();
				for (PhoneContact c : contacts) {
					User user = new User();
					user.setRealName(c.getName());
					// The phone number is kept in the username field, which getView and onClick
					// later read back as the number.
					user.setUsername(c.getPhone());
					list.add(user);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<User> result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so views may be touched here; the adapter
				// reads result directly, so that list must not change afterwards.
				ListView localRoster = (ListView) findViewById(R.id.illcase_user_rosterlist);
				localRoster.setAdapter(new BaseAdapter() {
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
						ViewHolder holder = null;
						// A fresh row inflates the layout and stores a new holder in its tag; a
						// recycled row reuses that holder and skips the findViewById calls.
						if (convertView == null) {
							convertView = LayoutInflater.from(IllCaseLocalRosterActivity.this).inflate(R.layout.item_illcase_user_remoteroster, null);
							holder = new ViewHolder();
							holder.setUsername((TextView) convertView.findViewById(R.id.illcase_roster_name));
							holder.setPhone((TextView) convertView.findViewById(R.id.illcase_roster_phone));
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.getUsername().setText(result.get(position).getRealName());
						holder.getPhone().setText(result.get(position).getUsername());
						// The listener is replaced on every bind because recycled rows move to new
						// positions; the captured position always matches the row just bound.
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// This intent only carries extras back through setResult and is
								// never started.
								Intent data = new Intent(IllCaseLocalRosterActivity.this ,IllCaseUserEditActivity.class);
								String phone = result.get(position).getUsername();
								// strip the international prefix before returning the number
								if(phone.startsWith("+")){
									// replace drops every plus sign, not only the first;
									// "+8613800000000" becomes "8613800000000", and the next check
									// cuts it to "13800000000".
									phone = phone.replace("+", "");
								}
								// Runs whether or not a plus was present, so a number that simply
								// begins with 86 is shortened as well.
								if(phone.startsWith("86")){
									phone = phone.substring(2);
								}
								data.putExtra("localphone", phone);
								
								data.putExtra("localusername", result.get(position).getRealName());
								// setResult must come before finish so the caller receives the
								// code and extras.
								IllCaseLocalRosterActivity.this.setResult(LOCAL_ROSTER_RESULT, data);
								IllCaseLocalRosterActivity.this.finish();
							}
						});
						return convertView;
					}

					final class ViewHolder {
						private TextView username;
						private TextView phone;

						public TextView getPhone() {
							return phone;
						}

						public void setPhone(TextView phone) {
							this.phone = phone;
						}

						public TextView getUsername() {
							return username;
						}

						public void setUsername(TextView username) {
							this.username = username;
						}

					}

				});

				// Any exception from dismiss is printed and ignored, and the adapter already set
				// stays in place.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		task.execute(0);
	}

}
