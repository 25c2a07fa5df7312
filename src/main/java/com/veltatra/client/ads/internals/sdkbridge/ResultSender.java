/*
 * Sends ad-loading outcomes back across the bridge as a Map under function id 1. onItems reports
 * success with code 200 and the item list. onError reports code 500 with the given type and no
 * items. Both use an empty message, and sendResult can also be called directly with a prebuilt
 * map.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.callbacks.DataCallback;
import com.veltatra.client.ads.internals.utils.FunctionInvoker;

import java.util.List;
import java.util.Map;

public class ResultSender implements DataCallback {
    static final int sFUNC_sendResult = 1;

    protected final FunctionInvoker dispatcher;
    public ResultSender( Map receiver) {
        dispatcher = new FunctionInvoker(receiver);
    }

    public void sendResult(Map<String, Object> result) {
        dispatcher.invoke(sFUNC_sendResult, result);
    }


    @Override
    public void onItems(List<Object> nativeAds) {
        Map<String, Object> map = new ResponseBuilder().setType(android.R.attr.type).setErrorCode(200).setErrorMessage("").setNativeAds(nativeAds).toMap();
        sendResult(map);
    }

    @Override
    public void onError(int type) {
        Map<String, Object> map = new ResponseBuilder().setType(type).setErrorCode(500).setErrorMessage("").setNativeAds(null).toMap();
        sendResult(map);
    }
}
