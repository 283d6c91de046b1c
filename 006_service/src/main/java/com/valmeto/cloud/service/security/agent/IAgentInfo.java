package com.valmeto.cloud.service.security.agent;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementations must stay serializable. AgentInfoImpl also round-trips through JSON via
 * toJsonString and fromJsonString.
 */
public interface IAgentInfo extends Serializable {
	
	public String getId();
	
	public String getOrgId();
	
	/**
	 * @return - the session id or token associated with this session.
	 */
	public String getSessionId();
	
	/**
	 * @return - The session expiry time. 
	 */
	public Date getSessionExpireTime();
	
	/**
	 * @return Return a Json representation of this object.
	 */
	public String toJsonString();
	
	public String getName();
}
