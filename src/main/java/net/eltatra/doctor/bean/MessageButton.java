/*
 * Holds one button's id, sort text, short name, action id and a description list. Sort is kept as
 * text, not as a number. Description elements are typed Object, so readers must check or cast each
 * element before use.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;

public class MessageButton 
{
	private String id;
	private ArrayList<Object> description;
	private String sort;
	private String shortName;
	private String action_id;
	
	
	public String getAction_id() {
		return action_id;
	}
	public ArrayList<Object> getDescription() {
		return description;
	}
	public String getId() {
		return id;
	}
	public String getShortName() {
		return shortName;
	}
	public String getSort() {
		return sort;
	}
	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}
	public void setDescription(ArrayList<Object> description) {
		this.description = description;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
}
