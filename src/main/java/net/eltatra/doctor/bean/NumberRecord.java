/*
 * A bare record with public fields and no methods: a number string, its owner's id string, and a
 * long time.
 */
package net.eltatra.doctor.bean;

public class NumberRecord {

    public String dpNumber;
    public String num;
    public long time;

}
