/*
 * Parses a course's installment plans from JSON: maxMoney plus a list of PeriodsList entries, one
 * per offered installment count. Each entry holds its totals and a per-period breakdown of
 * PeriodInfo rows. The constructor reads maxMoney first, then interpretJson builds periodsList. A
 * JSONException at any point is logged and leaves the object partly filled.
 */
package com.baidu.bshop.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePeriodsInfo implements Serializable {

    /**
     * If "maxMoney" is missing, the exception skips interpretJson and periodsList stays null.
     */
    public String maxMoney;
    public List periodsList;
    /**
     * Parsing never sets it, so it starts at 0.
     */
    public int position;

    /**
     * jsonObject must be non-null; a null argument throws NullPointerException, which the
     * JSONException handler does not catch.
     */
    public CoursePeriodsInfo(JSONObject jsonObject) {
        try {
            maxMoney = jsonObject.getString("maxMoney");
            interpretJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getFalseData() {
        periodsList = new ArrayList();
        for (int i = 1; i < 9; i++) {
            PeriodsList periods = new PeriodsList();
            periodsList.add(periods);

            periods.periods = i;

            periods.periodInfos = new ArrayList();
            periods.initialRepay = String.valueOf(i * 1010);
            periods.totalPrincipal = "9999.99";
            periods.totalFee = "89.98";

            for (int j = 1; j <= periods.periods; j++) {
                PeriodInfo info = new PeriodInfo();
                periods.periodInfos.add(info);

                info.period = j;
                info.principal = String.valueOf(j * 1000);
                info.fee = String.valueOf(j * 10);
            }
        }
    }

    private void interpretJson(JSONObject jsonObject) throws JSONException {
        // Created before any key is read, so after a later failure it is non-null and holds the
        // plans parsed so far.
        periodsList = new ArrayList();

        // 获取 periodInfo
        JSONArray periodInfo = jsonObject.getJSONArray("periodInfo");
        for (int i = 0; i < periodInfo.length(); i++) {
            JSONObject object = periodInfo.getJSONObject(i);

            PeriodsList periods = new PeriodsList();
            // Installment count of this plan, from totalInstalmentNum; for example, 6 here goes
            // with a planDetail array of per-period rows, whose length is not checked against it.
            periods.periods = object.getInt("totalInstalmentNum");
            periods.initialRepay = object.getString("downPayment");
            periods.totalPrincipal = object.getString("totalPrincipal");
            periods.totalFee = object.getString("totalFee");
            periods.periodInfos = new ArrayList();

            JSONArray planDetail = object.getJSONArray("planDetail");
            for (int j = 0; j < planDetail.length(); j++) {
                // object is reassigned to each detail row; all of the plan's own fields are read
                // before this loop, so none of them comes from a row.
                object = planDetail.getJSONObject(j);
                PeriodInfo periodInfo2 = new PeriodInfo();

                periodInfo2.period = object.getInt("number");
                periodInfo2.principal = object.getString("principal");
                periodInfo2.fee = object.getString("fee");

                periods.periodInfos.add(periodInfo2);
            }

            // A plan is added only after all its rows parse, so a failing row drops that whole
            // plan.
            periodsList.add(periods);
        }
    }

    /**
     * Inner, non-static classes, so each instance is tied to an enclosing CoursePeriodsInfo.
     */
    public class PeriodInfo implements Serializable {

        public int period;
        public String principal;
        public String fee;

    }

    public class PeriodsList implements Serializable {

        public int periods;

        public List periodInfos;

        public String totalPrincipal;

        public String totalFee;

        public String initialRepay;

    }
}
