/*
 * Failure half of an HttpTask result; receives the request's HttpException.
 */
package com.veltatra.client.http;

public interface ErrorCallback {
    void onError(HttpException e);
}
