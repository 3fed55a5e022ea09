package com.baidu.clientupdate.download;

/**
 * Stand-in (see ClientUpdater): the states a download reports. CANCEL also tells a failed download.
 */
public enum DownloadState {
    DOWNLOADING, PAUSE, CANCEL, FINISH
}
