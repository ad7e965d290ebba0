/*
 * Plain holder for a dpNumber, a long time and a num value, set through public fields without
 * checks.
 */
package net.eltatra.doctor.entity;

public class IllCaseParameter {
    public String dpNumber;
    public long time;
    public String num;
}
