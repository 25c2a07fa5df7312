/*
 * Callback contract a view implements; T is the parsed response type passed to onResponse.
 */
package com.veltatra.client.ads.internals.mvp.view.base;

/**
 * What the presenter reports to a view: start, the response, the end, errors and tracking hits.
 */
public interface AdView<T> {
    void onRequestStart();

    void onResponse(T response);

    void onRequestFinish();

    void onError(String msg);

    void onTrackingSuccess(String msg);
}
