/*
 * Runs the first registration step, where the user gives an avatar, gender, birthday, real name
 * and location, and is then sent to a follow-up screen chosen by the userType extra. The fields
 * below are filled in by onClick (gender, date picker) and by onActivityResult (album, camera,
 * crop and location results). They are read only when the confirm button is pressed. Confirming
 * needs a name, a birthday and a location, then passes every collected value to the next screen in
 * a Bundle and closes this screen.
 */
package net.eltatra.doctor.activity.register;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.activity.list.ProvinceListActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.widget.CircularImage;

public class RegisterInfoGuideActivity extends BaseActivity implements View.OnClickListener {

	@FieldOrdinal(R.id.genderfemalebtn)
	private ImageButton genderfemalebtn;

	@FieldOrdinal(R.id.gendermalebtn)
	private ImageButton gendermalebtn;

	@FieldOrdinal(R.id.user_edit_header)
	private CircularImage user_header;

	@FieldOrdinal(R.id.sex_text)
	private TextView sex_text;

	@FieldOrdinal(R.id.user_registername)
	private EditText user_name;

	@FieldOrdinal(R.id.user_address)
	private EditText user_address;

	@FieldOrdinal(R.id.user_birthday)
	private EditText user_birthday;

	@FieldOrdinal(R.id.btn_register_ok)
	private Button btn_ok;

	@FieldOrdinal(R.id.register_btn_back)
	private ImageButton register_btn_back;

	/**
	 * Stays 0 until a date is picked, and the confirm button treats 0 as "no birthday given".
	 */
	private long birthday;

	/**
	 * Starts at 1, the value the male button sets, so confirming without touching either gender
	 * button sends 1.
	 */
	private int genderId = 1;

	/**
	 * Sent as header_path unless the camera option or a successfully saved crop replaces it.
	 */
	private String header_path = "http://203.0.113.10:18680/DoctorAdmin/img/default_avatar.jpg";

	/**
	 * Request codes for the camera and the album; the location list and the crop screen use the
	 * literal codes 2 and 3 instead.
	 */
	private static final int SELECT_CAMER = 98;
	private static final int SELECT_PICTURE = 99;

	private DoctorDatabaseHelper myDB;

	/**
	 * Holds only the "camera_default" entry added in onCreate, which getIntentArrayList filters
	 * out, so the album is opened with an empty list.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	private String realname;

	/**
	 * cityname and locationId are both set from the location result, and confirming needs both to
	 * be non-empty.
	 */
	private String cityname = null;

	private String userType;// 判断用户类型

	private String locationId = null;

	/**
	 * Builds a new list without any entry whose text contains "default"; for example
	 * ["camera_default", "/a.jpg"] becomes ["/a.jpg"].
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> listdatas) {
		ArrayList<String> dataArrayList = new ArrayList<String>();
		for (String s : listdatas) {
			if (!s.contains("default")) {
				dataArrayList.add(s);
			}
		}
		return dataArrayList;
	}

	/**
	 * Every clickable view reports to onClick, which tells them apart by view id.
	 */
	private void initView() {

		genderfemalebtn.setOnClickListener(this);
		gendermalebtn.setOnClickListener(this);
		user_birthday.setOnClickListener(this);
		user_header.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		user_address.setOnClickListener(this);
		register_btn_back.setOnClickListener(this);

	}

	/**
	 * Album and camera results both go to the crop screen (code 3), whose result is saved as
	 * selfheader.jpg and shown. resultCode is checked only for the camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		OutputStream outputStream = null;
		ImageView headerImg;
		switch (requestCode) {
			case SELECT_PICTURE:
				if (null != data) {
					Bundle bundle = data.getExtras();
					// The album returns its picks under "dataList"; only the first path is sent on
					// to cropping, with 150 and 150 passed as the crop arguments.
					ArrayList<String> pickedPaths = (ArrayList<String>) bundle.getSerializable("dataList");
					if (pickedPaths != null && pickedPaths.size() > 0) {
						try {
							Intent intentNew = ImageUtil.getCropIntent(pickedPaths.get(0), 150, 150);
							startActivityForResult(intentNew, 3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				break;
			case SELECT_CAMER:
				// The camera was told to write to header_path, so a successful result and an
				// existing file are the sign that a picture was taken.
				File headerPatch = new File(header_path);
				if (resultCode == RESULT_OK && headerPatch.exists()) {
					Intent intentNew = ImageUtil.getCropIntent(header_path, 150, 150);
					startActivityForResult(intentNew, 3);
				}

				break;
			case 2:

				// A result is used only when it carries "cityid"; that id is parsed with
				// Integer.valueOf to look up the province and city text, so a non-numeric id
				// throws here.
				if (data != null && data.getStringExtra("cityid") != null) {
					cityname = data.getStringExtra("cityname");
					locationId = data.getStringExtra("cityid");
					// 根据传递的县ID获取省市区文字
					user_address.setText(myDB.getProAndCityBy(Integer.valueOf(locationId)));
				}

				break;

			case 3:
				if (data != null) {
					headerImg = (ImageView) this.findViewById(R.id.user_edit_header);
					SoftReference<Bitmap> userHeaderSoftReference = null;
					Bitmap cropped = null;
					try {
						// The crop screen returns its bitmap in the "data" extra.
						cropped = data.getExtras().getParcelable("data");
						// Every crop overwrites the same file, so header_path always names the
						// latest saved picture.
						String croppedPath = FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE) + File.separator + "selfheader.jpg";
						// header_path moves to the saved file only when compress reports success;
						// otherwise it keeps its earlier value.
						if (cropped != null) {
							outputStream = new FileOutputStream(croppedPath);
							if (cropped.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
								outputStream.flush();
								header_path = croppedPath;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// The cropped bitmap is shown even when the file write did not succeed, and in
					// that case header_path still names the earlier picture.
					userHeaderSoftReference = new SoftReference<Bitmap>(cropped);
					headerImg.setImageBitmap(userHeaderSoftReference.get());

				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.genderfemalebtn:
				// Sets gender 2, draws the female icon blue and the male icon gray, and shows 女;
				// the male case below does the reverse with gender 1.
				genderId = 2;
				gendermalebtn.setImageResource(R.drawable.register_male_gray);
				genderfemalebtn.setImageResource(R.drawable.register_female_blue);
				sex_text.setText("女");
				break;
			case R.id.gendermalebtn:
				genderId = 1;
				gendermalebtn.setImageResource(R.drawable.register_male_bule);
				genderfemalebtn.setImageResource(R.drawable.register_female_gray);
				sex_text.setText("男");
				break;
			case R.id.user_birthday:
				Calendar c = Calendar.getInstance();
				// The picker is preset to the same fixed date on every open, not to the date
				// chosen last time.
				c.set(1975, Calendar.JULY, 15);
				SimpleDatePickerDialog dpd = new SimpleDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {

						// 显示日期
						String date = year + "年" + (month + 1) + "月" + day + "日";
						// The displayed text, for example 1990年3月5日 for year 1990, zero-based
						// month 2 and day 5, is parsed back with the yyyy年MM月dd日 pattern to get
						// the stored birthday.
						user_birthday.setText(date);
						birthday = DateUtils.dateToLong(DateUtils.stringToDate(date, "yyyy年MM月dd日"));
					}
				}, c.get(Calendar.YEAR), // 传入年份
								c.get(Calendar.MONTH), // 传入月份
								c.get(Calendar.DAY_OF_MONTH) // 传入天数
				);
				dpd.setTitle("日期选择");
				dpd.show();
				break;
			case R.id.btn_register_ok:
				realname = user_name.getText().toString();
				// Rejects an empty name and any name that contains "null" in any letter case, so
				// "Nullan" is refused too.
				if ("".equals(realname) || realname == null || realname.toLowerCase().contains("null")) {
					Toast.makeText(RegisterInfoGuideActivity.this, "请填写您的真实姓名！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (birthday == 0) {
					Toast.makeText(RegisterInfoGuideActivity.this, "请填写您的生日！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (cityname == null || "".equals(cityname) || locationId == null || "".equals(locationId)) {
					Toast.makeText(RegisterInfoGuideActivity.this, "请填写您的所在地信息！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent intent = new Intent();
					if ("doctor".equals(userType)) {
						intent.setClass(getApplicationContext(), RegisterDoctorOtherInfoActivity.class);
					} else if ("patient".equals(userType)) {
						intent.setClass(getApplicationContext(), RegisterPatientIllcaseCategoryActivity.class);
					}

					Bundle bundle = new Bundle();
					bundle.putString("header_path", header_path);
					bundle.putString("userName", realname);
					bundle.putLong("userBirthDate", birthday);
					bundle.putInt("genderId", genderId);
					// If locationId cannot be parsed, locationParam stays 0 and 0 is sent.
					int locationParam = 0;
					try {
						locationParam = Integer.parseInt(locationId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bundle.putInt("locationId", locationParam);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing here means pressing back on the next screen does not return to
					// this form.
					finish();
				}
				break;
			case R.id.user_edit_header:
				MenuDialog dialog;
				dialog = new MenuDialog(RegisterInfoGuideActivity.this, "选择图片");
				MenuItem2 item1 = new MenuItem2("相册", new MenuItem2.MenuItemListener() {

					@Override
					public void handleClick() {
						Intent intent2 = new Intent(RegisterInfoGuideActivity.this, SignleAlbumActivity.class);
						Bundle b = new Bundle();
						// The album gets the filtered list, which is empty while dataList holds
						// only its placeholder.
						b.putStringArrayList("dataList", getIntentArrayList(dataList));
						intent2.putExtras(b);
						startActivityForResult(intent2, SELECT_PICTURE);
					}

				});
				MenuItem2 item2 = new MenuItem2("拍照", new MenuItem2.MenuItemListener() {

					@Override
					public void handleClick() {
						// The camera writes to this path, and the SELECT_CAMER branch checks that
						// this same file exists before cropping.
						header_path = FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE) + File.separator + "selfheader.jpg";

						// 选择摄像头
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(header_path)));
						startActivityForResult(intent, SELECT_CAMER);
					}

				});
				dialog.addMenuItem(item1);
				dialog.addMenuItem(item2);
				dialog.show();
				break;
			case R.id.user_address:
				Intent intent = new Intent(this, ProvinceListActivity.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.register_btn_back:
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_activity_regist_guideone_new);
		userType = getIntent().getStringExtra("userType");
		// The "publicdata" database is used to turn the chosen county id into province and city
		// text.
		myDB = new DoctorDatabaseHelper(this, "publicdata");
		initView();
		dataList.add("camera_default");

	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng page tracking: this onPageEnd and the onPageStart in onResume bracket each visit
		// to this screen.
		MobclickAgent.onPageEnd("注册引导");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册引导"); // 统计页面
	}

}
