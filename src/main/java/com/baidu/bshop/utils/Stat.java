/*
 * Holds string constants only, with no behaviour. Any code that uses them receives the value text,
 * so renaming a constant keeps its output the same, while editing a value changes the string that
 * is passed on. Some values are ASCII words and others are Chinese text.
 */
package com.baidu.bshop.utils;

public class Stat {

    /**
     * Mixes ASCII identifiers and Chinese text in one group, so the naming of a constant does not
     * tell which kind its value is.
     */
    public static final String SEARCH = "Search";
    public static final String SEARCH_COURSE = "课程库搜索";
    public static final String MESSAGE_PROCESS_DETAIL = "进进度详情";
    public static final String MESSAGE_DETAIL = "进聚合消息";
    public static final String MESSAGE_ID = "Message";
    public static final String MAIN_ID = "Main";

    /**
     * Chinese-text values, each paired here with a MAIN_ name.
     */
    public static final String MAIN_MESSAGE_LIST = "收件箱";
    public static final String MAIN_PROCESS = "查询进度";
    public static final String MAIN_SETTING = "设置";
    public static final String MAIN_VERIFY = "扫描验证";
    public static final String MAIN_YEYING = "夜莺";
    public static final String MAIN_CASH_LOAN = "借现金";
    public static final String MAIN_COURSE = "课程库";
    public static final String MAIN_ME = "个人中心";

    /**
     * Chinese-text values, kept apart from the MAIN_ group above though they share its prefix.
     */
    public static final String MAIN_HELP = "个人中心的帮助页";
    public static final String MAIN_YEYING_FAIL = "调起夜莺客服页面失败";

    public static final String GOLD_HELP = "金币页面中的帮助页";
    public static final String COURSE_DETAIL_VISIT = "课程详情访问量";
    public static final String COURSE_PERIOD_VISIT = "课程分期访问量";
    public static final String CLICK_GOLD = "点击进入金币界面";
    public static final String CHICK_JYVERIFY = "点击激活教育";
    public static final String CHICK_YMVERIFY = "点击激活医美";
    public static final String FOR_PWD = "忘记密码";
    public static final String MOD_PWD = "修改密码";
    public static final String RANK = "排行榜";

    /**
     * ASCII identifiers grouped together, separate from the Chinese-text values.
     */
    public static final String FOR_PWD_ID = "ForgetPwd";
    public static final String GOLD_ID = "Gold";
    public static final String COURSE_DETAIL = "CourseDetail";
    public static final String COURSE_PERIOD = "CoursePeriod";
    public static final String VERIFY_ID = "Clickverify";
    public static final String MOD_PWD_ID = "ModifyPwd";
    public static final String CALL_KF = "拨打客服电话";
    public static final String CALL_KH = "拨打客户电话";

    /**
     * ASCII counterparts named like the CALL_KF and CALL_KH text constants, with an _ID suffix.
     */
    public static final String CALL_KF_ID = "Callkf";
    public static final String CALL_KH_ID = "Callkh";

}
