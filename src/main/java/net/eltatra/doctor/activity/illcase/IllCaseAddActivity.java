/*
 * Screen for creating or editing an ill case. onCreate reads an optional "caseId" extra; when one
 * is present, initViewByData fills the form from the stored case, its user profile and its affix
 * images. Sub-screens for details, user, category and affixes are opened with
 * startActivityForResult. onActivityResult writes their answers into the shared member fields
 * hospital, office, illdate, num1, num2, category, currentUserId and affixIds. save() reads those
 * fields together with the three text boxes, persists through IllCaseInfoDao and returns the new
 * ids with result code 12. It then runs IllCaseSaveTask, which shows the loading dialog,
 * broadcasts UPDATE_ILL and finishes the activity.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.NewIllCaseListAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.UserProfile;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDao;
import net.eltatra.doctor.dao2.IllCaseUserDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.fragment.FragIllCase;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.task.IllCaseSaveTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.SoftInputUtils;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.TipedInput;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

public class IllCaseAddActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Fields tagged with FieldOrdinal are never assigned in this class, yet onCreate uses
     * illcase_publish_date right after setContentView, so they must already be bound to their
     * layout ids by that point.
     */
    @FieldOrdinal(R.id.illcase_add_diagnose_voice)
    private ImageButton illcase_add_diagnose_voice;

    @FieldOrdinal(R.id.illcase_add_remark_voice)
    private ImageButton illcase_add_remark_voice;

    @FieldOrdinal(R.id.illcase_add_illprocess_voice)
    private ImageButton illcase_add_illprocess_voice;

    @FieldOrdinal(R.id.illcase_add_userinfo_btntxt)
    private TextView illcase_add_userinfo_btntxt;

    @FieldOrdinal(R.id.illcase_add_detailinfo_btntxt)
    private TextView illcase_add_detailinfo_btntxt;

    @FieldOrdinal(R.id.illcase_category_name)
    private TextView illcase_category_name;

    @FieldOrdinal(R.id.illcase_add_detailinfo)
    private RelativeLayout illcase_add_detailinfo;

    @FieldOrdinal(R.id.illcase_add_userinfo)
    private RelativeLayout illcase_add_userinfo;

    @FieldOrdinal(R.id.illcase_add_save)
    private ImageButton illcase_add_save;

    @FieldOrdinal(R.id.illcase_add_addsuffix)
    private ImageView illcase_add_addsuffix;

    @FieldOrdinal(R.id.illcase_add_addhuayansuffix)
    private ImageView illcase_add_addhuayansuffix;

    @FieldOrdinal(R.id.illcase_add_returnbtn)
    private ImageButton illcase_add_returnbtn;

    @FieldOrdinal(R.id.illcase_add_remark)
    private EditText illcase_add_remark;

    @FieldOrdinal(R.id.illcase_add_diagnose)
    private EditText illcase_add_diagnose;

    @FieldOrdinal(R.id.illcase_add_illprocess)
    private EditText illcase_add_illprocess;

    @FieldOrdinal(R.id.illcase_affix_container)
    private LinearLayout illcase_affix_container;

    @FieldOrdinal(R.id.illcase_select_category)
    private RelativeLayout illcase_select_category;

    @FieldOrdinal(R.id.illcase_publish_date)
    private TextView illcase_publish_date;

    /**
     * These inputs carry no FieldOrdinal tag. editDialog writes its chosen label into whichever
     * TipedInput it is given, and the date picker writes its text into illcase_add_illdate.
     */
    TipedInput illcase_add_illdate;
    TipedInput illcase_add_office;
    TipedInput illcase_add_gender;
    TipedInput illcase_add_numtype1;
    TipedInput illcase_add_numtype2;

    /**
     * Dialog id handled by onCreateDialog; any other id yields a null dialog.
     */
    private static final int DATE_DIALOG = 0;
    /**
     * Set to the current time each time the date dialog is built, so the picker opens on today.
     */
    private Calendar calendar = null;
    /**
     * Comes from the "caseId" extra. Non-null means editing: initViewByData runs, and save()
     * copies it into the guid so the existing record is targeted.
     */
    private String currentIllCaseId = null;
    /**
     * Comes from the loaded case or from the user-edit result. save() treats null and the value
     * "-1" alike and leaves infoid unset for both.
     */
    private String currentUserId = null;
    /**
     * Guids of affix records. On save they are joined with the separator ##. onActivityResult
     * skips ids already present, while initViewByData adds the loaded list as is.
     */
    private List<String> affixIds = new ArrayList<String>();
    /**
     * These strings start empty, but onActivityResult can set them to null when the details screen
     * leaves an extra out.
     */
    private String hospital = "";
    private String office = "";
    private String illdate = "";
    private String num1 = "";
    private String num2 = "";
    private String category = "";
    /**
     * A LoadingDialog created in onCreate. The save task's pre- and post-handlers show and dismiss
     * it.
     */
    ProgressDialog dialog = null;
    /**
     * Created in onCreate before initViewByData adds to it. Every thumbnail tap passes this whole
     * list as the "images" extra, and release buttons remove their own entry.
     */
    private ArrayList<ImageInfo> imageInfoList = null;

    /**
     * Runs after initViewByData in onCreate. Buttons route to onClick; the three multi-line text
     * boxes route to onTouch for scroll handling.
     */
    private void initView() {
        illcase_add_diagnose_voice.setOnClickListener(this);
        illcase_add_remark_voice.setOnClickListener(this);
        illcase_add_illprocess_voice.setOnClickListener(this);
        illcase_add_returnbtn.setOnClickListener(this);
        illcase_add_userinfo.setOnClickListener(this);
        illcase_add_detailinfo.setOnClickListener(this);
        illcase_add_addsuffix.setOnClickListener(this);
        illcase_add_addhuayansuffix.setOnClickListener(this);
        illcase_add_save.setOnClickListener(this);
        illcase_select_category.setOnClickListener(this);
        illcase_add_remark.setOnTouchListener(this);
        illcase_add_illprocess.setOnTouchListener(this);
        illcase_add_diagnose.setOnTouchListener(this);
    }

    /**
     * Copies the stored case into the member strings used later by save() and into the visible
     * widgets. It then rebuilds one thumbnail row per affix image.
     */
    private void initViewByData() {
        IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDao();
        IllCaseInfo illCaseInfo = illCaseInfoDao.getIllCaseInfoById(currentIllCaseId);
        currentUserId = illCaseInfo.getInfoid();
        IllCaseUserDao userDao = new IllCaseUserDao();
        UserProfile userProfile = userDao.getInfoById(currentUserId);
        hospital = illCaseInfo.getHospital();
        office = illCaseInfo.getOffice();
        category = illCaseInfo.getCategory();
        try {
            // illdate is stored in yyyy-MM-dd because save() parses exactly that pattern back. If
            // formatting throws, illdate stays empty and the publish date keeps the current time
            // set in onCreate.
            illdate = DateUtils.longToString(illCaseInfo.getIlldate(), "yyyy-MM-dd");
            illcase_publish_date.setText(DateUtils.longToString(illCaseInfo.getVersion(), "yyyy-MM-dd HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        num1 = illCaseInfo.getNum1();
        num2 = illCaseInfo.getNum2();
        // The button label is shown when at least one of the two values is non-null. It joins
        // hospital and office with a single space.
        if (hospital != null || office != null) {
            illcase_add_detailinfo_btntxt.setText(StringUtils.NullToString(hospital) + " " + StringUtils.NullToString(office));
        }
        if (userProfile != null) {
            // The null check is on toShortString, but the text shown is the username.
            if (userProfile.toShortString() != null) {
                illcase_add_userinfo_btntxt.setText(userProfile.getUsername());
            }
        }

        illcase_add_remark.setText(illCaseInfo.getRemark());
        illcase_add_diagnose.setText(illCaseInfo.getDiagnose());
        illcase_add_illprocess.setText(illCaseInfo.getIllProcess());
        illcase_category_name.setText(illCaseInfo.getCategory());
        // 加载附件
        if (illCaseInfo.getAffixIdList() != null && illCaseInfo.getAffixIdList().size() > 0) {
            // Each affix guid is resolved to its MediaRecord. An affix is skipped entirely when it
            // has no images or its first image path is blank.
            affixIds.addAll(illCaseInfo.getAffixIdList());
            final AffixDao affixDao = new IllcaseAffixDao();
            for (final String affixId : affixIds) {
                final MediaRecord affix = affixDao.getAffixByGuid(affixId);
                if (affix.getImageList() == null || affix.getImageList().size() <= 0 ||
                        !StringUtils.isNotBlank(affix.getImageList().get(0))) {
                    continue;
                }
                for (int i = 0; i < affix.getImageList().size(); i++) {
                    // images holds the list reference returned at this point. The release listener
                    // removes the path from that reference and sets it back on the affix.
                    final List images = affix.getImageList();
                    final String imgPath = affix.getImageList().get(i);
                    final ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImgPath(imgPath);
                    imageInfo.setCategory(affix.getCategory());
                    imageInfo.setCreateDate(affix.getCreateDate());
                    imageInfo.setRemark(affix.getRemark());
                    imageInfoList.add(imageInfo);
                    // Each image gets its own inflated row containing a round thumbnail and a
                    // release icon. The row is captured so that its release icon can remove it.
                    final View itemView = View.inflate(this, R.layout.illcase_sufixx_image, null);
                    RoundImageView roundImageView = (RoundImageView) itemView.findViewById(R.id.roundimageview);
                    final ImageView releaseView = (ImageView) itemView.findViewById(R.id.release);
                    roundImageView.setType(1);
                    // Tapping opens ViewPagerActivity on the tapped path with every collected
                    // ImageInfo, using a zoom-in animation. The cast requires the view's context
                    // to be this activity.
                    roundImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentHelper.createIntent(v.getContext(), ViewPagerActivity.class);
                            intent.putExtra("imageSrc", imgPath);
                            intent.putExtra("images", imageInfoList);
                            v.getContext().startActivity(intent);
                            ((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
                        }
                    });
                    // The thumbnail is decoded off the UI thread by BitmapWorkerTask from the
                    // small-image path that StringUtils.getSmallImage derives, not from the full
                    // image.
                    TaskExecutor.execute(new NewIllCaseListAdapter.BitmapWorkerTask(roundImageView), StringUtils.getSmallImage(imgPath));
                    illcase_affix_container.addView(itemView);
                    // Removing an image drops its row, its ImageInfo and its path, then calls
                    // updateImages for this affix. The affix id stays in affixIds, so the case
                    // still references the affix on save.
                    releaseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            illcase_affix_container.removeView(itemView);
                            imageInfoList.remove(imageInfo);
                            images.remove(imgPath);
                            affix.setImageList(images);
                            affixDao.updateImages(affixId, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Save runs only when a category is chosen; null, empty or the unselected prompt text falls
     * through to the toast at the end. A fresh IllCaseInfo is built from the member fields and
     * text boxes each time.
     */
    private void save() {
        if (category != null && !category.equals("") && !category.equals("请选择")) {
            IllCaseInfo illCaseInfo = new IllCaseInfo();
            // A new case leaves the guid unset, so the DAO insert receives no id of its own.
            if (StringUtils.isNotBlank(currentIllCaseId)) {
                illCaseInfo.setGuid(currentIllCaseId);
            }
            try {
                // An empty illdate throws ParseException and a null one throws
                // NullPointerException. Both are caught, leaving the ill date unset on the record.
                illCaseInfo.setIlldate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(illdate).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            illCaseInfo.setCategory(category);
            illCaseInfo.setHospital(hospital);
            illCaseInfo.setOffice(office);
            // Both number type labels are fixed here, whatever the TipedInput selections were.
            illCaseInfo.setNumtype1("门诊号");
            illCaseInfo.setNum1(num1);
            illCaseInfo.setNumtype2("住院号");
            illCaseInfo.setNum2(num2);
            if (currentUserId != null && !currentUserId.equals("-1")) {
                illCaseInfo.setInfoid(String.valueOf(currentUserId));
            }
            illCaseInfo.setDiagnose(illcase_add_diagnose.getText().toString());
            illCaseInfo.setRemark(illcase_add_remark.getText().toString());
            illCaseInfo.setIllProcess(illcase_add_illprocess.getText().toString());
            // For example, ids a and b become a##b, and an empty list produces whatever join
            // returns for no items.
            illCaseInfo.setAffixids(StringUtils.join(affixIds, "##"));
            // Every save stamps the creator and the current time, limits access to the owner and
            // marks the record unsynced for the save task to pick up.
            illCaseInfo.setCreateby(PrefsHelper.getInstance().getCurrentUser());
            illCaseInfo.setCreateat(new Date().getTime());
            illCaseInfo.setAccessable(IllCaseInfo.ONLYME);
            illCaseInfo.setSyncstate(IllCaseInfo.UNSYNC);
            // The remark is required. It is checked only after the object is built, and a blank
            // remark only shows a toast, so nothing is written.
            if (StringUtils.isNullOrBlank(illCaseInfo.getRemark())) {
                Toast.makeText(IllCaseAddActivity.this, "病情描述是必填的哦，快填写完整保存吧^v^", Toast.LENGTH_SHORT).show();

            } else {
                illCaseInfo.setIsRead(IllCaseInfo.ISREAD);
                IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDao();
                // The ids string returned by the insert goes both to the caller through result
                // code 12 and to IllCaseSaveTask as its argument.
                String ids = illCaseInfoDao.insertNewIllCaseInfo(illCaseInfo);
                Intent intent = new Intent(this, FragIllCase.class);
                intent.putExtra("ids", ids);
                // The result is set before the task runs, so the caller still receives it when
                // finish() is called later from the post-handler.
                setResult(12, intent);
                IllCaseSaveTask illCaseSaveTask = new IllCaseSaveTask();
                illCaseSaveTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                    @Override
                    public void handle() {
                        dialog.show();
                    }
                });
                // The broadcast and finish happen whatever Boolean the task reports. Dismissal
                // sits in a try because the window may already be gone.
                illCaseSaveTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
                    @Override
                    public void handle(Boolean result) {
                        IllCaseAddActivity.this.sendBroadcast(new Intent(Actions.UPDATE_ILL));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });

                TaskExecutor.execute(
                        illCaseSaveTask, ids);
            }
        } else {
            Toast.makeText(this, "请选择病例的分类", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows five number type labels. The tapped index selects the label written into cache, and
     * the dialog is dismissed explicitly; exceptions are only printed.
     */
    public void editDialog(final TipedInput cache) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(new String[]{"门诊号", "住院号", "床位号", "病案号", "其他编号"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            cache.setText("门诊号");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            cache.setText("住院号");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            cache.setText("床位号");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            cache.setText("病案号");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            cache.setText("其他编号");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * A new recognizer dialog is built on every tap. view decides which text box receives the
     * text, so only the three voice buttons have any effect.
     */
    public void getVoice(final View view) {
        final USCRecognizerDialog recognizerDialog = new USCRecognizerDialog(this, "YOUR_USC_APP_KEY");
        recognizerDialog.setListener(new USCRecognizerDialogListener() {

            @Override
            public void onResult(String s, boolean b) {
                switch (view.getId()) {
                    case R.id.illcase_add_remark_voice:
                        // Existing text is trimmed before the result is appended. For example,
                        // "fever " plus "cough" becomes "fevercough", and each further onResult
                        // call appends again.
                        illcase_add_remark.setText(illcase_add_remark.getText().toString().trim() + s);
                        break;
                    case R.id.illcase_add_illprocess_voice:
                        illcase_add_illprocess.setText(illcase_add_illprocess.getText().toString().trim() + s);
                        break;
                    case R.id.illcase_add_diagnose_voice:
                        illcase_add_diagnose.setText(illcase_add_diagnose.getText().toString().trim() + s);
                        break;
                    default:
                        break;
                }
            }

            // Recognition errors are ignored, so a failed session leaves the text unchanged.
            @Override
            public void onEnd(USCError error) {
            }
        });
        // Audio is sampled at 16000 Hz with the "general" engine.
        recognizerDialog.setSampleRate(16000);
        recognizerDialog.setEngine("general");
        recognizerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data Intent are ignored, which includes a sub-screen closed without
        // setResult data.
        if (data != null) {
            switch (requestCode) {
                case IllCaseDetailsActivity.ILLCASE_DETAIL_ADD_RESULT:
                    // All five detail values are overwritten. A missing extra becomes null, and a
                    // null illdate later makes save() skip the ill date.
                    hospital = data.getStringExtra("hospital");
                    office = data.getStringExtra("office");
                    illdate = data.getStringExtra("illdate");
                    num1 = data.getStringExtra("numtype1");
                    num2 = data.getStringExtra("numtype2");
                    if (hospital != null || office != null) {
                        TextView textView = (TextView) findViewById(R.id.illcase_add_detailinfo_btntxt);
                        textView.setText(StringUtils.NullToString(hospital) + " " + StringUtils.NullToString(office));
                    }
                    break;
                // A blank userid keeps the previous user. Otherwise the profile is looked up again
                // to refresh the label.
                case IllCaseUserEditActivity.ILLCASE_USER_ADD_RESULT:
                    if (data != null && data.getExtras() != null) {
                        String userId = data.getExtras().getString("userid");
                        if (StringUtils.isNotBlank(userId)) {
                            //有用户Id时，表示要重新查询一下该用户的具体信息，再来更新病例信息
                            currentUserId = userId;
                            IllCaseUserDao userDao = new IllCaseUserDao();
                            UserProfile userProfile = userDao.getInfoById(currentUserId);
                            if (userProfile != null) {
                                if (userProfile.toShortString() != null) {
                                    TextView textView = (TextView) findViewById(R.id.illcase_add_userinfo_btntxt);
                                    textView.setText(userProfile.getUsername());
                                }
                            }
                        }
                    }
                    break;
                // The affix and the second attachment button both use this request code, so both
                // results are handled here. The id is added once; its images are appended as new
                // rows, and existing rows are not rebuilt.
                case IllCaseAddSufixActivity.RESULT_ILLCASE_ADD_SUFFIX:
                    if (data != null && data.getExtras() != null) {
                        String affixidString = data.getExtras().getString("affixid");
                        if (StringUtils.isNotBlank(affixidString)) {
                            if (!affixIds.contains(affixidString))
                                affixIds.add(affixidString);

                            IllcaseAffixDao illcaseAffixDao = new IllcaseAffixDao();

                            final MediaRecord affixs = illcaseAffixDao.getAffixByGuid(affixidString);
                            if (affixs.getImageList() != null && affixs.getImageList().size() > 0 &&
                                    StringUtils.isNotBlank(affixs.getImageList().get(0))) {
                                int size = affixs.getImageList().size();

                                for (int i = 0; i < size; i++) {
                                    final List images = affixs.getImageList();
                                    final String imgPath = affixs.getImageList().get(i);
                                    // The thumbnail path inserts s_ before the file name. For
                                    // example, /x/y/pic.jpg becomes /x/y/s_pic.jpg, and a path
                                    // with no slash such as pic.jpg becomes s_pic.jpg.
                                    String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
                                    String name = "s_" + fileName;
                                    String path = imgPath.substring(0, imgPath.lastIndexOf("/") + 1) + name;
                                    final ImageInfo imageInfo = new ImageInfo();
                                    imageInfo.setCategory(affixs.getCategory());
                                    imageInfo.setCreateDate(affixs.getCreateDate());
                                    imageInfo.setImgPath(affixs.getImageList().get(i));
                                    imageInfo.setRemark(affixs.getRemark());
                                    imageInfoList.add(imageInfo);
                                    final LinearLayout affixContainer = (LinearLayout) findViewById(R.id.illcase_affix_container);
                                    final View itemView = View.inflate(this, R.layout.illcase_sufixx_image, null);
                                    RoundImageView roundImageView = (RoundImageView) itemView.findViewById(R.id.roundimageview);

                                    final ImageView releaseView = (ImageView) itemView.findViewById(R.id.release);

                                    roundImageView.setType(1);
                                    // Same path as imgPath; it is the value handed to the viewer.
                                    final String imgSrc = affixs.getImageList().get(i);
                                    roundImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = IntentHelper.createIntent(v.getContext(), ViewPagerActivity.class);
                                            intent.putExtra("imageSrc", imgSrc);
                                            intent.putExtra("images", imageInfoList);
                                            v.getContext().startActivity(intent);
                                            ((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
                                        }
                                    });

                                    TaskExecutor.execute(
                                            new NewIllCaseListAdapter.BitmapWorkerTask(roundImageView),
                                            path);
                                    affixContainer.addView(itemView);
                                    // Works like the release handler in initViewByData. The affix
                                    // guid stays in affixIds after its images are removed.
                                    releaseView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            affixContainer.removeView(itemView);
                                            imageInfoList.remove(imageInfo);
                                            images.remove(imgPath);
                                            affixs.setImageList(images);
                                            AffixDao affixDao = new IllcaseAffixDao();
                                            affixDao.updateImages(affixidString, null);
                                        }
                                    });
                                }

                            }

                        }
                    }
                    break;
                // category is taken even when empty or null, but the label changes only for a
                // non-empty value. save() then rejects the empty value.
                case IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT:
                    category = data.getStringExtra("category");
                    if (category != null && !category.equals("")) {
                        illcase_category_name.setText(category);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sub-screens open with startActivityForResult so that onActivityResult can match their
        // answers by request code.
        switch (v.getId()) {
            case R.id.illcase_add_save:
                save();
                break;
            case R.id.illcase_add_addsuffix:
                Intent intent = new Intent(this, IllCaseAddSufixActivity.class);
                startActivityForResult(intent, IllCaseAddSufixActivity.RESULT_ILLCASE_ADD_SUFFIX);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.illcase_add_returnbtn:
                // The return button does the same as the back key: it asks before saving.
                saveIllCase();
                break;
            case R.id.illcase_select_category:
                // The category screen is IllCaseCategoryByHumanActivity, but it is opened with
                // IllCaseCategoryActivity's request code, which is what onActivityResult matches
                // on.
                Intent intent2 = new Intent(this, IllCaseCategoryByHumanActivity.class);
                startActivityForResult(intent2, IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.illcase_add_remark_voice:
            case R.id.illcase_add_illprocess_voice:
            case R.id.illcase_add_diagnose_voice:
                getVoice(v);
                break;
            case R.id.illcase_add_addhuayansuffix:
                Intent huayanIntent = new Intent(this, IllCaseAddHuayanSufixActivity.class);
                startActivityForResult(huayanIntent, IllCaseAddSufixActivity.RESULT_ILLCASE_ADD_SUFFIX);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            // The current detail values are sent under the same keys that onActivityResult reads
            // back, so the details screen can prefill and return them.
            case R.id.illcase_add_detailinfo:
                Intent intent1 = new Intent(v.getContext(), IllCaseDetailsActivity.class);
                intent1.putExtra("hospital", hospital);
                intent1.putExtra("office", office);
                intent1.putExtra("illdate", illdate);
                intent1.putExtra("numtype1", num1);
                intent1.putExtra("numtype2", num2);
                startActivityForResult(intent1, IllCaseDetailsActivity.ILLCASE_DETAIL_ADD_RESULT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            // The current user id is passed so the edit screen can open on that user; this screen
            // opens with no transition animation.
            case R.id.illcase_add_userinfo:
                Intent intent3 = new Intent(v.getContext(), IllCaseUserEditActivity.class);
                intent3.putExtra("userid", currentUserId);
                startActivityForResult(intent3, IllCaseUserEditActivity.ILLCASE_USER_ADD_RESULT);
                break;
            default:
                break;
        }

    }

    /**
     * Order matters: setContentView comes first so the bound views exist, and imageInfoList is
     * created before initViewByData adds to it. The publish date shows the current time until
     * initViewByData replaces it with the stored version.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illcase_add_v3);
        imageInfoList = new ArrayList<ImageInfo>();
        dialog = new LoadingDialog(this, "正在加载数据...");
        SoftInputUtils.hideSoftInput(IllCaseAddActivity.this.getWindow());
        try {
            illcase_publish_date.setText(DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentIllCaseId = bundle.getString("caseId");
        }
        if (currentIllCaseId != null) {
            initViewByData();
        }
        initView();
    }


    /**
     * Only DATE_DIALOG produces a dialog, a date picker seeded from a fresh Calendar.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        DatePickerDialog.OnDateSetListener datePickerDialogListener = null;
        DatePickerDialog datePickerDialog = null;

        switch (id) {
            case DATE_DIALOG:
                calendar = Calendar.getInstance();
                datePickerDialogListener =
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // monthOfYear is zero-based, so 1 is added, and there is no zero
                                // padding. For example, month 2 and day 5 give a string ending in
                                // -3-5.
                                String dataString = year + "-" + (monthOfYear + 1) + "-"
                                        + dayOfMonth;
                                illcase_add_illdate.setText(dataString);
                            }
                        };
                datePickerDialog =
                        new DatePickerDialog(this, datePickerDialogListener,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return datePickerDialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the default finish never runs; saveIllCase decides whether
        // to save or leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveIllCase();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of
        // child view
        switch (v.getId()) {
            case R.id.illcase_add_remark:
            case R.id.illcase_add_illprocess:
            case R.id.illcase_add_diagnose:
                // While a finger is down on one of the three boxes, the parent may not intercept,
                // so the box scrolls its own text. Masking drops the pointer index bits before the
                // action is compared.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        // Returning false lets the EditText still handle the touch for cursor placement and
        // scrolling.
        return false;
    }

    /**
     * "Yes" calls save(), which can still refuse and leave the screen open. "No" finishes without
     * writing anything.
     */
    public void saveIllCase() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存？").setPositiveButton(
                "是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }
}
