/*
 * Checks that the Folder attribute names an existing directory and stores it on the plugin, where
 * the metadata, reader and writer pick it up.
 */
package com.valmeto.example.csvadapter;

import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;

import java.io.File;
import java.util.Map;

/** Connects to the folder named by the connection attribute <code>Folder</code>. */
public class CsvConnection implements IConnection {
	private final CsvPlugin plugin;
	private Map<String, String> attributes;
	private boolean connected;

	CsvConnection(CsvPlugin plugin) {
		this.plugin = plugin;
	}

	public void setConnectionAttributes(Map<String, String> connectionAttributes) {
		attributes = connectionAttributes;
	}

	public boolean connect() throws InsufficientConnectInfoException, ConnectionFailedException {
		// A missing attributes map, a missing key or an empty value all count as insufficient
		// info; a path that is not a directory fails the connection.
		String folder = attributes == null ? null : attributes.get(CsvPlugin.FOLDER);
		if (folder == null || folder.isEmpty())
			throw new InsufficientConnectInfoException("Connection attribute " + CsvPlugin.FOLDER + " is not set");
		if (!new File(folder).isDirectory())
			throw new ConnectionFailedException("No folder " + folder);
		// Shared with every object of this plugin, and it stays set after disconnect.
		plugin.folder = new File(folder);
		plugin.log("CONNECT_FOLDER", folder);
		return connected = true;
	}

	public boolean disconnect() {
		boolean wasConnected = connected;
		connected = false;
		return wasConnected;
	}

	/**
	 * Reports only the flag; the folder is not checked again.
	 */
	public boolean validate() {
		return connected;
	}
}
