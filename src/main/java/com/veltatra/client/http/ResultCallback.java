/*
 * Success half of an HttpTask result; receives a 2xx HttpResponse.
 */
package com.veltatra.client.http;

public interface ResultCallback {
    void onSuccess(HttpResponse response);
}
