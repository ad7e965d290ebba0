/*
 * JSON helpers built on three libraries. Gson serializes a contact list and deserializes typed
 * lists or a single bean. fastjson flattens one nested object into a string map. org.json reads a
 * single top-level field as a string. The methods share no state, and each call builds its own
 * parser.
 */
package net.eltatra.doctor.util2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseSummaryAlt;
import net.eltatra.doctor.bean.PhoneContactorItem;
import net.eltatra.doctor.bean.PushMessage;
import net.eltatra.doctor.bean.PhoneContact;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * Serializes the list to a JSON array string with Gson.
	 */
	public static String getPhoneContactorJSONString(List<PhoneContact> contactor){
		Gson gson = new Gson();
		
		gson.toJson(contactor);
		return gson.toJson(contactor);
	}
	
	public static LinkedList<PushMessage> parseItemsSystemMessage(String json){
		// A TypeToken keeps the element type that erasure would drop; without it Gson could not
		// build PushMessage objects. A null input gives null, and malformed JSON throws.
		Type type = new TypeToken<LinkedList<PushMessage>>() {}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}
	
	public static LinkedList<PhoneContactorItem> parseItemsPhoneContactor(String json){
		Type type = new TypeToken<LinkedList<PhoneContactorItem>>() {}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}
	
	/**
	 * Same pattern as the other list parsers, typed for IllCaseSummaryAlt.
	 */
	public static LinkedList<IllCaseSummaryAlt> parseItemIllcaseSummary(String json){
		Type type = new TypeToken<LinkedList<IllCaseSummaryAlt>>() {}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}
	
	/**
	 * Maps a JSON object onto one instance of clazz; fields with no matching JSON key keep their
	 * defaults.
	 */
	public static <T> T json2bean(String json, Class<T> clazz){
		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}
	
	/**
	 * Parses data, takes the value under the key user, turns it to text and parses it again as an
	 * object. Each entry is copied as a string, with null values stored as "". For example, data
	 * {"u":{"a":1,"b":null}} with user "u" gives {a="1", b=""}. A missing key is caught and the
	 * method returns null. A malformed data string is parsed outside the try, so its exception
	 * reaches the caller.
	 */
	public static HashMap<String, String> parseJsonMap(String user, String data) {
        com.alibaba.fastjson.JSONObject jsonObject;
        jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
        HashMap<String, String> mapTypes = null;

        try {

            com.alibaba.fastjson.JSONObject json2 = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.get(user).toString());

            mapTypes = new HashMap<String, String>();

            for (String key : json2.keySet()) {
                Object value = json2.get(key);
                if (value != null) {
                    mapTypes.put(key, value.toString());
                } else {
                    mapTypes.put(key, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapTypes;
    }
	
	public static String getFieldValue(String json, String fieldName){
		String fieldValue = null;
		// Null or empty input returns null, unlike the "" returned when the field is absent.
		if(TextUtils.isEmpty(json)) return null;
		// A plain substring check: if fieldName appears nowhere in the text, "" is returned
		// without parsing. If it appears anywhere, even inside a value, the JSON is parsed.
		if(!json.contains(fieldName)){
			fieldValue = "";
		}else{
			try {
				JSONObject jsonObject = new JSONObject(json);
				// optString turns non-string values into text and uses "" for a missing key; for
				// example {"a":1} with field "a" gives "1". A parse failure leaves the result
				// null.
				fieldValue = jsonObject.optString(fieldName, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fieldValue;
	}
	
}
