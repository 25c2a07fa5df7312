/*
 * Checks that the host config given to factory id 1 fills SdkEnvironment: first through the init
 * HostTest runs before each test, then through a direct call with a smaller config whose values
 * overwrite the earlier ones, including the close button the first test expects from the SDK's
 * assets.
 */
package com.veltatra.example;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.veltatra.client.ads.internals.SdkEnvironment;

import org.junit.Test;

import java.util.Map;

/** Factory id 1: the host's config fills SdkEnvironment and the close button comes from the SDK's assets. */
public class InitTest extends HostTest {

    @Test
    public void initFillsEnvironmentAndLoadsCloseButton() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        assertEquals("example-app", env.appId);
        assertEquals(HostActivity.class, env.activityClass);
        assertEquals(HostService.class, env.serviceClass);
        assertEquals(PermissionActivity.class, env.activityPermissionClass);
        assertTrue(env.closeShow);
        Bitmap close = env.closeBitmap;
        assertNotNull(close);
        // Width 48 tells the asset apart from the 10 px fallback drawn when it cannot be loaded.
        assertEquals("the 48 px asset, not the drawn 10 px fallback", 48, close.getWidth());
    }

    @Test
    public void configWithoutDebugKeyStillInits() {
        // Set to true first, so the later false proves the new config overwrote it.
        SdkEnvironment.getInstance().closeShow = true;
        Map<String, Object> config = ExampleHost.map("appId", "other-app", "closeShow", false, "$activityClass", MainActivity.class);
        // Calls the factory's id 1 again with the app and the new map, as the base init does.
        ExampleHost.call(ExampleHost.factory(), 1, app, config);
        SdkEnvironment env = SdkEnvironment.getInstance();
        assertEquals("other-app", env.appId);
        assertFalse(env.closeShow);
        assertEquals(MainActivity.class, env.activityClass);
    }
}
