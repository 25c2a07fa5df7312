/*
 * Links view events for one native ad to a NativeAdListener. bindData stores the ad and parses its
 * extras JSON, setListener attaches the item, and onShown and onClick forward events to it.
 * Display is forwarded at most once per tracker; every click is forwarded.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.view.View;

import com.veltatra.client.ads.internals.callbacks.NativeAdListener;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.entity.AdCreationData;
import com.veltatra.client.ads.internals.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdTracker {

    private AdCreationData creationData;
    private NativeAdListener listener;
    /**
     * Read and set under the object lock in onShown; once true it is never cleared.
     */
    private volatile boolean shown;
    private JSONObject extras;

    public synchronized void onShown(final View view) {
        // The flag is set before the listener runs, so a listener that throws still never gets a
        // second onShown.
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onShown(view);
            }
            Logger.trace("native ad onShown");
        }
    }

    public void onClick(final View view, JSONObject extraParams) {
        if (listener != null) {
            if (extraParams == null) {
                listener.onClicked(view, null);
            } else {
                // All four keys must be present and readable as int. For example, down 5,8 and up
                // 6,9 give left 5, top 8, right 6, bottom 9; a missing key falls back to a null
                // position.
                try {
                    int downX = extraParams.getInt("down_x");
                    int downY = extraParams.getInt("down_y");
                    int upX = extraParams.getInt("up_x");
                    int upY = extraParams.getInt("up_y");
                    AdBounds position = new AdBounds();
                    position.left = downX;
                    position.top = downY;
                    position.right = upX;
                    position.bottom = upY;
                    listener.onClicked(view, position);
                } catch (Throwable e) {
                    Logger.printf("String native onclick json erro %s", e.getMessage());
                    listener.onClicked(view, null);
                }
            }
        }
        // Logged even when no listener is set.
        Logger.trace("native ad onClick");
    }

    /**
     * Null until bindData succeeds.
     */
    public JSONObject getExtras() {
        return extras;
    }

    public void bindData(AdCreationData creationData) throws JSONException {
        this.creationData = creationData;
        // renderData.extrasJson holds the JSON string that NativeAdWrapper built from the render
        // fields. Text that is not a JSON object throws JSONException.
        extras = new JSONObject(creationData.renderData.extrasJson);
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

}
