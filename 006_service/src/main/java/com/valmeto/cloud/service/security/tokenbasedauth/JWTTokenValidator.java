/*
 * Validates RS256-signed JWTs and turns their payload into identity objects. Each constructor
 * wraps its key material in a JWKSource and calls init, which wires GenericJWTProcessor with an
 * RS256 key selector and GenericJWTVerifier and stores the expected issuer in the shared security
 * context. validateTokenAndExtractClaims runs signature and claims checks, then consults a
 * blacklist file of token IDs; validateTokenAndExtractIdentityInfo builds on it by reading the
 * claim named after the token type and parsing its JSON into ServiceImpl or UserInfoImpl. Parse
 * failures surface as InvalidTokenContentsException, signature or claims failures as
 * TokenValidationException.
 */
package com.valmeto.cloud.service.security.tokenbasedauth;

import com.valmeto.cloud.service.security.IIdentityInfo;
import com.valmeto.cloud.service.security.TokenType;
import com.valmeto.cloud.service.security.service.impl.ServiceImpl;
import com.valmeto.cloud.service.security.tokenbasedauth.exception.InvalidTokenContentsException;
import com.valmeto.cloud.service.security.tokenbasedauth.exception.TokenValidationException;
import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.jwk.source.RemoteJWKSet;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.proc.JWSKeySelector;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jose.proc.SimpleSecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.ConfigurableJWTProcessor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JWTTokenValidator {
    private static final Logger logger = LoggerFactory.getLogger(JWTTokenValidator.class);

    /**
     * Built once in init and reused for every token; it takes the expected issuer from securityCtx
     * on each call.
     */
    private ConfigurableJWTProcessor<SimpleSecurityContext> jwtProcessor;
    private String blackListFileUrl;
    /**
     * Shared by every validation; holds only the expected issuer, written once in init.
     */
    private SimpleSecurityContext securityCtx = new SimpleSecurityContext();

    public JWTTokenValidator(String jwksEndpoint, String blackListFileUrl, String issuer) {
        JWKSource<SimpleSecurityContext> keySource = null;
        try {
            // RemoteJWKSet fetches keys through JWKSRetriever when a token's key is looked up, so
            // an unreachable endpoint shows up as a validation failure, not here.
            keySource = new RemoteJWKSet(new URL(jwksEndpoint), new JWKSRetriever());
        } catch (MalformedURLException e) {
            // Only URL syntax is checked at construction.
            throw new IllegalArgumentException("Invalid JWKS URL.");
        }

        init(keySource, blackListFileUrl, issuer);
    }

    public JWTTokenValidator(JWKSet jwkSet, String blackListFileUrl, String issuer) {
        // Fixed keys with no fetching, so new signing keys require a new validator.
        JWKSource<SimpleSecurityContext> keySource = new ImmutableJWKSet(jwkSet);

        init(keySource, blackListFileUrl, issuer);
    }

    public JWTTokenValidator(JWKSource keySource, String blackListFileUrl, String issuer) {
        init(keySource, blackListFileUrl, issuer);
    }

    private void init(JWKSource<SimpleSecurityContext> keySource, String blackListFileUrl, String issuer) {
        // Only RS256 is accepted; a token signed with any other algorithm gets no candidate key
        // and fails in process.
        JWSAlgorithm expectedJWSAlg = JWSAlgorithm.RS256;
        JWSKeySelector<SimpleSecurityContext> keySelector =  new JWSVerificationKeySelector<SimpleSecurityContext>(expectedJWSAlg, keySource);

        jwtProcessor = new GenericJWTProcessor();
        jwtProcessor.setJWSKeySelector(keySelector);
        jwtProcessor.setJWTClaimsSetVerifier(new GenericJWTVerifier());

        // Stored under the verifier's key so GenericJWTVerifier can prefix-match the token's
        // issuer against it.
        securityCtx.put(GenericJWTVerifier.ISSUER_CLAIM_NAME, issuer);

        logger.debug("Successfully initialized JWT Processor.");

        // The path is kept, not checked; the file is looked up again on every validation, so edits
        // to it take effect without rebuilding the validator.
        this.blackListFileUrl = blackListFileUrl;
    }

    public IIdentityInfo validateTokenAndExtractIdentityInfo(String token, TokenType tokenType) 
            throws TokenValidationException, InvalidTokenContentsException {
        // Throws before any JSON parsing if the token is malformed, badly signed, fails claims
        // checks or is blacklisted.
        JWTClaimsSet claims = validateTokenAndExtractClaims(token, tokenType);

        String identityInfo = null;
        try {
            // The claim's name comes from the token type; a non-string value raises
            // ParseException, while a missing claim yields null.
            identityInfo = claims.getStringClaim(tokenType.getName());
            logger.trace("Extracted identity info from token. tokenType = {}", tokenType.getName());
        } catch (ParseException e) {
            logger.error("Failed to extract identity info from token. tokenType = {}", tokenType.getName());
            throw new InvalidTokenContentsException(e);
        }

        // Claim JSON is mapped to the concrete class for the type; any other enum value is
        // rejected as invalid contents.
        switch (tokenType) {
        case SERVICE_INFO:
            return ServiceImpl.fromJsonString(identityInfo);
        case USER_INFO:
            return UserInfoImpl.fromJsonString(identityInfo);
        default:
            logger.error("Unrecognized token type. tokenType = {}", tokenType);
            throw new InvalidTokenContentsException();
        }
    }

    public JWTClaimsSet validateTokenAndExtractClaims(String token, TokenType tokenType) 
            throws TokenValidationException, InvalidTokenContentsException {
        try {
            // Parses, refuses plain tokens, checks the RS256 signature, then the default claims
            // and the issuer.
            JWTClaimsSet jwtClaimSet = jwtProcessor.process(token, securityCtx);
            logger.trace("Valid token. Successfully extracted claims.");

            // The blacklist is consulted only after the signature and claims pass, so the file is
            // read only for otherwise valid tokens.
            checkBlacklist(jwtClaimSet.getJWTID());
            
            return jwtClaimSet;
        } catch (ParseException e) {
            logger.error("Failed to extract claims from token. tokenType = {}", tokenType.getName());
            throw new InvalidTokenContentsException(e);
        } catch (BadJOSEException | JOSEException e) {
            logger.error("Failed to validate token. tokenType = {}", tokenType.getName());
            throw new TokenValidationException(e);
        }
    }

    /**
     * Reads the whole file on each call, one token ID per line, and needs an exact line match; a
     * missing file, a directory or a read error all let the token through.
     */
    private void checkBlacklist(String jwtid) throws InvalidTokenContentsException {
        File tokenBlackListFile = new File(blackListFileUrl);
        if (tokenBlackListFile.isFile()) {
            try {
                List<String> tokenBlackList = FileUtils.readLines(tokenBlackListFile, "utf-8");
                // A token without a jti gives null, which a list of file lines never contains, so
                // such a token is not blacklisted.
                if (tokenBlackList.contains(jwtid)) {
                    logger.error("Invalid token, token is blacklisted. JWTId = {}", jwtid);
                    throw new InvalidTokenContentsException();
                } else {
                    logger.trace("Valid token, NOT blacklisted. JWTId = {}", jwtid);
                }
            } catch (IOException e) {
                logger.warn("Failed to read blacklisted tokens file even though it exists. Treating token as valid. blackListFileUrl = {}, JWTId = {}, Exception = {}", blackListFileUrl, jwtid, e);
            }   
        } else {
            logger.trace("Token blacklist file does not exist; inferring that there are no blacklisted tokens. blackListFileUrl = {}", blackListFileUrl);
        }
    }
}
