/*
 * Front body figure. It inflates the female, child or male front layout according to the type,
 * falling back to male for any other type. It then maps nine region images, from head to foot, and
 * loads the matching polygon file. A tap on the selected_head region sends the separate head
 * broadcast in the base class, and other regions send the category selection with this view's
 * type.
 */
package net.eltatra.doctor.widget.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.HashMap;

import net.eltatra.doctor.R;

/*
 * 身体正面视图
 */
public class FrontBodyView extends BodyView {

	public FrontBodyView(Context context, String type) {
		super(context, type);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(type.equals(SELECT_TYPE_FEMALE)) {
			inflater.inflate(R.layout.category_body_female_front, this);
		} else if(type.equals(SELECT_TYPE_CHILD)) {
			inflater.inflate(R.layout.category_body_child_front, this);
		} else {
			inflater.inflate(R.layout.category_body_male_front, this);
		}
		
		// The map must be filled after inflating, so the ids resolve, and before loadConfig, which
		// looks images up by the config's bid values.
		makeHighlightMap();
		if(type.equals(SELECT_TYPE_FEMALE)) {
			loadConfig("female_front");
		} else if(type.equals(SELECT_TYPE_CHILD)) {
			loadConfig("kid_front");
		} else {
			loadConfig("male_front");
		}
	}
	
	@Override
	protected void makeHighlightMap() {
		if(highlightMap == null) {
			highlightMap = new HashMap<String, ImageView>();
			// Keys must equal the bid strings in the polygon file. "selected_head" is also the id
			// the base class treats as a request to open the head view.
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

	@Override
	protected String getOrientationName(String orientation) {
		// Joins the type and orientation with an underscore, for example "child_front".
		return type + "_" + orientation;
	}
	
}
