/*
 * Submits a registration verification code. A non-empty number and code are posted as "number" and
 * "vcode", and the raw reply text is logged and returned without parsing. A missing value, a null
 * reply, or any exception gives null.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class VerifyRegistCodeTask extends TaskCallbacks<VerifyRegistCodeTask.VerifyCodeParams, Void, String> {

  @Override
  protected String _doInBackground(VerifyCodeParams... params) {
    // Read outside the try, so calling without arguments throws instead of returning null.
    VerifyCodeParams codeParams = params[0];
    try {
      // Both the number and the code must be non-null and non-empty before any request is made.
      if (codeParams != null && codeParams.getNumber() != null && !codeParams.getNumber().equals("")
          && codeParams.getvCode() != null && !codeParams.getvCode().equals("")) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("number", codeParams.getNumber());
        // The form key is the lower-case "vcode", while the holder's accessor is getvCode.
        paramsMap.put("vcode", codeParams.getvCode());
        String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/verify/verifyRegistCode", paramsMap);
        if (result != null) {
          LogUtils.i("submit regist verify code result=====================>", result);
          return result;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Holds the number and the code entered for one verification attempt.
   */
  public static class VerifyCodeParams {

    public VerifyCodeParams(String number, String vCode) {
      this.number = number;
      this.vCode = vCode;
    }
    private String number;
    private String vCode;

    public String getNumber() {
      return number;
    }

    public String getvCode() {
      return vCode;
    }

    public void setNumber(String number) {
      this.number = number;
    }

    public void setvCode(String vCode) {
      this.vCode = vCode;
    }
  }
}
