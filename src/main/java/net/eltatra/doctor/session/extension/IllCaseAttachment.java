/*
 * A bean whose seven string fields are both its data and its wire form. packData turns the whole
 * object into JSON, and the parser rebuilds it through the no-argument constructor and setters.
 * Every field starts null and is filled only by its setter.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A case card: the patient, the diagnosis and what the case says, and the case's id (mrGuid). */
public class IllCaseAttachment extends CustomAttachment {

    private String patientName;
    private String diagnose;
    private String illnessCause;
    private String situation;
    private String mrGuid;
    private String createTime;
    private String imageUrl;

    /**
     * The parser needs this constructor, because it builds the bean empty and then sets its
     * fields.
     */
    public IllCaseAttachment() {
        super(TYPE_ILLCASE);
    }

    @Override
    protected JSONObject packData() {
        // Serialises through the getters, so the keys sent are the bean's property names. A field
        // added without a getter is not sent.
        return (JSONObject) JSONObject.toJSON(this);
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getIllnessCause() {
        return illnessCause;
    }

    public void setIllnessCause(String illnessCause) {
        this.illnessCause = illnessCause;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getMrGuid() {
        return mrGuid;
    }

    public void setMrGuid(String mrGuid) {
        this.mrGuid = mrGuid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
