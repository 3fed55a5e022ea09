package com.baidu.clientupdate.download;

import java.io.Serializable;

/**
 * Stand-in (see ClientUpdater): one package download, sent with each progress and status broadcast.
 */
public class Download implements Serializable {
    public String mFileName;
    public String mSavedPath;
    private final DownloadState mState;

    public Download(String fileName, String savedPath, DownloadState state) {
        mFileName = fileName;
        mSavedPath = savedPath;
        mState = state;
    }

    public DownloadState getState() {
        return mState;
    }

    @Override
    public String toString() {
        return "Download{" + mFileName + ", " + mState + ", " + mSavedPath + "}";
    }
}
