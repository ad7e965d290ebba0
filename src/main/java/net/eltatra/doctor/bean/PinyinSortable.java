/*
 * The contract PinyinComparator reads: a section letter from getLetters and the full spelling from
 * getPingString.
 */
package net.eltatra.doctor.bean;

/**
 * 项目名称：doctor
 * 类名称：PinyinSortable
 */
public interface PinyinSortable {
    public abstract String getLetters();

    public abstract String getPingString();
}
