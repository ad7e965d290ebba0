/*
 * Requests the next automatic chat text for the current user. The four values in an AutoChatParams
 * are copied into a form, and a null or empty value is sent as an empty string. The value of
 * PrefsHelper.getInstance().getCurrentUser() is added under "dpnumber" and the form is posted to
 * the server. The reply is logged, parsed by Gson into a Card, stored in reply and returned. Any
 * exception is printed and gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Card;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;

public class AutoChatTextTask extends TaskCallbacks<AutoChatTextTask.AutoChatParams, Void, Card> {


    /**
     * Holds the Card from the last successful run; this class only writes it.
     */
    private Card reply;

    @Override
    protected Card _doInBackground(AutoChatParams... params) {
        // Only the first argument is used, and it is read before the try block. Calling with no
        // arguments therefore throws instead of returning null.
        AutoChatParams autoChatParams = params[0];
        try {
            Gson gson = new Gson();
            Map<String, String> paramMap = new HashMap<>();
            // Every one of the four keys is always in the form, so an id of null is sent as id
            // with an empty value rather than being left out.
            if (autoChatParams.getId() != null && !autoChatParams.getId().equals("")) {
                paramMap.put("id", autoChatParams.getId());
            } else {
                paramMap.put("id", "");
            }
            if (autoChatParams.getButtonName() != null && !autoChatParams.getButtonName().equals("")) {
                paramMap.put("buttonName", autoChatParams.getButtonName());
            } else {
                paramMap.put("buttonName", "");
            }
            if (autoChatParams.getQuestion_id() != null && !autoChatParams.getQuestion_id().equals("")) {
                paramMap.put("question_id", autoChatParams.getQuestion_id());
            } else {
                paramMap.put("question_id", "");
            }
            if (autoChatParams.getAnswer_id() != null && !autoChatParams.getAnswer_id().equals("")) {
                paramMap.put("answer_id", autoChatParams.getAnswer_id());
            } else {
                paramMap.put("answer_id", "");
            }
            // The user number comes from PrefsHelper, not from the params, so it has to be set
            // there before the task runs.
            paramMap.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
            String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/autoChatController/getText", paramMap);
            AppLogger.getLog(getClass()).debug(result);
            // Gson fills Card fields by name. A null or empty reply makes fromJson return null,
            // and malformed JSON throws, which also ends in null.
            reply = gson.fromJson(result, Card.class);
            return reply;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the request values; the constructor's second argument, name, is stored as buttonName.
     */
    public static class AutoChatParams {
        private String id;
        private String buttonName;
        private String question_id;
        private String answer_id;
        public AutoChatParams(String id, String name, String question_id, String answer_id){
            this.question_id=question_id;
            this.buttonName=name;
            this.id=id;
            this.answer_id=answer_id;
        }
        public String getAnswer_id() {
            return answer_id;
        }

        public String getButtonName() {
            return buttonName;
        }

        public String getId() {
            return id;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public void setAnswer_id(String answer_id) {
            this.answer_id = answer_id;
        }

        public void setButtonName(String buttonName) {
            this.buttonName = buttonName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }
    }
}
