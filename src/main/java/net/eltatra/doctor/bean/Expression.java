package net.eltatra.doctor.bean;

import java.io.Serializable;

import net.eltatra.doctor.entity.ExpressionWrapper;
import net.eltatra.doctor.util2.PrefsHelper;

/** A common phrase of the user's, in a group and of a type. */
public class Expression implements Serializable {
	private Integer id;
	private String content;
	private int group;
	private Integer type;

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

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/** The phrase as the server takes it, as the current user's. */
	public ExpressionWrapper getExpressionWrapper() {
		ExpressionWrapper wrapper = new ExpressionWrapper();
		wrapper.setId(id);
		wrapper.setContent(content);
		wrapper.setGroups(group);
		wrapper.setTypeId(type);
		wrapper.setDpnumber(PrefsHelper.getInstance().getCurrentUser());
		return wrapper;
	}
}
