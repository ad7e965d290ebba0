package net.eltatra.doctor.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.eltatra.doctor.bean.HotWorkCategory;
import net.eltatra.doctor.entity.IllCategory;

/** The older home's hot categories: shown as HotWorkAdapter shows them (the same fields), handing out the IllCategory items. */
public class HotWordAdapter extends HotWorkAdapter {

	private final List<IllCategory> categories;

	public HotWordAdapter(Context context, List<IllCategory> categories) {
		super(context, new Gson().<List<HotWorkCategory>>fromJson(new Gson().toJson(categories), new TypeToken<List<HotWorkCategory>>() {
		}.getType()));
		this.categories = categories;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}
}
