/*
 * Holds a response status code, a message and an untyped payload.
 */
package com.baidu.bshop.bean;

public class Result {
	public int status;
	public String msg;
	public  Object data;
}
