/*
 * Fetches the schedule for the doctor whose number is the first argument. It posts that number
 * with a fixed "type" of "1000" and parses the JSON reply into a DoctorSchedule with Gson. The
 * parsed schedule is also kept in the schedule field. Any exception is printed and gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorSchedule;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class ClinicHoursTask2 extends TaskCallbacks<String, Void, DoctorSchedule> {

    private DoctorSchedule schedule;

    @Override
    protected DoctorSchedule _doInBackground(String... params) {
        try {
            Gson gson = new Gson();
            // This read is inside the try, so calling with no arguments is caught and yields null.
            String dpnumber = params[0];

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("dpnumber", dpnumber);
            paramsMap.put("type", "1000");
            String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicHours/getByDpnumber", paramsMap);
            LogUtils.i("ClinicDoctorHoursTask", result);
            
            // An empty or null reply makes Gson return null, which is stored and returned.
            schedule = gson.fromJson(result, DoctorSchedule.class);
            return schedule;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
