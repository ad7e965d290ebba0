package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK: the details of one place (none are looked up here). */
public class PoiDetailResult extends SearchResult {
}
