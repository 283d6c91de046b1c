/*
 * Supplies an IWrite2 writer bound to a given connection, apart from the IPlugin contract.
 */
package com.valmeto.cloud.api.adapter.plugin;

import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.runtime.IWrite2;

public interface IExtWrtPlugin {

	public IWrite2 getExtendedWriter(IConnection connection);
}
