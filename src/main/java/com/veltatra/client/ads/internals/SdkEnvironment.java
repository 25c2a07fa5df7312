/*
 * Process-wide singleton that holds SDK configuration and loads the SDK's image assets. The
 * private constructor sets defaults and submits an EnvironmentLoader to RequestExecutor, which
 * fills in deviceIdentifier in the background. parseMap then copies host-supplied values such as
 * appId, dexPath and sdkPath from a map. openAsset reads from the app's own assets when dexPath is
 * empty and otherwise from the archive at dexPath. For that reason, parseMap should run before
 * loadCloseButton, getBitmapFromAssets or getDrawableFromAssets if assets are to come from the dex
 * archive.
 */
package com.veltatra.client.ads.internals;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.utils.Closer;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.PermissionUtils;
import com.veltatra.client.http.RequestExecutor;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SdkEnvironment {

    public String debugAppId;
    public String appId;
    public String spName;
    public String dexPath;
    public String sdkPath;
    public String sdkVersion;
    public String wpUserId;
    public String adSlotId;

    /**
     * Defaults to true; parseMap overwrites it only when the map carries a "closeShow" entry.
     */
    public boolean closeShow;
    public boolean debug;
    public boolean autoStart;
    public boolean enabled;
    public boolean registered;
    public boolean useCache;
    public int pollInterval;
    public String apiPath;
    public String apiHost;

    /**
     * Written by the background EnvironmentLoader; volatile makes that write visible to other
     * threads, and it stays null until the loader has run.
     */
    public volatile String deviceIdentifier;
    public long maxAgeMillis;
    public long minAgeMillis;
    public int sdkVersionCode;
    public Class activityClass;
    public Class activityPermissionClass;
    public Class serviceClass;
    public Bitmap closeBitmap;

    private static SdkEnvironment instance;

    /**
     * Stays at N until applyTargetSdk stores another level.
     */
    private int targetSdkVersion = Build.VERSION_CODES.N;

    public String downloadDir;

    private SdkEnvironment() {
        useCache = false;
        registered = false;
        autoStart = false;
        closeShow = true;
        // 3 * 60 * 1000 = 180000 ms, so three minutes.
        pollInterval = 3 * 60 * 1000;
        // 60 days is 5,184,000,000 ms, which is more than the int maximum of 2,147,483,647, so the
        // 60L literal forces long arithmetic before the multiplication overflows.
        maxAgeMillis = 60L * 24 * 60 * 60 * 1000;
        // 24 * 2 * 60 * 60 * 1000 = 172,800,000 ms, two days, which fits in an int, so int
        // arithmetic here gives the right value.
        minAgeMillis = 24 * 2 * 60 * 60 * 1000;
        sdkVersionCode = 77;
        // With mounted external storage this gives the public Downloads folder; otherwise
        // Downloads under the download cache directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + Environment.DIRECTORY_DOWNLOADS;
        else downloadDir = Environment.getDownloadCacheDirectory().getAbsolutePath() +
                File.separator + Environment.DIRECTORY_DOWNLOADS;
        // The identifier is generated asynchronously, so code running right after the first
        // getInstance call may still see deviceIdentifier as null.
        RequestExecutor.execute(new EnvironmentLoader(this));
    }

    public final static String[] keyTable = {
            "b6votxhm", "xyasyjkm", "g83hbu6w", "oper8rtc", "ssvs5ksj",
            "fjcgowyt", "voyix3cn", "0guadeye", "qxiiz8pm", "iquzexj2",
            "djhogpcv", "qmnlcde8", "czm4ii07", "g1ehg14e", "pzv3kylv",
            "v0jihiyi", "utb7sdk6", "0paheqkg", "4z1pty9b", "nvizfawx",
            "xt5w8xrq", "jdt9ejh5", "gvpc5qwf", "63f7rbow", "fpo0qyae",
            "gieoxzo1", "6q7fp8eu", "gcuzkwsb", "82sgfsxv", "ccifgyx7",
            "ukcntzft", "e32ejwsx", "yeloh5jl", "0zuyidnm", "b4ubqplr",
            "jinleuqc", "hxsf4nx1", "tozbfjc0", "fsjn7qbu", "uvswhuvj",
            "uhqrbtmt", "wg2xarnl", "fgoiq7pb", "vjv9f2lu", "sjtipljk",
            "vjeksvy2"};


    /**
     * Synchronized lazy creation: the first caller builds the instance and starts the background
     * loader, and later callers get the same object.
     */
    public static synchronized SdkEnvironment getInstance() {
        if (instance == null) {
            instance = new SdkEnvironment();
        }
        return instance;
    }

    /**
     * Reports whether getInstance has already run, without creating the instance.
     */
    public static synchronized boolean hasInited() {
        return instance != null;
    }

    /**
     * Packs "major.minor.patch" as major*100 + minor*10 + patch, for example "1.2.3" gives 100 +
     * 20 + 3 = 123.
     */
    public int getVersionNumber() {
        int version = 0;
        if (!TextUtils.isEmpty(sdkVersion)) {
            String[] values = sdkVersion.split("\\.");
            try {
                int majorVersion = Integer.parseInt(values[0]);
                int minorVersion = Integer.parseInt(values[1]);
                int patchVersion = Integer.parseInt(values[2]);
                // Reached only when all three parts parse; fewer than three parts or a non-number
                // throws, and the method returns 0.
                version = majorVersion * 100 + minorVersion * 10 + patchVersion;
            } catch (Throwable e) {
                Logger.debugFormat("version error %s", e.getMessage());
            }
        }
        return version;
    }

    /**
     * Returns the same code as getTargetVersion: 77 unless a caller changed sdkVersionCode.
     */
    public int getSdkVersion() {
        return sdkVersionCode;
    }

    public int getMinVersion() {
        return 0;
    }

    public int getTargetVersion() {
        return sdkVersionCode;
    }

    /**
     * With a null sdkPath, java.io.File treats the name as a path of its own.
     */
    public File getSdkFile(String name) {
        return new File(sdkPath, name);
    }

    /**
     * Loads only once; a bitmap that is null after decoding, or any Throwable, falls back to the
     * bitmap drawn in createDefaultCloseBitmap.
     */
    public void loadCloseButton(Context context) {
        if (closeBitmap == null) {
            InputStream is = null;
            try {
                is = openAsset(context, "afk_ctrl_circle_close.png");
                closeBitmap = BitmapFactory.decodeStream(is);
                if (closeBitmap == null) {
                    closeBitmap = createDefaultCloseBitmap();
                }
            } catch (Throwable e) {
                Logger.warn("unable create closeButton bitmap resource.SDK will use a dump resource:" + e.getMessage(), e);
                closeBitmap = createDefaultCloseBitmap();
            } finally {
                Closer.closeQuietly(is);
            }
        }
    }

    /**
     * With debug set, the map's "debug" and "appId" go to debug and debugAppId; otherwise "appId"
     * goes to appId. A bad cast, or a missing "debug" being unboxed, is caught and logged. Fields
     * assigned before the failure keep their new values, and later ones stay unchanged.
     */
    public void parseMap(Map map, boolean debug) {
        try {
            if (debug) {
                this.debug = (Boolean) map.get("debug");
                this.debugAppId = (String) map.get("appId");
            } else {
                this.appId = (String) map.get("appId");
            }
            this.dexPath = (String) map.get("$dexPath");
            this.sdkPath = (String) map.get("$sdkPath");
            this.spName = (String) map.get("$spName");
            this.sdkVersion = (String) map.get("$sdkVer");
            this.adSlotId = (String) map.get("adSlotId");

            // serviceClass is replaced only by a non-null entry, whereas the activity classes
            // below are overwritten even with null.
            if (map.get("$serviceClass") != null) {
                this.serviceClass = (Class) map.get("$serviceClass");
            }

            this.activityClass = (Class) map.get("$activityClass");
            this.activityPermissionClass = (Class) map.get("$activityPermissionClass");

            Object wpUserIdValue = map.get("wpUserId");
            if (wpUserIdValue != null) {
                this.wpUserId = (String) wpUserIdValue;
            }
            Object closeShowValue = map.get("closeShow");
            if (closeShowValue != null) {
                this.closeShow = (Boolean) closeShowValue;
            }
        } catch (Exception e) {
            Logger.debug(String.format(" SDKEnivironment parseMap error %s", e.getMessage()));
        }
    }

    public void applyTargetSdk(int version, Context context) {
        targetSdkVersion = version;
        // Runtime permissions begin at M. Storage write access is requested only when it is
        // not already granted.
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            if(!PermissionUtils.getInstance().checkPermissions(context, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                PermissionUtils.getInstance().requestPermissions(context, null, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }

    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    /**
     * Three paths: app assets when dexPath is empty, a "assets/<location>" entry of the archive at
     * dexPath on Lollipop and later, and otherwise an AssetManager created by reflection.
     */
    public InputStream openAsset(Context context, String location) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        InputStream is;
        Logger.debug(" dexPath isEmpty " + TextUtils.isEmpty(dexPath));
        if(TextUtils.isEmpty(dexPath)){
            is = context.getAssets().open(location);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final JarFile jar = new JarFile(dexPath);
            JarEntry entry = jar.getJarEntry(String.format("assets/%s", location));
            // Closing the returned stream closes the jar too.
            is = new FilterInputStream(jar.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    // The entry stream is closed first, then the jar, so the JarFile is not left
                    // open once callers close the returned stream.
                    super.close();
                    jar.close();
                }
            };
        } else {
            // Older platforms: load the asset through a hidden AssetManager pointed at the dex file
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            // addAssetPath returns a cookie, and 0 signals failure; that case is only logged, and
            // the open below still runs.
            int cookie = (Integer) addAssetPath.invoke(assets, dexPath);
            if (cookie == 0) {
                Logger.error("addAssetPath error.code 0.");
            }
            is = assets.open(location);
        }
        return is;
    }

    /**
     * Returns null when opening fails or when the data is not a decodable image. The finally block
     * also closes the stream on exception paths that skip the explicit close.
     */
    public Bitmap getBitmapFromAssets(Context context, String location){
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = openAsset(context, location);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Throwable e) {
            Logger.logException("getBitmapFromAssets: ", e);
        } finally {
            Closer.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Same flow as getBitmapFromAssets, but wraps the result in a BitmapDrawable; it returns null
     * when decoding gives no bitmap or an exception is caught.
     */
    public Drawable getDrawableFromAssets(Context context, String location){
        InputStream is = null;
        BitmapDrawable drawable = null;
        try {
            is = openAsset(context, location);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
            is.close();
        } catch (Throwable e) {
            Logger.logException("getBitmapFromAssets: ", e);
        } finally {
            Closer.closeQuietly(is);
        }
        return drawable;
    }

    /**
     * 创建默认的关闭图片按钮.
     * @return bitmap
     */
    private Bitmap createDefaultCloseBitmap() {
        // Draws a 10x10 fallback: a dark grey circle with alpha 230, centered at (5,5) with radius
        // 5 so it fills the bitmap, and a white X from (1,1) to (9,9) and from (9,1) to (1,9).
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.argb(230, 62, 62, 62));
        canvas.drawCircle(5f, 5f, 5f, p);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(1f);
        canvas.drawLine(1f, 1f, 9f, 9f, p);
        canvas.drawLine(9f, 1f, 1f, 9f, p);
        canvas.save();
        return bitmap;
    }
}
