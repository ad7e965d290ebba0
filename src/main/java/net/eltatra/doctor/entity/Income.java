/*
 * Holds two long income totals, overall and today's, behind plain getters and setters.
 */
package net.eltatra.doctor.entity;

public class Income {

	private long allIncome;
	
	private long todayIncome;

	public long getAllIncome() {
		return allIncome;
	}

	public void setAllIncome(long allIncome) {
		this.allIncome = allIncome;
	}

	public long getTodayIncome() {
		return todayIncome;
	}

	public void setTodayIncome(long todayIncome) {
		this.todayIncome = todayIncome;
	}
	
}
