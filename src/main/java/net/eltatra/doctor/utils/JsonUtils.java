/*
 * Converts between JSON text and the app's entity types. Gson turns JSON arrays into LinkedLists
 * of system message, case summary or phone contact items, and turns contact lists back into JSON.
 * org.json pulls out a single field as a string, and json2bean maps an object onto any given
 * class.
 */
package net.eltatra.doctor.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import net.eltatra.doctor.entity.ItemIllcaseSummary;
import net.eltatra.doctor.entity.ItemPhoneContactor;
import net.eltatra.doctor.entity.ItemSystemMessage;
import net.eltatra.doctor.entity.PhoneContactor;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static LinkedList<ItemSystemMessage> parseItemsSystemMessage(String json) {
		// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
		// build items of the right class instead of generic maps.
		Type listType = new TypeToken<LinkedList<ItemSystemMessage>>() {
		}.getType();

		Gson gson = new Gson();
		return gson.fromJson(json, listType);
	}

	public static LinkedList<ItemIllcaseSummary> parseItemIllcaseSummary(String json) {
		Type listType = new TypeToken<LinkedList<ItemIllcaseSummary>>() {
		}.getType();

		Gson gson = new Gson();
		return gson.fromJson(json, listType);
	}
	
	public static LinkedList<ItemPhoneContactor> parseItemsPhoneContactor(String json) {
		Type listType = new TypeToken<LinkedList<ItemPhoneContactor>>() {
		}.getType();

		Gson gson = new Gson();
		return gson.fromJson(json, listType);
	}
	
	public static String getPhoneContactorJSONString(List<PhoneContactor> contactors){
		String result = "";
		Gson gson = new Gson();		
		
		// Gson writes the list as a JSON array of contact objects.
		result = gson.toJson(contactors);
		result = gson.toJson(contactors);
		
		return result;
		
	}
	
	/**
	 * Returns null for empty json or when parsing fails, and "" when the key is missing or the
	 * field name does not appear in the text at all.
	 */
	public static String getFieldValue(String json, String fieldName){
		String result = null;
		if(TextUtils.isEmpty(json)){
			return result;
		}
		// This is a plain substring test, so a name that appears only as a value still goes on to
		// parsing, where optString falls back to "".
		if(!json.contains(fieldName)){
			return "";
		}
		
		try {
			JSONObject fieldJson = new JSONObject(json);
			result = fieldJson.optString(fieldName, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static <T> T json2bean(String json, Class<T> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}
}
