package com.baidu.clientupdate.appinfo;

import org.json.JSONObject;

/**
 * Stand-in (see ClientUpdater): the newest version the backend stand-in names.
 */
public class ClientUpdateInfo {
    public String mVercode;
    public String mVername;
    public String mIsForceUpdate;
    public String mChangelog;
    public String mDownurl;
    public String mFileName;

    public ClientUpdateInfo(JSONObject data) {
        mVercode = data.optString("vercode");
        mVername = data.optString("vername");
        mIsForceUpdate = data.optString("isforce");
        mChangelog = data.optString("changelog");
        mDownurl = data.optString("downurl");
        mFileName = data.optString("filename");
    }

    @Override
    public String toString() {
        return "ClientUpdateInfo{vercode=" + mVercode + ", vername=" + mVername + ", force=" + mIsForceUpdate + ", url=" + mDownurl + "}";
    }
}
