/*
 * Rebuilds the local friend table in the background from the NIM friend list. It first snapshots
 * each friend's stored record, clears the table and reinserts the current user's own record. It
 * then appends the current user to the account list and posts a person-info request for every
 * entry. The records it stores are those of accounts still friends in NIM, plus the user's own. An
 * account whose request or parse throws gets its snapshot record back instead. The count of
 * accounts processed, the user included, is returned, and a UI update broadcast follows.
 */
package net.eltatra.doctor.task;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import uikit.cache.FriendCache;

public class FriendSyncTask extends TaskCallbacks<String, Void, Integer> {

    /**
     * Fetched and restored records are written through ud, while friendDao does the reads, the
     * clearing and the own-record insert.
     */
    UserDao ud = new UserFriendDao();
    private UserDao friendDao = new UserFriendDao();
    private String caseHistory;
    private String stringType;
    private long birthday;
    private String goodat;
    private String fee;
    private String title;
    private String wxopenid;
    private String exchangeFee;
    private String username;
    private int gender;
    private String header;
    private String remark;
    private String realname;
    private String dpnumber;
    private String nickname;
    private String password;
    private String marital;
    private String sign;
    private String headNetFilename;
    private int status;
    private String maritalStatus;
    private String phone;
    private int location;
    private int userType;
    private String department;
    private int relation;
    private String hospital;

    @Override
    protected Integer _doInBackground(String... params) {
        List<String> accids =
                FriendCache.getInstance().getMyFriendAccounts();
        User own = friendDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
        // records stored before the sync, kept for friends whose fetch fails
        Map<String, User> stored = new HashMap<String, User>();
        // With a null list nothing is snapshotted, but the table is still cleared and the own
        // record reinserted before 0 is returned.
        if (accids != null) {
            for (String accid : accids) {
                stored.put(accid, friendDao.getFriendById(accid));
            }
        }
        friendDao.deleteAllUser();
        // the account's own record stays through the sync
        friendDao.insertFriend(own);
        // An empty list skips all fetching and returns 0, leaving only the own record in the
        // table.
        if (accids != null && accids.size() > 0) {
            // the current user's own info is fetched along with the friends
            accids.add(PrefsHelper.getInstance().getCurrentUser());
            for (int i = 0; i < accids.size(); i++) {
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("dpnumber", accids.get(i));
                    // The current user's id goes with each lookup as "self".
                    param.put("self", PrefsHelper.getInstance().getCurrentUser());
                    String json = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/person/getPersonInfo", param);
                    Map<String, Object> propMap = new HashMap<String, Object>();
                    Gson gson = new Gson();
                    Map<String, Object> data = gson.fromJson(json, propMap.getClass());
                    propMap = (Map<String, Object>) data.get("properties");
                    User friend = null;
                    friend = JsonUtils.json2bean(json, User.class);

                    // flatten the "properties" object into string values
                    Map<String, String> properties = new HashMap<String, String>();
                    for (String key : propMap.keySet()) {
                        Object value = propMap.get(key);
                        if (value != null)
                            properties.put(key, value.toString());
                        else
                            properties.put(key, "");
                    }
                    friend.setProperties(properties);
                    // the account itself and those that are still friends in NIM are stored
                    if (NIMClient.getService(FriendService.class).isMyFriend(accids.get(i))
                            || accids.get(i).equals(PrefsHelper.getInstance().getCurrentUser())) {
                        ud.insertFriend(friend);
                    }
                    Log.e("user", friend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    restoreStored(stored, accids.get(i));
                }
            }

            return accids.size();
        }
        return 0;
    }

    /**
     * Reinserts the snapshot for accid when one was stored; an account that had no record before
     * the sync stays absent.
     */
    private void restoreStored(Map<String, User> stored, String accid) {
        User previous = stored.get(accid);
        if (previous != null) {
            ud.insertFriend(previous);
        }
    }

    /**
     * Runs once the background work ends, so the broadcast is sent even when the result is 0.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // screens that show the friends (the home tab's counts) reload them
        PrefsHelper.getInstance().getApplication().sendBroadcast(new Intent(Actions.UPDATE_UI));
    }
}
