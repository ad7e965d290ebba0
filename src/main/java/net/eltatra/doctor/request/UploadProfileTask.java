/*
 * Saves the user's profile edits in three steps. A local header image is uploaded and swapped for
 * the returned URL; the NIM user info gets the avatar and name when both are present; and the full
 * profile is posted to the person-info upload endpoint. Only a response containing "ok" stores the
 * user in the local friend store and returns true.
 */
package net.eltatra.doctor.request;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.ImageUploader;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;

public class UploadProfileTask extends TaskCallbacks<User, Void, Boolean> {

	private UserDao profileDao;

	public UploadProfileTask() {
		profileDao = new UserFriendDao();
	}

	@Override
	protected Boolean _doInBackground(User... params) {
		boolean success = false;
		// With no argument, nothing is sent and the task returns false.
		if (params != null && params.length > 0) {
			LogUtils.i("image====", "head:"+params[0].getHeader());
			try {
				// A header counts as already uploaded when it contains "http". A local file path
				// is uploaded first, while a URL is passed through unchanged.
				if (!TextUtils.isEmpty(params[0].getHeader()) && !params[0].getHeader().contains("http")) {

					LogUtils.i("image====", "upload image -----");
					String url = ImageUploader.uploadImage(params[0].getHeader());

					if (null != url) {
						params[0].setHeader(url);
					} else {
						// A failed upload returns before any remote update, so neither NIM nor the
						// server receives a local path.
						return false;
					}
				}
				if(StringUtils.isNotBlank(params[0].getRealName()) && StringUtils.isNotBlank(params[0].getHeader())){
					Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
					fields.put(UserInfoFieldEnum.AVATAR, params[0].getHeader());
					fields.put(UserInfoFieldEnum.Name, params[0].getRealName());
					// The NIM update is asynchronous and its outcome is only logged. The server
					// post below runs whether it succeeds or not.
					NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallback<Void>() {
						@Override
						public void onException(Throwable exception) {
							Log.i("aa","exception");	
						}

						@Override
						public void onFailed(int code) {
							Log.i("aa","faled");
						}

						@Override
						public void onSuccess(Void param) {
							Log.i("aa","success");

						}
					});
				}

				Map<String, String> m = new HashMap<String, String>();
				m.put("header", params[0].getHeader());
				m.put("dpnumber", params[0].getDpNumber());
				m.put("realname", params[0].getRealName());
				// Non-string fields are sent as their String.valueOf text, and status goes out
				// under the key "auth".
				m.put("birthday", String.valueOf(params[0].getBirthday()));
				m.put("gender", String.valueOf(params[0].getGender()));
				m.put("location", String.valueOf(params[0].getLocation()));
				m.put("auth", String.valueOf(params[0].getStatus()));
				// Each property is sent only when it is not blank, so a cleared value is left out
				// of the request rather than sent empty.
				if(StringUtils.isNotBlank(params[0].getProperties().get("goodat"))){
					m.put("goodat", params[0].getProperties().get("goodat"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("sign"))){
					m.put("sign", params[0].getProperties().get("sign"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("remark"))){
					m.put("remark", params[0].getProperties().get("remark"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("hospital"))){
					m.put("hospital", params[0].getProperties().get("hospital"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("department"))){
					m.put("department", params[0].getProperties().get("department"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("title"))){
					m.put("title", params[0].getProperties().get("title"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("caseHistory"))){
					m.put("caseHistory", params[0].getProperties().get("caseHistory"));
				}
				if(StringUtils.isNotBlank(params[0].getProperties().get("maritalStatus"))){
					m.put("maritalStatus", params[0].getProperties().get("maritalStatus"));
				}

				String response = HttpUtil
						.doPost("http://203.0.113.10:18680/DoctorAPI/api/person/uploadPersonInfo", m);

				// The check is by substring, so any body mentioning "ok" counts as success. A body
				// with neither "ok" nor "error" also leaves success false.
				if (response.contains("ok")) {
					profileDao.insertFriend(params[0]);
					Log.e("aaaaa", "保存时候的user："+params[0].toString());
					success = true;
				}else if(response.contains("error")){
					success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return success;
	}

}
