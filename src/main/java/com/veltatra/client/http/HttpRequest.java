/*
 * Holds the settings for one outgoing call: a URL, an integer method code, a timeout, an optional
 * body, a header map, a tag and a content type. The constructors fix the URL and timeout. Method,
 * body, content type and tag can be changed afterwards through setters. buildContentType joins the
 * content type with the charset.
 */
package com.veltatra.client.http;

import java.util.Map;

public class HttpRequest {

    /** The url. */
    private String url;
    
    /** The method. */
    private int method;
    
    /** The timeout. */
    private int timeout;
    
    /** The body. */
    private byte[] body;
    
    /** The headers. */
    private Map<String, String> headers;
    
    /** The tag. */
    private String tag; 
    
    private String contentType = "application/x-www-form-urlencoded";

    public HttpRequest(final String url) {
        // Uses method code 0 and, through the two-argument constructor, the default timeout.
        this(url, 0);  
    }
    
    /**
     * Instantiates a new HttpRequest with the default timeout.
     *
     * @param url the url
     * @param method the method
     */
    public HttpRequest(final String url, int method) {
        this.url = url;
        this.method = method;
        // Default timeout is 20 * 1000 = 20000.
        this.timeout = 20 * 1000;
        this.body = null;
        // No setter assigns headers, so getHeaders returns null and callers must handle that.
        this.headers = null;
    }
    
    public HttpRequest(final String url, int method, int timeout) {
        this.url = url;
        this.method = method;
        this.timeout = timeout;
        this.body = null;
        this.headers = null;
    }

    public String getUrl() {
        return url;
    }
    
    public int getMethod() {
        return method;
    }
    
    public void setMethod(int method) {
        this.method = method;
    }
    
    public int getTimeout() {
        return timeout;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    private String getCharset() {
        return "UTF-8";
    }
    
    public void setContentType(String type) {
        this.contentType = type;
    }
    
    public String buildContentType() {
        // With the default type this gives "application/x-www-form-urlencoded; charset=UTF-8"; the
        // charset part is always UTF-8.
        return contentType + "; charset=" + getCharset();
    }

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
    
}
