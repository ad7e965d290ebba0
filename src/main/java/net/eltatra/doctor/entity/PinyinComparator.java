/*
 * Orders PinyinCompareable items for sectioned lists: items in section "@" come first, items in
 * "#" come last, and the rest sort by their full pinyin string.
 */
package net.eltatra.doctor.entity;

import java.util.Comparator;

public class PinyinComparator<T extends PinyinCompareable> implements Comparator<T> {
	public int compare(T o1, T o2) {
       // If either letter is null, the pair counts as equal.
       if (o1.getLetters() == null || o2.getLetters() == null) {
           return 0;
       } else {
           // Two items that are both in "@" or both in "#" count as equal, so a stable sort keeps
           // their input order.
           if (o1.getLetters().equals(o2.getLetters())
                   && (o1.getLetters().equals("@") || o1.getLetters().equals("#"))) {
               return 0;
           }
           // Example: "@" vs "B" gives -1 and "B" vs "#" gives -1; "#" vs "B" or "B" vs "@" gives
           // 1.
           if (o1.getLetters().equals("@")||o2.getLetters().equals("#")) {  
			
			return -1;
            } else if ((o1.getLetters().equals("#")||o2.getLetters().equals("@"))) {  
               
                return 1;  
            } else {  

                // getLetters has already been called above, so implementations that fill
                // pingString inside getLetters have it set by this point.
                return o1.getPingString().compareTo(o2.getPingString());  
            }  
      }  
  }  
}
