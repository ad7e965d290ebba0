/*
 * Lets the signed-in user mark three time slots as on or off for each weekday, for two schedules,
 * a clinic one and a consultation one, shown one at a time. Clinic slots arrive from
 * ClinicSettingTask as seven comma-separated triples joined by semicolons, and they go back in the
 * same form through SavePropertyTask. Consultation slots arrive and leave as a ClinicHours whose
 * per-day value packs the three slots into one code from 0 to 7. clinicType decides which of
 * clinicList and consultList a tap edits, which icons replaceRes draws and which save path runs.
 * changeList and isChanged track unsaved taps, so leaving or switching tabs with edits first asks
 * through dialog whether to save.
 */
package net.eltatra.doctor.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicHours;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.ClinicSettingTask;
import net.eltatra.doctor.task2.ClinicHoursTask;
import net.eltatra.doctor.task2.SaveClinicHoursTask;
import net.eltatra.doctor.task2.SavePropertyTask;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

/**
 * 设置门诊时间或者会诊时间
 */
public class ClinicSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The annotation declares how these fields are bound to views. The code below uses them only
	 * for the header title and description, the two tab icons and labels, and the two tab panels
	 * whose visibility swaps.
	 */
	@FieldOrdinal(R.id.clinic_setting_cancel)
	private TextView clinic_setting_cancel;
	@FieldOrdinal(R.id.clinic_setting_title)
	private TextView clinic_setting_title;
	@FieldOrdinal(R.id.clinic_setting_content)
	private TextView clinic_setting_content;
	@FieldOrdinal(R.id.clinic_setting_save)
	private TextView clinic_setting_save;
	@FieldOrdinal(R.id.clinic_setting_consult_icon)
	private ImageView clinic_setting_consult_icon;
	@FieldOrdinal(R.id.clinic_setting_clinic_icon)
	private ImageView clinic_setting_clinic_icon;
	@FieldOrdinal(R.id.clinic_setting_consult_text)
	private TextView clinic_setting_consult_text;
	@FieldOrdinal(R.id.clinic_setting_clinic_text)
	private TextView clinic_setting_clinic_text;
	@FieldOrdinal(R.id.clinic_setting_clinic_view)
	private View clinic_setting_clinic_view;
	@FieldOrdinal(R.id.clinic_setting_consult_view)
	private View clinic_setting_consult_view;
	/**
	 * There is one row per weekday. setBackgroundColor gives the row of the most recently tapped
	 * day the highlight color and every other row the plain color.
	 */
	@FieldOrdinal(R.id.layout_monday)
	private LinearLayout layout_monday;
	@FieldOrdinal(R.id.layout_tuesday)
	private LinearLayout layout_tuesday;
	@FieldOrdinal(R.id.layout_wednesday)
	private LinearLayout layout_wednesday;
	@FieldOrdinal(R.id.layout_thurday)
	private LinearLayout layout_thurday;
	@FieldOrdinal(R.id.layout_friday)
	private LinearLayout layout_friday;
	@FieldOrdinal(R.id.layout_saturday)
	private LinearLayout layout_saturday;
	@FieldOrdinal(R.id.layout_sunday)
	private LinearLayout layout_sunday;
	
	/**
	 * Holds seven lists, Monday first, each with three slot icons in the order am, pm, night,
	 * filled by initView. The show methods pair viewsList.get(i).get(j) with the same day and slot
	 * index in clinicList or consultList.
	 */
	private List<List<ImageView>> viewsList;
	/**
	 * A seven by three grid of flags, rebuilt as all false each time either tab loads, so edits
	 * are counted from the last load rather than from onCreate.
	 */
	private List<List<Boolean>> changeList;
	/**
	 * 0门诊时间 1会诊时间
	 */
	private int clinicType = 0;

	/**
	 * Clinic slots as strings, one list of three per day, where "1" means on and any other value
	 * is drawn as off. The list is created once and only ever overwritten slot by slot, so a day
	 * that a load leaves out keeps its previous values.
	 */
	private List<List<String>> clinicList;
	/**
	 * Consultation slots in the same seven by three shape. setConsultSetting fills them from each
	 * day's code, and addDayStatus turns them back into codes.
	 */
	private List<List<String>> consultList;

	/**
	 * Stored boxed, but setIsChanged only ever assigns the literals true or false, so getIsChanged
	 * can be unboxed in conditions without meeting null.
	 */
	private Boolean isChanged = false;
	
	/**
	 * Request object for loading consultation hours. initConsultData replaces it on each load with
	 * a fresh one carrying the current user and type "1000".
	 */
	ClinicHours consultSettingFetch;
	/**
	 * Request object for saving consultation hours, reused across saves. saveConsultSetting
	 * overwrites the user, the type and all seven day codes before each send.
	 */
	ClinicHours consultSettingCommit;
	
	
	
	public Boolean getIsChanged() {
		return isChanged;
	}

	/**
	 * Normalizes the argument into a plain true or false. The argument must not be null, because
	 * the if statement unboxes it.
	 */
	public void setIsChanged(Boolean changed) {
		if(changed){
			isChanged = true;
		}else{
			isChanged = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views by id.
		setContentView(R.layout.activity_clinic_setting_new);
		// Both ClinicHours objects exist before any load or tab switch, so the consult tab
		// selector in settingClick can touch consultSettingCommit right away.
		consultSettingFetch = new ClinicHours();
		consultSettingCommit = new ClinicHours();
		consultSettingCommit.setDpnumber(PrefsHelper.getInstance().getCurrentUser());
		// Both schedules start as seven days of three "0" slots, so the show loops and tap
		// handlers find a slot to read even when a load brings nothing.
		clinicList = new ArrayList<List<String>>();
		for (int i = 0; i < 7; i++) {
			List<String> days = new ArrayList<String>();
			days.add("0");
			days.add("0");
			days.add("0");
			clinicList.add(days);
		}
		consultList = new ArrayList<List<String>>();
		for (int i = 0; i < 7; i++) {
			List<String> days = new ArrayList<String>();
			days.add("0");
			days.add("0");
			days.add("0");
			consultList.add(days);
		}
		// initView must run before initClinicData, because the clinic display indexes viewsList.
		initView();
		// The screen opens on the clinic tab, which is drawn once the clinic load finishes.
		initClinicData();
	}

	/**
	 * Resets the change flags, then fetches the current user's clinic string in the background.
	 * When the string arrives, this writes it into clinicList and switches the screen to the
	 * clinic tab. The tab switches even on a null or empty result, and in that case clinicList
	 * keeps what it already held.
	 */
	private void initClinicData() {
		changeList = new ArrayList<List<Boolean>>();
		for (int i = 0; i < 7; i++) {
			List<Boolean> changes = new ArrayList<Boolean>();
			changes.add(false);
			changes.add(false);
			changes.add(false);
			changeList.add(changes);
		}
		// The loading dialog shows when the task starts and is dismissed in its result callback.
		final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");
		ClinicSettingTask clinicTask = new ClinicSettingTask();
		clinicTask
				.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
					
					@Override
					public void handle() {
						dialog.show();
					}
				});
		clinicTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
			
			@Override
			public void handle(String value) {
				
				
				// Dismissal is wrapped so that an exception from dismissing does not stop the
				// parsing and display below.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				// Quote characters and newlines are stripped, the string is split into days on
				// ";", and each day is split into slots on ",". Group i goes to day i and value j
				// to slot j. Example: "1,0,0;0,1,1" turns on Monday am and Tuesday pm and night,
				// and days 2 to 6 keep their previous values.
				if (value != null && !value.equals("")) {
					String v = value.replaceAll("\"", "").replaceAll("\n", "");
					String source[] = v.split(";");
					if (source != null && source.length > 0) {
						for (int i = 0; i < source.length; i++) {
							// An empty group, as between two adjacent semicolons, leaves that day
							// unchanged.
							if (source[i] != null && !source[i].equals("")) {
								String day[] = source[i].split(",");
								if (day != null && day.length > 0) {
									for (int j = 0; j < day.length; j++) {
										if (clinicList.get(i) != null
												&& clinicList.get(i).get(j) != null) {
											clinicList.get(i).set(j, day[j]);
										}
									}
								}
							}
						}
					}
				}
				// Runs for every result, including null, so the clinic tab is drawn either way.
				initClinicSettingShow();
				
			}
		});
		// The current user's id is the task's only argument.
		TaskExecutor.execute(clinicTask,PrefsHelper.getInstance()
				.getCurrentUser());
	}

	/**
	 * Switches the header text, tab icons, tab label colors and panel visibility to the clinic
	 * tab, clears the changed flag, and redraws every slot icon from clinicList.
	 */
	private void initClinicSettingShow() {
		// Set before the redraw loop so that replaceRes picks the clinic icon set.
		clinicType = 0;
		setIsChanged(false);
		clinic_setting_title.setText(getResources().getString(
				R.string.setting_clinic_title));
		clinic_setting_content.setText(getResources().getString(
				R.string.setting_clinic_content));
		clinic_setting_clinic_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.clinic_blue));
		clinic_setting_consult_icon.setImageDrawable(getResources()
				.getDrawable(R.drawable.consultation_gray));
		clinic_setting_consult_text.setTextColor(getResources().getColor(
				R.color.setting_clinic_gray));
		clinic_setting_clinic_text.setTextColor(getResources().getColor(
				R.color.setting_clinic_blue));
		clinic_setting_clinic_view.setVisibility(View.VISIBLE);
		clinic_setting_consult_view.setVisibility(View.GONE);

		// Walks every day and slot, and skips a null day list, view list, value or view instead of
		// drawing it.
		if (clinicList != null && clinicList.size() > 0) {
			for (int i = 0; i < clinicList.size(); i++) {
				if (clinicList.get(i) != null && viewsList.get(i) != null) {
					for (int j = 0; j < clinicList.get(i).size(); j++) {
						if (clinicList.get(i).get(j) != null
								&& viewsList.get(i).get(j) != null) {
							replaceRes(viewsList.get(i).get(j), clinicList
									.get(i).get(j));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets the change flags and fetches the current user's consultation hours with type "1000"
	 * in the background. The consultation tab is drawn only if a non-null ClinicHours comes back.
	 * Otherwise the previous tab stays on screen with clinicType unchanged, although its change
	 * flags have already been cleared here.
	 */
	private void initConsultData() {
		
		changeList = new ArrayList<List<Boolean>>();
		for (int i = 0; i < 7; i++) {
			List<Boolean> changes = new ArrayList<Boolean>();
			changes.add(false);
			changes.add(false);
			changes.add(false);
			changeList.add(changes);
		}
		
		consultSettingFetch = new ClinicHours();
		consultSettingFetch.setDpnumber(PrefsHelper.getInstance()
				.getCurrentUser());
		// The same type value "1000" is written onto consultSettingCommit by saveConsultSetting
		// and by the consult tab selector.
		consultSettingFetch.setType("1000");
		
		final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");
		ClinicHoursTask clinicHoursTask = new ClinicHoursTask();
		clinicHoursTask
				.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
					
					@Override
					public void handle() {
						
						dialog.show();
						
					}
				});
		clinicHoursTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicHours>(){

			@Override
			public void handle(ClinicHours result) {
				
				dialog.dismiss();
				
				if (result != null) {
					initConsultSettingShow(result);
				}
				
			}
			
		});
		clinicHoursTask.execute(consultSettingFetch);
	}
	
	/**
	 * Applies a loaded ClinicHours to the consultation tab. The header, icons and panels switch to
	 * consult, each day's code is unpacked into consultList, and every slot icon is redrawn.
	 */
	private void initConsultSettingShow(ClinicHours result) {
		
		// clinicType has to be set before the replaceRes loop below, because replaceRes picks the
		// icon set from it. The tab only switches once consult data has arrived, so a null result
		// leaves the clinic tab in place.
		clinicType = 1;
		setIsChanged(false);
		
		clinic_setting_title.setText(getResources().getString(
				R.string.setting_consult_title));
		clinic_setting_content.setText(getResources().getString(
				R.string.setting_consult_content));
		clinic_setting_clinic_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.clinic_gray));
		clinic_setting_consult_icon.setImageDrawable(getResources()
				.getDrawable(R.drawable.consultation_blue));
		clinic_setting_clinic_text.setTextColor(getResources().getColor(
				R.color.setting_clinic_gray));
		clinic_setting_consult_text.setTextColor(getResources().getColor(
				R.color.setting_clinic_blue));
		clinic_setting_clinic_view.setVisibility(View.GONE);
		clinic_setting_consult_view.setVisibility(View.VISIBLE);

		// Days map by position, Monday to index 0 through Sunday to index 6, which matches the row
		// order built in initView.
		setConsultSetting(result.getMonday(), consultList.get(0));
		setConsultSetting(result.getTuesday(), consultList.get(1));
		setConsultSetting(result.getWednesday(), consultList.get(2));
		setConsultSetting(result.getThursday(), consultList.get(3));
		setConsultSetting(result.getFriday(), consultList.get(4));
		setConsultSetting(result.getSaturday(), consultList.get(5));
		setConsultSetting(result.getSunday(), consultList.get(6));

		// This is the same null-skipping redraw as the clinic tab, reading consultList instead of
		// clinicList.
		if (consultList != null && consultList.size() > 0) {
			for (int i = 0; i < consultList.size(); i++) {
				if (consultList.get(i) != null && viewsList.get(i) != null) {
					for (int j = 0; j < consultList.get(i).size(); j++) {
						if (consultList.get(i).get(j) != null
								&& viewsList.get(i).get(j) != null) {
							replaceRes(viewsList.get(i).get(j), consultList
									.get(i).get(j));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Unpacks a day code as a 3-bit number into the three slots, with slot 0 (am) as the highest
	 * bit and slot 2 (night) as the lowest. For example, "5" gives 1,0,1 and "6" gives 1,1,0. A
	 * code outside "0" to "7" matches no branch and leaves the list as it was, and a null code
	 * throws at the first equals.
	 */
	private void setConsultSetting(String type,List<String> list) {
		
		if(type.equals("0"))
		{
			list.set(0, "0");
			list.set(1, "0");
			list.set(2, "0");
		}
		if(type.equals("1"))
		{
			list.set(0, "0");
			list.set(1, "0");
			list.set(2, "1");
		}
		if(type.equals("2"))
		{
			list.set(0, "0");
			list.set(1, "1");
			list.set(2, "0");
		}
		if(type.equals("3"))
		{
			list.set(0, "0");
			list.set(1, "1");
			list.set(2, "1");
		}
		if(type.equals("4"))
		{
			list.set(0, "1");
			list.set(1, "0");
			list.set(2, "0");
		}
		if(type.equals("5"))
		{
			list.set(0, "1");
			list.set(1, "0");
			list.set(2, "1");
		}
		if(type.equals("6"))
		{
			list.set(0, "1");
			list.set(1, "1");
			list.set(2, "0");
		}
		if(type.equals("7"))
		{
			list.set(0, "1");
			list.set(1, "1");
			list.set(2, "1");
		}
		
	}

	/**
	 * Builds viewsList as seven day lists of am, pm and night icons in that order, then routes
	 * clicks on all 21 slot views and on the back button to onClick. The add order is what ties
	 * list index j to the am, pm or night view.
	 */
	private void initView() {
		viewsList = new ArrayList<List<ImageView>>();
		for (int i = 0; i < 7; i++) {
			ArrayList<ImageView> list = new ArrayList<ImageView>();
			viewsList.add(list);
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

		findViewById(R.id.mon_am).setOnClickListener(this);
		findViewById(R.id.mon_pm).setOnClickListener(this);
		findViewById(R.id.mon_night).setOnClickListener(this);
		findViewById(R.id.tue_am).setOnClickListener(this);
		findViewById(R.id.tue_pm).setOnClickListener(this);
		findViewById(R.id.tue_night).setOnClickListener(this);
		findViewById(R.id.wed_am).setOnClickListener(this);
		findViewById(R.id.wed_pm).setOnClickListener(this);
		findViewById(R.id.wed_night).setOnClickListener(this);
		findViewById(R.id.thu_am).setOnClickListener(this);
		findViewById(R.id.thu_pm).setOnClickListener(this);
		findViewById(R.id.thu_night).setOnClickListener(this);
		findViewById(R.id.fri_am).setOnClickListener(this);
		findViewById(R.id.fri_pm).setOnClickListener(this);
		findViewById(R.id.fri_night).setOnClickListener(this);
		findViewById(R.id.sat_am).setOnClickListener(this);
		findViewById(R.id.sat_pm).setOnClickListener(this);
		findViewById(R.id.sat_night).setOnClickListener(this);
		findViewById(R.id.sun_am).setOnClickListener(this);
		findViewById(R.id.sun_pm).setOnClickListener(this);
		findViewById(R.id.sun_night).setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * Each slot case flips its value between "1" and "0" in the active tab's list only, redraws
	 * that one icon, flips the slot's change flag, recomputes isChanged and highlights the day
	 * row. A value other than "1" becomes "1" on the first tap. The change flag flips no matter
	 * which tab is active.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back with unsaved taps asks with type 0. A "no" answer finishes at once, while "yes"
			// finishes only after the save reports success.
			if (getIsChanged()) {
				dialog("是否保存已经设置的时间", 0);
			} else {
				finish();
			}
			break;
		case R.id.mon_am:
			// Example: with clinicType 0 and Monday am at "0", this sets it to "1" and draws the
			// clinic_blue icon. The consult block below is skipped because clinicType is not 1.
			if (clinicType == 0 && clinicList.get(0) != null
					&& clinicList.get(0).get(0) != null) {
				clinicList.get(0).set(
						0,
						clinicList.get(0).get(0).equals("1") ? "0" : "1");
				// The view is fetched again by id. It is the same view that initView stored in
				// viewsList for this day and slot.
				replaceRes((ImageView) findViewById(R.id.mon_am), clinicList
						.get(0).get(0));
			}
			if (clinicType == 1 && consultList.get(0) != null
					&& consultList.get(0).get(0) != null) {
				consultList.get(0).set(
						0,
						consultList.get(0).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.mon_am), consultList
						.get(0).get(0));
			}
			// changeList records whether this slot has been tapped an odd number of times since
			// the last load. The changed flag is then true while any slot has an odd count.
			changeList.get(0).set(0, !changeList.get(0).get(0));
			setIsChanged(hasChange());
			setBackgroundColor(layout_monday);
			break;
		case R.id.mon_pm:
			if (clinicType == 0 && clinicList.get(0) != null
					&& clinicList.get(0).get(1) != null) {
				clinicList.get(0).set(
						1,
						clinicList.get(0).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.mon_pm), clinicList
						.get(0).get(1));
			}
			if (clinicType == 1 && consultList.get(0) != null
					&& consultList.get(0).get(1) != null) {
				consultList.get(0).set(
						1,
						consultList.get(0).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.mon_pm), consultList
						.get(0).get(1));
			}
			changeList.get(0).set(1, !changeList.get(0).get(1));
			setIsChanged(hasChange());
			setBackgroundColor(layout_monday);
			break;
		case R.id.mon_night:
			if (clinicType == 0 && clinicList.get(0) != null
					&& clinicList.get(0).get(2) != null) {
				clinicList.get(0).set(
						2,
						clinicList.get(0).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.mon_night), clinicList
						.get(0).get(2));
			}
			if (clinicType == 1 && consultList.get(0) != null
					&& consultList.get(0).get(2) != null) {
				consultList.get(0).set(
						2,
						consultList.get(0).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.mon_night),
						consultList.get(0).get(2));
			}
			changeList.get(0).set(2, !changeList.get(0).get(2));
			setIsChanged(hasChange());
			setBackgroundColor(layout_monday);
			break;
		case R.id.tue_am:
			if (clinicType == 0 && clinicList.get(1) != null
					&& clinicList.get(1).get(0) != null) {
				clinicList.get(1).set(
						0,
						clinicList.get(1).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.tue_am), clinicList
						.get(1).get(0));
			}
			if (clinicType == 1 && consultList.get(1) != null
					&& consultList.get(1).get(0) != null) {
				consultList.get(1).set(
						0,
						consultList.get(1).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.tue_am), consultList
						.get(1).get(0));
			}
			changeList.get(1).set(0, !changeList.get(1).get(0));
			setIsChanged(hasChange());
			setBackgroundColor(layout_tuesday);
			break;
		case R.id.tue_pm:
			if (clinicType == 0 && clinicList.get(1) != null
					&& clinicList.get(1).get(1) != null) {
				clinicList.get(1).set(
						1,
						clinicList.get(1).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.tue_pm), clinicList
						.get(1).get(1));
			}
			if (clinicType == 1 && consultList.get(1) != null
					&& consultList.get(1).get(1) != null) {
				consultList.get(1).set(
						1,
						consultList.get(1).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.tue_pm), consultList
						.get(1).get(1));
			}
			// The ternary flips the flag exactly as the negation in the Monday cases does.
			changeList.get(1).set(1, changeList.get(1).get(1) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_tuesday);
			break;
		case R.id.tue_night:
			if (clinicType == 0 && clinicList.get(1) != null
					&& clinicList.get(1).get(2) != null) {
				clinicList.get(1).set(
						2,
						clinicList.get(1).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.tue_night), clinicList
						.get(1).get(2));
			}
			if (clinicType == 1 && consultList.get(1) != null
					&& consultList.get(1).get(2) != null) {
				consultList.get(1).set(
						2,
						consultList.get(1).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.tue_night),
						consultList.get(1).get(2));
			}
			changeList.get(1).set(2, changeList.get(1).get(2) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_tuesday);
			break;
		case R.id.wed_am:
			if (clinicType == 0 && clinicList.get(2) != null
					&& clinicList.get(2).get(0) != null) {
				clinicList.get(2).set(
						0,
						clinicList.get(2).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.wed_am), clinicList
						.get(2).get(0));
			}
			if (clinicType == 1 && consultList.get(2) != null
					&& consultList.get(2).get(0) != null) {
				consultList.get(2).set(
						0,
						consultList.get(2).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.wed_am), consultList
						.get(2).get(0));
			}
			changeList.get(2).set(0, changeList.get(2).get(0) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_wednesday);
			break;
		case R.id.wed_pm:
			if (clinicType == 0 && clinicList.get(2) != null
					&& clinicList.get(2).get(1) != null) {
				clinicList.get(2).set(
						1,
						clinicList.get(2).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.wed_pm), clinicList
						.get(2).get(1));
			}
			if (clinicType == 1 && consultList.get(2) != null
					&& consultList.get(2).get(1) != null) {
				consultList.get(2).set(
						1,
						consultList.get(2).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.wed_pm), consultList
						.get(2).get(1));
			}
			changeList.get(2).set(1, changeList.get(2).get(1) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_wednesday);
			break;
		case R.id.wed_night:
			if (clinicType == 0 && clinicList.get(2) != null
					&& clinicList.get(2).get(2) != null) {
				clinicList.get(2).set(
						2,
						clinicList.get(2).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.wed_night), clinicList
						.get(2).get(2));
			}
			if (clinicType == 1 && consultList.get(2) != null
					&& consultList.get(2).get(2) != null) {
				consultList.get(2).set(
						2,
						consultList.get(2).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.wed_night),
						consultList.get(2).get(2));
			}
			changeList.get(2).set(2, changeList.get(2).get(2) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_wednesday);
			break;
		case R.id.thu_am:
			if (clinicType == 0 && clinicList.get(3) != null
					&& clinicList.get(3).get(0) != null) {
				clinicList.get(3).set(
						0,
						clinicList.get(3).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.thu_am), clinicList
						.get(3).get(0));
			}
			if (clinicType == 1 && consultList.get(3) != null
					&& consultList.get(3).get(0) != null) {
				consultList.get(3).set(
						0,
						consultList.get(3).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.thu_am), consultList
						.get(3).get(0));
			}
			changeList.get(3).set(0, changeList.get(3).get(0) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_thurday);
			break;
		case R.id.thu_pm:
			if (clinicType == 0 && clinicList.get(3) != null
					&& clinicList.get(3).get(1) != null) {
				clinicList.get(3).set(
						1,
						clinicList.get(3).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.thu_pm), clinicList
						.get(3).get(1));
			}
			if (clinicType == 1 && consultList.get(3) != null
					&& consultList.get(3).get(1) != null) {
				consultList.get(3).set(
						1,
						consultList.get(3).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.thu_pm), consultList
						.get(3).get(1));
			}
			changeList.get(3).set(1, changeList.get(3).get(1) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_thurday);
			break;
		case R.id.thu_night:
			if (clinicType == 0 && clinicList.get(3) != null
					&& clinicList.get(3).get(2) != null) {
				clinicList.get(3).set(
						2,
						clinicList.get(3).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.thu_night), clinicList
						.get(3).get(2));
			}
			if (clinicType == 1 && consultList.get(3) != null
					&& consultList.get(3).get(2) != null) {
				consultList.get(3).set(
						2,
						consultList.get(3).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.thu_night),
						consultList.get(3).get(2));
			}
			changeList.get(3).set(2, changeList.get(3).get(2) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_thurday);
			break;
		case R.id.fri_am:
			if (clinicType == 0 && clinicList.get(4) != null
					&& clinicList.get(4).get(0) != null) {
				clinicList.get(4).set(
						0,
						clinicList.get(4).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.fri_am), clinicList
						.get(4).get(0));
			}
			if (clinicType == 1 && consultList.get(4) != null
					&& consultList.get(4).get(0) != null) {
				consultList.get(4).set(
						0,
						consultList.get(4).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.fri_am), consultList
						.get(4).get(0));
			}
			changeList.get(4).set(0, changeList.get(4).get(0) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_friday);
			break;
		case R.id.fri_pm:
			if (clinicType == 0 && clinicList.get(4) != null
					&& clinicList.get(4).get(1) != null) {
				clinicList.get(4).set(
						1,
						clinicList.get(4).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.fri_pm), clinicList
						.get(4).get(1));
			}
			if (clinicType == 1 && consultList.get(4) != null
					&& consultList.get(4).get(1) != null) {
				consultList.get(4).set(
						1,
						consultList.get(4).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.fri_pm), consultList
						.get(4).get(1));
			}
			changeList.get(4).set(1, changeList.get(4).get(1) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_friday);
			break;
		case R.id.fri_night:
			if (clinicType == 0 && clinicList.get(4) != null
					&& clinicList.get(4).get(2) != null) {
				clinicList.get(4).set(
						2,
						clinicList.get(4).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.fri_night), clinicList
						.get(4).get(2));
			}
			if (clinicType == 1 && consultList.get(4) != null
					&& consultList.get(4).get(2) != null) {
				consultList.get(4).set(
						2,
						consultList.get(4).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.fri_night),
						consultList.get(4).get(2));
			}
			changeList.get(4).set(2, changeList.get(4).get(2) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_friday);
			break;
		case R.id.sat_am:
			if (clinicType == 0 && clinicList.get(5) != null
					&& clinicList.get(5).get(0) != null) {
				clinicList.get(5).set(
						0,
						clinicList.get(5).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sat_am), clinicList
						.get(5).get(0));
			}
			if (clinicType == 1 && consultList.get(5) != null
					&& consultList.get(5).get(0) != null) {
				consultList.get(5).set(
						0,
						consultList.get(5).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sat_am), consultList
						.get(5).get(0));
			}
			changeList.get(5).set(0, changeList.get(5).get(0) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_saturday);
			break;
		case R.id.sat_pm:
			if (clinicType == 0 && clinicList.get(5) != null
					&& clinicList.get(5).get(1) != null) {
				clinicList.get(5).set(
						1,
						clinicList.get(5).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sat_pm), clinicList
						.get(5).get(1));
			}
			if (clinicType == 1 && consultList.get(5) != null
					&& consultList.get(5).get(1) != null) {
				consultList.get(5).set(
						1,
						consultList.get(5).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sat_pm), consultList
						.get(5).get(1));
			}
			changeList.get(5).set(1, changeList.get(5).get(1) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_saturday);
			break;
		case R.id.sat_night:
			if (clinicType == 0 && clinicList.get(5) != null
					&& clinicList.get(5).get(2) != null) {
				clinicList.get(5).set(
						2,
						clinicList.get(5).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sat_night), clinicList
						.get(5).get(2));
			}
			if (clinicType == 1 && consultList.get(5) != null
					&& consultList.get(5).get(2) != null) {
				consultList.get(5).set(
						2,
						consultList.get(5).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sat_night),
						consultList.get(5).get(2));
			}
			changeList.get(5).set(2, changeList.get(5).get(2) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_saturday);
			break;
		case R.id.sun_am:
			if (clinicType == 0 && clinicList.get(6) != null
					&& clinicList.get(6).get(0) != null) {
				clinicList.get(6).set(
						0,
						clinicList.get(6).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sun_am), clinicList
						.get(6).get(0));
			}
			if (clinicType == 1 && consultList.get(6) != null
					&& consultList.get(6).get(0) != null) {
				consultList.get(6).set(
						0,
						consultList.get(6).get(0).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sun_am), consultList
						.get(6).get(0));
			}
			changeList.get(6).set(0, changeList.get(6).get(0) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_sunday);
			break;
		case R.id.sun_pm:
			if (clinicType == 0 && clinicList.get(6) != null
					&& clinicList.get(6).get(1) != null) {
				clinicList.get(6).set(
						1,
						clinicList.get(6).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sun_pm), clinicList
						.get(6).get(1));
			}
			if (clinicType == 1 && consultList.get(6) != null
					&& consultList.get(6).get(1) != null) {
				consultList.get(6).set(
						1,
						consultList.get(6).get(1).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sun_pm), consultList
						.get(6).get(1));
			}
			changeList.get(6).set(1, changeList.get(6).get(1) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_sunday);
			break;
		case R.id.sun_night:
			if (clinicType == 0 && clinicList.get(6) != null
					&& clinicList.get(6).get(2) != null) {
				clinicList.get(6).set(
						2,
						clinicList.get(6).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sun_night), clinicList
						.get(6).get(2));
			}
			if (clinicType == 1 && consultList.get(6) != null
					&& consultList.get(6).get(2) != null) {
				consultList.get(6).set(
						2,
						consultList.get(6).get(2).equals("1") ? "0" : "1");
				replaceRes((ImageView) findViewById(R.id.sun_night),
						consultList.get(6).get(2));
			}
			changeList.get(6).set(2, changeList.get(6).get(2) ? false : true);
			setIsChanged(hasChange());
			setBackgroundColor(layout_sunday);
			break;
		}
	}

	/**
	 * Returns true as soon as any slot flag is true. With every flag false, as right after a load,
	 * it returns false.
	 */
	private boolean hasChange() {
		for (List<Boolean> changes : changeList) {
			for (Boolean c : changes) {
				if (c) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Paints all seven rows with the plain color, then the given row with the highlight, so only
	 * the row tapped last stands out. The highlight must come last because the given row is also
	 * one of the seven.
	 */
	private void setBackgroundColor(LinearLayout layout) {
		layout_monday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout_tuesday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout_wednesday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout_thurday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout_friday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout_saturday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout_sunday.setBackgroundColor(getResources().getColor(
				R.color.iactive_whites));
		layout.setBackgroundColor(getResources().getColor(
				R.color.iactive_common_title));
	}

	/**
	 * Shows the on or off icon for one slot. Only "1" counts as on, and any other value gets the
	 * gray icon. The icon set depends on clinicType. Image errors, including OutOfMemoryError,
	 * are printed and swallowed, so the view may keep its previous picture.
	 */
	private void replaceRes(ImageView image, String state) {
		// A null view or state is ignored, and a clinicType other than 0 or 1 draws nothing. Icons
		// are drawn through the Universal Image Loader from URIs built from the drawable ids.
		if (image != null && state != null) {
			if (clinicType == 0) {
				try {
					if (state.equals("1")) {
						ImageLoader.getInstance().displayImage(
								ImageLoader2.getAcceptableUri(R.drawable.clinic_blue),
								image, ImageLoader2.getDefaultDisplayOptions());
					} else {
						ImageLoader.getInstance().displayImage(
								ImageLoader2.getAcceptableUri(R.drawable.clinic_gray_inside),
								image, ImageLoader2.getDefaultDisplayOptions());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else if (clinicType == 1) {
				try {
					if (state.equals("1")) {
						ImageLoader.getInstance().displayImage(
								ImageLoader2.getAcceptableUri(R.drawable.consultation_blue),
								image, ImageLoader2.getDefaultDisplayOptions());
					} else {
						ImageLoader.getInstance().displayImage(
								ImageLoader2.getAcceptableUri(R.drawable.consult_gray_inside),
								image, ImageLoader2.getDefaultDisplayOptions());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins each clinic day's three slots with commas and the seven days with semicolons, the same
	 * layout the clinic load parses, and saves the result as the "clinic_setting" property of the
	 * current user. Example: Monday 1,0,0 with every other day off gives
	 * "1,0,0;0,0,0;0,0,0;0,0,0;0,0,0;0,0,0;0,0,0". The type decides what follows a successful
	 * save: 0 shows a toast and finishes, and 2 loads the consultation tab.
	 */
	private void saveClinicSetting(final int type) {
		List<String> list = new ArrayList<String>();
		for (List<String> source : clinicList) {
			if (source.size() < 3) {
				for (int i = source.size() - 1; i < 3; i++) {
					source.add("0");
				}
			}
			list.add(StringUtils.join(source, ","));
		}
		if (list.size() < 7) {
			for (int i = list.size() - 1; i < 7; i++) {
				list.add("0,0,0");
			}
		}
		String result = StringUtils.join(list, ";");

		// An empty joined string skips the request and reports failure straight away.
		if (!result.equals("")) {

			// The property key, the value and the user id travel together in one params object.
			SavePropertyTask.PropertyParams params = new SavePropertyTask.PropertyParams("clinic_setting",result,PrefsHelper.getInstance()
					.getCurrentUser());

			final LoadingDialog dialog = new LoadingDialog(this, "正在保存，请稍候...");
			SavePropertyTask savePropertyTask = new SavePropertyTask();
			savePropertyTask
					.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
						
						@Override
						public void handle() {
							dialog.show();
						}
					});
			savePropertyTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
				
				@Override
				public void handle(Boolean success) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// success is unboxed, so the task must hand back true or false rather than
					// null.
					if (success) {
						if (type == 0) {
							Toast.makeText(ClinicSettingActivity.this, "设置成功", Toast.LENGTH_LONG).show();
							finish();
						}
						if (type == 2) {
							// Type 2 means the user asked to switch to consultation, so the switch
							// happens now that the clinic schedule is stored.
							initConsultData();
						}
						// The flag is cleared only after success, so after a failed save the back
						// and cancel prompts still appear.
						setIsChanged(false);
					} else {
						Toast.makeText(ClinicSettingActivity.this, "设置失败", Toast.LENGTH_LONG).show();
					}
				}
			});
			TaskExecutor.execute(savePropertyTask,params);
		} else {
			Toast.makeText(ClinicSettingActivity.this, "设置失败",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Packs a day's three slots back into the code that setConsultSetting reads, as am*4 + pm*2 +
	 * night. For example, "1","0","1" gives 5. Each slot must parse as an integer, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	private String addDayStatus(List<String> source){
		int s = Integer.valueOf(source.get(0));
		int m = Integer.valueOf(source.get(1));
		int e = Integer.valueOf(source.get(2));
		
		return String.valueOf(s*4+m*2+e);
	}
	
	/**
	 * Fills the shared commit object with the user, type "1000" and seven packed day codes, then
	 * sends it without a loading dialog. After success, type 0 shows a toast and finishes, and
	 * type 1 loads the clinic tab. On failure a toast appears, and the edits and the changed flag
	 * stay in place.
	 */
	private void saveConsultSetting(final int type) {
		
		consultSettingCommit.setDpnumber(PrefsHelper.getInstance().getCurrentUser());
		consultSettingCommit.setType("1000");
		consultSettingCommit.setMonday(addDayStatus(consultList.get(0)));
		consultSettingCommit.setTuesday(addDayStatus(consultList.get(1)));
		consultSettingCommit.setWednesday(addDayStatus(consultList.get(2)));
		consultSettingCommit.setThursday(addDayStatus(consultList.get(3)));
		consultSettingCommit.setFriday(addDayStatus(consultList.get(4)));
		consultSettingCommit.setSaturday(addDayStatus(consultList.get(5)));
		consultSettingCommit.setSunday(addDayStatus(consultList.get(6)));
		
		SaveClinicHoursTask saveClinicHoursTask = new SaveClinicHoursTask();
		saveClinicHoursTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
			
			@Override
			public void handle(Boolean success ) {
				// The success toast and the follow-up step only run when the callback reports success.
				if (success) {
					// Type 1 means the user asked for the clinic tab, which loads only once the
					// consultation hours are stored.
					if (type == 0) {
						Toast.makeText(ClinicSettingActivity.this, "设置成功", Toast.LENGTH_LONG).show();
						finish();
					}
					if (type == 1) {
						initClinicData();
					}
					setIsChanged(false);
				} else {
					Toast.makeText(ClinicSettingActivity.this, "设置失败", Toast.LENGTH_LONG).show();
				}
			}
		});
		saveClinicHoursTask.execute(consultSettingCommit);
		
	}
	

	/**
	 * Asks a yes or no question about unsaved edits. Yes saves the active tab, clinic or
	 * consultation, and passes type on so the save callback knows what to do next. No skips saving
	 * and directly does what the save would have done after success: type 0 finishes, 1 loads the
	 * clinic tab and 2 loads the consultation tab.
	 */
	protected void dialog(String content, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setTitle("提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// clinicType still names the tab being left, because the switch only happens after
				// the save succeeds or the user answers no.
				if (clinicType == 0) {
					saveClinicSetting(type);
				}else{
					saveConsultSetting(type);
				}

			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (type == 0) {
					finish();
				}
				if (type == 1) {
					initClinicData();
				} else if (type == 2) {
					initConsultData();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Handles the save and cancel views and both tab selectors. Save with no changes just
	 * finishes, and otherwise saves the active tab with type 0. Tapping the selector of the tab
	 * already shown does nothing. Switching with unsaved edits asks first, with type 1 when going
	 * to clinic and type 2 when going to consultation, and the prompt names the schedule being
	 * left.
	 */
	public void settingClick(View v) {
		switch (v.getId()) {
		case R.id.clinic_setting_save:
			if (!getIsChanged()) {
				finish();
			} else {
				if (clinicType == 0) {
					saveClinicSetting(0);
				} else {
					saveConsultSetting(0);
				}
			}
			break;
		case R.id.clinic_setting_cancel:
			if (getIsChanged()) {
				dialog("是否保存已经设置的时间", 0);
			} else {
				finish();
			}
			break;
		case R.id.clinic_setting_selector_clinic:
			if (clinicType != 0) {
				if (getIsChanged()) {
					dialog("是否保存会诊时间", 1);
				} else {
					initClinicData();
				}
			}
			break;
		case R.id.clinic_setting_selector_consult:
			if (clinicType != 1) {
				// The type is also set again by saveConsultSetting right before it sends.
				consultSettingCommit.setType("1000");
				if (getIsChanged()) {
					dialog("是否保存门诊时间", 2);
				} else {
					initConsultData();
				}
			}
			break;
		}
	}

}
