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
    private int mode;
    private boolean running;
    private boolean stopped;
    private boolean released;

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
        this.mode = mode;
        this.onExit = onExit;
        running = true;
        stopped = false;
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
        stopped = true;
    }

    public void release() {
        running = false;
        released = true;
        if (current == this) current = null;
    }

    public boolean isRunning() { return running; }

    public boolean isStopped() { return stopped; }

    public boolean isReleased() { return released; }

    public int getGameId() { return gameId; }

    public int getMode() { return mode; }

    public Config getConfig() { return config; }
}
