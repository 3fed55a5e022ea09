/*
 * Holds a single untyped list field named key, with no logic.
 */
package com.baidu.bshop.bean;

import java.util.List;

public class FileBean {
    public List key;
}
