/*
 * Fetches the "clinic_fee" property, with "clinic_fee_default" as the default key, for several
 * user numbers in one call. The numbers are joined with commas and posted. The reply is then split
 * by hand into a HashMap from names to values. An empty reply or any exception gives null.
 */
package net.eltatra.doctor.task2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

public class PropertyListTask extends TaskCallbacks<ArrayList<String>, Void, HashMap<String, String>> {

  @Override
  protected HashMap<String, String> _doInBackground(ArrayList<String>... params) {
    try {
      ArrayList<String> dpnumbers = params[0];
      StringBuffer sb = new StringBuffer();
      // For ["a","b"], the buffer becomes "a,b," and the trailing comma is then removed, leaving
      // "a,b".
      for (String dpnumber : dpnumbers) {
        sb.append(dpnumber).append(",");
      }
      // With an empty list the buffer is empty and this throws; the catch turns that into a null
      // result.
      sb.deleteCharAt(sb.length() - 1);
      String param = sb.toString();

      if (param != null && param.length() > 0) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("dpnumbers", param);
        paramMap.put("key", "clinic_fee");
        paramMap.put("defKey", "clinic_fee_default");
        HashMap<String, String> resultMap = new HashMap<>();
        String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/property/listByDpnumbers", paramMap);
        if (result != null && !result.equals("")) {
          // the response is a flat JSON object; it is split into key/value pairs by hand
          result = result.substring(1, result.length() - 2);
          // For a reply of {"a":"1","b":"2"}, the substring above is "a":"1","b":"2, which splits
          // into two pairs that map a to 1 and b to 2 once quotes are removed. Keys and values
          // must not contain commas or colons, because the pairs are split on them.
          String[] results = result.split(",");
          for (int i = 0; i < results.length; i++) {
            // A piece without a colon has no temp[1] and throws, so the whole call returns null
            // rather than a partial map.
            String[] temp = results[i].split(":");
            resultMap.put(temp[0].replace("\"", ""), temp[1].replace("\"", ""));
          }
          return resultMap;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
