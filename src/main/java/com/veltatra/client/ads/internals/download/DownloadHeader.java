/*
 * Holds one name and value pair, each trimmed at construction; a null name or value makes the
 * constructor throw NullPointerException.
 */
package com.veltatra.client.ads.internals.download;

public class DownloadHeader extends DownloadBase{

	private String name;
	private String value;

	public DownloadHeader(String name, String value) {

		this.name = name.trim();
		this.value = value.trim();
	}

	public String getName() {

		return name;
	}

	public String getValue() {

		return value;
	}
}
