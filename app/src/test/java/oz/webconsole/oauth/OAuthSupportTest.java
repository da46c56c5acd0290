package oz.webconsole.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;
import oz.webconsole.oauth.common.exception.OAuthError;
import oz.webconsole.oauth.common.message.types.TokenLocation;
import oz.webconsole.oauth.common.model.ApiResult;
import oz.webconsole.oauth.common.model.types.GrantType;
import oz.webconsole.oauth.common.util.Clock;
import oz.webconsole.oauth.request.OAuthRequest;
import oz.webconsole.oauth.resource.request.OAuthResourceRequest;
import oz.webconsole.oauth.response.ResponseBuilder;
import oz.webconsole.oauth.token.TokenIssuerImpl;
import oz.webconsole.oauth.token.TokenKeyProvider;

/** The pieces the token endpoint and the request dispatchers are built from. */
class OAuthSupportTest {

	@Test
	void tokenAndErrorResponsesAreJson() throws Exception {
		ApiResult ok = ResponseBuilder.tokenResponse(200).setAccessToken("a.b.c").setRefreshToken("r")
				.setTokenType("Bearer").setExpiresIn(1700000000L).buildJson();
		assertEquals(200, ok.getStatusCode());
		JSONObject json = new JSONObject(ok.getContent());
		assertEquals("a.b.c", json.getString("access_token"));
		assertEquals("r", json.getString("refresh_token"));
		assertEquals("Bearer", json.getString("token_type"));
		assertEquals(1700000000L, json.getLong("expires_in"));

		ApiResult error = ResponseBuilder.errorResponse(403).setError("invalid_grant")
				.setErrorDescription("Invalid username or password").setErrorCode(1000001).setErrorUri(null).build();
		assertEquals(403, error.getStatusCode());
		json = new JSONObject(error.getContent());
		assertEquals("invalid_grant", json.getString("error"));
		assertEquals(1000001, json.getInt("errorCode"));
		assertFalse(json.has("error_uri"));
	}

	@Test
	void passwordGrantRequestReadsClientFromParametersOrBasicHeader() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", GrantType.PASSWORD.toString());
		params.put("username", "admin");
		params.put("password", "secret");
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString("webconsoleapp:s3:cr".getBytes(StandardCharsets.UTF_8)));

		OAuthRequest req = new OAuthRequest(TestRequests.request(headers, params, null));
		assertEquals("webconsoleapp", req.getClientId());
		assertEquals("s3:cr", req.getClientSecret());
		assertEquals("admin", req.getUsername());
		assertEquals("secret", req.getPassword());

		params.put("client_id", "other");
		assertEquals("other", new OAuthRequest(TestRequests.request(headers, params, null)).getClientId());

		params.remove("password");
		OAuthError e = assertThrows(OAuthError.class, () -> new OAuthRequest(TestRequests.request(null, params, null)));
		assertEquals("invalid_request", e.getError());
		assertEquals(1000006, e.getErrorCode());

		Map<String, String> refresh = new HashMap<String, String>();
		refresh.put("grant_type", "refresh_token");
		assertEquals(null, new OAuthRequest(TestRequests.request(null, refresh, null)).getRefreshToken());
		assertThrows(OAuthError.class, () -> new OAuthRequest(TestRequests.request(null, new HashMap<String, String>(), null)));
	}

	@Test
	void bearerTokenComesFromTheAuthorizationHeader() throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer  eyJ.payload.sig ");
		assertEquals("eyJ.payload.sig",
				new OAuthResourceRequest(TestRequests.request(headers, null, null), TokenLocation.HEADER).getAccessToken());

		headers.put("Authorization", "Basic abc");
		assertThrows(OAuthError.class, () -> new OAuthResourceRequest(TestRequests.request(headers, null, null), TokenLocation.HEADER));
	}

	@Test
	void refreshTokensAreFreshHexKeys() throws Exception {
		TokenIssuerImpl issuer = new TokenIssuerImpl(new TokenKeyProvider());
		String a = issuer.generateRefreshToken();
		String b = issuer.generateRefreshToken();
		assertTrue(a.matches("[0-9a-f]{32}"));
		assertNotEquals(a, b);
	}

	@Test
	void clockCountsSecondsLikeJwtExp() {
		long now = System.currentTimeMillis() / 1000L;
		assertTrue(Math.abs(Clock.now() - now) <= 1);
		assertEquals(Clock.now(), Clock.nowInSeconds(), 1);
		long inOneHour = Clock.hoursFromNow(1).getTime() / 1000L - now;
		assertTrue(inOneHour >= 3599 && inOneHour <= 3601);
		long inOneDay = Clock.daysFromNow(1).getTime() / 1000L - now;
		assertTrue(inOneDay >= 23 * 3600 && inOneDay <= 25 * 3600);
	}
}
