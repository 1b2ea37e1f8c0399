package com.youku.framework.entity;

/**
 * The answer to an HttpRequest: the url it came from, the HTTP status (-1 when no answer came)
 * and the body as text.
 */
public class HttpResponse {

    private String url;
    private int responseCode;
    private String responseBody;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
