/*
 * Groups a card's content items, its buttons, a button name and an id. Lists are stored and
 * returned by reference, so edits made through a getter's result change the card itself.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;

public class Card 
{
	private ArrayList<MessageContent> data;
	private String buttonName;
	private String id;
	
	private ArrayList<MessageButton> button;
	public ArrayList<MessageButton> getButton() {
		return button;
	}
	public String getButtonName() {
		return buttonName;
	}
	public ArrayList<MessageContent> getData() {
		return data;
	}
	public String getId() {
		return id;
	}
	public void setButton(ArrayList<MessageButton> button) {
		this.button = button;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public void setData(ArrayList<MessageContent> data) {
		this.data = data;
	}
	public void setId(String id) {
		this.id = id;
	}
}
