/*
 * Keeps the current thread's security identity (request type, user, service, agent and selected
 * org) in a ThreadLocal. The protected static setters write into this thread's instance, copy
 * user, service or agent attributes into the logging MDC, and remember which keys they added.
 * clear() removes exactly those keys and then drops the thread's instance. copyToCurrentThread
 * carries a snapshot to another thread.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.agent.IAgentInfo;
import com.valmeto.cloud.service.security.service.IServiceInfo;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.cloud.service.security.util.HelperUtil;

import java.util.Map;

public class SecurityContext {

	private volatile RequestType requestType;
	private volatile IUserInfo userInfo;
	private volatile IServiceInfo serviceInfo;
	private volatile IAgentInfo agentInfo;
	private volatile String selectedOrgId;

	private volatile Map<String, String> userInfoMDCProps;
	private volatile Map<String, String> serviceInfoMDCProps;
	private volatile Map<String, String> agentInfoMDCProps;

	protected SecurityContext() {
	}

	/**
	 * The MDC key maps are not copied, so a clear() on the receiving thread removes no MDC keys on
	 * behalf of the source thread.
	 */
	private SecurityContext(SecurityContext securityContext) {
		this.agentInfo = securityContext.agentInfo;
		this.requestType = securityContext.requestType;
		this.serviceInfo = securityContext.serviceInfo;
		this.userInfo = securityContext.userInfo;
		this.selectedOrgId = securityContext.selectedOrgId;
	}

	/**
	 * initialValue gives each thread an empty context on its first get, so the getters return null
	 * rather than failing before anything is set.
	 */
	private static final ThreadLocal<SecurityContext> securityContext = new ThreadLocal<SecurityContext>() {
		@Override
		protected SecurityContext initialValue() {
			return new SecurityContext();
		}
	};

	public static RequestType getRequestType() {
		return securityContext.get().requestType;
	}

	protected static void setRequestType(RequestType currentRequestType) {
		securityContext.get().requestType = currentRequestType;
	}

	public static IUserInfo getUserInfo() {
		return securityContext.get().userInfo;
	}

	protected static void setUserInfo(IUserInfo requestUser) {
		securityContext.get().userInfo = requestUser;
		// Passing null clears the field but leaves any earlier MDC entries and their recorded keys
		// in place until clear().
		if (requestUser != null) {
			Map<String, String> userInfoAttrs = HelperUtil.getUserInfoAttributesMap(requestUser);
			HelperUtil.populateMDCProperties(userInfoAttrs);
			securityContext.get().userInfoMDCProps = userInfoAttrs;
		}
	}

	public static IServiceInfo getServiceInfo() {
		return securityContext.get().serviceInfo;
	}

	protected static void setServiceInfo(IServiceInfo requestService) {
		securityContext.get().serviceInfo = requestService;
		if (requestService != null) {
			Map<String, String> serviceInfoAttrs = HelperUtil.getServiceInfoAttributesMap(requestService);
			HelperUtil.populateMDCProperties(serviceInfoAttrs);
			securityContext.get().serviceInfoMDCProps = serviceInfoAttrs;
		}
	}

	public static IAgentInfo getAgentInfo() {
		return securityContext.get().agentInfo;
	}

	protected static void setAgentInfo(IAgentInfo requestAgent) {
		securityContext.get().agentInfo = requestAgent;

		if (requestAgent != null) {
			Map<String, String> agentInfoAttrs = HelperUtil.getAgentInfoAttributesMap(requestAgent);
			HelperUtil.populateMDCProperties(agentInfoAttrs);
			securityContext.get().agentInfoMDCProps = agentInfoAttrs;
		}
	}

	public static String getSelectedOrgId() {
		return SecurityContext.securityContext.get().selectedOrgId;
	}

	protected static void setSelectedOrgId(String reqSelectedOrgId) {
		SecurityContext.securityContext.get().selectedOrgId = reqSelectedOrgId;
	}

	/**
	 * Only keys recorded by the setters are removed; after remove(), the next access on this
	 * thread starts from a new empty context.
	 */
	protected static void clear() {
		if (securityContext.get().userInfoMDCProps != null) {
			HelperUtil.clearMDCProperties(securityContext.get().userInfoMDCProps.keySet());
		}
		if (securityContext.get().serviceInfoMDCProps != null) {
			HelperUtil.clearMDCProperties(securityContext.get().serviceInfoMDCProps.keySet());
		}
		if (securityContext.get().agentInfoMDCProps != null) {
			HelperUtil.clearMDCProperties(securityContext.get().agentInfoMDCProps.keySet());
		}
		securityContext.remove();
	}

	public static SecurityContext get() {
		return securityContext.get();
	}

	/**
	 * Run on the target thread against a context captured elsewhere; references are shared rather
	 * than deep-copied, and the thread's previous context is replaced without clearing its MDC
	 * entries.
	 */
	public void copyToCurrentThread() {
		SecurityContext.securityContext.set(new SecurityContext(this));
	}

}
