package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

/**
 * Stand-in (see ClientUpdater): the answers of an update check, called on the checking thread.
 * onFetched gets every reply, then onCompleted the newest version, or onError a refusal;
 * onException tells that the server could not be asked.
 */
public interface IClientUpdaterCallback {
    void onFetched(JSONObject reply);

    void onException(JSONObject error);

    void onError(JSONObject reply);

    void onCompleted(ClientUpdateInfo info, RuleInfo ruleInfo);
}
