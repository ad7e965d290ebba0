/*
 * Shown after a case is added: it runs RecommendProfessorTask through TaskExecutor and, in the
 * post-execute handler, fills a grid with one cell per recommended user. Each cell shows the
 * user's header image and real name, and tapping it opens that professor by dp number. When the
 * task returns null or an empty list, only a tip text is shown. The back button finishes the
 * activity.
 */
package net.eltatra.doctor.activity.illcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.task.RecommendProfessorTask;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ProfessorNavigator;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.FixGridLayout;

public class IllCaseAddSuccessedActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton back_btn;
	private FixGridLayout doctorView;
	private TextView tips;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_add_success);
		this.initView();
	}
	private void initView(){
		back_btn = (ImageButton) this.findViewById(R.id.about_btn_back);
		back_btn.setOnClickListener(this);
		doctorView = (FixGridLayout)this.findViewById(R.id.doctor_view);
		// Each grid cell is 90dp square.
		doctorView.setmCellHeight(ViewUtils.convertDipToPixels(getResources(), 90));
		doctorView.setmCellWidth(ViewUtils.convertDipToPixels(getResources(), 90));
		doctorView.setOnClickListener(this);
		tips = (TextView)this.findViewById(R.id.successed_tips);
		
		RecommendProfessorTask recommendTask = new RecommendProfessorTask();
		recommendTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<User>>() {

			@Override
			public void handle(List<User> result) {
				// A null or empty result changes only the tip text and adds no cells.
				if (result == null || result.size() <= 0) {
					IllCaseAddSuccessedActivity.this.tips.setText("暂时没有合适的医生给您推荐，请完善病历。");
				} else {
					IllCaseAddSuccessedActivity.this.tips.setText("为您推荐医生");
					LayoutInflater inflater = LayoutInflater.from(IllCaseAddSuccessedActivity.this);
					for (final User userTmp : result) {
						View doctorItem = inflater.inflate(R.layout.item_recommand_professor, null);

						try {
							// The header image is loaded only when it is non-empty. Load errors,
							// including OutOfMemoryError, are caught, so the cell is still added
							// with the name.
							if (userTmp.getHeader() != null && !userTmp.getHeader().equals("")) {
								ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(userTmp.getHeader()),
										(CircularImage) doctorItem.findViewById(R.id.professor_header), ImageLoader2.getDefaultDisplayOptions());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						((TextView) doctorItem.findViewById(R.id.professor_name)).setText(userTmp.getRealName());

						doctorItem.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 跳转大夫详情页面
								ProfessorNavigator.openProfessor(IllCaseAddSuccessedActivity.this, userTmp.getDpNumber());
							}
						});

						IllCaseAddSuccessedActivity.this.doctorView.addView(doctorItem);
					}
				}
				// Runs after the cells are added, so the whole window, new cells included, goes
				// through initFont.
				initFont((ViewGroup) getWindow().getDecorView());
			}
		});
		TaskExecutor.execute(recommendTask, new Void[0]);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks on the grid itself fall through the switch.
		switch (v.getId()) {
		case R.id.about_btn_back:{
			this.finish();
		}break;
		}
	}

}
