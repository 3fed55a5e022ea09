package com.baidu.bshop.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurserListInfo {

    public Result result;

    public CurserListInfo(JSONObject jsonObject) {
        try {
            // 提取基本信息
            result = new Result();
            // Without pagination, result exists but infos stays null. optInt reads missing numbers
            // as 0.
            JSONObject pagination = jsonObject.getJSONObject("pagination");
            result.totalnum = pagination.optInt("total");
            result.pageno = pagination.optInt("page");
            result.pagesize = pagination.optInt("pageCount");

            // 提取列表数据
            result.infos = new ArrayList();
            JSONArray infoArray = jsonObject.getJSONArray("list");
            // A bad list element stops the loop; courses added before it are kept.
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject info = infoArray.getJSONObject(i);
                CourseInfo curseInfo = new CourseInfo();
                curseInfo.mTitle = info.optString("title");
                curseInfo.mInviteCode = info.optString("invite");
                // Industry 2 reads loan ratio and max money, and 3 reads price; other industries
                // leave those fields null.
                switch (UserInfo.getInstance().getIndustryId()) {
                    case 2:
                        curseInfo.mMaxLoanRatio = info.optString("maxLoanRatio");
                        curseInfo.mMaxMoney = info.optString("maxMoney");
                        break;

                    case 3:
                        curseInfo.price = info.optString("price");
                        break;
                }

                curseInfo.mPeriods = info.optString("periods");
                if (curseInfo.mPeriods == null || curseInfo.mPeriods.equals("")) {
                    curseInfo.mPeriods = "";
                }

                result.infos.add(curseInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class Result {

        // 信息总个数
        public int totalnum;

        // 当前第几页
        public int pageno;

        // 总共多少页
        public int pagesize;

        // 信息列表
        public List infos;

    }
}
