/*
 * Holds an authenticated caller's id, org id, name, session id and session expiry, and turns it
 * into JSON and back. Both toJsonString and fromJsonString build Gson with GsonISODateTypeAdapter
 * for Date fields, so a JSON string written by one can be read by the other. toString builds a
 * short log tag that carries HashUtils.getHash of the session id in place of the raw id.
 */
package com.valmeto.cloud.service.security.agent.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeto.cloud.service.security.agent.IAgentInfo;
import com.valmeto.cloud.service.security.util.GsonISODateTypeAdapter;
import com.valmeto.cloud.service.security.util.HashUtils;

import java.text.MessageFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentInfoImpl implements IAgentInfo{
	private static final Logger logger = LoggerFactory.getLogger(AgentInfoImpl.class);
	/**
	 * Filled by toString in the order id, org id, hashed session id.
	 */
	private final static String ACCESS_LOG_PATTERN = "[aid={0}] [org={1}] [sid={2}]";
	private String sessionId;
	private Date sessionExpireTime;
	private String id;
	private String orgId;
	private String name;
	
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	
	@Override
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	@Override
	public Date getSessionExpireTime() {
		if ( sessionExpireTime == null){
			return null;
		}
		// Returns a new Date, so a caller changing the returned object leaves the stored expiry as
		// it was.
		return new Date(sessionExpireTime.getTime());
	}
	public void setSessionExpireTime(Date expireTime){
		sessionExpireTime = expireTime;
	}
	
	@Override
	public String toJsonString() {
		// A new Gson is built on each call. Gson skips static fields, so only the five instance
		// fields are written.
		Gson gson = new GsonBuilder().
				registerTypeAdapter(Date.class, new GsonISODateTypeAdapter()).
				create();
		
		return gson.toJson(this);
	}
	
	public static IAgentInfo fromJsonString(String agentInfoStr){
		Gson gson = new GsonBuilder().
				registerTypeAdapter(Date.class, new GsonISODateTypeAdapter()).
				create();
		
		return gson.fromJson(agentInfoStr, AgentInfoImpl.class);
	}
	
	@Override
	public String toString(){
		return MessageFormat.format(ACCESS_LOG_PATTERN, 
				getId(), getOrgId(), HashUtils.getHash(sessionId));
	}
}
