package net.eltatra.doctor.util2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseSummaryAlt;
import net.eltatra.doctor.bean.PhoneContactorItem;
import net.eltatra.doctor.bean.PushMessage;
import net.eltatra.doctor.bean.PhoneContact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin JSON helpers: field lookup uses org.json, and bean and list conversion uses a new Gson
 * instance on each call.
 */
public class JsonUtils {
	// 获取json串中的某个字段的值，注意，只能获取同一层级的value
	public static String getFieldValue(String pushMessage, String Key) {

		String strPush = null;
		if (!TextUtils.isEmpty(pushMessage)) {
			if (!pushMessage.contains(Key)) {
				return "";
			}
			try {
				JSONObject jsonObject = new JSONObject(pushMessage);

				strPush = jsonObject.optString(Key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strPush;

	}

	public static String getPhoneContactorJSONString(List<PhoneContact> list) {
		Gson gson = new Gson();
		gson.toJson(list);
		return gson.toJson(list);
	}

	/**
	 * Maps the JSON onto an instance of clazz using Gson's field-name matching.
	 */
	public static <T> T json2bean(String jsonString, Class<T> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, clazz);
	}

	public static LinkedList<IllCaseSummaryAlt> parseItemIllcaseSummary(
			String json) {
		// The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
		// IllCaseSummaryAlt objects instead of generic maps.
		Type listType = new TypeToken<LinkedList<IllCaseSummaryAlt>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, listType);
	}

	public static LinkedList<PhoneContactorItem> parseItemsPhoneContactor(
			String json) {
		// Same approach as parseItemIllcaseSummary, with PhoneContactorItem as the element type.
		Type listType = new TypeToken<LinkedList<PhoneContactorItem>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, listType);
	}

	public static LinkedList<PushMessage> parseItemsSystemMessage(
			String json) {
		// Same approach, producing a LinkedList of PushMessage.
		Type listType = new TypeToken<LinkedList<PushMessage>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, listType);
	}

}
