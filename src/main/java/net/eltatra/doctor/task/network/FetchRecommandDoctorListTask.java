/*
 * Fetches one page of recommended doctors for a doctor number and parses the reply into a
 * DoctorMatchBean. The nested argument class carries page, category, number, gender and type. The
 * task normalizes gender and page to allowed values and adds category and type only when they are
 * present. A blank number, a blank reply or any exception yields null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.DoctorMatchBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;

public class FetchRecommandDoctorListTask extends BaseTask<FetchRecommandDoctorListTask.FetchRecommandDoctorListArg,Void,DoctorMatchBean> {
    @Override
    protected DoctorMatchBean _doInBackground(FetchRecommandDoctorListArg... params) {
        Gson gson = new Gson();
        // params[0] is read before any try, so calling with no arguments throws out of the task
        // instead of returning null.
        FetchRecommandDoctorListArg args = params[0];
        // The number must pass StringUtils.isNotBlank and be non-empty, or no request is sent.
        if(args!=null && StringUtils.isNotBlank(args.getDpnumber()) && !"".equals(args.getDpnumber())){
            try{
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("dpnumber", args.getDpnumber());
                // Only 1 and 2 pass through; any other gender, such as 0 or 3, is sent as "1".
                if(args.getGender()>=1 && args.getGender()<=2){
                    parameters.put("gender", Integer.toString(args.getGender()));
                }else{
                    parameters.put("gender", "1");
                }
                // Pages below 1 are sent as page 1; for example, 0 or -5 become "1", while 3 stays
                // "3".
                if(args.getPage()<1){
                    parameters.put("page", "1");
                } else {
                    parameters.put("page",Integer.toString(args.getPage()));
                }
                // Category and type are optional form fields and are left out entirely when blank,
                // rather than sent empty.
                if(StringUtils.isNotBlank(args.getCategory()) && !"".equals(args.getCategory())){
                    parameters.put("category", args.getCategory());
                }
                if(StringUtils.isNotBlank(args.getType()) && !"".equals(args.getType())){
                    parameters.put("type",args.type);
                }
                String ret = HttpUtils.doPost(Constance.FATCH_RECOMMAND_DOCTOR, parameters, "UTF-8");

                // A blank reply skips parsing and returns null, and a reply that is not valid JSON
                // throws into the catch below, which also returns null.
                if(StringUtils.isNotBlank(ret) && !"".equals(ret)){
                    LogUtil.i("==============>recommand doctor list",ret);
                    Type type = new TypeToken<DoctorMatchBean>(){}.getType();
                    return gson.fromJson(ret,type);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Holds the request values in constructor order page, category, dpnumber, gender, type. The
     * values are stored as given; the task alone clamps page and gender and drops blank category
     * and type.
     */
    public static class FetchRecommandDoctorListArg {

        private int page;
        private String category;
        private String dpnumber;
        private int gender;
        private String type;

        public FetchRecommandDoctorListArg(int page,String category,String dpnumber,int gender,String type){
            this.page = page;
            this.category = category;
            this.dpnumber = dpnumber;
            this.gender = gender;
            this.type = type;
        }

        public int getPage() {
            return page;
        }

        public String getCategory() {
            return category;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public int getGender() {
            return gender;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
