/*
 * Plain record of one payment: amount and date kept as text, a description, both sides' dpnumbers,
 * and the payer's head URL and name. No field is parsed or checked, and every setter stores its
 * argument as given.
 */
package net.eltatra.doctor.bean;

/**
 * 项目名称：doctor
 * 类名称：PaymentRecord
 */
public class PaymentRecord {
    private String amount;//交易金额
    private String createdate;//交易时间
    private String description;
    private String payee_dpnumber;//交易对方dpnumber
    private String payer_dpnumber;
    private String payer_headurl;//交易对方头像
    private String payer_name;//交易对方昵称

    /**
     * The amount is a String, so any numeric parsing or formatting is left to the caller.
     */
    public String getAmount() {
        return amount;
    }

    public String getCreatedate() {
        return createdate;
    }

    public String getDescription() {
        return description;
    }

    public String getPayee_dpnumber() {
        return payee_dpnumber;
    }

    public String getPayer_dpnumber() {
        return payer_dpnumber;
    }

    public String getPayer_headurl() {
        return payer_headurl;
    }

    public String getPayer_name() {
        return payer_name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayee_dpnumber(String payee_dpnumber) {
        this.payee_dpnumber = payee_dpnumber;
    }

    public void setPayer_dpnumber(String payer_dpnumber) {
        this.payer_dpnumber = payer_dpnumber;
    }

    public void setPayer_headurl(String payer_headurl) {
        this.payer_headurl = payer_headurl;
    }

    /**
     * Writes payer_name, the value returned by getPayer_name.
     */
    public void setPyer_name(String payer_name) {
        this.payer_name = payer_name;
    }
}
