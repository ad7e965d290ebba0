/*
 * Shows a similar illness case passed in as JSON, read-only. onCreate parses the "data" extra into
 * info with Gson and then calls initData. initData returns early when info is null. Otherwise it
 * fills the text fields and the two button labels, and builds a row of tappable thumbnails from
 * affix records looked up locally by id. The detail button hands the hospital, office, date and
 * numbers to IllCaseDetailsActivity with editable set to false.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.entity.ImageInfoEntity;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.network.IllCaseSameRecommandTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.widget.ViewPagerActivity;

/**
 * 同一病历查看界面
 */
public class IllCaseSameViewActivity extends BaseActivity implements
		View.OnClickListener {

	@ControlInjection(R.id.illcase_view_remark)
	private EditText viewRemark;
	@ControlInjection(R.id.illcase_view_diagnose)
	private EditText viewDiagnose;
	@ControlInjection(R.id.illcase_view_illprocess)
	private EditText viewIllprocess;
	@ControlInjection(R.id.illcase_view_category)
	private EditText viewCategory;
	@ControlInjection(R.id.illcase_affix_container)
	private LinearLayout affixContainer;
	@ControlInjection(R.id.illcase_add_returnbtn)
	private ImageButton backBtn;

	@ControlInjection(R.id.illcase_add_detailinfo)
	private RelativeLayout editDetailsBtn;
	@ControlInjection(R.id.illcase_add_userinfo_btntxt)
	private TextView addUserInfoBtnTxt;
	@ControlInjection(R.id.illcase_add_detailinfo_btntxt)
	private TextView addDetailInfoBtnTxt;
	/**
	 * Stays null when the extra is missing, empty or fails to parse; initData then binds nothing
	 * and no listener is set on the detail button.
	 */
	private IllCaseSameRecommandTask.IllCaseSameInfo info = null;
	/**
	 * These five are copied out of info in initData so the detail button's listener can read them
	 * at click time. They start as empty strings but take whatever the getters return, including
	 * null.
	 */
	private String hospital = "";
	private String office = "";
	private String illdate = "";
	private String num1 = "";
	private String num2 = "";

	/**
	 * 界面加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_same_view);

		// A null or empty extra skips parsing entirely, leaving info null.
		String data = getIntent().getStringExtra("data");
		if (data != null && !data.equals("")) {
			try {
				Gson gson = new Gson();
				// The TypeToken supplies the target type to Gson. Any exception during parsing is
				// printed and swallowed, so info stays null.
				Type t = new TypeToken<IllCaseSameRecommandTask.IllCaseSameInfo>() {
				}.getType();
				info = gson.fromJson(data, t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// initView runs first and only wires the back button, so going back works even when no
		// data could be shown.
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 绑定基础病情数据
		if (info != null) {
			viewRemark.setText(info.getRemark());
			viewDiagnose.setText(info.getDiagnose());
			viewIllprocess.setText(info.getIllProcess());
			// A null or empty category is shown as a fixed fallback label instead of a blank
			// field.
			if (info.getCategory() != null && !info.getCategory().equals("")) {
				viewCategory.setText(info.getCategory());
			} else {
				viewCategory.setText("其他");
			}
		}
		if (info == null) {
			return;
		}
		hospital = info.getHospital();
		office = info.getOffice();
		try {
			// The date is formatted as yyyy-MM-dd. If a ParseException is thrown, illdate keeps
			// its previous value.
			illdate = DateUtils.longToString(info.getIlldate(), "yyyy-MM-dd");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		num1 = info.getNum1();
		num2 = info.getNum2();

		// 点击修改详细资料按钮
		if (hospital != null || office != null) {
			// Joins hospital and office with a space, and trim removes that space when one side
			// converts to an empty string. For example, hospital "A" and office "" give "A " and
			// then "A".
			addDetailInfoBtnTxt.setText((StringUtils.NullToString(hospital) + " "
					+ StringUtils.NullToString(office)).trim());
		}

		// 绑定用户资料数据
		IllCaseUserInfo userInfo = info.getIllcaseUserInfo();
		// The check is on toShortString, but the label shows the username.
		if (userInfo != null && userInfo.toShortString() != null) {
			addUserInfoBtnTxt.setText(userInfo.getUsername());
		}

		if (info.getAffixIdList() != null && info.getAffixIdList().size() > 0) {
			List<String> affixIds = info.getAffixIdList();
			IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();
			affixContainer
					.findViewById(R.id.illcase_affix_container);

			ArrayList<String> list = new ArrayList<String>();
			final ArrayList<ImageInfoEntity> infoList = new ArrayList<ImageInfoEntity>();

			for (String affixId : affixIds) {
				// Affix details come from the local DAO by guid, not from the JSON record.
				IllCaseAffix affix = affixDao.getAffixByGuid(affixId);
				// An affix is skipped unless its first image path is non-blank. When it passes,
				// every path in its list gets a thumbnail.
				if (affix.getImageList() != null
						&& affix.getImageList().size() > 0
						&& StringUtils.isNotBlank(affix.getImageList().get(0))) {
					int size = affix.getImageList().size();
					for (int i = 0; i < size; i++) {
						String imgPath = affix.getImageList().get(i);
						// Builds the thumbnail path by prefixing the file name with "s_". For
						// example, "/a/b/p.jpg" has its last slash at index 4, giving "/a/b/" +
						// "s_p.jpg". With no slash, index is -1, so the result is "s_" plus the
						// whole path.
						int index = imgPath.lastIndexOf("/");
						String endString = "s_"
								+ imgPath.substring(index + 1,
										imgPath.length());
						String startString = imgPath.substring(0, index + 1);
						String allString = startString + endString;

						// infoList holds metadata for every image across all affixes. It is shared
						// by every thumbnail's listener, so the pager receives the full set, not
						// just the tapped image.
						ImageInfoEntity imageInfo = new ImageInfoEntity();
						imageInfo.setImgPath(affix.getImageList().get(i));
						imageInfo.setCreateDate(affix.getCreateDate());
						imageInfo.setCategory(affix.getCategory());
						imageInfo.setRemark(affix.getRemark());
						infoList.add(imageInfo);

						list.add(affix.getImageList().get(i));
						ImageView imageView = new ImageView(this);
						// Each thumbnail is 80dp square, with 10dp margins on the left and right.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								DimensionUtils.convertDipToPixels(
										getResources(), 80),
								DimensionUtils.convertDipToPixels(
										getResources(), 80));
						layoutParams.setMargins(DimensionUtils
								.convertDipToPixels(getResources(), 10), 0,
								DimensionUtils.convertDipToPixels(
										getResources(), 10), 0);
						imageView.setLayoutParams(layoutParams);
						// The tap opens the full-size path, while the row loads the "s_"
						// thumbnail.
						final String imgSrc = affix.getImageList().get(i);
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = IntentManager.createIntent(
										v.getContext(), ViewPagerActivity.class);
								intent.putExtra("imageSrc", imgSrc);
								intent.putExtra("images", infoList);
								v.getContext().startActivity(intent);
								((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0); 
							}
						});
						// The image loads asynchronously from the thumbnail path, and the view is
						// added to the row at once.
						IllCaseListAdapter.ImageTask imageTask = new IllCaseListAdapter.ImageTask(imageView);
						AsyncTaskUtils.execute(imageTask,allString);
						affixContainer.addView(imageView);
					}
				}
			}
		}
		editDetailsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						IllCaseDetailsActivity.class);
				// 从网络上拉取数据，不可修改
				intent.putExtra("editable", false);
				intent.putExtra("hospital", hospital);
				intent.putExtra("office", office);
				intent.putExtra("illdate", illdate);
				intent.putExtra("numtype1", num1);
				intent.putExtra("numtype2", num2);
				intent.putExtra("num1", num1);
				intent.putExtra("num2", num2);
				startActivity(intent);

			}
		});
	}

	/**
	 * 界面控件初始化
	 */
	private void initView() {
		backBtn.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		// Only the back button is registered with this listener, so any other id falls through to
		// the default case.
		switch (v.getId()) {
		case R.id.illcase_add_returnbtn:
			finish();
			break;

		default:
			break;
		}
	}
}
