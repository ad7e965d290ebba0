/*
 * Asks the server in the background whether the clinic room with the id in the first parameter is
 * open, and returns the server's reply text.
 */
package net.eltatra.doctor.task;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

public class ClinicRoomOpenTask extends TaskCallbacks<String, Void, String> {
    @Override
    protected String _doInBackground(String... params) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("clinicRomeId", params[0]);
        String result = HttpUtil
                .doPost("http://203.0.113.1:18680/DoctorAPI/api/clinicRoom/ifOpen", args);

        // Double quotes are stripped, so a reply sent as a JSON string comes back as its bare
        // text.
        return result.replace("\"", "");
    }
}
