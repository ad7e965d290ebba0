/*
 * Fetches recommended patients for a doctor number and parses the reply into a PatientMatchBean.
 * The argument's category picks the endpoint. Without one, the request goes to the recommended
 * patient endpoint; with one, it goes to the hot-word patient list endpoint with category added to
 * the form. A missing number, a non-positive limit or any failure yields null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.PatientMatchBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class FetchRecommandPatientListTask extends BaseTask<FetchRecommandPatientListTask.FetchRecommandPatientListArg,Void,PatientMatchBean> {
    @Override
    protected PatientMatchBean _doInBackground(FetchRecommandPatientListArg... params) {
        // params[0] is read before the try, so calling with no arguments throws out of the task
        // instead of returning null.
        FetchRecommandPatientListArg arg = params[0];
        try {
            // limitNum must be positive; for example, 0 or -1 sends nothing and returns null.
            if(arg!=null && arg.getDpnumber()!=null && !arg.getDpnumber().equals("") && arg.getLimitNum()>0){
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("dpnumber", arg.getDpnumber());
                parameters.put("limitNum",Integer.toString(arg.getLimitNum()));
                String ret;
                // A null or empty category chooses the recommended endpoint; any other value, such
                // as "x", chooses the hot-word endpoint and is posted as the category field.
                if(arg.getCategory() == null || arg.getCategory().equals("")){
                    ret = HttpUtils.doPost(Constance.FATCH_RECOMMAND_PATIENT, parameters, "utf-8");
                }else{
                    parameters.put("category",arg.getCategory());
                    ret = HttpUtils.doPost(Constance.GET_HOT_WORD_PATIENT_LIST, parameters, "utf-8");
                }

                // Any non-null reply is parsed directly; an empty one parses to null, and
                // malformed JSON is caught below and also gives null.
                if(ret != null){
                    LogUtil.i("fatch recommand patient result==================>",ret);
                    Gson gson = new Gson();
                    Type type = new TypeToken<PatientMatchBean>(){}.getType();
                    return gson.fromJson(ret,type);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the request values in constructor order dpnumber, limitNum, category; the task checks
     * them and adds category only when it is non-empty.
     */
    public static class FetchRecommandPatientListArg{

        private String dpnumber;
        private int limitNum;
        private String category;

        public FetchRecommandPatientListArg(String dpnumber,int limitNum,String category){
            this.dpnumber = dpnumber;
            this.limitNum = limitNum;
            this.category = category;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public int getLimitNum() {
            return limitNum;
        }

        public void setLimitNum(int limitNum) {
            this.limitNum = limitNum;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }
    }
}
