/*
 * Removes repeated list elements while keeping the first occurrence of each in its original order.
 * For example, [a, b, a, c, b] becomes [a, b, c]. A new list is returned and the input list is
 * left untouched.
 */
package net.eltatra.doctor.util2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUtil {

	/**
	 * 保留顺序去除重复的对象。 <br/>
	 * 需要自己重写 hashcode 和equal方法。
	 */
	public static <T> List<T> removeDuplicateWithOrder(List<T> list) {
		Set<T> set = new HashSet<T>();
		List<T> newList = new ArrayList<T>();
		for (T element : list) {
			if (set.contains(element))
				continue;
			set.add(element);
			newList.add(element);
		}
		return newList;
	}

}
