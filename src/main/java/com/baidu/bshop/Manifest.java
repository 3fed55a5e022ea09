/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.baidu.bshop;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.baidu.bshop.permission.MIPUSH_RECEIVE";
    public static final String bshop = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.bshop";
  }
}
