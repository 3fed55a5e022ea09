/*
 * Parses a message list response into string pagination fields and a list of MessageInfo entries,
 * each with an Extra object. Every key is read with a getter that throws when it is absent. The
 * first missing key stops parsing, and the exception is only logged.
 */
package com.baidu.bshop.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表数据类
 */
public class MessageListInfo {

    public Pagination pagination;
    public List list;

    public MessageListInfo(JSONObject jsonObject) {
        try {
            pagination = new Pagination();
            // A missing "pagination" leaves list null, since the list is created after this read.
            JSONObject pObj = jsonObject.getJSONObject("pagination");
            pagination.pageCount = pObj.getString("pageCount");
            pagination.total = pObj.getString("total");
            pagination.page = pObj.getString("page");

            list = new ArrayList();
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                MessageInfo info = new MessageInfo();
                info.id = obj.getString("id");
                info.title = obj.getString("title");
                info.content = obj.getString("content");
                info.type = obj.getString("type");
                info.status = obj.getString("status");
                info.created_time = obj.getString("created_time");

                JSONObject extra = obj.getJSONObject("extra");
                info.extra = new Extra();

                info.extra.count = extra.getString("count");
                info.extra.coin = extra.getString("coin");
                // loanId is read as an int, unlike the string fields around it; a value that
                // cannot be coerced to int throws, dropping this message and every later one.
                info.extra.loanId = extra.getInt("loanId");
                info.extra.bid = extra.getString("bid");

                // Reached only after every field parses, so a failing entry is not added and the
                // list keeps only the earlier ones.
                list.add(info);
            }

        } catch (JSONException e) {
            // Only logged; pagination and list keep what was parsed before the failure.
            e.printStackTrace();
        }
    }

    /**
     * 拓展的信息
     */
    public class Extra {

        public String count;
        public String coin;
        public int loanId;
        public String bid;

    }

    /**
     * 消息基本数据类
     */
    public class MessageInfo {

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
