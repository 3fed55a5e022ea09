/*
 * A plain holder of three strings: time, desc and integral.
 */
package com.baidu.bshop.bean;

public class IntegralBean {
    public String time;
    public String desc;
    public String integral;
}
