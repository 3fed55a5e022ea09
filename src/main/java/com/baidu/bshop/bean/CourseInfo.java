package com.baidu.bshop.bean;

/**
 * Filled by CurserListInfo; which fields are set depends on the industry id.
 */
public class CourseInfo {

    // 主题名字
    public String mTitle;

    // 邀请码
    public String mInviteCode;

    // 最大贷款比例
    public String mMaxLoanRatio;

    // 最多期数
    public String mPeriods;

    // 最大可贷款容量
    public String mMaxMoney;

    // 价格
    public String price;
}
