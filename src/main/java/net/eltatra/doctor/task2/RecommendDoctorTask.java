/*
 * Asks the server for recommended peer doctors. It posts the current user's dpnumber with the
 * account ids of the user's friends from the NIM FriendService, joined by commas, and parses the
 * JSON reply into a ContactList.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ContactList;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * Recommand cooperate doctor task 推荐合作医生
 */
public class RecommendDoctorTask extends
		TaskCallbacks<java.lang.Void, Void, ContactList> {

	@Override
	protected ContactList _doInBackground(java.lang.Void... params) {

		Gson g = new Gson();

		Map<String, String> map = new HashMap<String, String>();
		map.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
		List<String> friendAccount = NIMClient.getService(FriendService.class).getFriendAccounts();
		// With no friends, whether the list is null or empty, no request is made and the task
		// returns null.
		if (friendAccount != null && friendAccount.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < friendAccount.size(); i++) {
				// The comma goes after every account but the last, so [a, b, c] becomes "a,b,c".
				if (i==friendAccount.size() - 1) {
					stringBuffer.append(friendAccount.get(i));
				} else {
					stringBuffer.append(friendAccount.get(i));
					stringBuffer.append(",");
				}
			}
			map.put("friends", stringBuffer.toString());
			LogUtils.e("friends", "friends="+stringBuffer.toString());

			String retString = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/api/recommend/doctorPeer", map);

			LogUtils.i("recommanduser====>", retString);

			// A null parse result also falls through to the final null.
			ContactList result = g.fromJson(retString,
					new TypeToken<ContactList>() {
					}.getType());

			if (result != null) {
				return result;
			}
		}


		return null;
	}

}
