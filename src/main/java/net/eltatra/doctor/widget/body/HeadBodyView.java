/*
 * Head figure. It inflates the female, child or male head layout according to the type, falling
 * back to male for any other type. It then maps six facial regions, from forehead to submaxilla,
 * and loads the matching head polygon file. Touches on these regions highlight them and, on
 * release, broadcast the region id with the type through the base class.
 */
package net.eltatra.doctor.widget.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.HashMap;

import net.eltatra.doctor.R;

/**
 * 头部视图
 */
public class HeadBodyView extends BodyView {

	public HeadBodyView(Context context, String type) {
		super(context, type);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(type.equals(SELECT_TYPE_FEMALE)) {
			inflater.inflate(R.layout.category_body_female_head, this);
		} else if(type.equals(SELECT_TYPE_CHILD)) {
			inflater.inflate(R.layout.category_body_child_head, this);
		} else {
			inflater.inflate(R.layout.category_body_male_head, this);
		}
		
		// The highlight images must be mapped before loadConfig so their margins can be set from
		// each region's offset.
		makeHighlightMap();
		if(type.equals(SELECT_TYPE_FEMALE)) {
			loadConfig("female_head");
		} else if(type.equals(SELECT_TYPE_CHILD)) {
			loadConfig("kid_head");
		} else {
			loadConfig("male_head");
		}
	}
	
	@Override
	protected void makeHighlightMap() {
		if(highlightMap == null) {
			highlightMap = new HashMap<String, ImageView>();
			// Each key must match a bid in the head polygon file, or that region's image is never
			// positioned or shown.
			highlightMap.put("selected_forehead", (ImageView) findViewById(R.id.selected_forehead));
			highlightMap.put("selected_eye", (ImageView) findViewById(R.id.selected_eye));
			highlightMap.put("selected_nose", (ImageView) findViewById(R.id.selected_nose));
			highlightMap.put("selected_mouth", (ImageView) findViewById(R.id.selected_mouth));
			highlightMap.put("selected_ear", (ImageView) findViewById(R.id.selected_ear));
			highlightMap.put("selected_submaxilla", (ImageView) findViewById(R.id.selected_submaxilla));
		}		
	}

	@Override
	protected String getOrientationName(String orientation) {
		// Joins the type and orientation, for example "male" and "head" give "male_head".
		return type + "_" + orientation;
	}

}
