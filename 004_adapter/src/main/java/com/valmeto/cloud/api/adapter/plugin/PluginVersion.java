/*
 * Immutable major, minor and build numbers of a plug-in, fixed by the constructor; CsvPlugin
 * reports 1, 0, 0.
 */
package com.valmeto.cloud.api.adapter.plugin;

/**
 * The version of a plug-in, see {@link IPlugin#getVersion()}.
 */
public class PluginVersion {
	private int major;

	private int minor;

	private int build;

	public PluginVersion(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getBuild() {
		return build;
	}
}
