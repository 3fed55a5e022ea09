package com.baidu.bshop.bean;

import android.graphics.Bitmap;

/**
 * 课程详情数据类
 */
public class CourseDetaiInfo {

    // 课程标题
    public String mCourseTitle;

    // 店铺名字
    public String  mInstitutionName;

    // 商品价格
    public String price;

    // 最大贷款比例
    public String mMaxLoanRatio;

    // 最多期数
    public String mPeriods;

    // 最大可贷款容量
    public String mMaxLoanMoney;

    // 课程顾问
    public String mCourseAdviser;

    // 课程店铺
    public String mShopName;

    // 课程二维码链接
    public String mQrCodeUrl;

    // 课程二维码位图
    public Bitmap mQrCode;

    // 可分期信息
    public CoursePeriodsInfo mPeriodsInfo;

}
