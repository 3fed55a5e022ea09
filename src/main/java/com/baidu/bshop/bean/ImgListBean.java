/*
 * Holds an untyped list and an Img type pairing an integer id with a url.
 */
package com.baidu.bshop.bean;

import java.util.List;

public class ImgListBean {
    public List list;

    public class Img {

        public int id;
        public String url;

    }
}
