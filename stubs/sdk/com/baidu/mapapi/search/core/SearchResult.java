package com.baidu.mapapi.search.core;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): the outcome of a search.
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
