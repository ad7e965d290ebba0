/*
 * Back-side body figure. It inflates the female, child or male back layout according to the type,
 * and any other type falls back to male. It then maps the back, waist and hip highlight images and
 * loads the matching polygon file, so touches on those regions highlight them and send a
 * broadcast.
 */
package net.eltatra.doctor.widget.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.HashMap;

import net.eltatra.doctor.R;

public class BackBodyView extends BodyView {

	public BackBodyView(Context context, String type) {
		super(context, type);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(type.equals(SELECT_TYPE_FEMALE)) {
			inflater.inflate(R.layout.category_body_female_back, this);
		} else if(type.equals(SELECT_TYPE_CHILD)) {
			inflater.inflate(R.layout.category_body_child_back, this);
		} else {
			inflater.inflate(R.layout.category_body_male_back, this);
		}
		
		// This must run after inflation, because findViewById finds nothing before then. It must
		// also run before loadConfig, which positions these images by their keys.
		makeHighlightMap();
		if(type.equals(SELECT_TYPE_FEMALE)) {
			loadConfig("female_back");
		} else if(type.equals(SELECT_TYPE_CHILD)) {
			loadConfig("kid_back");
		} else {
			loadConfig("male_back");
		}
	}
	
	@Override
	protected void makeHighlightMap() {
		if(highlightMap == null) {
			highlightMap = new HashMap<String, ImageView>();
			highlightMap.put("selected_back", (ImageView) findViewById(R.id.selected_back));
			highlightMap.put("selected_waist", (ImageView) findViewById(R.id.selected_waist));
			highlightMap.put("selected_hip", (ImageView) findViewById(R.id.selected_hip));
		}		
	}

	/**
	 * Joins the type and orientation, so "female" and "back" give "female_back".
	 */
	@Override
	protected String getOrientationName(String orientation) {
		return type + "_" + orientation;
	}
}
