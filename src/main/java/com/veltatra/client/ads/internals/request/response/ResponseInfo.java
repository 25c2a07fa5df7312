/*
 * Plain holder for a response's code, title, content and action URL.
 */
package com.veltatra.client.ads.internals.request.response;

public class ResponseInfo {

    public int code;
    public String title;
    public String content;
    public String actionUrl;
}
