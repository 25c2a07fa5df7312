package com.veltatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.veltatra.stub.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests: the stand-in servers in-process, and the example host initialised through the factory. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Shared by every test of the class; only its hits are cleared per test.
     */
    static StandInServer server;
    Application app;
    MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        // Only http.* properties are set, so URLs opened with the http scheme reach the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initHost() throws Exception {
        // Glide's singletons outlive a test's application and main looper: start each test with new ones
        field(Glide.class, "glide").set(null, null);
        // applicationManager is an instance field, reset on the retriever that
        // RequestManagerRetriever.get() returns.
        field(RequestManagerRetriever.class, "applicationManager").set(RequestManagerRetriever.get(), null);
        app = RuntimeEnvironment.getApplication();
        // Cleared before init, so requests made during init and activity setup still count for the
        // test.
        server.clearHits();
        ExampleRun.setUpDevice(app);
        ExampleHost.init(app);
        // The activity is built last, after the SDK is initialised.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper (device time) and plays the device, until done or about 10 s of wall time. */
    boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // 250 steps of 100 ms device time each; with step's 40 ms sleep that comes to about 10 s
        // of wall time.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) step(100);
        return done.getAsBoolean();
    }

    /** Lets ms of device time pass, starting what the SDK asked the system to start. */
    void step(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The real sleep gives background threads time to finish network work that the looper
        // alone does not advance.
        Thread.sleep(40);
        ExampleRun.playDevice(app);
    }

    boolean hit(String part) {
        // A substring match on each recorded request URL.
        return server.hits().stream().anyMatch(h -> h.contains(part));
    }

    long hits(String part) {
        return server.hits().stream().filter(h -> h.contains(part)).count();
    }

    /** A touch on v, down at (dx, dy) and up at (ux, uy) 50 ms later; then runs the main looper. */
    void touch(View v, float dx, float dy, float ux, float uy) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time; the up event time is 50 ms later, with meta state
        // 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dx, dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, ux, uy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in v's tree, v included. */
    static <T extends View> T find(View v, Class<T> type) {
        // Depth first, v before its children; null when nothing in the tree matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
