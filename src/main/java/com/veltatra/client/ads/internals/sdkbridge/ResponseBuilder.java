/*
 * Collects a native ad result through chained setters and flattens it into a new HashMap for the
 * listener.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the result Map sent to the native listener: type, errorCode, errorMessage, nativeAds.
 */
class ResponseBuilder {
    private int type;
    private int errorCode;
    private String errorMessage;
    private List<Object> nativeAds;

    /**
     * Each setter returns this so calls can chain, for example setType(1).setErrorCode(0).toMap().
     */
    ResponseBuilder setType(int type) { this.type = type; return this; }
    ResponseBuilder setErrorCode(int errorCode) { this.errorCode = errorCode; return this; }
    ResponseBuilder setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; return this; }
    ResponseBuilder setNativeAds(List<Object> nativeAds) { this.nativeAds = nativeAds; return this; }

    /**
     * Every key is always present: unset fields go in as 0 or null, and each call returns a new
     * map.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("errorCode", errorCode);
        map.put("errorMessage", errorMessage);
        map.put("nativeAds", nativeAds);
        return map;
    }
}
