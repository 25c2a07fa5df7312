/*
 * Mutable rectangle edges with a visibility flag, initially not visible.
 */
package com.veltatra.client.ads.internals.entity;

public class AdBounds {

    public int left;

    public int top;

    public int right;

    public int bottom;

    public boolean visible = false;
}
