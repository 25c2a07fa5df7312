/*
 * Performs one blocking HTTP exchange and turns it into exactly one callback. run builds the
 * connection from the request's URL, method code, timeout, headers and body. It reads the whole
 * body of a 2xx answer and maps any other code or IOException to an HttpException. The chosen
 * callback runs on the handler's thread when setHandler was called before run, otherwise on the
 * thread that ran the task.
 */
package com.veltatra.client.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs one HttpRequest on HttpURLConnection and reports a 2xx answer to the ResultCallback,
 * anything else to the ErrorCallback (either may be null). With a handler set, both are posted.
 */
public class HttpTask implements Runnable {

    private final HttpRequest request;
    private final ResultCallback resultCallback;
    private final ErrorCallback errorCallback;
    /**
     * Set through setHandler, which must come before run to take effect.
     */
    private Handler handler;

    public HttpTask(HttpRequest request, ResultCallback resultCallback, ErrorCallback errorCallback) {
        this.request = request;
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Blocks on the network, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException.
     */
    @Override
    public void run() {
        HttpResponse response = null;
        HttpException error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Method code 1 means POST; every other value sends GET.
            conn.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            // The one timeout, in milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout(request.getTimeout());
            conn.setReadTimeout(request.getTimeout());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null && request.getMethod() == 1) {
                conn.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave; a GET
                // never sends a body.
                conn.setRequestProperty("Content-Type", request.buildContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Sends the request and waits for the status line; a body that comes with a non-2xx
            // code is never read.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                response = new HttpResponse(code, readAll(conn.getInputStream()), null, false);
            } else {
                error = new HttpException("http code " + code);
            }
        } catch (IOException e) {
            // Covers malformed URLs, timeouts and connection failures; runtime exceptions are not
            // caught, so no callback runs for them.
            error = new HttpException(e.getMessage());
        } finally {
            // Runs on both paths and releases the connection before any callback.
            if (conn != null) conn.disconnect();
        }
        final HttpResponse res = response;
        final HttpException err = error;
        Runnable deliver = () -> {
            // A non-null response means success; otherwise error is always set, because every path
            // that leaves response null sets it.
            if (res != null) {
                if (resultCallback != null) resultCallback.onSuccess(res);
            } else if (errorCallback != null) {
                errorCallback.onError(err);
            }
        };
        if (handler != null) handler.post(deliver);
        else deliver.run();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives an empty array instead of failing.
        if (in == null) return out.toByteArray();
        try (InputStream is = in) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
