/*
 * Saves a clinic's weekly opening hours. The ClinicHours number, type and one value per weekday
 * are posted as form fields, and the reply is logged. The task reports true only when the reply
 * text contains "success".
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicHours;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新诊所的 营业时间（Monday，Tuesday，...）
 */
public class SaveClinicHoursTask extends TaskCallbacks<ClinicHours, Void, Boolean> {

    private AppLogger log;

    public SaveClinicHoursTask(){
        // The logger is tagged with the runtime class, so a subclass logs under its own name.
        log = AppLogger.getLog(getClass());
    }
    @Override
    protected Boolean _doInBackground(ClinicHours... params) {
        try {
            // A missing or null argument throws inside the try; the exception is caught and the
            // task ends as false.
            ClinicHours clinicHours = params[0];
            Map<String,String> paramsMap = new HashMap<String, String>();
            paramsMap.put("dpnumber",clinicHours.getDpnumber());
            paramsMap.put("type",clinicHours.getType());
            paramsMap.put("monday",clinicHours.getMonday());
            paramsMap.put("tuesday",clinicHours.getTuesday());
            paramsMap.put("wednesday",clinicHours.getWednesday());
            paramsMap.put("thursday",clinicHours.getThursday());
            paramsMap.put("friday",clinicHours.getFriday());
            paramsMap.put("saturday",clinicHours.getSaturday());
            paramsMap.put("sunday",clinicHours.getSunday());
            String resultString = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/clinicHours/saveByDpnumber",paramsMap);
            log.debug(resultString);
            // This is a plain substring test: any reply containing "success" counts, whatever its
            // structure.
            if(resultString!=null && resultString.contains("success")){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
