/*
 * Builds one application's detail record from a JSON object. The failure reasons are joined into
 * one text, the scalar fields are copied, and each audit history entry becomes a HistoryData pair
 * of time and status. A missing key or wrong type throws JSONException, which is caught and
 * printed. Every field after the failing key keeps its default: null, 0 or an empty buffer.
 */
package com.baidu.bshop.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessDetailInfo {
	public String name;
	public String phone;
	public int status;
	public String statusInfo;
	public int curStatus;
	public String courseName;
	public String lastSubmitTime;
	public String lastDealTime;
	public int displayExecuteOrPayStatus;
	public List auditHistoryData;
	public String amount;
	public String payperiods;
	/**
	 * Filled once by the constructor; stays empty when "failedReason" has no entries.
	 */
	public StringBuffer failedReason = new StringBuffer();

	public ProcessDetailInfo(JSONObject json) {
		try {
			// Read before every other key, so if it is absent no other field is set.
			JSONArray reasons = json.getJSONArray("failedReason");
			for (int i = 0; i < reasons.length(); i++) {
				// Only the last reason gets no trailing newline, e.g. ["a","b"] becomes "a\nb".
				if(i != reasons.length() - 1) {
					failedReason.append(reasons.getString(i) + "\n");
				} else {
					failedReason.append(reasons.getString(i));
				}
			}
			this.name = json.getString("name");
			this.phone = json.getString("phone");
			this.status = json.getInt("status");
			this.statusInfo = json.getString("statusInfo");
			this.curStatus = json.getInt("curStatus");
			this.courseName = json.getString("courseName");
			this.lastSubmitTime = json.getString("lastSubmitTime");
			this.lastDealTime = json.getString("lastDealTime");
			this.displayExecuteOrPayStatus = json.getInt("displayExecuteOrPayStatus");
			JSONArray array = json.getJSONArray("auditHistoryData");
			// Created only after "auditHistoryData" was read, so an earlier parse failure leaves
			// it null.
			auditHistoryData = new ArrayList();
			for (int j = 0; j < array.length(); j++) {
				JSONObject item = array.getJSONObject(j);
				HistoryData data = new HistoryData();
				data.createtime = item.getString("createtime");
				data.status = item.getString("status");
				auditHistoryData.add(data);
			}
			this.amount = json.getString("amount");
			this.payperiods = json.getString("payperiods");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public class HistoryData {
		public String createtime;
		public String status;
	}

}
