/*
 * Shows the back view of the body picker. The constructor inflates the female, child or male back
 * layout by type, and any unmatched type falls to male. It puts the back, waist and hip views into
 * the highlight map, then loads the matching polygon asset so the base class can hit-test touches.
 */
package net.eltatra.doctor.widget.categorybodyplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.HashMap;

import net.eltatra.doctor.R;

public class CategoryBodyBackPlugin extends CategoryBodyPlugin {

	public CategoryBodyBackPlugin(Context context, String type) {
		super(context, type);
		
		// Inflation comes first because findViewById in makeHighlightMap only finds views already
		// added under this layout.
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type.equals(SELECT_TYPE_FEMALE)) {
			inflater.inflate(R.layout.category_body_female_back, this);
		} else if(type.equals(SELECT_TYPE_CHILD)){
			inflater.inflate(R.layout.category_body_child_back, this);
		}else {
			inflater.inflate(R.layout.category_body_male_back, this);
		}
		
		makeHighlightMap();
		if (type.equals(SELECT_TYPE_FEMALE)) {
			loadConfig("female_back");
		} else if(type.equals(SELECT_TYPE_CHILD)){
			loadConfig("kid_back");
		}else {
			loadConfig("male_back");
		}
	}

	@Override
	protected String getOrientationName(String orientation) {
		return type + "_" + orientation;
	}

	@Override
	protected void makeHighlightMap() {
		if (highlightMap == null) {
			highlightMap = new HashMap<String, ImageView>();
			highlightMap.put("selected_back", (ImageView) findViewById(R.id.selected_back));
			highlightMap.put("selected_waist", (ImageView) findViewById(R.id.selected_waist));
			highlightMap.put("selected_hip", (ImageView) findViewById(R.id.selected_hip));

		}
	}
}
