/*
 * Fetches message, contact and keyword data from the server over HTTP and turns parsed JSON items
 * into beans. The two fetch methods post to a URL resolved by ServerSetting.apply and return the
 * response body as text; the text is empty on a non-200 status or an I/O error. The three list
 * methods let JsonUtils parse that text into item objects, then copy each item's fields into a new
 * bean.
 */
package net.eltatra.doctor.manager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.beans.SystemMessage;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.entity.ItemIllcaseSummary;
import net.eltatra.doctor.entity.ItemPhoneContactor;
import net.eltatra.doctor.entity.ItemSystemMessage;
import net.eltatra.doctor.entity.PhoneContactor;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.JsonUtils;
import net.eltatra.doctor.utils.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*
 * 消息功能管理类（系统消息、联系人和关键字）
 */
public class MessageManager {
	/*
	 * 服务器获取消息
	 */
	public String connServerForResult(String strUrl) {
		// The last-fetch time comes from a newly created AppUtils object, while the user number
		// comes from the shared AppUtils instance.
		AppUtils appUtils = new AppUtils();
		LogUtil.e("time::::::::::::::::::::", appUtils.getLastGetMessageTime());
		HttpPost httpPost = new HttpPost(ServerSetting.apply(strUrl));
		String strResult = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Sends the current user's number and the last-fetch time as multipart string fields
			// named dpnumber and lastTime.
			MultipartEntity multipart = new MultipartEntity();
			multipart
					.addPart("dpnumber", new StringBody(AppUtils.getInstance().getCurrentUser()));
			multipart.addPart("lastTime", new StringBody(appUtils.getLastGetMessageTime()));
			httpPost.setEntity(multipart);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Only a 200 response fills the result. Any other status, a protocol error or an I/O
			// error leaves it as an empty string, so an empty return covers both an empty body and
			// a failure.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			System.out.println("protocol error");
		} catch (IOException e) {
			System.out.println("IO error");
			e.printStackTrace();
		} finally {
			// A new client is created for each call and shut down in finally, so each request
			// opens and releases its own connections even when it fails.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * Follows the same flow as connServerForResult but is static and posts no form fields.
	 */
	public static String connServerForKeyWordResult(String strUrl) {
		HttpPost httpPost = new HttpPost(ServerSetting.apply(strUrl));
		String strResult = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			System.out.println("protocol error");
		} catch (IOException e) {
			System.out.println("IO error");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/*
	 * 解析Json数据 功能：关键字详情
	 */
	public List<IllcaseSummary> getIllcaseSummaryListByKeyword(String jsonResult)
			throws SocketTimeoutException {
		// Copies each parsed keyword item into an IllcaseSummary field by field. If parsing or
		// copying throws, the exception is printed and the summaries copied so far are returned,
		// so unparsable input gives an empty list rather than an error.
		List<IllcaseSummary> slist = new ArrayList<IllcaseSummary>();
		try {
			LinkedList<ItemIllcaseSummary> lks = new LinkedList<ItemIllcaseSummary>();
			lks = JsonUtils.parseItemIllcaseSummary(jsonResult);
			// An empty parse result skips the loop and returns an empty list.
			if (lks.size() > 0) {
				for (ItemIllcaseSummary i : lks) {
					IllcaseSummary illCaseSummary = new IllcaseSummary();
					illCaseSummary.setCpid(i.getCpid());
					illCaseSummary.setCreateTime(i.getCreateTime());
					illCaseSummary.setHeaderPath(i.getHeaderPath());
					illCaseSummary.setUsername(i.getUsername());
					illCaseSummary.setDiagnose(i.getDiagnose());
					illCaseSummary.setRemark(i.getRemark());
					illCaseSummary.setIllprocess(i.getIllprocess());
					illCaseSummary.setSampleimage(i.getSampleimage());
					illCaseSummary.setGuid(i.getGuid());
					slist.add(illCaseSummary);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return slist;
	}

	/*
	 * 解析Json数据 功能：系统消息
	 */
	public List<SystemMessage> getSystemMessageList(String jsonResult) throws SocketTimeoutException {
		// Same pattern for system messages: each item becomes a SystemMessage with its id, title,
		// icon, type, degree, description, intent, time and URL copied. A failure is printed and
		// returns the partial or empty list.
		List<SystemMessage> slist = new ArrayList<SystemMessage>();
		try {
			LinkedList<ItemSystemMessage> lks = new LinkedList<ItemSystemMessage>();
			lks = JsonUtils.parseItemsSystemMessage(jsonResult);
			if (lks.size() > 0) {
				for (ItemSystemMessage i : lks) {
					SystemMessage systemMessage = new SystemMessage();
					systemMessage.setMessageId(i.getMessageId());
					systemMessage.setMessageTitle(i.getMessageTitle());
					systemMessage.setMessageIcon(i.getMessageIcon());
					systemMessage.setMessageType(i.getMessageType());
					systemMessage.setMessageDegree(i.getMessageDegree());
					systemMessage.setMessageDesc(i.getMessageDesc());
					systemMessage.setMessageIntent(i.getMessageIntent());
					systemMessage.setMessageTime(i.getMessageTime());
					systemMessage.setMessageUrl(i.getMessageUrl());
					slist.add(systemMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return slist;
	}

	/*
	 * 解析数据 功能：联系人
	 */
	public List<PhoneContactor> getPhoneContactorList(String jsonResult) throws SocketTimeoutException {
		// Same pattern for phone contacts, copying name, phone, remark and number. An exception
		// leaves the list holding only the contacts copied before it.
		List<PhoneContactor> slist = new ArrayList<PhoneContactor>();
		try {
			LinkedList<ItemPhoneContactor> lks = new LinkedList<ItemPhoneContactor>();
			lks = JsonUtils.parseItemsPhoneContactor(jsonResult);
			if (lks.size() > 0) {
				for (ItemPhoneContactor i : lks) {
					PhoneContactor phoneContactor = new PhoneContactor();
					phoneContactor.setName(i.getName());
					phoneContactor.setPhone(i.getPhone());
					phoneContactor.setRemark(i.getRemark());
					phoneContactor.setDpnumber(i.getDpnumber());
					slist.add(phoneContactor);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return slist;
	}
}
