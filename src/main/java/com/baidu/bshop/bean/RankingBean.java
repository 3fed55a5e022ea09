/*
 * Parses a ranking response: the user's own rank and current points, then each "rankList" entry
 * into a RankInfo. isEmpty treats a partly parsed or empty result as no data.
 */
package com.baidu.bshop.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingBean {
	public String rank;
	public String totalIntegral;
	public List rankInfos;

	public RankingBean(JSONObject json) {
		try {
			this.rank = json.getString("rank");
			// The "curIntegral" key is stored under totalIntegral.
			this.totalIntegral = json.getString("curIntegral");
			JSONArray array = json.getJSONArray("rankList");
			rankInfos = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				// Reassigns the constructor parameter to the current entry; later steps here can
				// no longer reach the outer object.
				json = array.getJSONObject(i);
				RankInfo rankInfo = new RankInfo();
				rankInfo.name = json.getString("name");
				rankInfo.integral = json.getString("integral");
				rankInfo.rank = json.getInt("rank");
				rankInfos.add(rankInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True if any of the three fields was never set, e.g. when parsing stopped at a JSONException,
	 * or if the list has no entries.
	 */
	public boolean isEmpty() {
		if(rank == null || totalIntegral == null || rankInfos == null || rankInfos.size() == 0)
			return true;
		return false;
	}

	public class RankInfo {
		public String name;
		public String integral;
		public int rank;
	}
}
