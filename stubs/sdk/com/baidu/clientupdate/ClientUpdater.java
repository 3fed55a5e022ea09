package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the client-update SDK, which no registry serves: only the members the app calls.
 * It asks the backend stand-in, at the app's BASE_URL setting (key "BASE_URL" of the default
 * SharedPreferences), for the newest version of the app ("clientupdate", which answers
 * {"status":0,"data":{vercode, vername, isforce, changelog, filename, downurl}}), and downloads the
 * package from downurl into the app's files folder, sending the progress and status broadcasts
 * (PROGRESS_CHANGE with "progress" and "download", STATUS_CHANGE with "download") to the app.
 */
public class ClientUpdater {
    static final String PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    static final String STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE";
    private static ClientUpdater instance;
    private final Context mContext;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    private ClientUpdater(Context context) {
        mContext = context;
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new ClientUpdater(context.getApplicationContext());
        }
        return instance;
    }

    public void setOsName(String osName) {
        mParams.put("osname", osName);
    }

    public void setTypeId(String typeId) {
        mParams.put("typeid", typeId);
    }

    public void setFrom(String from) {
        mParams.put("from", from);
    }

    /** There is no server-address file to read here. */
    public void setUseCFG(boolean useCfg) {
    }

    public void addParamValue(String key, String value) {
        mParams.put(key, value);
    }

    public void appLaunchedCheckUpdate(final IClientUpdaterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    StringBuilder url = new StringBuilder(PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getString("BASE_URL", "http://bshop.invalid/")).append("clientupdate?");
                    for (Map.Entry<String, String> param : mParams.entrySet()) {
                        url.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append('&');
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), body, null, 0);
                    reply = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    callback.onException(new JSONObject(Collections.singletonMap("msg", String.valueOf(e))));
                    return;
                }
                callback.onFetched(reply);
                if (reply.optInt("status", -1) != 0 || reply.optJSONObject("data") == null) {
                    callback.onError(reply);
                } else {
                    callback.onCompleted(new ClientUpdateInfo(reply.optJSONObject("data")), new RuleInfo());
                }
            }
        }).start();
    }

    /** Downloads the package into folder, or the app's files folder when it is null. */
    public void startDownload(final ClientUpdateInfo info, final String folder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(folder != null ? new File(folder) : mContext.getFilesDir(), info.mFileName);
                Download download = new Download(info.mFileName, file.getAbsolutePath(), DownloadState.DOWNLOADING);
                broadcast(STATUS_CHANGE, download, -1);
                DownloadState end = DownloadState.FINISH;
                try (OutputStream out = new FileOutputStream(file)) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.mDownurl).openConnection();
                    copy(conn.getInputStream(), out, download, conn.getContentLength());
                } catch (Exception e) {
                    file.delete();
                    end = DownloadState.CANCEL;
                }
                broadcast(STATUS_CHANGE, new Download(info.mFileName, file.getAbsolutePath(), end), -1);
            }
        }).start();
    }

    /** Copies in to out; with a download, sends its progress in percent of length as it changes. */
    final void copy(InputStream in, OutputStream out, Download download, int length) throws Exception {
        byte[] buffer = new byte[8192];
        long done = 0;
        int sent = -1;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            if (download != null && length > 0 && done * 100 / length != sent) {
                sent = (int) (done * 100 / length);
                broadcast(PROGRESS_CHANGE, download, sent);
            }
        }
        in.close();
    }

    final void broadcast(String action, Download download, int progress) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("download", download);
        if (progress >= 0) {
            intent.putExtra("progress", progress);
        }
        mContext.sendBroadcast(intent);
    }
}
