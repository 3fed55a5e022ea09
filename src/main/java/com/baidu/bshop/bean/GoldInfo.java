/*
 * Parses a grouped list response: string pagination fields, then groups labeled by a time string,
 * each holding InnerInfo entries with an Extra object. Parsing walks the groups and then their
 * entries, reading every key with getters that throw when it is absent. The first failure is
 * logged and ends parsing, keeping whatever was already added.
 */
package com.baidu.bshop.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldInfo {

    public Pagination pagination;
    public List<GoldList> list;

    public GoldInfo(JSONObject jsonObject) {
        try {
            // 提取分页数据
            pagination = new Pagination();
            // If "pagination" or any of its keys is missing, list stays null.
            JSONObject pObj = jsonObject.getJSONObject("pagination");
            pagination.pageCount = pObj.getString("pageCount");
            pagination.total = pObj.getString("total");
            pagination.page = pObj.getString("page");

            // 提取列表数据
            list = new ArrayList();
            JSONArray groupArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < groupArray.length(); i++) {
                // 获取一组的数据
                GoldList group = new GoldList();
                JSONObject groupObj = groupArray.getJSONObject(i);
                group.time = groupObj.getString("time");

                // 获取每一组里面的数据
                group.innerList = new ArrayList();
                JSONArray innerArray = groupObj.getJSONArray("innerList");
                for (int j = 0; j < innerArray.length(); j++) {
                    InnerInfo gi = new InnerInfo();
                    JSONObject innerObj = innerArray.getJSONObject(j);
                    gi.id = innerObj.getString("id");
                    gi.title = innerObj.getString("title");
                    gi.content = innerObj.getString("content");
                    gi.type = innerObj.getString("type");
                    gi.status = innerObj.getString("status");
                    gi.created_time = innerObj.getString("created_time");

                    // 获取额外的数据
                    JSONObject extraObj = innerObj.getJSONObject("extra");
                    gi.extra = new Extra();
                    gi.extra.count = extraObj.getString("count");
                    gi.extra.coin = extraObj.getString("coin");
                    gi.extra.loanId = extraObj.getString("loanId");
                    gi.extra.bid = extraObj.getString("bid");

                    // 保存到 list 中
                    group.innerList.add(gi);
                }

                // 保存到 list 中
                list.add(group);
            }

        } catch (JSONException e) {
            // Only logged; the object keeps the groups completed before the failure.
            e.printStackTrace();
        }
    }

    public class Extra {

        public String count;
        public String coin;
        public String loanId;
        public String bid;

    }

    /**
     * One group: its time label and its entries in response order.
     */
    public class GoldList {

        public String time;

        public List<InnerInfo> innerList;

    }

    /**
     * 单条数据封装类
     */
    public class InnerInfo {

        public String id;
        public String title;
        public String content;

        public String type;
        public String status;
        public String created_time;

        public Extra extra;

    }

    public class Pagination {

        public String pageCount;
        public String total;
        public String page;

    }
}
