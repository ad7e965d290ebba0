/*
 * Public String fields for a query: dpnumber, createType, type and page, all held as text.
 */
package net.eltatra.doctor.bean;

/**
 * 项目名称：doctor
 * 类名称：QueryParams
 */
public class QueryParams {
    public String dpnumber;
    public String createType;
    public String type;
    public String page;
}
