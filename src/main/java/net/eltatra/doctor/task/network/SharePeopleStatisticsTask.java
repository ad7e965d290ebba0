/*
 * Reports one share action to the share-statistics endpoint and returns the server's JSON reply
 * parsed into a string map. The caller's SharePeopleStatisticsAsg supplies the sharing user, the
 * channel and the content. The request adds a fixed platform value and a fixed status. Null is
 * returned when the argument is null or missing a field, when the reply is null or empty or parses
 * to null, or when an exception is caught.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.HttpUtils;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 上传分享人数统计
 */
public class SharePeopleStatisticsTask extends BaseTask<SharePeopleStatisticsTask.SharePeopleStatisticsAsg, Void, Map<String, String>> {

    @Override
    protected Map<String, String> _doInBackground(SharePeopleStatisticsAsg... params) {
        SharePeopleStatisticsAsg arg = params[0];
        Gson gson = new Gson();
        if (arg != null) {
            try {
                // fromDpnumber, shareChannel and shareContent must all be non-null and non-empty;
                // if any of them fails, no request is made.
                if (arg.getFromDpnumber() != null && !arg.getFromDpnumber().equals("") && arg.getShareChannel() != null && !arg.getShareChannel().equals("") && arg.getShareContent() != null && !arg.getShareContent().equals("")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("fromDpnumber", arg.getFromDpnumber());
                    map.put("shareChannel", arg.getShareChannel());
                    // phoneType and status are fixed to "android" and "1" here, so the argument's
                    // phoneType and status fields never reach the server.
                    map.put("phoneType", "android");
                    map.put("shareContent", arg.getShareContent());
                    map.put("status", "1");
                    String ret = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/api/doctorapishare/share", map, "UTF-8");
                    if (ret != null) {
                        LogUtil.i("SharePeople", ret);
                        if (!ret.equals("")) {
                            Map<String, String> res = new HashMap<>();
                            // The TypeToken keeps the Map<String, String> generic type so Gson
                            // builds string values; a reply such as {"code":"ok"} becomes a
                            // one-entry map.
                            Type type = new TypeToken<Map<String, String>>() {
                            }.getType();
                            res = gson.fromJson(ret, type);
                            if (res != null) {
                                return res;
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

    /**
     * Argument holder for the share report; the constructor never sets phoneType, and the task
     * reads neither phoneType nor status.
     */
    public static class SharePeopleStatisticsAsg {

        private String fromDpnumber;
        private String shareChannel;
        private String phoneType;
        private String shareContent;
        private String status;

        public SharePeopleStatisticsAsg(String fromDpnumber, String shareChannel, String shareContent, String status) {
            this.fromDpnumber = fromDpnumber;
            this.status = status;
            this.shareContent = shareContent;
            this.shareChannel = shareChannel;
        }

        public String getFromDpnumber() {
            return fromDpnumber;
        }

        public void setFromDpnumber(String fromDpnumber) {
            this.fromDpnumber = fromDpnumber;
        }

        public String getShareChannel() {
            return shareChannel;
        }

        public void setShareChannel(String shareChannel) {
            this.shareChannel = shareChannel;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public String getShareContent() {
            return shareContent;
        }

        public void setShareContent(String shareContent) {
            this.shareContent = shareContent;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
