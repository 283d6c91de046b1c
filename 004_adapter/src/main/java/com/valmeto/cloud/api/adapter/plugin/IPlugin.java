package com.valmeto.cloud.api.adapter.plugin;

import com.valmeto.cloud.api.adapter.common.ILogger;
import com.valmeto.cloud.api.adapter.common.OperationContext;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.IRegistrationInfo;
import com.valmeto.cloud.api.adapter.runtime.IRead;
import com.valmeto.cloud.api.adapter.runtime.IWrite;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;

import java.util.List;

/**
 * 
 * The Plugin object contains the specific details required by
 * an endpoint or technology.
 * 
 * Plugin provides the functionality to:
 * Get reference of Connection supported by the plugin.
 * Get required metadata.
 * Get reference of an object of class that implements IRead.
 * Get reference of an object of class that implements IWrite.
 * Define logger.
 * Define context.
 * 
 */

public interface IPlugin {

	/**
	 * Returns the plugin version.
	 * 
	 * @return the plugin version.
	 */
	public PluginVersion getVersion();

	/**
	 * Returns the plugin's registration information.
	 * 
	 * @return the plugin's registration information.
	 */
	public IRegistrationInfo getRegistrationInfo();

	/**
	 * Returns the plugin's connection.
	 * 
	 * @return the plugin's connection.
	 */
	public IConnection getConnection() throws InitializationException;

	/**
	 * Returns the plugin's metadata.
	 * 
	 * @return the plugin's metadata.
	 * @param connection
	 * @throws InitializationException
	 */
	public IMetadata getMetadata(IConnection connection)
			throws InitializationException;

	/**
	 * Sets the logger.
	 * 
	 * @param logger
	 */
	public void setLogger(ILogger logger);

	/**
	 *  Sets the context
	 * @param context 
	 */
	public void setContext(OperationContext context);

	/**
	 * Returns reader
	 * 
	 * @param connection
	 * @return Reader
	 * @throws InitializationException
	 * 
	 */
	public IRead getReader(IConnection connection)
			throws InitializationException;

	/**
	 * Returns writer
	 * 
	 * @param connection
	 * @return Writer
	 * @throws InitializationException
	 * 
	 */
	public IWrite getWriter(IConnection connection)
			throws InitializationException;

	/**
	 * Returns all created capabilities.
	 * 
	 * @return list of capability objects.
	 */
	public List<Capability> getCapabilities();

}
