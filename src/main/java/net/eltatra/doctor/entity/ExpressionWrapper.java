/*
 * Flat row holder whose getExpression builds an Expression from the stored id, content, groups and
 * typeId.
 */
package net.eltatra.doctor.entity;

public class ExpressionWrapper {
	private Integer id;
	private String content;
	private Integer groups;
	private Integer typeId;
	private String dpnumber;
	public Expression getExpression(){
		Expression ex = new Expression();
		ex.setContent(this.content);
		// A fresh Expression is created on each call. A null groups becomes 0 (groups 3 gives 3),
		// while dpnumber is not carried over.
		ex.setGroup(this.groups == null ? 0:this.groups);
		ex.setId(this.id);
		ex.setType(this.typeId);
		return ex;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getGroups() {
		return groups;
	}
	public void setGroups(Integer groups) {
		this.groups = groups;
	}
	public Integer getTypeId() {
		return typeId;
	}
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
	public String getDpnumber() {
		return dpnumber;
	}
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	
}
