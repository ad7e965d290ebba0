/*
 * Wraps a remote HTTP API for ill cases and their comments. Most request methods follow the same
 * steps: build a string-keyed parameter map, POST it with HttpUtils, and log both the request and
 * the reply. The reply is then either checked for the text "true" or parsed by Gson into a typed
 * list. The server-side user id comes from the XMPP connection's user, so calls that send it need
 * a logged-in connection. Exceptions are caught and printed, so callers see failures as false or
 * null, never as thrown errors.
 */
package net.eltatra.d2p.doctor.provider.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.provider.WebIllCaseProvider;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.exceptions.NoResponseException;

import org.jivesoftware.smack.Connection;

public class WebIllCaseProviderImplJson implements WebIllCaseProvider {

	/**
	 * Endpoint paths such as "api/illcase/save" are appended directly, so this base must end with
	 * a slash.
	 */
	String basePath = "http://203.0.113.10:8680/DoctorAPI/";
	Gson gson = new Gson();
	/**
	 * Static, so it is shared by every instance, and the most recent registration replaces any
	 * earlier one.
	 */
	private static NewIllCaseListener illCaseListener;
	Connection connection;

	public WebIllCaseProviderImplJson(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Takes the part of the connection's user before '@', so "12345@host/res" gives "12345". A
	 * null user, or a user without '@' (indexOf gives -1 and substring throws), becomes an
	 * IllegalStateException.
	 */
	public String getDpnumber() {
		String dpnumber = "";
		try {
			dpnumber = connection.getUser().substring(0,
					connection.getUser().indexOf("@"));
		} catch (Exception e) {
			throw new IllegalStateException("not logged in", e);
		}
		return dpnumber;
	}

	public static NewIllCaseListener getNewIllCaseListener() {
		return illCaseListener;
	}

	/**
	 * Standalone check that posts one fixed guid to the info endpoint on another port and prints
	 * the raw reply.
	 */
	public static void main(String[] args) {
		try {
			String path = "http://203.0.113.10:8080/DoctorAPI/api/illcase/info";
			Map<String, String> params = new HashMap<String, String>();
			params.put("guid", "20140801140844wxv9jkgc");
			String ret = HttpUtils.doPost(path, params, "utf-8");
			System.out.println(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean addIllCase(IllCaseInfo newcase) throws NoResponseException {
		boolean result = false;
		try {
			String path = basePath + "api/illcase/save";
			Map<String, String> params = new HashMap<String, String>();
			// The whole case object travels as a single JSON string under the "data" key.
			params.put("data", gson.toJson(newcase));
			Log.i(path, gson.toJson(params));
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);
			// Success means the reply contains "true" anywhere in its text. A failed call leaves
			// the result at false, so the declared NoResponseException never leaves this method.
			result = ret.contains("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<IllCaseInfo> getNewIllCaseInfos(long currentTime, int direction) {
		try {
			String path = basePath + "api/illcase/load";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", getDpnumber());
			// Concatenation sends the time as decimal milliseconds text, e.g. 1406872124000
			// becomes "1406872124000".
			params.put("time", currentTime + "");
			// Only direction 1 sends "-10"; every other value, including 0, 2 or -1, sends "10".
			params.put("num", direction == 1 ? "-10" : "10");
			Log.i(path, gson.toJson(params));
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// IllCaseInfo objects rather than untyped maps.
			Type type = new TypeToken<ArrayList<IllCaseInfo>>() {
			}.getType();
			return gson.fromJson(ret, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any failure, including a missing login in getDpnumber, so callers must handle
		// null.
		return null;
	}

	@Override
	public boolean deleteIllCase(String caseId) {
		boolean result = false;
		try {
			String path = basePath + "api/illcase/delete";
			Map<String, String> params = new HashMap<String, String>();
			params.put("guid", caseId);
			Log.i(path, gson.toJson(params));
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);
			result = ret.contains("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void checkIllCaseStatus(long currentTime) {
		try {
			String path = basePath + "api/illcase/checkStatus";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", getDpnumber());
			params.put("time", currentTime + "");
			Log.i(path, gson.toJson(params));
			// The reply is only logged. Nothing is parsed, and the listener stored in this class
			// is not called here.
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean addComments(IllCaseComments comments) {
		boolean result = false;
		try {
			String path = basePath + "api/illcase/addComment";
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", gson.toJson(comments));
			Log.i(path, gson.toJson(params));
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);
			result = ret.contains("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<IllCaseComments> getCommentsList(String illcaseId) {
		List<IllCaseComments> comments = null;
		try {
			String path = basePath + "api/illcase/listComment";
			Map<String, String> params = new HashMap<String, String>();
			// The case id is sent under the key "target".
			params.put("target", illcaseId);
			Log.i(path, gson.toJson(params));
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);
			Type type = new TypeToken<ArrayList<IllCaseComments>>() {
			}.getType();
			comments = gson.fromJson(ret, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	@Override
	public String getWebIllCaseInfoByGuid(String guid) {
		String ret = null;
		try {
			// Uses a different host and a GET request, and appends the guid as is, so it must
			// already be safe in a URL query.
			String path = "http://203.0.113.20:4000/api/illcase/info?guid="
					+ guid;
			// Returns the raw response body unparsed, or null if the request fails.
			ret = HttpUtils.doGet(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void addNewIllCaseListener(NewIllCaseListener illCaseListener) {
		// Assigns the static field, so it affects all instances and what getNewIllCaseListener
		// returns.
		WebIllCaseProviderImplJson.illCaseListener = illCaseListener;
	}

	@Override
	public List<IllcaseSummary> search(String keyword) {
		List<IllcaseSummary> illcaseSummaries = null;
		try {
			String path = basePath + "api/illcase/search";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", getDpnumber());
			params.put("keyword", keyword);
			Log.i(path, gson.toJson(params));
			String ret = HttpUtils.doPost(path, params, "utf-8");
			Log.i(path, ret);
			Type type = new TypeToken<ArrayList<IllcaseSummary>>() {
			}.getType();
			// A failure here or in getDpnumber leaves the result null rather than an empty list.
			illcaseSummaries = gson.fromJson(ret, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return illcaseSummaries;
	}

}
