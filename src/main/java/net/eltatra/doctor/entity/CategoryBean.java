/*
 * Groups an ordered list of category names with a map from string key to a list of strings. Both
 * are stored by reference as passed, with nothing checking that the map's keys match the names in
 * the list.
 */
package net.eltatra.doctor.entity;

import java.util.List;
import java.util.Map;

public class CategoryBean {
    private List<String> categoryNameList;
    private Map<String, List<String>> categoryMap;
    
    
    public CategoryBean(List<String> categoryNameList, Map<String, List<String>> categoryMap) {
        this.categoryNameList = categoryNameList;
        this.categoryMap = categoryMap;
    }
    
    public List<String> getCategoryNameList() {
        return categoryNameList;
    }
    public Map<String, List<String>> getCategoryMap() {
        return categoryMap;
    }
    public void setCategoryNameList(List<String> categoryNameList) {
        this.categoryNameList = categoryNameList;
    }
    public void setCategoryMap(Map<String, List<String>> categoryMap) {
        this.categoryMap = categoryMap;
    }
    
    
}
