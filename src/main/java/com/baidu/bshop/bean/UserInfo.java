/*
 * Keeps the signed-in user's profile in one process-wide instance, created on first use. update
 * resets everything through clearData and then copies fields from a JSON object. Authority flags
 * are stored by their array position, so FUNCTION_MSG (3) reads the fourth flag and FUNCTION_SCAN
 * (1) the second. Callers such as MainFragment read these flags to decide which features to show.
 */
package com.baidu.bshop.bean;

import android.util.SparseIntArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private UserInfo(){
		clearData();
	}
	public static final int FUNCTION_SCAN = 1;
	public static final int FUNCTION_MSG = 3;
	private static UserInfo userInfo;
	/**
	 * The first call creates the instance under the class lock; later calls return that same
	 * object.
	 */
	public static UserInfo getInstance() {
		if(userInfo == null) {
			synchronized (UserInfo.class) {
				if(userInfo == null) {
					userInfo = new UserInfo();
				}
			}
		}
		return userInfo;
	}
	private static final String TAG = UserInfo.class.getSimpleName();
	private String username;
	private String ucname;
	private String ucphone;
	private String memo;
	private int industryId;
	private int roleId;
	private int positionType;
	/**
	 * Maps a flag's position in "userAuthority" to its value.
	 */
	private SparseIntArray functionAuthority = new SparseIntArray();
	private String passportName;
	private String passportId;
	
	public void clearData() {
		username = "";
		ucname = "";
		ucphone = "";
		memo = "";
		industryId = 0;
		roleId = 0;
		positionType = 0;
		functionAuthority.clear();
		passportName = "";
		// Resets to "0" rather than an empty string.
		passportId = "0";
	}
	
	/**
	 * Returns 0 when no flags are loaded or the index has no entry, since SparseIntArray.get
	 * defaults to 0. With flags [1,0,0,1], index 3 gives 1.
	 */
	public int getFunctionAuthority(int index){
		if(functionAuthority == null || functionAuthority.size() == 0) {
			return 0;
		} else
			return functionAuthority.get(index);
	}
	public int getIndustryId() {
		return industryId;
	}
	public String getMemo() {
		return memo;
	}
	public String getPassportId() {
		return passportId;
	}
	public String getPassportName() {
		return passportName;
	}
	public int getPositionType() {
		return positionType;
	}
	public int getRoleId() {
		return roleId;
	}
	public String getUcname() {
		return ucname;
	}
	public String getUcphone() {
		return ucphone;
	}
	public String getUsername() {
		return username;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}

	/**
	 * clearData runs first, so a JSONException midway leaves the later fields at their reset
	 * defaults; the exception goes on to the caller.
	 */
	public void update(JSONObject json) throws JSONException {
		clearData();
		username = json.getString("user_name");
		ucname = json.getString("ucname");
		ucphone = json.getString("ucphone");
		memo = json.getString("memo");
		industryId = json.getInt("industryId");
		roleId = json.getInt("roleId");
		positionType = json.getInt("positionType");
		JSONArray functionJson = json.getJSONArray("userAuthority");
		for(int i = 0; i < functionJson.length(); i++){
			// Keys are array positions 0..n-1, matching the FUNCTION_ constants.
			functionAuthority.put(i, functionJson.getInt(i));
		}
		passportName = json.getString("passport_name");
		passportId = json.getString("passport_id");
	}

}
