/*
 * Implements the same ill-case provider contract over HTTP instead of XMPP packets. Each method
 * posts form fields to a path under basePath with HttpUtils.doPost in UTF-8, logs the request and
 * reply, and parses the reply text with Gson. Beans are sent as a JSON string in a single data
 * field, while lookups send plain fields such as dpnumber, guid or target. The connection is used
 * only to derive the logged-in user's dpnumber from its login ID. Exceptions are caught, printed
 * and turned into false or null, so a null result can mean either a failed request or an empty
 * answer.
 */
package net.eltatra.d2p.doctor.provider.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.exceptions.NoResponseException;

import org.jivesoftware.smack.Connection;

public class IllCaseProviderImplJson implements IllCaseProvider {

	Connection connection;
	
	/**
	 * Static, so a listener set through one instance is shared by every instance of this class.
	 */
	private static NewIllCaseListener illCaseListener;
	
	public IllCaseProviderImplJson(Connection connection) {
		this.connection = connection;
	}
	
	public String getDpnumber() {
		String dpnumber = "";
		try {
			// Keeps the part of the login ID before the first "@", e.g. "abc@host/res" gives
			// "abc". A null user or an ID without "@" throws inside the try and leaves the empty
			// string.
			dpnumber = connection.getUser().substring(0, connection.getUser().indexOf("@"));
		} catch(Exception e) {
			
		}
		return dpnumber;
	}
	
	public static NewIllCaseListener getNewIllCaseListener() {
		return illCaseListener;
	}

	/**
	 * One Gson instance serves both request encoding and reply parsing for all calls.
	 */
	Gson gson = new Gson();
	
	/**
	 * Every request URL is this base plus a relative api path, so it must end with a slash.
	 */
	String basePath = "http://203.0.113.10:8680/DoctorAPI/";
	
	@Override
	public boolean addIllCase(IllCaseInfo newcase) throws NoResponseException {
		
		boolean result = false;
		
		try {
			String path = basePath + "api/illcase/save";
			Map<String, String> param = new HashMap<String, String>();
			// The whole case is serialized to JSON and sent as a single form field.
			param.put("data", gson.toJson(newcase));
			String strresult = HttpUtils.doPost(path, param, "utf-8");
			// Any reply whose text contains "true" counts as success; a null reply throws here and
			// ends as false.
			if (strresult.contains("true")) {
				result = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Posts a fixed search request to a full URL and prints the raw reply; it uses neither
	 * basePath nor an instance.
	 */
	public static void main(String[] args) {
		try {
			String path = "http://203.0.113.10:8680/DoctorAPI/api/illcase/search";
			Map<String, String> param = new HashMap<String, String>();
			param.put("dpnumber", "10000001");
			param.put("keyword", "头痛");
			String ret = HttpUtils.doPost(path, param, "utf-8");
			System.out.println(ret);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public List<IllCaseInfo> getNewIllCaseInfos(long currentTime, int direction) {
		
		try {
			String path = basePath + "api/illcase/load";
			Map<String, String> param = new HashMap<String, String>();
			param.put("dpnumber", getDpnumber());
			param.put("time", currentTime + "");
			// Direction 1 sends "-10" and any other value sends "10", e.g. direction 0 gives "10";
			// the sign carries the direction to the server.
			param.put("num", direction == 1 ? "-" + "10" : "10");
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			// A TypeToken is needed because the list's element type is erased at runtime; the
			// reply must be a JSON array of cases.
			Type type = new TypeToken<ArrayList<IllCaseInfo>>(){}.getType();
			// Malformed JSON throws a JsonSyntaxException, which the catch turns into null; Gson
			// also returns null for an empty reply.
			return gson.fromJson(ret, type);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public boolean deleteIllCase(String caseId) {
		boolean result = false;
		
		try {
			String path = basePath + "api/illcase/delete";
			Map<String, String> param = new HashMap<String, String>();
			// Deletion is keyed by the case GUID, passed in as caseId.
			param.put("guid", caseId);
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			if (ret.contains("true")) {
				result = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void checkIllCaseStatus(long currentTime) {
		try {
			String path = basePath + "api/illcase/checkStatus";
			Map<String, String> param = new HashMap<String, String>();
			param.put("dpnumber", getDpnumber());
			// The reply is logged but not parsed, so a server-side failure is not reported to the
			// caller.
			param.put("time", currentTime + "");
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean addComments(IllCaseComments comments) {
		boolean result = false;
		try {
			String path = basePath + "api/illcase/addComment";
			Map<String, String> param = new HashMap<String, String>();
			// The comment bean goes as JSON in the data field, and success uses the same "true"
			// substring test as addIllCase.
			param.put("data", gson.toJson(comments));
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			if (ret.contains("true")) {
				result = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<IllCaseComments> getCommentsList(String illcaseId) {
		List<IllCaseComments> list = null;
		try {
			String path = basePath + "api/illcase/listComment";
			Map<String, String> param = new HashMap<String, String>();
			// Comments are selected by the case they target.
			param.put("target", illcaseId);
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			Type type = new TypeToken<ArrayList<IllCaseComments>>(){}.getType();
			list = gson.fromJson(ret, type);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public IllCaseInfo getIllCaseInfoByGuid(String guid) {
		IllCaseInfo info = null;
		try {
			String path = basePath + "api/illcase/info";
			Map<String, String> param = new HashMap<String, String>();
			param.put("guid", guid);
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			// Unlike the list calls, this reply must be a single JSON object, not an array.
			info = gson.fromJson(ret, IllCaseInfo.class);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public void addNewIllCaseListener(NewIllCaseListener illCaseListener) {
		IllCaseProviderImplJson.illCaseListener = illCaseListener;
	}

	@Override
	public List<IllcaseSummary> search(String keyword) {
		List<IllcaseSummary> list = null;
		
		try{
			String path = basePath + "api/illcase/search";
			Map<String, String> param = new HashMap<String, String>();
			// Scopes the search to the logged-in user's dpnumber and parses the reply into
			// summaries, not full cases.
			param.put("dpnumber", getDpnumber());
			param.put("keyword", keyword);
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			Type type = new TypeToken<ArrayList<IllcaseSummary>>(){}.getType();
			list = gson.fromJson(ret, type);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	@Override
	public IllCaseInfo getLatestIllCaseInfo(String dpnumber) {
		try{
			// Reuses the load endpoint with the current time in milliseconds and num "-1", asking
			// for one case, and keeps the first element. The dpnumber comes from the argument
			// rather than from the login.
			String path = basePath + "api/illcase/load";
			Map<String, String> param = new HashMap<String, String>();
			param.put("dpnumber", dpnumber);
			param.put("time", new Date().getTime() + "");
			param.put("num", "-1");
			Log.i(path, gson.toJson(param));
			String ret = HttpUtils.doPost(path, param, "utf-8");
			Log.i(path, ret);
			Type type = new TypeToken<ArrayList<IllCaseInfo>>(){}.getType();
			List<IllCaseInfo> list = gson.fromJson(ret, type);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
}
