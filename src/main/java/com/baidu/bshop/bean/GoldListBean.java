/*
 * Paged response of gold records, each with amount, validity flag, time, title and corner text,
 * plus pagination info.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class GoldListBean extends BaseNetBean {

    @Keep
    public class GoldRecordBean {
        public String gold;
        public int invalid;
        public String time;
        public String title;
        public String cornerAddr;
    }

    @Keep
    public class GoldListDataBean {
        public PaginationBean pagination;
        public List<GoldRecordBean> list;
    }

    public GoldListDataBean data;

}
