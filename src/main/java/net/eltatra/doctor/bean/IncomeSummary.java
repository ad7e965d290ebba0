/*
 * Two income amounts as longs, all-time and today, both 0 until set.
 */
package net.eltatra.doctor.bean;

public class IncomeSummary {
    private long allIncome;
    private long todayIncome;

    public long getAllIncome() {
        return allIncome;
    }

    public long getTodayIncome() {
        return todayIncome;
    }

    public void setAllIncome(long allIncome) {
        this.allIncome = allIncome;
    }

    public void setTodayIncome(long todayIncome) {
        this.todayIncome = todayIncome;
    }
}
