/*
 * Builds a multipart/form-data POST for Volley from files and string fields, sends the session
 * cookie, and hands the server's reply to a listener as text. The constructor only stores the
 * parts; Volley later calls getHeaders, getBodyContentType and getBody to build the request, then
 * parseNetworkResponse and deliverResponse with the reply. getBody assembles the whole body in
 * memory, so every file is read completely before anything is sent.
 */
package com.baidu.bshop.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.bshop.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs files as multipart/form-data, each as a part named partName, with params as plain fields
 * and the session cookie as JSONRequest sends it. The reply is handed on as text.
 */
public class MultipartRequest extends Request<String> {

    /**
     * Fixed when the class loads, so all requests in one process share it; getBodyContentType and
     * getBody must use the same value.
     */
    private static final String BOUNDARY = "----BshopFormBoundary" + System.currentTimeMillis();
    /**
     * Multipart delimiters need CRLF, not just "\n".
     */
    private static final String LINE_END = "\r\n";

    private final Listener<String> mListener;
    private final String mPartName;
    private final List<File> mFiles;
    private final Map<String, String> mParams;

    public MultipartRequest(String url, ErrorListener errorListener, Listener<String> listener,
                            String partName, List<File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mPartName = partName;
        mFiles = files;
        mParams = params;
        // as VolleyRequest: no retry, so a slow upload is not sent twice
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // TextUtils.isEmpty covers both null and "", in which case Volley's default headers go
        // out.
        if (TextUtils.isEmpty(Config.COOKIE)) {
            return super.getHeaders();
        }
        // Holds only the cookie; no other header is added.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COOKIE);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Fields first, then files. With params {id=7} and one file a.jpg the body is: --B,
            // the id disposition, a blank line, 7; --B, the a.jpg disposition and octet-stream
            // type, a blank line, the file bytes; then --B--. mParams and mFiles must not be null.
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                write(body, "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
                        + LINE_END + param.getValue() + LINE_END);
            }
            for (File file : mFiles) {
                write(body, "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + mPartName + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                // Copied in 8 KB chunks; a missing or unreadable file throws and abandons the
                // whole body.
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // This CRLF belongs to the next delimiter, so the following boundary starts on its
                // own line.
                write(body, LINE_END);
            }
            write(body, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so the IOException is wrapped as its cause.
            throw new AuthFailureError("can't read the files to upload", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Names, file names and values are sent as UTF-8.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header; an unsupported one gives a
            // ParseError.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Reached only after parseNetworkResponse succeeded.
        mListener.onResponse(response);
    }
}
