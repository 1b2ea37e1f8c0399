/*
 * Holds the settings of one HTTP request and turns its parameters into a url-encoded form string,
 * which toString appends to the url as a query. Callers read the url, the upload bytes and the
 * timeouts through the getters. Parameters are set only at construction, and the map is kept by
 * reference, so later changes to it show in later calls.
 */
package com.youku.framework.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request: the url, its parameters (sent as a form, or as the query of a GET), or raw
 * bytes to upload, and the timeouts in milliseconds.
 */
public class HttpRequest {

    private String url;
    private Map<String, String> paramsMap;
    private byte[] uploadByte;
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 20 * 1000;
    public boolean isLog = true;

    public HttpRequest(String url) {
        this.url = url;
    }

    public HttpRequest(String url, Map<String, String> paramsMap) {
        this.url = url;
        this.paramsMap = paramsMap;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getUploadByte() {
        return uploadByte;
    }

    public void setUploadByte(byte[] uploadByte) {
        this.uploadByte = uploadByte;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * The parameters url-encoded as "a=1&b=2"; null values are left out, no parameters give "".
     */
    public String getParasString() {
        StringBuilder sb = new StringBuilder();
        if (paramsMap != null) {
            try {
                // Pairs are written in the map's own iteration order.
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    if (entry.getValue() != null) {
                        // The separator goes before every written pair except the first, so a
                        // skipped null value leaves no stray '&'.
                        if (sb.length() > 0) {
                            sb.append('&');
                        }
                        sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this is not expected; it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        String paras = getParasString();
        // Example: url "/p?x=1" with {a=1} gives "/p?x=1&a=1", and url "/p" gives "/p?a=1". With
        // no parameters the url is returned unchanged.
        return paras.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + paras;
    }
}
