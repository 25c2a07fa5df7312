/*
 * Carries device and app identifiers for a video ad request and turns them into an
 * ampersand-joined key=value body. Callers set fields through the setters before the body is read.
 * Each call to getBody stamps the current time into the body it builds.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpRequest;

public class VideoAdRequest extends HttpRequest {

    String sdkVersion;
    int sdkCodeVersion;
    /**
     * apiv is always sent as "0" unless this package-level field is changed, since it has no
     * setter.
     */
    String apiVersion = "0";
    String videoKey;
    String appId;
    String imei;
    String androidId;
    String mac;
    String model;
    String appName;
    String appPackage;
    String appCode;

    public VideoAdRequest(String url, int connectTimeout) {
        super(url, 1, connectTimeout);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkCodeVersion(int sdkCodeVersion) {
        this.sdkCodeVersion = sdkCodeVersion;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    @Override
    public byte[] getBody() {

        // Values are appended as they are. An unset String field shows up as the text null, and an
        // unset sdkCodeVersion as 0. Example: with only sdkVersion "1.2" set, the body starts
        // "sdkv=1.2&sdkcv=0&apiv=0&videoKey=null&".
        StringBuffer buffer = new StringBuffer();

        buffer.append("sdkv=").append(sdkVersion).append("&")
                .append("sdkcv=").append(sdkCodeVersion).append("&")
                .append("apiv=").append(apiVersion).append("&")
                .append("videoKey=").append(videoKey).append("&")
                .append("appid=").append(appId).append("&")
                .append("imei=").append(imei).append("&")
                .append("androidId=").append(androidId).append("&")
                .append("mac=").append(mac).append("&")
                .append("modle=").append(model).append("&")
                .append("appname=").append(appName).append("&")
                .append("apppkg=").append(appPackage).append("&")
                .append("appcode=").append(appCode).append("&")
                .append("ts=").append(System.currentTimeMillis());

        Logger.d("buffer " + buffer.toString());
        // getBytes here uses the platform default charset.
        return buffer.toString().getBytes();
    }
}
