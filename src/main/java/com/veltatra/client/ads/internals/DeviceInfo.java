/*
 * Holds a mutable snapshot of device, app, screen, network and location attributes. Instances come
 * only from the nested builder's build(), which hands its context, app key and debug flag to the
 * private constructor. Every other value is filled in afterwards through setters and read back
 * through getters. String fields start as empty strings, and a few setters ignore null so that
 * those fields stay non-null.
 */
package com.veltatra.client.ads.internals;

import android.content.Context;

public class DeviceInfo {

	/**
	 * Set once from the builder and replaceable later through setContext; nothing shown here reads
	 * it.
	 */
	private Context mContext;
	private boolean debug = false;

	private int versionCode;
	private int osVersion;
	private int screenHeight;
	private int screenWidth;
	private boolean connected;
	private int rssi;
	private int connectionType;
	private int orientation;
	private float density;
	private float xDpi;
	private float yDpi;

	/**
	 * Empty-string defaults mean the string getters return non-null until a setter that does not
	 * check for null stores null.
	 */
	private String packageName = "";
	private String vendor = "";
	private String model = "";
	private String manufacturer = "";
    private String appKey;
    private String appId = "";
    private String deviceToken = "";
    private String locale = "";
    private double latitude;
    private double longitude;
    private final int ANDROID_VALUE = 1;
    private String deviceName = "";
    private String deviceId = "";
    private String sessionId = "";
    private final int SOURCE_SDK = 1;
    private final int SOURCE_APP = 2;
    private final int SOURCE_WEB = 4;
    private final int NATIVE = 8;
    private final int SOURCE_UNKNOWN = 9;
    private String versionName = "";
    private String buildId = "";

    /**
     * Private, so build() is the only way to create an instance; only context, app key and debug
     * are copied, and all other fields keep their declared defaults.
     */
    private DeviceInfo(DeviceInfoBuilder builder) {
        this.mContext = builder.mContext;
        this.appKey = builder.appKey;
        this.debug = builder.debug;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setModel(String model){
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setVendor(String vendor){
        this.vendor = vendor;
    }

    public String getVendor(){
        return vendor;
    }

    public void setManufacturer(String manufacturer){
        this.manufacturer = manufacturer;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setXDpi(float xDpi){
        this.xDpi = xDpi;
    }

    public float getXDpi(){
        return xDpi;
    }

    public void setYDpi(float yDpi){
        this.yDpi = yDpi;
    }

    public float getYDpi(){
        return yDpi;
    }

    /**
     * A null argument is ignored and keeps the previous value, which is "" until a non-null token
     * has been set.
     */
    public void setDeviceToken(String deviceToken){
        if(deviceToken != null)
            this.deviceToken = deviceToken;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setRssi(int rssi){
        this.rssi = rssi;
    }

    public void setConnected(boolean connected){
        this.connected = connected;
    }

    public void setScreenWidth(int screenWidth){
        this.screenWidth = screenWidth;
    }

    public int getScreenWidth(){
        return screenWidth;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Same null rule as setDeviceToken: null leaves the current session id in place.
     */
    public void setSessionId(String sessionId){
        if(sessionId != null)
            this.sessionId = sessionId;
    }

    /**
     * Null is dropped, so the name stays "" or keeps its last non-null value.
     */
    public void setDeviceName(String deviceName) {
        if(deviceName != null) this.deviceName = deviceName;
    }

    /**
     * Accepts null, unlike the token, session and name setters; getDeviceId repairs that on read.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Replaces a stored null with "" in the field itself, so callers always get a non-null id and
     * later reads see "" too.
     */
    public String getDeviceId(){
        if(deviceId == null) deviceId = "";
        return deviceId;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    public double getLatitude(){
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Carries the three values the private constructor copies; build() reads them as they are at
     * the time of the call.
     */
    public static class DeviceInfoBuilder {
        private Context mContext;
        private boolean debug;
        private String appKey;

        public DeviceInfoBuilder(){

        }

        /**
         * Each call creates a new, independent DeviceInfo, so setters on one instance do not
         * affect the others.
         */
        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }

}
