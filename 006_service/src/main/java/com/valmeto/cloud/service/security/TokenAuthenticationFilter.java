package com.valmeto.cloud.service.security;

import com.google.gson.reflect.TypeToken;
import com.valmeto.cloud.service.security.error.SecurityError;
import com.valmeto.cloud.service.security.service.impl.ServiceImpl;
import com.valmeto.cloud.service.security.tokenbasedauth.JWTTokenValidator;
import com.valmeto.cloud.service.security.tokenbasedauth.exception.InvalidTokenContentsException;
import com.valmeto.cloud.service.security.tokenbasedauth.exception.TokenValidationException;
import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Base64;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet filter implementation class TokenAuthenticationFilter.
 * This filter will extract user's identity, privileges and service's identity from tokens in request header.
 */
public class TokenAuthenticationFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(TokenAuthenticationFilter.class);
	public final static String IDS_SERVICE_TOKEN_HEADER = "IDS-SERVICE-TOKEN";
	public final static String IDS_USER_TOKEN_HEADER = "IDS-USER-TOKEN";
	private static final String BLACKLIST_FILE_URL = "authfilter.blacklist.tokens.file.url";
	private static final String JWKS_RELATIVE_URL = "/podlink/api/v1/Token/jwks.json";
	private static final String PRIV_BITMAP_RELATIVE_URL = "/podlink/api/v1/Token/PrivilegesBitMap";
	private String privBitMapEndpoint;
	private JWTTokenValidator jwtTokenValidator;
	/**
	 * Filled lazily from IDS and only ever added to, never cleared. It is a concurrent map because
	 * one filter instance serves many request threads at once.
	 */
	private final Map<Integer, String> bitIdToPrivNameMap = new ConcurrentHashMap<Integer, String>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		Properties prop = AuthenticationPropertiesProvider.getInstance().getProperties("authfilter.", filterConfig);
		
		String idsServiceUrl = prop.getProperty("authfilter.ids.url");
		String blackListFileUrl = prop.getProperty(BLACKLIST_FILE_URL);
		if (idsServiceUrl == null || idsServiceUrl.isEmpty()) {
			throw new IllegalArgumentException("authfilter.ids.url cannot be null or empty.");
		}
		if (blackListFileUrl == null || blackListFileUrl.isEmpty()) {
			throw new IllegalArgumentException(BLACKLIST_FILE_URL + " cannot be null or empty.");
		}
		
		// The configured IDS URL is used exactly as given, and each relative path is appended to
		// it with no separator added.
		this.privBitMapEndpoint = idsServiceUrl + PRIV_BITMAP_RELATIVE_URL;
		String jwksEndpoint = idsServiceUrl + JWKS_RELATIVE_URL;
		jwtTokenValidator = new JWTTokenValidator(jwksEndpoint, blackListFileUrl, idsServiceUrl);
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;
		try {
			String svcToken = httpReq.getHeader(IDS_SERVICE_TOKEN_HEADER);
			String userToken = httpReq.getHeader(IDS_USER_TOKEN_HEADER);

			// populate service info in SecurityContext from service token in request header.
			if (HelperUtil.isPresent(svcToken)) {
				logger.trace("Found Service Token in request header. Populating SecurityContext.");
				// A validation failure throws one of the exceptions caught below. That handler
				// writes the error response and skips the chain.
				ServiceImpl serviceInfo = (ServiceImpl) jwtTokenValidator.validateTokenAndExtractIdentityInfo(
						svcToken, TokenType.SERVICE_INFO);
				Set<String> effectivePrivNames = computeEffectivePrivileges(serviceInfo, httpRes, request.getLocale());
				// A null result means the error response has already been written. Returning here
				// skips the chain, and the finally block still runs.
				if (effectivePrivNames == null) {
					return;
				}
				serviceInfo.setEffectivePrivileges(effectivePrivNames);
 				SecurityContext.setServiceInfo(serviceInfo);
			}
			// populate user info in SecurityContext from user token in request header.
			if (HelperUtil.isPresent(userToken)) {
				logger.trace("Found User Token in request header. Populating SecurityContext.");
				UserInfoImpl userInfo = (UserInfoImpl) jwtTokenValidator.validateTokenAndExtractIdentityInfo(
						userToken, TokenType.USER_INFO);
				Set<String> effectivePrivNames = computeEffectivePrivileges(userInfo, httpRes, request.getLocale());
				if (effectivePrivNames == null) {
					return;
				}
				userInfo.setEffectivePrivileges(effectivePrivNames);
				// Only the user identity keeps its raw token. The service identity does not get
				// one.
				userInfo.setToken(userToken);
				SecurityContext.setUserInfo(userInfo);
			}
			
			// The request type is decided only after both tokens are handled. With neither token
			// present, it is set to null and the request still passes on, so later filters decide.
			if(SecurityContext.getServiceInfo() != null) {
				if(SecurityContext.getUserInfo() != null) {
					SecurityContext.setRequestType(RequestType.SERVICE_WITH_USER_CONTEXT);
				} else {
					SecurityContext.setRequestType(RequestType.SERVICE_CONTEXT);
				}
			} else if (SecurityContext.getUserInfo() != null) {
				SecurityContext.setRequestType(RequestType.USER_CONTEXT);
			} else {
				//no user token or svc token. Do not throw error here. Do not decide on what type of request it is.
					SecurityContext.setRequestType(null);
			}
			
			chain.doFilter(request, response);
			
		} catch (TokenValidationException e) {
			// Both handlers write the error themselves and never call the chain.
			logger.error("Failed to validate token. Exception = {}", e.getCause());
			HelperUtil.writeError(httpRes, request.getLocale(), SecurityError.TOKEN_VALIDATION_ERROR, e.getLocalizedMessage());
			return;
		} catch (InvalidTokenContentsException e) {
			logger.error("Invalid token. Exception = {}", e.getCause());
			HelperUtil.writeError(httpRes, request.getLocale(), SecurityError.INVALID_TOKEN_CONTENTS_ERROR, e.getLocalizedMessage());
			return;
		} 
		finally {
			// This runs on every exit, including the early returns and error paths. Values set for
			// this request do not outlive this call.
			SecurityContext.clear();
		}
	}
	
	/**
	 * This function will compute all the effective privileges of the identity described by the identityInfo.
	 * Firstly, it will decode the effective privileges bit set from the Base64 value in the token and then
	 * map each set bitId to a privilege name, fetching unknown mappings from IDS.
	 * 
	 * @param identityInfo user or service identity object
	 * @param httpRes Servlet Response
	 * @param locale locale used for error messages
	 * @return names of the effective privileges, or null when the privilege mapping could not be fetched
	 *         from IDS and the error is written to httpRes
	 * @throws IOException
	 */
	public Set<String> computeEffectivePrivileges(IIdentityInfo identityInfo, HttpServletResponse httpRes, Locale locale) throws IOException {
		// The first use loads the full mapping. If that load fails, null is returned and the map
		// stays empty, so the next request tries again.
		if(bitIdToPrivNameMap.isEmpty()) {
			logger.trace("Calling initBitIdToPrivNameMap to populate Privilege bit map.");
			if (!initBitIdToPrivNameMap(httpRes, locale)) {
				return null;
			}
		}
		
		// First get the base64 encoded effective privileges in bits from identityInfo
		String effectivePrivLW = identityInfo.getEffectivePrivilegesLW();
		
		// Decode the privileges bit set from Base64 binary.
		BitSet privBitSet = BitSet.valueOf(Base64.getDecoder().decode(effectivePrivLW));
		
		// store all the unknown bitIds in this set.
		Set<Integer> unknownBitIds = new HashSet<Integer>();
		// for each bit that is set, check if this existing in bit->privName map.
		for (int setBitId = privBitSet.nextSetBit(0); setBitId >= 0; setBitId = privBitSet.nextSetBit(setBitId + 1)) {
			if(!bitIdToPrivNameMap.containsKey(setBitId)) {
				unknownBitIds.add(setBitId);
			}
		}
		
		// if any bitIds with bit set is unknown, fetch the privilege names for them.
		if(!unknownBitIds.isEmpty()) {
			logger.info("Unknown bitIds found, update privilege mapping.");
			if (!updateBitIdToPrivNameMap(unknownBitIds, httpRes, locale)) {
				return null;
			}
		} else {
			logger.trace("No unknown bitIds. Proceed to populating privilege names.");
		}
		
		// Now set the privilege names in Set object for those who are set in effective privileges.
		// For each bit that is set, check if this existing in bit->privName map.
		Set <String> effectivePrivs = new HashSet<String>();
		for (int setBitId = privBitSet.nextSetBit(0); setBitId >= 0; setBitId = privBitSet.nextSetBit(setBitId + 1)) {
			// A bit that is still unmapped after the update is logged and skipped. It does not
			// fail the request.
			String privName = bitIdToPrivNameMap.get(setBitId);
			if(privName != null && !privName.isEmpty()) {
				effectivePrivs.add(privName);
			} else {
				logger.warn("This should not happen in the ideal case. "
						+ "BitId to privilege name mapping not found in IDS."
						+ "Following bitId will be ignored when setting effective privileges. bitId = {}", setBitId);
			}
		}
		
		logger.trace("Computed effective privilege names for user. userId = {}. username = {}",
				identityInfo.getId(), identityInfo.getName());
		
		return effectivePrivs;
	}
	
	/**
	 * The method is synchronized and repeats the emptiness check. When several first requests
	 * arrive together, only one of them fetches the full map, and the others find it already
	 * filled. If IDS returns an empty list, the map stays empty and the next call fetches again.
	 */
	private synchronized boolean initBitIdToPrivNameMap (HttpServletResponse httpRes, Locale locale) throws IOException {
		// This should only happen once when the main map is not initialized. 
		if(bitIdToPrivNameMap.isEmpty()) {
			logger.info("Privilege bit map is empty querying mapping for all privileges.");
			// An empty set produces no query filter, which requests every privilege.
			return updateBitIdToPrivNameMap(new HashSet<Integer>(), httpRes, locale);
		} else {
			logger.debug("Another thread has already updated privilege bit mapping.");
		}
		return true;
	}
	
	private boolean updateBitIdToPrivNameMap(Set<Integer> bitIds, HttpServletResponse httpRes, Locale locale) throws IOException {
		String filterStr = toFilterString(bitIds);
		String requestUrl = privBitMapEndpoint + filterStr;
		HttpGet request = new HttpGet(requestUrl);
		Type listType = new TypeToken<List<PrivilegeBitMap>>(){}.getType();
		ResultHolder<List<PrivilegeBitMap>> resp = HelperUtil.getInfoFromUrl(request, locale, listType);
		
		if (resp.hasError()) {
			logger.error("Error while fetching Privilege BitMap from IDS.");
			HelperUtil.writeError(httpRes, resp);
			return false;
		}
		
		// Entries are collected locally first. If reading the response fails partway, the shared
		// map is left untouched. If the response repeats a bit id, the later name wins.
		Map<Integer, String> copyMap = new HashMap<Integer, String>();
		for(PrivilegeBitMap privInfo : resp.getResult()) {
			copyMap.put(privInfo.getBitId(), privInfo.getPrivilegeName());
		}
		bitIdToPrivNameMap.putAll(copyMap);
		logger.debug("Updated map with privilege mapping. queryFilter = {}", 
						filterStr.isEmpty() ? "All privileges" : filterStr);
		return true;
	}
	
	
	private String toFilterString(Set<Integer> bitIds) {
		StringBuilder filterStr = new StringBuilder();
		if (bitIds != null && !bitIds.isEmpty()) {
			filterStr.append("?bitIds=");
			for (Integer bitId : bitIds) {
				filterStr.append(bitId);
				filterStr.append(',');
			}
			// This drops the trailing comma. For example, {3, 7} gives "?bitIds=3,7", in HashSet
			// iteration order. Null or empty input gives "".
			String queryFilter = filterStr.substring(0, filterStr.length()-1);
			logger.debug("Applying following bitIds filter. queryFilter = {}", queryFilter);
			return queryFilter;
		}
		return filterStr.toString();
	}

	@Override
	public void destroy() {
	}
}
