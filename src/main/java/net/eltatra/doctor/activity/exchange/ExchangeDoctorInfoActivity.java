/*
 * Shows a doctor's profile, consultation fee and weekly clinic schedule so a patient can be
 * transferred to that doctor. onCreate reads the doctor and patient ids from the intent, then
 * loads the profile synchronously. It then starts two background tasks, one for the fee and one
 * for the clinic schedule. The schedule reply is parsed into a 7-day by 3-slot grid of "0"/"1"
 * strings and painted onto a matching grid of ImageViews. Confirming opens
 * ExchangePatientConfirmActivity for a result. A reply containing "ok" is passed back to this
 * activity's caller, and this activity then finishes.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetClinicSettingTask;
import net.eltatra.doctor.task.network.GetOneKVTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.widget.CircularImage;

public class ExchangeDoctorInfoActivity extends BaseActivity {

	private CircularImage doctor_header;
	private TextView doctor_username;
	private TextView doctor_title;
	private TextView doctor_goodat;
	private Button confirm_button;
	private ImageButton back_btn;
	/**
	 * Profile loaded in initData. While it is null the confirm button does nothing.
	 */
	private User user = null;
	private String doctorId = "";
	private String patientId = "";
	/**
	 * Fee passed to the confirm screen. It keeps "2000" until the fee task replies, and becomes
	 * "0" when the reply is null, empty or "0".
	 */
	private String exchangeFee = "2000";
	private TextView exchange_fee;
	
	private TextView notSetTxt;
	private LinearLayout settedLayout;

	/**
	 * Tapping this layout looks up the doctor again and opens their friend profile.
	 */
	private RelativeLayout doctorInfo;
	
	/**
	 * Created on the main thread in onCreate, so runnables posted from worker threads change views
	 * on the main thread.
	 */
	private Handler handler = null;
	/**
	 * One inner list per day, Monday first, each holding am, pm and night flags; "1" marks an
	 * active slot. The same indices are used in viewsList.
	 */
	private List<List<String>> clinicSettingList;
	private List<List<ImageView>> viewsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_doctor_info);
		// Either extra may be absent, which leaves the id null; initClinicSettingData then shows a
		// failure toast for a null doctor id.
		doctorId = getIntent().getStringExtra("doctor");
		patientId = getIntent().getStringExtra("patient");
		initView();
		initData();

		// The handler and both grids must exist before initClinicSettingData, because its reply
		// handler posts through the handler and writes into the grids.
		handler = new Handler();
		clinicSettingList = new ArrayList<List<String>>();
		// Pre-fills all 21 slots with "0", so days or slots missing from the server reply read as
		// inactive.
		for (int i = 0; i < 7; i++) {
			List<String> tmp = new ArrayList<String>();
			tmp.add("0");
			tmp.add("0");
			tmp.add("0");
			clinicSettingList.add(tmp);
		}
		
		initViewsList();
		
		initClinicSettingData(doctorId);
	}

	private void initView() {
		doctor_header = (CircularImage) findViewById(R.id.exchange_doctor_info_header);
		doctor_username = (TextView) findViewById(R.id.exchange_doctor_info_username);
		doctor_title = (TextView) findViewById(R.id.exchange_doctor_info_title);
		doctor_goodat = (TextView) findViewById(R.id.exchange_doctor_info_goodat);
		confirm_button = (Button) findViewById(R.id.exchange_doctor_info_confirm);
		back_btn = (ImageButton) findViewById(R.id.about_btn_back);
		exchange_fee = (TextView) findViewById(R.id.exchange_fee_txt);
		notSetTxt = (TextView) findViewById(R.id.clinic_not_set_txt);
		settedLayout = (LinearLayout) findViewById(R.id.clinic_setted_layout);
		doctorInfo = (RelativeLayout) findViewById(R.id.exchange_doctor_info_layout);
		
		// The "not set" text is shown until the schedule reply proves at least one slot is set.
		settedLayout.setVisibility(View.GONE);
		notSetTxt.setVisibility(View.VISIBLE);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		confirm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user != null) {
					Intent intent = IntentManager.createIntent(ExchangeDoctorInfoActivity.this, ExchangePatientConfirmActivity.class);
					intent.putExtra("doctor", doctorId);
					intent.putExtra("patient", patientId);
					intent.putExtra("exchangeFee", exchangeFee);
					// Request code 1111; onActivityResult does not check it and reacts only to the
					// returned "result" extra.
					IntentManager.startIntentForResult(ExchangeDoctorInfoActivity.this, intent, 1111);
				}
			}
		});
		
		doctorInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Only an id of exactly eight characters is looked up; any other id shows the
					// "user does not exist" toast.
					if (doctorId != null && !doctorId.equals("") && doctorId.length() == 8) {
						final ProgressDialog progressDialog = new CustomProgressDialog(ExchangeDoctorInfoActivity.this, "正在查找...");
						GetUserInfoTask infoTask = new GetUserInfoTask();
						infoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
							@Override
							public void handle() {
								progressDialog.show();
							}
						});
						infoTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
							@Override
							public void handle(User user) {
								Intent intent = IntentManager.createIntent(ExchangeDoctorInfoActivity.this, FriendsInfoActivity.class);
								Bundle bundle = new Bundle();
								// A null user means the lookup found nobody, so the else branch
								// shows the same "does not exist" toast.
								if (user != null) {
									bundle.putInt("isNull", Constance.TYPE_NOTNULL);
						            bundle.putInt("gender", user.getGender());
						            bundle.putString("realName", StringUtils.isNullOrBlank(user.getRealName()) ? user.getDpNumber() : user.getRealName());
						            bundle.putInt("userTpye", user.getUserType());
						            bundle.putString("userId", user.getDpNumber());
						            // Missing profile properties fall back to fixed placeholder
						            // texts, so FriendsInfoActivity always receives a string for
						            // these keys.
						            bundle.putString("office", user.getProperties().get("department") == null ? "未知 " : user.getProperties().get("department"));
						            bundle.putString("hospital", user.getProperties().get("hospital") == null ? "未知 " : user.getProperties().get("hospital"));
						            bundle.putString("header", user.getHeader() == null ? null : user.getHeader());
						            bundle.putString("profession", user.getProperties().get("title") == null ? "其它" : user.getProperties().get("title"));
						            bundle.putString("remark", user.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : user.getProperties().get("goodat"));
						            bundle.putLong("birthday", user.getBirthday());
						            bundle.putInt("location", user.getLocation());
						            bundle.putInt("status", user.getStatus());
						            bundle.putString("maritalStatus", user.getProperties().get("maritalStatus") == null ? "保密" : user.getProperties().get("maritalStatus"));
						            bundle.putBoolean("saveStatus", true);
						            
						            // The friend status comes from the local store, not the
						            // server. No local record and any relation other than 3 both
						            // give add_or_no 2.
						            UserDaoImpl friendDao = new UserDaoImpl();
							        User localUser = friendDao.getFriendById(user.getDpNumber());
							        
						            if (localUser == null) {
						            	bundle.putInt("add_or_no", 2);
						            } else {
						            	if (localUser.getRelation() == 3) {
						            		//已添加
						            		bundle.putInt("add_or_no", 1);
						            	} else {
						            		//未添加
						            		bundle.putInt("add_or_no", 2);
						            	}
						            }
						            // Dismissal is wrapped because it can throw, for example if
						            // the activity window is already gone; the navigation still
						            // proceeds.
						            try {
										progressDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									intent.putExtras(bundle);
									ExchangeDoctorInfoActivity.this.startActivity(intent);
								} else {
									try {
										progressDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									Toast.makeText(ExchangeDoctorInfoActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
								}
							}
						});
						infoTask.execute(doctorId);
					} else {
						Toast.makeText(ExchangeDoctorInfoActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
					}
			}
		});
		
	}

	private void initData() {
		if (getIntent() != null) {
			try {
				// Runs directly on the calling thread during onCreate. Any exception is printed
				// and leaves user null, which skips all profile display and the fee request.
				user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(doctorId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (user != null) {
				try {
					// The OutOfMemoryError is caught as well, so a failed header image does not
					// stop the name and title from being filled in.
					ImageLoader.getInstance()
							.displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()), doctor_header);
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
				doctor_username.setText(user.getRealName());
				doctor_title.setText((CharSequence) user.getProperties().get("title"));
				doctor_goodat.setText((CharSequence) user.getProperties().get("goodat"));
				
				final CustomProgressDialog dialog = new CustomProgressDialog(ExchangeDoctorInfoActivity.this, "正在加载，请稍候...");
	    		
	    		// Requests the value stored under the key "exchange_fee" for the doctor's number.
	    		GetOneKVTask.OneKVBean bean = new GetOneKVTask.OneKVBean(user.getDpNumber(), "exchange_fee");
	    		GetOneKVTask task = new GetOneKVTask();
	    		task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
					@Override
					public void handle() {
						dialog.show();
					}
	    		});
	    		
	    		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
					@Override
					public void handle(String result) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result != null) {
							// Strips quotes and newlines from the raw reply; for example
							// "\"50\"\n" becomes "50" and is shown as "50元".
							String fee = result.replace("\"", "").replace("\n", "");
							// Both an empty value and "0" count as free, and exchangeFee is
							// normalised to "0".
							if (fee.equals("") || fee.equals("0")) {
								exchange_fee.setText("免费");
								exchangeFee = "0";
							} else {
								exchangeFee = fee;
								exchange_fee.setText(exchangeFee + "元");
							}
						} else {
							exchange_fee.setText("免费");
							exchangeFee = "0";
						}
					}
	    		});
	    		
	    		AsyncTaskUtils.execute(task, new GetOneKVTask.OneKVBean[]{bean});
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent whose "result" contains "ok" is forwarded unchanged with code 1111,
		// and this screen closes, so the caller sees the confirmation result directly.
		if (data != null) {
			String result = data.getStringExtra("result");
			if (result != null && !result.equals("")) {
				if (result.contains("ok")) {
					setResult(1111, data);
					finish();
				}
			}
		}
		
	}
	
	/**
	 * Builds the 7×3 view grid with the same day and slot order as clinicSettingList;
	 * initClinicSetting depends on this alignment.
	 */
	private void initViewsList() {
		viewsList = new ArrayList<List<ImageView>>();
		for (int i = 0; i < 7; i++) {
			List<ImageView> tmp = new ArrayList<ImageView>();
			viewsList.add(tmp);
		}
		viewsList.get(0).add((ImageView) findViewById(R.id.mon_am));
		viewsList.get(0).add((ImageView) findViewById(R.id.mon_pm));
		viewsList.get(0).add((ImageView) findViewById(R.id.mon_night));
		
		viewsList.get(1).add((ImageView) findViewById(R.id.tue_am));
		viewsList.get(1).add((ImageView) findViewById(R.id.tue_pm));
		viewsList.get(1).add((ImageView) findViewById(R.id.tue_night));

		viewsList.get(2).add((ImageView) findViewById(R.id.wed_am));
		viewsList.get(2).add((ImageView) findViewById(R.id.wed_pm));
		viewsList.get(2).add((ImageView) findViewById(R.id.wed_night));

		viewsList.get(3).add((ImageView) findViewById(R.id.thu_am));
		viewsList.get(3).add((ImageView) findViewById(R.id.thu_pm));
		viewsList.get(3).add((ImageView) findViewById(R.id.thu_night));

		viewsList.get(4).add((ImageView) findViewById(R.id.fri_am));
		viewsList.get(4).add((ImageView) findViewById(R.id.fri_pm));
		viewsList.get(4).add((ImageView) findViewById(R.id.fri_night));

		viewsList.get(5).add((ImageView) findViewById(R.id.sat_am));
		viewsList.get(5).add((ImageView) findViewById(R.id.sat_pm));
		viewsList.get(5).add((ImageView) findViewById(R.id.sat_night));

		viewsList.get(6).add((ImageView) findViewById(R.id.sun_am));
		viewsList.get(6).add((ImageView) findViewById(R.id.sun_pm));
		viewsList.get(6).add((ImageView) findViewById(R.id.sun_night));
	}
	
	/**
	 * Hides the schedule grid and shows the "not set" text; it must run on the main thread.
	 */
	Runnable notSetRunnable = new Runnable() {
		@Override
		public void run() {
			settedLayout.setVisibility(View.GONE);
			notSetTxt.setVisibility(View.VISIBLE);
		}
	};
	
	private void showNotSet() {
		if (settedLayout != null && handler != null && notSetTxt != null && notSetRunnable != null) {
			// A worker thread only posts the runnable, so the visibility change happens later on
			// the main thread, after the current callback returns.
			new Thread() {
				public void run() {
					handler.post(notSetRunnable);
				}
			}.start();
		}
	}
	
	/**
	 * Shows the schedule grid and hides the "not set" text.
	 */
	Runnable settedRunnable = new Runnable() {
		@Override
		public void run() {
			settedLayout.setVisibility(View.VISIBLE);
			notSetTxt.setVisibility(View.GONE);
		}
	};
	
	private void showSetted() {
		if (settedLayout != null && handler != null && notSetTxt != null && settedRunnable != null) {
			new Thread() {
				public void run() {
					handler.post(settedRunnable);
				}
			}.start();
		}
	}

	/**
	 * Fetches the schedule string for the given user id and parses it into clinicSettingList.
	 * Visibility is decided from the whole string before parsing. Only a non-empty reply that
	 * splits into days reaches initClinicSetting.
	 */
	private void initClinicSettingData(final String user_id) {
		if (user_id != null && !user_id.equals("")) {
			final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载，请稍候...");
			final GetClinicSettingTask task = new GetClinicSettingTask();
			task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
				@Override
				public void handle() {
					dialog.show();
				}
			});
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
				@Override
				public void handle(String result) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null or empty reply leaves the "not set" text shown and repaints nothing.
					if (result != null && !result.equals("")) {
						result = result.replaceAll("\"", "").replaceAll("\n", "");
						// A single "1" anywhere in the reply is enough to show the grid.
						if (result.contains("1")) {
							showSetted();
						} else {
							showNotSet();
						}
						// Days are separated by ";" and slots within a day by ",". For example
						// "1,0,0;0,1,0" sets Monday am and Tuesday pm to "1", and Wednesday to
						// Sunday keep their "0".
						String[] dayTexts = result.split(";");
						
						if (dayTexts != null && dayTexts.length > 0) {
							for (int i = 0; i < dayTexts.length; i++) {
								if (dayTexts[i] != null && !dayTexts[i].equals("")) {
									String[] slots = dayTexts[i].split(",");
									if (slots != null && slots.length > 0) {
										for (int j = 0; j < slots.length; j++) {
											// Each slot value is copied as-is into the day's list
											// in order, so position j maps to am, pm or night.
											if (clinicSettingList.get(i) != null && clinicSettingList.get(i).get(j) != null) {
												clinicSettingList.get(i).set(j, slots[j]);
											}
										}
									}
								}
							}
						} else {
							showNotSet();
							return;
						}
					} else {
						showNotSet();
						return;
					}
					
					// Reached only after parsing, so the painted grid reflects the latest reply on
					// top of the "0" defaults.
					initClinicSetting();
				}
			});
			
			AsyncTaskUtils.execute(task, new String[]{user_id});
		} else {
			Toast.makeText(this, "门诊设置获取失败！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Paints every slot from the parsed flags. It returns early only when the grid is missing or
	 * empty.
	 */
	private void initClinicSetting() {
		if (clinicSettingList == null || clinicSettingList.size() <= 0) {
			return;
		}
		
		for (int i = 0; i < clinicSettingList.size(); i++) {
			if (clinicSettingList.get(i) != null && viewsList.get(i) != null) {
				for (int j = 0; j < clinicSettingList.get(i).size(); j++) {
					if (clinicSettingList.get(i).get(j) != null && viewsList.get(i).get(j) != null) {
						ImageView tmp = viewsList.get(i).get(j);
						// Only the exact string "1" counts as active, shown as the selected dot on
						// grey (238,238,238). Every other value gets the unselected dot on white.
						if (clinicSettingList.get(i).get(j).equals("1")) {
							ImageLoader.getInstance()
							.displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.clinic_selected_dot), tmp, ImageLoaderUtils.getDefaultDisplayOptions());
							tmp.setBackgroundColor(Color.rgb(238, 238, 238));
						} else {
							ImageLoader.getInstance()
							.displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.clinic_noselect_dot), tmp, ImageLoaderUtils.getDefaultDisplayOptions());
							tmp.setBackgroundColor(Color.rgb(255, 255, 255));
						}
					}
				}
			}
		}
	}
	
}
