/*
 * One income entry: a time as a long, a text description, an amount as a long, and a user name.
 * The no-argument constructor leaves the numbers at 0 and the strings null.
 */
package net.eltatra.doctor.bean;

public class IncomeDetail {

	public IncomeDetail() {

	}
	
	private long dateTime;
	
	private String matter;
	
	private long money;
	
	private String userName;

	public long getDateTime() {
		return dateTime;
	}

	public String getMatter() {
		return matter;
	}

	public long getMoney() {
		return money;
	}

	public String getUserName() {
		return userName;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setMatter(String matter) {
		this.matter = matter;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	
}
