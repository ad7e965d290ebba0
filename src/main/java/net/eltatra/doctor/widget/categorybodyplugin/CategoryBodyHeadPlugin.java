/*
 * Shows the close-up head view of the body picker. It inflates the female, child or male head
 * layout by type and maps six face and head region views for highlighting. It then loads the
 * matching polygon asset, whose name uses "kid" where the type is "child".
 */
package net.eltatra.doctor.widget.categorybodyplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.HashMap;

import net.eltatra.doctor.R;

public class CategoryBodyHeadPlugin extends CategoryBodyPlugin {

	public CategoryBodyHeadPlugin(Context context, String type) {
		super(context, type);
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type.equals(SELECT_TYPE_FEMALE)) {
			inflater.inflate(R.layout.category_body_female_head, this);
		} else if(type.equals(SELECT_TYPE_CHILD)){
			inflater.inflate(R.layout.category_body_child_head, this);
		}else {
			inflater.inflate(R.layout.category_body_male_head, this);
		}
		
		// Map before config, since loadConfig positions only the views it finds in the map.
		makeHighlightMap();
		if (type.equals(SELECT_TYPE_FEMALE)) {
			loadConfig("female_head");
		} else if(type.equals(SELECT_TYPE_CHILD)){
			loadConfig("kid_head");
		}else {
			loadConfig("male_head");
		}
	}

	@Override
	protected String getOrientationName(String orientation) {
		// Joins type and orientation, so "female" and "eye" give "female_eye".
		return type + "_" + orientation;
	}

	@Override
	protected void makeHighlightMap() {
		// The null guard keeps a second call from replacing the map and its already positioned
		// views.
		if (highlightMap == null) {
			highlightMap = new HashMap<String, ImageView>();
			highlightMap.put("selected_forehead", (ImageView) findViewById(R.id.selected_forehead));
			highlightMap.put("selected_eye", (ImageView) findViewById(R.id.selected_eye));
			highlightMap.put("selected_nose", (ImageView) findViewById(R.id.selected_nose));
			highlightMap.put("selected_mouth", (ImageView) findViewById(R.id.selected_mouth));
			highlightMap.put("selected_ear", (ImageView) findViewById(R.id.selected_ear));
			highlightMap.put("selected_submaxilla", (ImageView) findViewById(R.id.selected_submaxilla));
		}
	}
}
