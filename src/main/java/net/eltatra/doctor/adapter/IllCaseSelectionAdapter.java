package net.eltatra.doctor.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseInfo;

/** The case picker's list (one case, its guid, case and creator written into the map on a tap) under its first name. */
public class IllCaseSelectionAdapter extends IllCaseSelectionAdapter2 {

	public IllCaseSelectionAdapter(Context context, List<IllCaseInfo> infos, HashMap<Object, Object> map) {
		super(context, infos, map);
	}
}
