package com.veltatra.client.http;

public class HttpException extends Exception {

    /** The response. */
    public final HttpResponse response;
    
    /**
     * Instantiates a new http exception.
     */
    public HttpException() {
        // Neither constructor accepts a response, so response is always null.
        response = null;
    }

    /**
     * Instantiates a new http exception.
     *
     * @param msg the msg
     */
    public HttpException(final String msg) {
        super(msg);
        response = null;
    }
}
