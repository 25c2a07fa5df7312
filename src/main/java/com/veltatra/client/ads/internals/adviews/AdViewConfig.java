/*
 * Holds the settings for one ad view, collected through the nested Builder and copied into public
 * fields by build(). The Builder starts width, height and countdown from AdConstants defaults.
 * Callers never set debugMode; it is copied from SdkEnvironment when the config is constructed.
 */
package com.veltatra.client.ads.internals.adviews;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.colors.AdConstants;

public class AdViewConfig {

	public String placementId;
	public int adSlotType;
	public int width;
	public int height;
	public String slotCode;
	public int countdown;
	public boolean debugMode;

	/**
	 * The debug flag is read at build time, so a later change in SdkEnvironment does not reach
	 * configs already built.
	 */
	private AdViewConfig(Builder builder) {
		this.placementId = builder.placementId;
		this.height = builder.height;
		this.width = builder.width;
		this.slotCode = builder.slotCode;
		this.adSlotType = builder.adSlotType;
		this.countdown = builder.countdown;
		this.debugMode = SdkEnvironment.getInstance().debug;
	}

	public static class Builder {
		/**
		 * If never set, placementId and slotCode stay null and adSlotType stays 0.
		 */
		private String placementId;
		private int adSlotType;
		private int width = AdConstants.defaultWidth;
		private int height = AdConstants.defaultHeight;
		private String slotCode;
		private int countdown = AdConstants.defaultCountdown;

		public Builder() {

		}

		public Builder setPlacementId(String placementId) {
			this.placementId = placementId;
			return this;
		}

		public Builder setAdSlotType(int adSlotType) {
			this.adSlotType = adSlotType;
			return this;
		}

		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setHeight(int height) {
			this.height = height;
			return this;
		}

		public Builder setSlotCode(String slotCode) {
			this.slotCode = slotCode;
			return this;
		}

		public Builder setCountdown(int countdown) {
			this.countdown = countdown;
			return this;
		}

		public AdViewConfig build() {
			return new AdViewConfig(Builder.this);
		}
	}
}
