/*
 * Carries a status code, raw body bytes, a header map and a cache flag, all set by the
 * constructor. getBodyAsString decodes the body with the platform default charset and throws
 * NullPointerException on a null body.
 */
package com.veltatra.client.http;

import java.util.Map;

public class HttpResponse {

    private int code = 0;
    private byte[] body;
    private Map<String, String> headers = null;
    private boolean fromCache = false;

    public HttpResponse(int code, byte[] body, Map<String, String> headers, boolean fromCache) {
        this.code = code;
        this.body = body;
        this.headers = headers;
        this.fromCache = fromCache;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyAsString() {
        return new String(body);
    }
}
