/*
 * Edits the visit details of an illness case: hospital, office, date and two record numbers.
 * onCreate reads any existing values and the "editable" flag from the extras and fills the form,
 * and initView wires the pickers and the save button only when editing is allowed. Hospital and
 * office come back from other activities through onActivityResult, and the date from a date picker
 * dialog. The numbers are read from the two text fields on save and whenever the screen stops.
 * Save hands every value back under the same keys onCreate reads, with result code
 * ILLCASE_DETAIL_ADD_RESULT.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.list.LevelOneOfficeActivity;
import net.eltatra.doctor.activity.list.ProvinceListActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.PrefsHelper;

public class IllCaseDetailsActivity extends BaseActivity{
	
	/**
	 * Result code set on save; the three private constants below are request and dialog ids used
	 * only inside this screen.
	 */
	public static final int ILLCASE_DETAIL_ADD_RESULT = 411;
	private static final int ILLCASE_DETAIL_CHOOSE_HOSPITAL = 412;
	private static final int ILLCASE_DETAIL_CHOOSE_OFFICE = 413;
	private static final int ILLCASE_DETAIL_CHOOSE_DATE = 414;
	/**
	 * With no extras at all this stays false, so the form is read-only; with extras but no
	 * "editable" key it defaults to true.
	 */
	private boolean editAbled;
	private String hospital = null;
	private String office = null;
	private String illdate = null;
	private String num1 = null;
	private String num2 = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illcase_add_illdetails);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	editAbled = bundle.getBoolean("editable", true);
        	
        	hospital = bundle.getString("hospital");
    		office = bundle.getString("office");
    		illdate = bundle.getString("illdate");
    		num1 = bundle.getString("numtype1");
    		num2 = bundle.getString("numtype2");
        }
        // The form is filled only when at least one value was passed in.
        if(hospital!=null || office!=null || illdate!=null || num1!=null || num2!=null){
        	initViewByData();
        }
        
        initView();
    }
	
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ILLCASE_DETAIL_CHOOSE_DATE:
			Calendar calendar = Calendar.getInstance();  
		     dialog = new DatePickerDialog(this,new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The month is zero-based, hence +1. For example, day 5 of the third month
					// gives monthOfYear = 2 and the text "<year>-3-5", with no zero padding.
					illdate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					TextView text = (TextView)findViewById(R.id.illcase_add_detailinfo_date);
					text.setText(illdate);
				}
			}, calendar.get(Calendar.YEAR),  
		            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity that sends data triggers a refresh of every form field from this
		// class's fields, the two numbers included.
		if(data!=null){
			switch (requestCode) {
			case ILLCASE_DETAIL_CHOOSE_HOSPITAL:
				hospital = data.getStringExtra("hospitalname");
				break;
			case ILLCASE_DETAIL_CHOOSE_OFFICE:
				office = data.getStringExtra("leveloneName");
				break;
			default:
				break;
			}
			// The typed numbers survive this refresh because onStop saved them into num1 and num2
			// when the picker activity covered this screen.
			initViewByData();
		}
	}
	
	private void initViewByData(){
		TextView hos = (TextView)findViewById(R.id.illcase_add_detailinfo_hospital);
		hos.setText(hospital);
		TextView off = (TextView)findViewById(R.id.illcase_add_detailinfo_office);
		off.setText(office);
		TextView iDate = (TextView)findViewById(R.id.illcase_add_detailinfo_date);
		iDate.setText(illdate);
		EditText ed1 = (EditText)findViewById(R.id.illcase_add_detailinfo_AD);
		ed1.setText(num1);
		EditText ed2 = (EditText)findViewById(R.id.illcase_add_detailinfo_outpatient);
		ed2.setText(num2);
	}
	
	/**
	 * Stores the current contents of both number fields, as empty strings when a field is empty.
	 */
	private void readNumbers(){
		EditText ed1 = (EditText)findViewById(R.id.illcase_add_detailinfo_AD);
		num1 = ed1.getText().toString();
		EditText ed2 = (EditText)findViewById(R.id.illcase_add_detailinfo_outpatient);
		num2 = ed2.getText().toString();
	}
	
	private void initView(){
		findViewById(R.id.about_btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageButton saveBtn = (ImageButton)findViewById(R.id.illcase_add_illdetails_save);
		// In read-only mode none of the picker or save listeners are set, so only the back button
		// reacts.
		if(editAbled){
			findViewById(R.id.illcase_add_detailinfo_hospital_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = IntentHelper.createIntent(IllCaseDetailsActivity.this, ProvinceListActivity.class);
        			intent.putExtra("target", "hospital");
        			UserFriendDao dao = new UserFriendDao();
        			User user = dao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
        			// The city id is passed only when the current user exists and has a positive
        			// location.
        			if (user != null && user.getLocation() > 0) {
        				intent.putExtra("cityid", String.valueOf(user.getLocation()));
        			}
        			startActivityForResult(intent, ILLCASE_DETAIL_CHOOSE_HOSPITAL);
				}
			});
			findViewById(R.id.illcase_add_detailinfo_office_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(IllCaseDetailsActivity.this,LevelOneOfficeActivity.class);
					startActivityForResult(intent, ILLCASE_DETAIL_CHOOSE_OFFICE);
				}
			});
			findViewById(R.id.illcase_add_detailinfo_date_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showDialog(ILLCASE_DETAIL_CHOOSE_DATE);
					
				}
			});
			findViewById(R.id.illcase_add_illdetails_save).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Pulls in the latest typed numbers before they are packed into the result.
					readNumbers();
					Intent intent = new Intent(IllCaseDetailsActivity.this,IllCaseAddActivity.class);
					
					intent.putExtra("hospital", hospital);
					intent.putExtra("office", office);
					intent.putExtra("illdate", illdate);
					intent.putExtra("numtype1", num1);
					intent.putExtra("numtype2", num2);
					
					setResult(ILLCASE_DETAIL_ADD_RESULT, intent);
					
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}else{
			// The save button is hidden and both number fields lose focusability, so nothing on
			// the form can be changed.
			saveBtn.setVisibility(View.INVISIBLE);
			EditText ed1 = (EditText)findViewById(R.id.illcase_add_detailinfo_AD);
			ed1.setFocusable(editAbled);
			EditText ed2 = (EditText)findViewById(R.id.illcase_add_detailinfo_outpatient);
			ed2.setFocusable(editAbled);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs whenever another activity covers this one, so the typed numbers are already saved
		// when a picker result refreshes the form.
		readNumbers();
	}

}
