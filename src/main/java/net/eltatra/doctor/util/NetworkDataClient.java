/*
 * Posts to server addresses resolved through ServerSetting.apply and turns JSON replies into
 * display beans. Each connServer method opens a fresh DefaultHttpClient and returns the UTF-8 body
 * only for status 200. Any other status, and any protocol or I/O error, gives an empty string, and
 * the connection manager is shut down in every case. The three list methods hand a JSON string to
 * a JsonUtils parser and copy each parsed item field by field into a new bean. They return an
 * empty list when parsing yields nothing or throws.
 */
package net.eltatra.doctor.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseSummary;
import net.eltatra.doctor.bean.IllCaseSummaryAlt;
import net.eltatra.doctor.bean.PhoneContact;
import net.eltatra.doctor.bean.PhoneContactorItem;
import net.eltatra.doctor.bean.PushMessage;
import net.eltatra.doctor.bean.SystemMessage2;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.util2.JsonUtils;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkDataClient {
	/**
	 * Sends a POST with no body; a non-200 status, for example 404, leaves result as the empty
	 * string.
	 */
	public static String connServerForKeyWordResult(String address) {
		String result = "";
		HttpPost httpRequest = new HttpPost(ServerSetting.apply(address));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			System.out.println("protocol error");
		} catch (IOException e) {
			System.out.println("IO error");
			e.printStackTrace();
		} finally {
			// Runs after success and after caught errors alike, releasing the connections of the
			// client this call created.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Follows the same request and result rules as connServerForKeyWordResult, but sends a
	 * multipart body carrying the current user as dpnumber and the stored last message fetch time
	 * as lastTime.
	 */
	public String connServerForResult(String address) {
		String result = "";
		// The last fetch time comes from this locally built PrefsHelper, while the user number
		// comes from PrefsHelper.getInstance().
		PrefsHelper preferences = new PrefsHelper();
		LogUtils.e("time::::::::::::::::::::", preferences.getLastGetMessageTime());
		HttpPost httpRequest = new HttpPost(ServerSetting.apply(address));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("dpnumber", new StringBody(PrefsHelper.getInstance().getCurrentUser()));
			reqEntity.addPart("lastTime", new StringBody(preferences.getLastGetMessageTime()));
			httpRequest.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			System.out.println("protocol error");
		} catch (IOException e) {
			System.out.println("IO error");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Returns one IllCaseSummary per item from parseItemIllcaseSummary, in the same order, with
	 * nine fields copied; if copying throws partway, the items built so far are returned.
	 */
	public List<IllCaseSummary> getIllcaseSummaryListByKeyword(String jsonResult) {
		List<IllCaseSummary> illcaseSummaryList = new ArrayList<IllCaseSummary>();
		try {
			List<IllCaseSummaryAlt> illcaseSummaryAltList = new LinkedList<IllCaseSummaryAlt>();
			illcaseSummaryAltList = JsonUtils.parseItemIllcaseSummary(jsonResult);
			// A null result from the parser makes size() throw, and the catch below turns that
			// into an empty list.
			if (illcaseSummaryAltList.size() > 0) {
				for (IllCaseSummaryAlt illCaseSummaryAlt : illcaseSummaryAltList) {
					IllCaseSummary illCaseSummary = new IllCaseSummary();
					illCaseSummary.setCpid(illCaseSummaryAlt.getCpid());
					illCaseSummary.setCreateTime(illCaseSummaryAlt.getCreateTime());
					illCaseSummary.setHeaderPath(illCaseSummaryAlt.getHeaderPath());
					illCaseSummary.setUsername(illCaseSummaryAlt.getUsername());
					illCaseSummary.setDiagnose(illCaseSummaryAlt.getDiagnose());
					illCaseSummary.setRemark(illCaseSummaryAlt.getRemark());
					illCaseSummary.setIllprocess(illCaseSummaryAlt.getIllprocess());
					illCaseSummary.setSampleimage(illCaseSummaryAlt.getSampleimage());
					illCaseSummary.setGuid(illCaseSummaryAlt.getGuid());
					illcaseSummaryList.add(illCaseSummary);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return illcaseSummaryList;
	}

	/**
	 * Maps each PhoneContactorItem to a PhoneContact with name, phone, remark and dpnumber,
	 * keeping order; a failure partway keeps the contacts already added.
	 */
	public List<PhoneContact> getPhoneContactorList(String jsonResult) {
		List<PhoneContact> phoneContactList = new ArrayList<PhoneContact>();
		try {
			List<PhoneContactorItem> phoneContactAltList = new LinkedList<PhoneContactorItem>();
			phoneContactAltList = JsonUtils.parseItemsPhoneContactor(jsonResult);
			if (phoneContactAltList.size() > 0) {
				for (PhoneContactorItem phoneContactorItem : phoneContactAltList) {
					PhoneContact phoneContact = new PhoneContact();
					phoneContact.setName(phoneContactorItem.getName());
					phoneContact.setPhone(phoneContactorItem.getPhone());
					phoneContact.setRemark(phoneContactorItem.getRemark());
					phoneContact.setDpnumber(phoneContactorItem.getDpnumber());
					phoneContactList.add(phoneContact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneContactList;
	}

	/**
	 * Maps each PushMessage to a SystemMessage2 with nine message fields copied, in order; errors
	 * are printed, and whatever was built before the failure is returned.
	 */
	public List<SystemMessage2> getSystemMessageList(String jsonResult) {
		List<SystemMessage2> systemMessageList = new ArrayList<SystemMessage2>();
		try {
			List<PushMessage> pushMessageList = new LinkedList<PushMessage>();
			pushMessageList = JsonUtils.parseItemsSystemMessage(jsonResult);
			if (pushMessageList.size() > 0) {
				for (PushMessage pushMessage : pushMessageList) {
					SystemMessage2 systemMessage2 = new SystemMessage2();
					systemMessage2.setMessageId(pushMessage.getMessageId());
					systemMessage2.setMessageTitle(pushMessage.getMessageTitle());
					systemMessage2.setMessageIcon(pushMessage.getMessageIcon());
					systemMessage2.setMessageType(pushMessage.getMessageType());
					systemMessage2.setMessageDegree(pushMessage.getMessageDegree());
					systemMessage2.setMessageDesc(pushMessage.getMessageDesc());
					systemMessage2.setMessageIntent(pushMessage.getMessageIntent());
					systemMessage2.setMessageTime(pushMessage.getMessageTime());
					systemMessage2.setMessageUrl(pushMessage.getMessageUrl());
					systemMessageList.add(systemMessage2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemMessageList;
	}
}
