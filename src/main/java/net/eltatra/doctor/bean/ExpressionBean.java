/*
 * Bean holding the fields of an expression entry, with a converter that builds an Expression from
 * them.
 */
package net.eltatra.doctor.bean;

public class ExpressionBean {
	
	private String content;
	private String dpnumber;
	private Integer groups;
	private Integer id;
	private Integer typeId;
	
	public String getContent() {
		return content;
	}
	public String getDpnumber() {
		return dpnumber;
	}
	/**
	 * Creates a fresh Expression each call from content, groups, id and typeId; dpnumber is not
	 * carried over. A null groups becomes 0 (null → setGroup(0), 3 → setGroup(3)), while id and
	 * typeId are passed on unchanged.
	 */
	public Expression getExpression(){
		Expression expression = new Expression();
		expression.setContent(content);
		expression.setGroup(groups==null?0:groups);
		expression.setId(id);
		expression.setType(typeId);
		return expression;
	}
	public Integer getGroups() {
		return groups;
	}
	public Integer getId() {
		return id;
	}
	public Integer getTypeId() {
		return typeId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	public void setGroups(Integer groups) {
		this.groups = groups;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

}
