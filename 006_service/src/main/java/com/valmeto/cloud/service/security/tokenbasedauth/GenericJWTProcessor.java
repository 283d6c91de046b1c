/*
 * Parses a JWT string and refuses unsigned (plain) tokens before passing the parsed token to the
 * standard Nimbus processor, which then runs the signature and claims checks configured on it.
 */
package com.valmeto.cloud.service.security.tokenbasedauth;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.proc.SimpleSecurityContext;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import java.text.ParseException;

public class GenericJWTProcessor extends DefaultJWTProcessor<SimpleSecurityContext> {
    
    @Override 
    public JWTClaimsSet process(String jwtString, SimpleSecurityContext context) throws ParseException, BadJOSEException, JOSEException {
        JWT jwt = JWTParser.parse(jwtString);
        
        // A plain JWT carries no signature, so it is refused here rather than handed to the key
        // selector; encrypted and signed tokens continue.
        if (jwt instanceof PlainJWT) {
            throw new JOSEException("Plain JWT token is not acceptted");
        }
        
        return super.process(jwt, context);
    }
}
