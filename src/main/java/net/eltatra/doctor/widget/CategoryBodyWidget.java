/*
 * Shows a body diagram chosen by two pieces of state, a type (male, female or child) and an
 * orientation (front, back or head), with buttons that change that state. Each change goes through
 * showBody, which replaces the BodyView inside mainBody and then updates which buttons are visible
 * and selected. Head orientation hides the type, front/back and other buttons and shows only the
 * head-back button, which returns to front. The other button sends a broadcast carrying the
 * current type instead of changing the diagram, and changeToHead switches to the head view by
 * posting showBody to the widget's Handler.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.widget.body.BackBodyView;
import net.eltatra.doctor.widget.body.BodyView;
import net.eltatra.doctor.widget.body.FrontBodyView;
import net.eltatra.doctor.widget.body.HeadBodyView;

public class CategoryBodyWidget extends RelativeLayout implements View.OnClickListener {
	private String selectType = BodyView.SELECT_TYPE_MALE;
	private String selectOrientation = BodyView.SELECT_ORIENTATION_FRONT;
	private Context context;
	private RelativeLayout mainBody;
	private Button maleBtn;
	private Button femaleBtn;
	private Button childBtn;
	private Button frontBackBtn;
	private TextView headBackBtn;
	private LinearLayout sexBtnGroup;
	private TextView otherWholeBodyBtn;
	private BodyView bodyPlugin;
	

	/**
	 * Only the attribute constructor stores the context and inflates the layout, so a widget built
	 * through this one has no buttons or diagram.
	 */
	public CategoryBodyWidget(Context context) {
		super(context);
		
	}
	
	public CategoryBodyWidget(Context context,AttributeSet attrs){
		super(context,attrs);
		
		this.context = context;
		init(context);
	}
	
	private void init(Context ctx){

		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_body_widget, this);
		
		otherWholeBodyBtn = (TextView)findViewById(R.id.category_body_other_whole_body);
		mainBody = (RelativeLayout)findViewById(R.id.category_body_main_body);
		
		maleBtn = (Button)findViewById(R.id.category_body_male_btn);
		femaleBtn = (Button)findViewById(R.id.category_body_female_btn);
		childBtn = (Button)findViewById(R.id.category_body_child_btn);
		
		frontBackBtn = (Button)findViewById(R.id.category_body_front_back_btn);
		sexBtnGroup = (LinearLayout)findViewById(R.id.category_body_btn_group);
		headBackBtn = (TextView)findViewById(R.id.category_body_head_back);
		
		// Each listener is attached only if the layout contains that view, so layouts may omit any
		// of these controls.
		if(otherWholeBodyBtn != null)
			otherWholeBodyBtn.setOnClickListener(this);
		
		if(headBackBtn != null)
			headBackBtn.setOnClickListener(this);
		
		if(maleBtn != null)
			maleBtn.setOnClickListener(this);
		
		if(femaleBtn !=null)
			femaleBtn.setOnClickListener(this);
		
		if(childBtn != null)
			childBtn.setOnClickListener(this);
		
		if(frontBackBtn != null)
			frontBackBtn.setOnClickListener(this);
		
		// Draws the initial male front diagram from the field defaults.
		showBody();
	}
	
	private void orientationBtnState(String orientation){
		if(orientation != null){
			if(orientation.equals(BodyView.SELECT_ORIENTATION_HEAD)){
				if(sexBtnGroup != null)
					sexBtnGroup.setVisibility(View.GONE);
				
				if(frontBackBtn != null)
					frontBackBtn.setVisibility(View.GONE);
				
				if(otherWholeBodyBtn != null)
					otherWholeBodyBtn.setVisibility(View.GONE);
				
				if(headBackBtn != null)
					headBackBtn.setVisibility(View.VISIBLE);
				
			}else{
				if(sexBtnGroup != null)
					sexBtnGroup.setVisibility(View.VISIBLE);
				
				if(frontBackBtn != null)
					frontBackBtn.setVisibility(View.VISIBLE);
				
				if(otherWholeBodyBtn != null)
					otherWholeBodyBtn.setVisibility(View.VISIBLE);
				
				if(headBackBtn != null)
					headBackBtn.setVisibility(View.GONE);

				// frontBackBtn's selected state marks the back view: unselected for front,
				// selected for any other non-head orientation.
				if(orientation.equals(BodyView.SELECT_ORIENTATION_FRONT)){
					if(frontBackBtn != null)
						frontBackBtn.setSelected(false);
				}
				else{
					if(frontBackBtn != null)
						frontBackBtn.setSelected(true);
				}
			}
		}
	}
	
	private void sexBtnState(String sex){
		// Runs only while the type buttons are visible, so in head orientation their selection is
		// left as it was; any type other than female or child selects male.
		if(sex != null && sexBtnGroup.getVisibility() == View.VISIBLE){
			if(sex.equals(BodyView.SELECT_TYPE_FEMALE)){
				if(maleBtn != null)
					maleBtn.setSelected(false);
				if(femaleBtn != null)
					femaleBtn.setSelected(true);
				if(childBtn != null)
					childBtn.setSelected(false);
			}else if(sex.equals(BodyView.SELECT_TYPE_CHILD)){
				if(maleBtn != null)
					maleBtn.setSelected(false);
				if(femaleBtn != null)
					femaleBtn.setSelected(false);
				if(childBtn != null)
					childBtn.setSelected(true);
			}else{
				if(maleBtn != null)
					maleBtn.setSelected(true);
				if(femaleBtn != null)
					femaleBtn.setSelected(false);
				if(childBtn != null)
					childBtn.setSelected(false);
			}
		}
	}
	
	private void showBody(){
		if(selectType != null && !selectType.equals("") && selectOrientation != null && !selectOrientation.equals("")){
			
			
			// The previous diagram is removed before a new one is built, so mainBody holds at most
			// one BodyView.
			if(bodyPlugin != null)
				mainBody.removeView(bodyPlugin);
			
			if(selectOrientation.equals(BodyView.SELECT_ORIENTATION_FRONT))
				bodyPlugin = new FrontBodyView(context,selectType);
			else if(selectOrientation.equals(BodyView.SELECT_ORIENTATION_BACK))
				bodyPlugin = new BackBodyView(context,selectType);
			else if(selectOrientation.equals(BodyView.SELECT_ORIENTATION_HEAD))
				bodyPlugin = new HeadBodyView(context,selectType);
			
			mainBody.addView(bodyPlugin);

			// Orientation state goes first because sexBtnState reads sexBtnGroup's visibility,
			// which orientationBtnState sets.
			orientationBtnState(selectOrientation);
			sexBtnState(selectType);
		}
	}
	
	public void changeToHead(){
		selectOrientation = BodyView.SELECT_ORIENTATION_HEAD;
		// The new thread only posts to showHandler, so showBody still runs on the thread whose
		// Looper the Handler was bound to, the thread that constructed this widget.
		Thread executeThread = new Thread(){

			@Override
			public void run() {
				showHandler.post(runnableShowBody);
			}
			
		};
		executeThread.start();
	}

	

	private Handler showHandler = new Handler();
	Runnable runnableShowBody = new Runnable(){

		@Override
		public void run() {
			showBody();
		}
		
	};

	public String getSelectType(){
		return this.selectType;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.category_body_other_whole_body:
			Intent intent = new Intent(Constance.ACTION_CATEGORY_SELECTED);
			intent.putExtra("type", selectType);
			// The orientation extra carries the fixed value selected_other rather than the current
			// orientation, while the type extra carries the current selection.
			intent.putExtra("orientation", "selected_other");
			context.sendBroadcast(intent);
			break;
		case R.id.category_body_head_back:
			selectOrientation = BodyView.SELECT_ORIENTATION_FRONT;
			showBody();
			break;
		case R.id.category_body_male_btn:
			selectType = BodyView.SELECT_TYPE_MALE;
			showBody();
			break;
		case R.id.category_body_female_btn:
			selectType = BodyView.SELECT_TYPE_FEMALE;
			showBody();
			break;
		case R.id.category_body_child_btn:
			selectType = BodyView.SELECT_TYPE_CHILD;
			showBody();
			break;
		case R.id.category_body_front_back_btn:
			// In head orientation this button is hidden and clicks do nothing; otherwise it
			// toggles between front and back.
			if(!selectOrientation.equals(BodyView.SELECT_ORIENTATION_HEAD)){
				if(selectOrientation.equals(BodyView.SELECT_ORIENTATION_FRONT))
					selectOrientation = BodyView.SELECT_ORIENTATION_BACK;
				else
					selectOrientation = BodyView.SELECT_ORIENTATION_FRONT;
				showBody();
			}
			break;

		}
	}

	public void setGender(Boolean isMale){
		// Hides the opposite adult button and forces the matching type; the child button stays
		// available. isMale is unboxed, so it must not be null.
		if(isMale){
			femaleBtn.setVisibility(GONE);
			selectType = BodyView.SELECT_TYPE_MALE;
		}else {
			maleBtn.setVisibility(GONE);
			selectType = BodyView.SELECT_TYPE_FEMALE;
		}
		showBody();
	}
}
