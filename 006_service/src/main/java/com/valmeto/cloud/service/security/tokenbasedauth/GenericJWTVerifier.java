/*
 * Adds an issuer check on top of the default Nimbus claims checks; the expected issuer is read
 * from the security context under ISSUER_CLAIM_NAME.
 */
package com.valmeto.cloud.service.security.tokenbasedauth;

import com.nimbusds.jose.proc.SimpleSecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.BadJWTException;
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericJWTVerifier extends DefaultJWTClaimsVerifier<SimpleSecurityContext> {
    private static final Logger logger = LoggerFactory.getLogger(GenericJWTVerifier.class);
    /**
     * A key into the security context, not a JWT claim name; JWTTokenValidator stores the expected
     * issuer under it.
     */
    public static final String ISSUER_CLAIM_NAME = "issuer";

    @Override
    public void verify(JWTClaimsSet claimsSet, SimpleSecurityContext context) throws BadJWTException {
        // Default checks such as expiry run first, so a token failing them never reaches the
        // issuer test.
        super.verify(claimsSet, context);

        String issuer = claimsSet.getIssuer();
        if (issuer == null) {
            throw new BadJWTException("JWT has no issuer");
        }

        if (!issuer.startsWith((String)context.get(ISSUER_CLAIM_NAME))) {
            logger.error("JWT is from issuer:" + issuer + ", expect issuer:" + context.get(ISSUER_CLAIM_NAME));
            throw new BadJWTException("JWT is for unexpected issuer");
        }
    }
}
