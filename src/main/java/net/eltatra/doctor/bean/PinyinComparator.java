/*
 * Orders PinyinSortable items for a sectioned list: "@" comes first, "#" comes last, and the rest
 * are ordered by their full upper-case spelling. A null section on either side makes the two items
 * compare as equal.
 */
package net.eltatra.doctor.bean;

import java.util.Comparator;

public class PinyinComparator<T extends PinyinSortable> implements Comparator<T> {

	public int compare(T lhs, T rhs) {
        // 特殊处理
        if (lhs.getLetters() == null || rhs.getLetters() == null) {
            return 0;
        }

        // "@" 排在最前，"#" 排在最后
        if (lhs.getLetters().equals(rhs.getLetters())
                && (lhs.getLetters().equals("@") || lhs.getLetters().equals("#"))) {
            return 0;
        }
        // For example, "@" against "B" gives -1, and "B" against "#" also gives -1.
        if(lhs.getLetters().equals("@") || rhs.getLetters().equals("#")){
            return -1;
        }else if(lhs.getLetters().equals("#") || rhs.getLetters().equals("@")){
            return 1;
        }else{
            // getLetters has already been called above, which fills pingString in the
            // implementations that compute it; "ZHANG" against "ZHAO" is negative because N comes
            // before O.
            return lhs.getPingString().compareTo(rhs.getPingString());
        }
	}
}
