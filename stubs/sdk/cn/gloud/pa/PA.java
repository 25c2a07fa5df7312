// Stand-in for the cloud-game SDK (cn.gloud.pa.PA): only PA.Config and what GameSdkPlayer calls. No rendering;
// it records its state, and exit() (the player leaving the game, or a test) runs the exit callback.
package cn.gloud.pa;

import android.app.Activity;

public class PA {
    public static class Config {
        public int traceLog;
        public String appID;
        public String appKey;
        public String thirdAppID;
        public String thirdAppName;
        public String thirdAppPkgName;
        public String deviceID;
        public String notifyURL;
    }

    private static PA current;
    private final Activity activity;
    private final Config config;
    private Runnable onExit;
    private int gameId;
    private boolean running;

    public PA(Activity activity, Config config) {
        this.activity = activity;
        this.config = config;
    }

    /** The game most recently started, or null. */
    public static PA current() {
        return current;
    }

    public void start(int gameId, int mode, Runnable onExit) {
        this.gameId = gameId;
        this.onExit = onExit;
        running = true;
        current = this;
    }

    /** The game session ends: the exit callback runs once on the activity's UI thread. */
    public void exit() {
        if (!running) return;
        running = false;
        if (onExit != null) activity.runOnUiThread(onExit);
    }

    /** The host activity stopped: the session is kept, exit() still ends it. */
    public void stop() {
    }

    public void release() {
        running = false;
        if (current == this) current = null;
    }

    public boolean isRunning() { return running; }

    public int getGameId() { return gameId; }

    public Config getConfig() { return config; }
}
