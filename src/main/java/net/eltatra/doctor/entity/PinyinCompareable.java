/*
 * Contract that PinyinComparator relies on: a section letter plus a full pinyin key for sorting.
 */
package net.eltatra.doctor.entity;

public interface PinyinCompareable {

  public   String getLetters();

  public String getPingString();

}
