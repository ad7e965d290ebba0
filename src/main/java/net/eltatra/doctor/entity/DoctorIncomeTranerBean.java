/*
 * Holds income totals (totalMoney, allMoney, todayMoney as floats) with a list of DoctorIncomeBean
 * records; the values are stored as given, and the totals are not computed from the list.
 */
package net.eltatra.doctor.entity;

import java.util.List;

public class DoctorIncomeTranerBean {
    private float totalMoney;
    private float allMoney;
    private float todayMoney;
    /**
     * Stored by reference; null until setList is called.
     */
    private List<DoctorIncomeBean> list;

    public float getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(float totalMoney) {
        this.totalMoney = totalMoney;
    }

    public float getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(float allMoney) {
        this.allMoney = allMoney;
    }

    public float getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(float todayMoney) {
        this.todayMoney = todayMoney;
    }

    public List<DoctorIncomeBean> getList() {
        return list;
    }

    public void setList(List<DoctorIncomeBean> list) {
        this.list = list;
    }

}
