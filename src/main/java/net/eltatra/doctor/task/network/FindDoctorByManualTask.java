/*
 * Submits a doctor request entered by hand. The nested FindDoctorByManualArg carries the fields;
 * the task validates them, posts them as form parameters to FIND_DOCTOR_BY_MANUAL and returns the
 * raw reply text. Nothing is parsed here, so the caller has to interpret the server's string. The
 * task returns null when the argument is null, a check fails, the reply is null or an exception is
 * thrown.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;

public class FindDoctorByManualTask extends BaseTask<FindDoctorByManualTask.FindDoctorByManualArg, Void, String> {
    @Override
    protected String _doInBackground(FindDoctorByManualArg... params) {
        FindDoctorByManualArg arg = params[0];
        if (arg != null) {
            try {

                // All four text fields must pass StringUtils.isNotBlank, and needRecommand must be
                // exactly 0 or 1. For example, needRecommand 2 or an empty remark skips the
                // request, and the method returns null without any network call.
                if (StringUtils.isNotBlank(arg.getDpnumber()) && StringUtils.isNotBlank(arg.getDoctor()) && StringUtils.isNotBlank
                        (arg.getHosptial()) && StringUtils.isNotBlank(arg.getRemark()) && arg.getNeedRecommand() >= 0 && arg.getNeedRecommand
                        () <= 1) {

                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("dpnumber", arg.getDpnumber());
                    paramsMap.put("doctor", arg.getDoctor());
                    paramsMap.put("hosptial", arg.getHosptial());
                    paramsMap.put("remark", arg.getRemark());
                    // The int is sent as its decimal text, "0" or "1", because the parameter map
                    // holds only strings.
                    paramsMap.put("needRecommand", Integer.toString(arg.getNeedRecommand()));
                    // guid is optional: when it is blank, it is left out of the request entirely
                    // rather than sent empty.
                    if (StringUtils.isNotBlank(arg.getGuid())) {
                        paramsMap.put("guid", arg.getGuid());
                    }

                    String s = HttpUtils.doPost(Constance.FIND_DOCTOR_BY_MANUAL, paramsMap, "UTF-8");
                    if (s != null) {
                        LogUtil.i("find doctor by manual result============================>", s);
                        return s;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Mutable holder for the request fields, filled by the six-argument constructor. The setters
     * allow changes after construction, and the task reads the values when it runs.
     */
    public static class FindDoctorByManualArg {
        private String dpnumber;
        private String doctor;
        private String hosptial;
        private String remark;
        private String guid;
        private int needRecommand;

        public FindDoctorByManualArg(String dpnumber, String doctor, String hosptial, String remark, String guid, int needRecommand) {
            this.dpnumber = dpnumber;
            this.doctor = doctor;
            this.hosptial = hosptial;
            this.remark = remark;
            this.guid = guid;
            this.needRecommand = needRecommand;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public String getDoctor() {
            return doctor;
        }

        public void setDoctor(String doctor) {
            this.doctor = doctor;
        }

        public String getHosptial() {
            return hosptial;
        }

        public void setHosptial(String hosptial) {
            this.hosptial = hosptial;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public int getNeedRecommand() {
            return needRecommand;
        }

        public void setNeedRecommand(int needRecommand) {
            this.needRecommand = needRecommand;
        }
    }
}
