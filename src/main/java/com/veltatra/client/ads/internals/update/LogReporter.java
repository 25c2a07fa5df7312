/*
 * Reports an error message remotely. The message is first logged at error level, then sent to
 * LOG_URL as a UTF-8 text/plain body through RequestExecutor. The answer code is only logged at
 * debug level and a failure at warning level; nothing is returned or retried.
 */
package com.veltatra.client.ads.internals.update;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.RequestExecutor;

import java.nio.charset.StandardCharsets;

/**
 * Sends an error message to the ad host's log endpoint; the answer is only logged.
 */
public class LogReporter {
    static final String LOG_URL = "http://ad.ssp.api.example/api/log";

    public void sendLog(String message) {
        Logger.error("sendLog " + message);
        HttpRequest request = new HttpRequest(LOG_URL, 1);
        request.setContentType("text/plain");
        // String.valueOf turns a null message into the text "null" instead of failing.
        request.setBody(String.valueOf(message).getBytes(StandardCharsets.UTF_8));
        RequestExecutor.executeRequest(request, response -> Logger.debug("sendLog answered " + response.getCode()),
                e -> Logger.w("sendLog failed " + e.getMessage()));
    }
}
