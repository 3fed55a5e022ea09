/*
 * Pagination data for list responses: current page, totals, page size and a timeline string.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PaginationBean implements Serializable {

    public int page;
    public int total;
    public int pageCount;
    public int pageSize;
    public String timeline;

}
