/*
 * Tests JWTTokenValidator built from the public key of an Ids server, a blacklist file and an
 * expected issuer. Tokens are signed by the same Ids key, so only the issuer, expiry, signing and
 * jti are varied between cases.
 */
package com.valmeto.cloud.service.security.tokenbasedauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.valmeto.cloud.service.security.TokenAuthenticationFilterTest.Ids;
import com.valmeto.cloud.service.security.TokenType;
import com.valmeto.cloud.service.security.tokenbasedauth.exception.InvalidTokenContentsException;
import com.valmeto.cloud.service.security.tokenbasedauth.exception.TokenValidationException;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JWTTokenValidatorTest {
	private static final String ISS = "https://ids.example/identity-service";
	private static Ids ids;
	private static File blacklist;
	private static JWTTokenValidator validator;

	@BeforeClass
	public static void setUp() throws Exception {
		ids = new Ids();
		// The blacklist is a temporary file with one token id per line, and it is deleted in
		// tearDown.
		blacklist = File.createTempFile("blacklist", ".txt");
		Files.write(blacklist.toPath(), Collections.singletonList("revoked-id"));
		validator = new JWTTokenValidator(new JWKSet(ids.key.toPublicJWK()), blacklist.getPath(), ISS);
	}

	@AfterClass
	public static void tearDown() {
		ids.close();
		blacklist.delete();
	}

	@Test
	public void goodTokenGivesTheIdentityOfItsClaim() throws Exception {
		// An issuer that extends ISS with a further path segment is accepted.
		String token = ids.token(ISS + "/v2", "userInfo", "{\"id\":\"u1\",\"name\":\"jane\"}", 60000, "id-1");
		assertEquals("jane", validator.validateTokenAndExtractIdentityInfo(token, TokenType.USER_INFO).getName());
		assertEquals("id-1", validator.validateTokenAndExtractClaims(token, TokenType.USER_INFO).getJWTID());
	}

	@Test
	public void plainWrongIssuerAndExpiredTokensAreRefused() {
		String plain = new PlainJWT(new JWTClaimsSet.Builder().issuer(ISS).claim("userInfo", "{}").build()).serialize();
		// An unsigned token, a foreign issuer and a token that expired two minutes ago must all
		// fail with TokenValidationException, not InvalidTokenContentsException.
		for (String token : new String[] { plain, ids.token("https://other.example", "userInfo", "{}", 60000, null),
				ids.token(ISS, "userInfo", "{}", -120000, null) }) {
			try {
				validator.validateTokenAndExtractClaims(token, TokenType.USER_INFO);
				fail("accepted " + token);
			} catch (TokenValidationException expected) {
			} catch (InvalidTokenContentsException e) {
				fail("wrong exception " + e);
			}
		}
	}

	@Test(expected = InvalidTokenContentsException.class)
	public void blacklistedTokenIdIsRefused() throws Exception {
		validator.validateTokenAndExtractClaims(ids.token(ISS, "serviceInfo", "{}", 60000, "revoked-id"), TokenType.SERVICE_INFO);
	}
}
