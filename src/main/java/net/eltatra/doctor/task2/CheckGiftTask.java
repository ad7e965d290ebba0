/*
 * Asks the server whether a gift box should be shown for two user numbers, dpnumber and
 * userdpnumber. Both must be non-null and non-empty, otherwise no request is made. The JSON reply
 * is read as a string map, and its "res" value is returned only when it is present and non-empty.
 * Every other outcome, including exceptions, returns null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class CheckGiftTask extends TaskCallbacks<CheckGiftTask.GiftParams, Void, String> {

  @Override
  protected String _doInBackground(GiftParams... params) {
    GiftParams giftParams = params[0];
    try {
      // The checks run before any network call, so an incomplete GiftParams costs no request and
      // simply yields null.
      if (giftParams != null && giftParams.getDpnumber() != null && !giftParams.getDpnumber().equals("")
          && giftParams.getUserdpnumber() != null && !giftParams.getUserdpnumber().equals("")) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("dpnumber", giftParams.getDpnumber());
        paramsMap.put("userdpnumber", giftParams.getUserdpnumber());
        String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/gift/checkgift", paramsMap);
        if (result != null) {
          LogUtils.i("==========================>get need show gift box result", result);

          Gson gson = new Gson();
          // The anonymous TypeToken keeps the generic Map<String, String> type, so Gson builds a
          // map of strings instead of a raw map.
          Map<String, String> resMap = gson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
          // An empty "res" counts as missing. For example, {"res":""} returns null, the same
          // result as a failed call.
          if (resMap != null && resMap.containsKey("res") && resMap.get("res") != null && !resMap.get("res").equals("")) {
            return resMap.get("res");
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Holds the two user numbers, sent under keys with the same names.
   */
  public static class GiftParams {
    public GiftParams(String dpnumber, String userdpnumber) {
      this.dpnumber = dpnumber;
      this.userdpnumber = userdpnumber;
    }
    private String dpnumber;
    private String userdpnumber;

    public String getDpnumber() {
      return dpnumber;
    }

    public String getUserdpnumber() {
      return userdpnumber;
    }

    public void setDpnumber(String dpnumber) {
      this.dpnumber = dpnumber;
    }

    public void setUserdpnumber(String userdpnumber) {
      this.userdpnumber = userdpnumber;
    }
  }
}
