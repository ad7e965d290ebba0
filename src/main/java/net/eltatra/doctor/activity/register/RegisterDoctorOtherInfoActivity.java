/*
 * Collects a doctor's remaining registration details (real name, birthday, gender, hospital,
 * department, title, specialty and avatar), checks them and uploads them as the current user's
 * profile. Click handlers open dialogs or picker activities. Their choices come back either
 * through dialog listeners or through onActivityResult, which stores them in fields such as title,
 * hospitalName, office, userBirthDate, userGender and header_path. The submit button reads those
 * fields, fills in the locally stored User record for the current user and runs UploadProfileTask.
 * On success it starts three follow-up background tasks and moves on to the fee-setting screen.
 */
package net.eltatra.doctor.activity.register;

import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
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
import net.eltatra.doctor.activity.list.LevelOneOfficeActivity;
import net.eltatra.doctor.activity.list.ProvinceListActivity;
import net.eltatra.doctor.activity.settings.DoctorFeeSettingActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog.OnItemsSelectListener;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.dialog.MenuItem2.MenuItemListener;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.FileUtils.DirectoryType;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.FetchDoctorCommerceTask;
import net.eltatra.doctor.task2.UpdateInviteRecordTask;
import net.eltatra.doctor.task2.UploadUserInfoTask;
import net.eltatra.doctor.request.UploadProfileTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;

public class RegisterDoctorOtherInfoActivity extends BaseActivity implements
        OnClickListener {
    @FieldOrdinal(R.id.register_btn_back)
    private ImageButton register_btn_back;

    @FieldOrdinal(R.id.btn_register_ok)
    private Button btn_register_ok;

    @FieldOrdinal(R.id.user_registername)
    private EditText user_name;

    @FieldOrdinal(R.id.user_hospital)
    private EditText user_hospital;

    @FieldOrdinal(R.id.user_office)
    private EditText user_office;

    @FieldOrdinal(R.id.user_title)
    private EditText user_title;

    @FieldOrdinal(R.id.user_history)
    private EditText userHistory;

    @FieldOrdinal(R.id.user_edit_header)
    private CircularImage user_header;

    @FieldOrdinal(R.id.user_birthday)
    private EditText user_birthday;

    @FieldOrdinal(R.id.gendermalebtn)
    private ImageButton genderMaleBtn;

    @FieldOrdinal(R.id.genderfemalebtn)
    private ImageButton genderFemaleBtn;

    @FieldOrdinal(R.id.sex_text)
    private TextView sex_text;
    /**
     * Gender code sent in the profile: 1 for male, 2 for female. It starts at 1, so a user who
     * never taps a gender button is submitted as male.
     */
    private int userGender = 1;

    /**
     * City and hospital chosen in the hospital picker, filled when that activity returns with
     * result code 123. cityId is parsed to an int for the user's location at submit time.
     */
    String cityname;
    String cityId;

    String hospitalName;
    String hospitalId;

    /**
     * office is set from the department picker result, and title is set from the title dialog.
     * Both are required before upload.
     */
    String office;
    String title;
    String count = "";

    /**
     * Request codes that let onActivityResult tell the album pick apart from the camera capture.
     * The crop step that follows either one uses the literal code 3.
     */
    private static final int SELECT_PICTURE = 99;

    private static final int SELECT_CAMER = 98;
    /**
     * Database helper opened on the "publicdata" database in onCreate. The address result uses it
     * to look up a city by id.
     */
    private DoctorDatabaseHelper myDB;
    private String str_userHistory;
    private long userBirthDate;
    private String userName;
    /**
     * Paths handed to the album screen after filtering in getIntentArrayList.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Avatar sent with the profile. It starts as a remote default image URL and is replaced by the
     * local cropped file path only after a crop result is saved.
     */
    private String header_path = "http://203.0.113.10:18680/DoctorAdmin/img/default_avatar.jpg";

    /**
     * Returns a new list holding only the paths that do not contain "default". For example,
     * ["a/default.png", "b/x.jpg"] gives ["b/x.jpg"], and an empty input gives an empty list.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> datalist) {
        String exceptPic = "default";
        ArrayList<String> intentList = new ArrayList<String>();
        for (String path : datalist) {
            if (!path.contains(exceptPic)) {
                intentList.add(path);
            }
        }
        return intentList;
    }

    /**
     * Wires every interactive view to this activity's onClick. Call it only after the views have
     * been bound.
     */
    private void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Clears the application-wide registering-mode flag as soon as this screen opens.
        PrefsHelper.getInstance().getApplication().setRegistingMode(false);
        btn_register_ok.setOnClickListener(this);
        user_hospital.setOnClickListener(this);
        user_office.setOnClickListener(this);
        user_title.setOnClickListener(this);
        user_header.setOnClickListener(this);
        user_birthday.setOnClickListener(this);
        genderFemaleBtn.setOnClickListener(this);
        genderMaleBtn.setOnClickListener(this);
        register_btn_back.setOnClickListener(this);
    }

    /**
     * Both the hospital and the department pickers are launched with request code 1, so those two
     * cases are told apart by result code: 123 means hospital and 1234 means department. Results
     * with other codes fall through to the request-code checks for album, camera, crop and
     * address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 123) {
            if (data != null) {
                cityname = data.getStringExtra("cityname");
                cityId = data.getStringExtra("cityid");
                hospitalName = data.getStringExtra("hospitalname");
                hospitalId = data.getStringExtra("hospitalid");
                // Shows city and hospital in one field, separated by a tab. The submit check only
                // needs this text to be non-empty.
                user_hospital.setText(cityname+"\t"+ hospitalName);
            }
        } else if (resultCode == 1234) {
            if (data != null) {
                office = data.getStringExtra("leveloneName");
                user_office.setText(office);
            }
        } else if (requestCode == SELECT_PICTURE) {
            if (data != null) {
                Bundle extras = data.getExtras();
                // The album screen returns its selection as a serialized list under "dataList".
                // Only the first path is cropped.
                ArrayList<String> list = (ArrayList<String>) extras
                        .getSerializable("dataList");
                if (list != null && list.size() > 0) {
                    try {
                        // Requests a 150 by 150 crop of the chosen image. The crop result comes
                        // back with request code 3.
                        Intent cropIntent = ImageUtil.getCropIntent(list.get(0), 150, 150);
                        startActivityForResult(cropIntent, 3);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == SELECT_CAMER) {
            // The camera menu item asked the camera to write selfheader.jpg. The crop runs only if
            // that file exists, and header_path changes only when the crop result is written.
            String cameraPath = FileUtils.getDirectory(DirectoryType.IMAGE)
                    + File.separator + "selfheader.jpg";
            File file = new File(cameraPath);
            if (file.exists()) {
                Intent cropIntent = ImageUtil.getCropIntent(cameraPath, 150, 150);
                startActivityForResult(cropIntent, 3);
            }
        } else if (requestCode == 3) {
            // Crop result. The cropped bitmap is read from the "data" extra, written as a JPEG at
            // quality 100 to selfheader.jpg, and then shown in the header view.
            if (data != null) {
                Bitmap bitMap = null;
                OutputStream outputStream = null;
                try {
                    bitMap = data.getExtras().getParcelable("data");
                    // header_path is switched to the local cropped file once it is written. The
                    // upload in onClick sends whatever header_path holds, so a picked or taken
                    // photo replaces the default avatar only once this crop result is saved.
                    String croppedPath = FileUtils.getDirectory(DirectoryType.IMAGE)
                            + File.separator + "selfheader.jpg";
                    outputStream = new FileOutputStream(croppedPath);
                    boolean written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100,
                            outputStream);
                    outputStream.close();
                    if (written) {
                        header_path = croppedPath;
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
                // The bitmap goes to the view through a SoftReference, so reference.get() returns
                // the bitmap just decoded.
                ImageView image = (ImageView) findViewById(R.id.user_edit_header);
                SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
                        bitMap);
                image.setImageBitmap(reference.get());
            }
        } else if (requestCode == 2) {
            // Address picker result. It arrives with request code 2 from the user_address case in
            // onClick. When a city id is present, the name and id are kept and the id is looked up
            // in myDB as an integer.
            if (data != null) {
                if (data.getStringExtra("cityid") != null) {
                    cityname = data.getStringExtra("cityname");
                    locationId = data.getStringExtra("cityid");
                    myDB.getProAndCityBy(Integer.valueOf(locationId));
                }
            }
        }
    }

    /**
     * Single dispatcher for all registered views, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_title:
                // Title picker: a dialog of fixed title strings. The chosen key is both stored in
                // title and shown in user_title. The integer part of each pair is not used here.
                ItemsSelectDialog titleDialog = new ItemsSelectDialog(this,
                        "请选择职称",
                        StringUtils.packKeyValuePairArray(new String[]{"主任医师", "副主任医师", "主治医师", "住院医师",
                                "主任技师", "副主任技师", "主任药师", "副主任药师",
                                "主管技师", "主任检验师", "副主任检验师", "护士", "其他"}));
                titleDialog.show();
                titleDialog
                        .setOnItemsSelectListener(new OnItemsSelectListener() {

                            @Override
                            public void hander(
                                    KeyValuePair<String, Integer> item) {
                                title = item.getKey();
                                user_title.setText(item.getKey());
                            }
                        });
                break;
            // Opens the province list in hospital mode through the "target" extra. The result is
            // read in onActivityResult under result code 123.
            case R.id.user_hospital:
                Intent hospitalIntent = IntentHelper.createIntent(this,
                        ProvinceListActivity.class);
                hospitalIntent.putExtra("target", "hospital");
                startActivityForResult(hospitalIntent, 1);
                break;

            // Department picker. It shares request code 1 with the hospital picker, and its result
            // is recognised by result code 1234.
            case R.id.user_office:
                Intent officeintent = IntentHelper.createIntent(this,
                        LevelOneOfficeActivity.class);
                startActivityForResult(officeintent, 1);
                break;

            // Submit. Fields are checked in a fixed order: name, birthday, hospital, department,
            // title. The first one that fails shows a toast and stops the submit. The specialty
            // text is optional.
            case R.id.btn_register_ok:
                str_userHistory = userHistory.getText().toString();
                String str_hospital = user_hospital.getText().toString();
                String str_office = user_office.getText().toString();
                userName = user_name.getText().toString();

                // A name is rejected if it is empty or contains "null" in any case. For example,
                // "Null" or "xnullx" both fail.
                if (userName == null || userName.length() <= 0 || userName.toLowerCase().contains("null")) {
                    Toast.makeText(this, "请填写您的真实姓名！", Toast.LENGTH_LONG).show();
                    return;
                }

                // userBirthDate stays 0 until the date picker sets it, so 0 means no birthday was
                // chosen.
                if (userBirthDate == 0) {
                    Toast.makeText(this, "请填写您的生日！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (str_hospital == null || str_hospital.length() <= 0 || str_hospital.toLowerCase().contains("null")) {
                    Toast.makeText(this, "请选择您所在医院！", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                if (str_office == null || str_office.length() <= 0 || str_office.toLowerCase().contains("null")) {
                    Toast.makeText(this, "请选择您的科室！", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // title is checked on the field rather than on the text view, so it must have come
                // from the title dialog.
                if (title == null || title.length() <= 0 || title.toLowerCase().contains("null")) {
                    Toast.makeText(this, "请选择您的职称！", Toast.LENGTH_LONG).show();

                    return;
                }
                // Created before the task so that both the pre- and post-execute handlers can show
                // and dismiss the same dialog.
                final ProgressDialog progressDialog = new LoadingDialog(this,
                        "正在努力加载...");

                final UploadProfileTask uploadProfileTask = new UploadProfileTask();
                // The profile is built on the locally stored record for the current user. If no
                // record is found, nothing is uploaded and the click ends without a message.
                User user = new UserFriendDao().getFriendById(PrefsHelper.getInstance().getCurrentUser());
                if (user != null) {
                    user.setDpNumber(PrefsHelper.getInstance().getCurrentUser());
                    user.setHeader(header_path);
                    user.setRealName(userName);
                    user.setBirthday(userBirthDate);
                    user.setGender(userGender);
                    // A blank cityId leaves the user's location unchanged. A non-numeric one is
                    // parsed, and the resulting exception is ignored, so the location is also left
                    // unchanged.
                    if (!StringUtils.isNullOrBlank(cityId)) {
                        try {
                            user.setLocation(Integer.parseInt(cityId));
                        } catch (Exception e) {
                        }
                    }
                    if (str_userHistory != null) {
                        user.getProperties().put("goodat", str_userHistory);
                    }

                    // Hospital, department and title go into the user's property map under fixed
                    // keys. Unlike "goodat", these are put even when null.
                    user.getProperties().put("hospital", hospitalName);

                    user.getProperties().put("department", office);

                    user.getProperties().put("title", title);

                    uploadProfileTask.setOnPreExecuteHandler(new PreExecuteHandler() {
                        @Override
                        public void handle() {
                            progressDialog.show();
                        }
                    });
                    uploadProfileTask.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {
                        @Override
                        public void handle(Boolean result) {
                            // Success path: dismisses the dialog, then queues three background
                            // tasks keyed by the current user. These fetch commerce data, update
                            // the invite record, and send tracking data with the serial number and
                            // condition code.
                            if (result.booleanValue()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                Toast.makeText(RegisterDoctorOtherInfoActivity.this, "success", Toast.LENGTH_SHORT).show();

                                TaskExecutor.execute(new FetchDoctorCommerceTask(), PrefsHelper.getInstance().getCurrentUser());
                                TaskExecutor.execute(new UpdateInviteRecordTask(), PrefsHelper.getInstance().getCurrentUser());
                                TaskExecutor.execute(new UploadUserInfoTask(), new UploadUserInfoTask.UserTrackingParams(PrefsHelper.getInstance().getCurrentUser(), PrefsHelper.getInstance().getSerialNumber(), PrefsHelper.getInstance().getConditionCode()));

                                // Moves on to fee setting with "showGotoBtn" set, then finishes
                                // this screen so that Back does not return to the registration
                                // form.
                                Intent intent = IntentHelper.createIntent(RegisterDoctorOtherInfoActivity.this, DoctorFeeSettingActivity.class);
                                intent.putExtra("showGotoBtn", true);
                                startActivity(intent);

                                finish();
                            } else {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                // On failure the form stays open with its values kept, so the user
                                // can submit again.
                                Toast.makeText(RegisterDoctorOtherInfoActivity.this, "更新资料失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    uploadProfileTask.execute(user);
                }

                break;
            case R.id.user_edit_header:
                // Avatar source menu with two choices. The album item opens the album screen with
                // request code SELECT_PICTURE, and the camera item starts the system camera with
                // SELECT_CAMER.
                MenuDialog menuDialog = new MenuDialog(this, "选择图片");
                final MenuItem2 albumItem = new MenuItem2("相册",
                        new MenuItemListener() {

                            @Override
                            public void handleClick() {
                                Intent intent = new Intent(
                                        RegisterDoctorOtherInfoActivity.this,
                                        SignleAlbumActivity.class);
                                Bundle bundle = new Bundle();
                                // The album screen receives the previously held paths minus any
                                // containing "default".
                                bundle.putStringArrayList("dataList",
                                        getIntentArrayList(dataList));
                                intent.putExtras(bundle);
                                startActivityForResult(intent, SELECT_PICTURE);
                            }
                        });
                MenuItem2 cameraItem = new MenuItem2("拍照", new MenuItemListener() {

                    @Override
                    public void handleClick() {
                        // The camera writes to selfheader.jpg so that the SELECT_CAMER result can
                        // find the file.
                        String cameraPath = FileUtils
                                .getDirectory(DirectoryType.IMAGE)
                                + File.separator + "selfheader.jpg";
                        Intent cameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        cameraIntent.putExtra(
                                MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(cameraPath)));
                        startActivityForResult(cameraIntent, SELECT_CAMER);
                    }

                });
                menuDialog.addMenuItem(albumItem);
                menuDialog.addMenuItem(cameraItem);

                menuDialog.show();
                break;
            case R.id.user_birthday:
                // The picker opens on a fixed starting date of 15 July 1975 rather than today.
                // Calendar months are zero-based, so JULY is 6.
                Calendar calendar = Calendar.getInstance();
                calendar.set(1975, Calendar.JULY, 15);
                SimpleDatePickerDialog dialog = new SimpleDatePickerDialog(this,
                        new OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                                // Builds the displayed date from the picker's zero-based month.
                                // For example, year 1980, monthOfYear 2 and day 5 give
                                // "1980年3月5日".
                                String date = year + "" + "年" + (monthOfYear + 1)
                                        + "月" + dayOfMonth + "日";
                                user_birthday.setText(date);

                                // The same text is parsed back with the pattern yyyy年MM月dd日 and
                                // converted to a long, which becomes the non-zero birthday used by
                                // the submit check.
                                userBirthDate = DateUtils.dateToLong(DateUtils.stringToDate(date, "yyyy年MM月dd日"));
                            }
                        }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.setTitle("日期选择");
                dialog.show();
                break;
            case R.id.gendermalebtn:
                // Selecting a gender sets the code, the label and both button images, so exactly
                // one button appears highlighted.
                userGender = 1;
                sex_text.setText("男");
                genderMaleBtn.setImageResource(R.drawable.register_male_bule);
                genderFemaleBtn.setImageResource(R.drawable.register_female_gray);
                break;
            case R.id.genderfemalebtn:
                userGender = 2;
                sex_text.setText("女");
                genderMaleBtn.setImageResource(R.drawable.register_male_gray);
                genderFemaleBtn
                        .setImageResource(R.drawable.register_female_blue);
                break;

            // Opens the province list without a target extra. Its result is handled in
            // onActivityResult under request code 2.
            case R.id.user_address:
                Intent intent = new Intent(this, ProvinceListActivity.class);
                startActivityForResult(intent, 2);
                break;
            // Leaves the screen without saving anything entered.
            case R.id.register_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * City id from the address picker result. It is only set in onActivityResult and is not read
     * by the submit path.
     */
    private String locationId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_activity_register_doctorinfo);
        // Opened before initView so that onActivityResult can use it for the address lookup.
        myDB = new DoctorDatabaseHelper(this, "publicdata");
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing for this screen. It pairs with onPageStart in onResume
        // under the same page name.
        MobclickAgent.onPageEnd("医生注册");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timing each time the screen comes to the foreground.
        MobclickAgent.onPageStart("医生注册");
    }
}
