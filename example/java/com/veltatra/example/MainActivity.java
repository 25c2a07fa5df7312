/*
 * Gives the host one full-screen vertical LinearLayout to which ExampleHost.show appends splash,
 * banner and native views in order.
 */
package com.veltatra.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** The host's own screen: a column the ads are placed in. */
public class MainActivity extends Activity {
    /**
     * Set in onCreate; ExampleRun.tap takes its first child as the ad to tap.
     */
    LinearLayout column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
