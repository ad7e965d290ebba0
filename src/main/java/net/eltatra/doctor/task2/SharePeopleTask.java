/*
 * Reports a share event to the server. The sender number, channel and content must be present.
 * They are posted with a fixed phone type of "android" and a fixed status of "1". A non-empty JSON
 * reply is parsed into a string map for the caller, with null for every other outcome.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交分享统计
 */
public class SharePeopleTask extends TaskCallbacks<SharePeopleTask.SharePeopleParams, Void, Map<String, String>> {
  @Override
  protected Map<String, String> _doInBackground(SharePeopleParams... params) {
    // This is read before the try, so an empty argument list throws instead of giving null.
    SharePeopleParams sharePeopleParams = params[0];

    Gson gson = new Gson();

    if (sharePeopleParams != null) {
      try {
        // Status is not among the required fields.
        if (sharePeopleParams.getFromDpnumber() != null && !sharePeopleParams.getFromDpnumber().equals("") && sharePeopleParams.getShareChannel() != null && !sharePeopleParams.getShareChannel().equals("") && sharePeopleParams.getShareContent() != null && !sharePeopleParams.getShareContent().equals("")) {

          Map<String, String> paramsMap = new HashMap<String, String>();

          paramsMap.put("fromDpnumber", sharePeopleParams.getFromDpnumber());
          paramsMap.put("shareChannel", sharePeopleParams.getShareChannel());
          // Phone type and status are constants here, so changing them in SharePeopleParams has no
          // effect on the request.
          paramsMap.put("phoneType", "android");
          paramsMap.put("shareContent", sharePeopleParams.getShareContent());
          paramsMap.put("status", "1");

          String result = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/doctorapishare/share", paramsMap);
          if (result != null) {

            LogUtils.i("SharePeople", result);

            // An empty reply is not parsed and yields null.
            if (!result.equals("")) {

              Map<String, String> returnMap = new HashMap<String, String>();

              // The anonymous TypeToken carries the Map<String, String> type to Gson. Nested
              // objects or arrays throw and are caught, giving null.
              returnMap = gson.fromJson(result, new TypeToken<Map<String, String>>() {
              }.getType());

              if (returnMap != null) {
                return returnMap;
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  public static class SharePeopleParams {
    private String phoneType;
    private String fromDpnumber;
    private String status;
    private String shareContent;
    private String shareChannel;

    /**
     * The constructor leaves phoneType null; only the setter fills it.
     */
    public SharePeopleParams(String fromDpnumber, String shareChannel, String shareContent, String status) {
      this.fromDpnumber = fromDpnumber;
      this.status = status;
      this.shareContent = shareContent;
      this.shareChannel = shareChannel;
    }

    public String getFromDpnumber() {
      return fromDpnumber;
    }

    public String getPhoneType() {
      return phoneType;
    }

    public String getShareChannel() {
      return shareChannel;
    }

    public String getShareContent() {
      return shareContent;
    }

    public String getStatus() {
      return status;
    }

    public void setFromDpnumber(String fromDpnumber) {
      this.fromDpnumber = fromDpnumber;
    }

    public void setPhoneType(String phoneType) {
      this.phoneType = phoneType;
    }

    public void setShareChannel(String shareChannel) {
      this.shareChannel = shareChannel;
    }

    public void setShareContent(String shareContent) {
      this.shareContent = shareContent;
    }

    public void setStatus(String status) {
      this.status = status;
    }
  }
}
