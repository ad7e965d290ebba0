/*
 * One page of ClinicInfo entries with a result code, page number and total.
 */
package net.eltatra.doctor.bean;

import java.util.List;

public class ClinicPage {
    public List<ClinicInfo> ClinicList;
    public int result;
    public int page;
    public int total;
}
