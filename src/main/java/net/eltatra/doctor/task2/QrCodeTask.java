/*
 * Fetches QR code data for a type and a user number with a GET request that carries both values in
 * the query string. The raw response text is returned without parsing. If either value is null or
 * empty the request is skipped; that case, and any exception, gives null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

public class QrCodeTask extends TaskCallbacks<QrCodeTask.QrCodeParams, Void, String> {

  @Override
  protected String _doInBackground(QrCodeParams... params) {
    QrCodeParams qrCodeParams = params[0];
    try {
      if (qrCodeParams != null && qrCodeParams.getType() != null && !qrCodeParams.getType().equals("")
              && qrCodeParams.getDpnumber() != null && !qrCodeParams.getDpnumber().equals("")) {
        // type comes first and dpnumber second in the query, each appended exactly as given; the
        // second argument to doGet is null.
        String result = HttpUtil.doGet("http://gateway.example/qrcode?type=" + qrCodeParams.getType()
                + "&dpnumber=" + qrCodeParams.getDpnumber(), null);
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Holds the two query values for one request.
   */
  public static class QrCodeParams {
    private String type;
    private String dpnumber;

    public QrCodeParams(String type, String dpnumber) {
      this.type = type;
      this.dpnumber = dpnumber;
    }

    public String getDpnumber() {
      return dpnumber;
    }

    public String getType() {
      return type;
    }

    public void setDpnumber(String dpnumber) {
      this.dpnumber = dpnumber;
    }

    public void setType(String type) {
      this.type = type;
    }
  }
}
