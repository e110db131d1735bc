package com.baidu.mapapi.search.core;

/**
 * Stand-in for Baidu map search's SearchResult: the base of search answers, with their error.
 */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
