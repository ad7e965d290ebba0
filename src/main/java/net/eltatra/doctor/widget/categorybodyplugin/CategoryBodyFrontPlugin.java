/*
 * Shows the front view of the body picker, from head down to foot. The layout is picked by type
 * (female, child, otherwise male) and nine region views go into the highlight map. The matching
 * polygon asset is then loaded so the base class can highlight and report a touched region.
 */
package net.eltatra.doctor.widget.categorybodyplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.HashMap;

import net.eltatra.doctor.R;

public class CategoryBodyFrontPlugin extends CategoryBodyPlugin {

	public CategoryBodyFrontPlugin(Context context, String type) {
		super(context, type);
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type.equals(SELECT_TYPE_FEMALE)) {
			inflater.inflate(R.layout.category_body_female_front, this);
		} else if(type.equals(SELECT_TYPE_CHILD)){
			inflater.inflate(R.layout.category_body_child_front, this);
		}else {
			inflater.inflate(R.layout.category_body_male_front, this);
		}
		// makeHighlightMap must run before loadConfig, because loadConfig looks up each loaded
		// region's view in the map to set its margins. With no map, the highlights keep their
		// layout positions.
		makeHighlightMap();
		if (type.equals(SELECT_TYPE_FEMALE)) {
			loadConfig("female_front");
		} else if(type.equals(SELECT_TYPE_CHILD)){
			loadConfig("kid_front");
		}else {
			loadConfig("male_front");
		}
	}

	@Override
	protected String getOrientationName(String orientation) {
		return type + "_" + orientation;
	}

	@Override
	protected void makeHighlightMap() {
		// Only the first call fills the map; later calls keep the existing views and their
		// margins.
		if (highlightMap == null) {
			highlightMap = new HashMap<String, ImageView>();
			highlightMap.put("selected_head", (ImageView) findViewById(R.id.selected_head));
			highlightMap.put("selected_neck", (ImageView) findViewById(R.id.selected_neck));
			highlightMap.put("selected_arm", (ImageView) findViewById(R.id.selected_arm));
			highlightMap.put("selected_hand", (ImageView) findViewById(R.id.selected_hand));
			highlightMap.put("selected_chest", (ImageView) findViewById(R.id.selected_chest));
			highlightMap.put("selected_abdomen", (ImageView) findViewById(R.id.selected_abdomen));
			highlightMap.put("selected_crotch", (ImageView) findViewById(R.id.selected_crotch));
			highlightMap.put("selected_leg", (ImageView) findViewById(R.id.selected_leg));
			highlightMap.put("selected_foot", (ImageView) findViewById(R.id.selected_foot));
		}
	}
}
