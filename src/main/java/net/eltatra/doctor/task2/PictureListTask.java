/*
 * Fetches the picture list by GET and parses the JSON array reply into PictureItem objects.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

public class PictureListTask extends
		TaskCallbacks<String, String, ArrayList<PictureListTask.PictureItem>> {
	private PictureListResponse homeClass;

	@Override
	protected ArrayList<PictureItem> _doInBackground(String... params) {

		ArrayList<PictureItem> list = null;
		String result = HttpUtil
				.doGet("http://203.0.113.10:18680/DoctorAPI/api/runnablePictureController/getPictureList");

		if (result != null) {
			// A null reply returns null; any other reply is parsed as a JSON array of PictureItem
			// objects, with no exception handling around the parse.
			Type type = new TypeToken<Collection<PictureItem>>() {
			}.getType();
			list = new Gson().fromJson(result, type);
		}
		return list;
	}

	public static class PictureListResponse {
		public List<PictureItem> list;
	}

	/**
	 * Fields are public and named as the JSON keys, so Gson fills them by name; status is the only
	 * numeric field.
	 */
	public static class PictureItem {
		public String uuid;
		public String title;
		public String url;
		public String onclick_url;
		public String content;
		public String creat_time;
		public String type;
		public String update_time;
		public String end_time;
		public int status;
	}
}
