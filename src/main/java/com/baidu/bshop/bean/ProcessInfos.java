/*
 * Parses one page of a paged list response. The page counters are read first. Only when totalCount
 * is nonzero is each entry of "list" turned into a ProcessInfo. A JSONException is caught and
 * printed, so the object can be left partly filled.
 */
package com.baidu.bshop.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessInfos {
	public PageInfo pageInfo;
	public List list;
	public List list2;
	/**
	 * Leaves pageInfo and both lists null.
	 */
	public ProcessInfos() {
		
	}
	public ProcessInfos(JSONObject json) {
		try {
			// Created before any key is read, so it is non-null even if "pageInfo" is missing.
			pageInfo = new PageInfo();
			JSONObject pageInfoObject = json.getJSONObject("pageInfo");
			pageInfo.pageCount = pageInfoObject.getInt("pageCount");
			pageInfo.totalCount = pageInfoObject.getInt("totalCount");
			pageInfo.page = pageInfoObject.getInt("page");
			// With totalCount 0 the list field stays null rather than empty, so callers must check
			// for null.
			if(pageInfo.totalCount == 0) {
				//未发现数据
			} else {
				JSONArray list = json.getJSONArray("list");
				this.list = new ArrayList();
				for(int i = 0; i < list.length(); i++) {
					ProcessInfo processInfo = new ProcessInfo();
					JSONObject obj = list.getJSONObject(i);
					processInfo.loanId = obj.getInt("loanId");
					processInfo.bid = obj.getString("bid");
					processInfo.name = obj.getString("name");
					processInfo.phone = obj.getString("phone");
					processInfo.status = obj.getInt("status");
					processInfo.statusInfo = obj.getString("statusInfo");
					processInfo.courseName = obj.getString("courseName");
					processInfo.lastDealTime = obj.getString("lastDealTime");
					// Entries keep the order of the JSON array.
					this.list.add(processInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	public class PageInfo {
		public int pageCount;
		public int totalCount;
		public int page;
	}

	/**
	 * lastSubmitTime is not filled by the parser above and stays null.
	 */
	public class ProcessInfo {
		public int loanId;
		public String bid;
		public String name;
		public String phone;
		public int status;
		public String statusInfo;
		public String courseName;
		public String lastSubmitTime;
		public String lastDealTime;
	}

	public class ProcessInfo2 {
		public int loanId;
		public String bid;
		public String name;
		public String phone;
		public int status;
		public String statusInfo;
		public String courseName;
		public String lastSubmitTime;
		public String lastDealTime;
	}
	
}
