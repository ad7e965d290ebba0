/*
 * Pairs an ordered list of top-level category names with a map from each category name to its
 * subcategory names; both are kept as the references passed in.
 */
package net.eltatra.doctor.bean;

import java.util.List;
import java.util.Map;

public class ServiceCategory {
	private List<String> categoryNameList;//大分类名称集合
	private Map<String,List<String>> categoryMap;//小分类集合

	public ServiceCategory(List<String> mList, Map<String,List<String>> mMap) {
		this.categoryNameList = mList;
		this.categoryMap = mMap;
	}

	public Map<String,List<String>> getCategoryMap() {
		return categoryMap;
	}

	public List<String> getCategoryNameList() {
		return categoryNameList;
	}

	public void setCategoryMap(Map<String,List<String>> categoryMap) {
		this.categoryMap = categoryMap;
	}

	public void setCategoryNameList(List<String> categoryNameList) {
		this.categoryNameList = categoryNameList;
	}
}
