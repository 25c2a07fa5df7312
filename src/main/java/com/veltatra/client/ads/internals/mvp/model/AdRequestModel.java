package com.veltatra.client.ads.internals.mvp.model;

/**
 * The presenter's model; it carries no state of its own.
 */
public class AdRequestModel {
}
