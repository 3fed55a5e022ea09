package com.baidu.clientupdate.appinfo;

/**
 * Stand-in (see ClientUpdater): the rules that come with an update; the backend stand-in sets none.
 */
public class RuleInfo {
}
