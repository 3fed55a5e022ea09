/*
 * Paged response listing shops by code, address and name, with pagination info.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopListBean extends BaseNetBean {

    @Keep
    public class ShopDataBean implements Serializable {
        public String shopCode;
        public String shopAddr;
        public String shopName;
    }

    @Keep
    public class ShopListDataBean implements Serializable {
        public PaginationBean pagination;
        public List<ShopDataBean> list;
    }

    public ShopListDataBean data;

}
