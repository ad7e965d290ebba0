/*
 * Bean for a gift payment order: id, trade number, gift number, payer and payee dpnumbers, dates
 * kept as strings, numeric created, state and type fields, amount, description and a day value.
 * Five setters (description, giftno, out_trade_no, payee and payer dpnumbers) trim whitespace and
 * keep null as null. The rest store their argument unchanged.
 */
package net.eltatra.doctor.bean;

public class GiftOrder {
    private Long id;

    private String out_trade_no;

    private String giftno;

    private String payer_dpnumber;

    private String payee_dpnumber;

    /**
     * Dates here are plain strings stored exactly as given; nothing in this class parses or
     * validates them.
     */
    private String createdate;

    private String updatedate;

    /**
     * The Integer, Float and Long fields below are boxed and stay null until set, so unboxing an
     * unset one throws a NullPointerException.
     */
    private Integer created;

    private Integer state;

    private Integer ordertype;

    private Float amount;

    private String description;

    private Long day_chance;

    public Float getAmount() {
		return amount;
	}

	public Integer getCreated() {
		return created;
	}

	public String getCreatedate() {
		return createdate;
	}

	public Long getDay_chance() {
		return day_chance;
	}

	public String getDescription() {
		return description;
	}

	public String getGiftno() {
		return giftno;
	}

	public Long getId() {
		return id;
	}

	public Integer getOrdertype() {
		return ordertype;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getPayee_dpnumber() {
		return payee_dpnumber;
	}

	public String getPayer_dpnumber() {
		return payer_dpnumber;
	}

	public Integer getState() {
		return state;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	public void setCreated(Integer created) {
		this.created = created;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public void setDay_chance(Long day_chance) {
		this.day_chance = day_chance;
	}

	public void setDescription(String description) {
		// Trims before storing, so "  thanks " becomes "thanks"; null passes through unchanged.
		this.description = description == null ? null : description.trim();
	}

	public void setGiftno(String giftno) {
		this.giftno = giftno == null ? null : giftno.trim();
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setOrdertype(Integer ordertype) {
		this.ordertype = ordertype;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no == null ? null : out_trade_no.trim();
	}

	public void setPayee_dpnumber(String payee_dpnumber) {
		// Payer and payee numbers are trimmed the same way, so values that differ only by
		// surrounding spaces end up equal.
		this.payee_dpnumber = payee_dpnumber == null ? null : payee_dpnumber.trim();
	}

	public void setPayer_dpnumber(String payer_dpnumber) {
		this.payer_dpnumber = payer_dpnumber == null ? null : payer_dpnumber.trim();
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
}
