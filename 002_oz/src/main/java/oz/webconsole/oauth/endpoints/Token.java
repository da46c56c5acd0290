/*
 * Issues OAuth-style tokens for the web console over POST: call hands the request to authorize,
 * which checks the client id and branches on grant_type into a password grant or a refresh-token
 * grant, and call writes the resulting ApiResult as JSON. The password grant checks the caller's
 * IP, refuses the user named guest, authenticates against the repository, and builds an access JWT
 * plus a refresh token. OAuthKeys.getRepositoryType() decides how refresh tokens work: for type 2
 * an opaque token from TokenIssuer is stored with the access token in repository tables and later
 * looked up there; for any other type the refresh token is itself a JWT with subject
 * ozwebconsole_refresh. Database helpers each take a connection from the repository adapter's
 * OZRDBUtil and give it back in finally.
 */
package oz.webconsole.oauth.endpoints;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import oz.framework.cp.io.Environment;
import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.oauth.OAuthKeys;
import oz.webconsole.oauth.common.exception.HandlerException;
import oz.webconsole.oauth.common.exception.OAuthError;
import oz.webconsole.oauth.common.model.ApiResult;
import oz.webconsole.oauth.common.model.types.GrantType;
import oz.webconsole.oauth.common.util.Clock;
import oz.webconsole.oauth.token.TokenIssuer;
import oz.webconsole.oauth.token.TokenIssuerImpl;
import oz.webconsole.oauth.token.TokenKeyProvider;
import oz.webconsole.oauth.request.OAuthRequest;
import oz.webconsole.oauth.response.ResponseBuilder;
import oz.webconsole.oauth.jwt.JsonWebToken;
import oz.webconsole.util.StringUtil;

/**
 * Only POST is handled; for any other method call returns without writing anything to the
 * response.
 */
public class Token extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Token");

	/**
	 * HTTP status used for the error result built when authorize throws HandlerException.
	 */
	final int notFoundStatus = 404;

	public static final String INVALID_CLIENT_DESCRIPTION = "Client authentication failed (e.g., unknown client, no client authentication "
			+ "included, or unsupported authentication method)."; 

	@Override
	public void call(OZHttpServletRequest req,OZHttpServletResponse resp) {
		String method = req.getMethod();
		if (method.equals("POST")) {	
			ApiResult result =null;
			try {
				result = authorize(req);
			} catch (HandlerException e) {
				// If building this error result also throws, that exception is swallowed and
				// result stays null when it reaches sendAsJson.
				try {
					// The exception message fills both error and error_description, and the
					// request's redirect_uri is echoed as the error URI.
					result = ResponseBuilder.errorResponse(notFoundStatus).setError(e.getMessage())
						.setErrorDescription(e.getLocalizedMessage()).setErrorUri(req.getParameter("redirect_uri")).build();
				} catch (HandlerException e1) {
				}
			}
			sendAsJson(resp, result);
		}
	}

	public ApiResult authorize(final OZHttpServletRequest req) throws HandlerException {
		try {
			final OAuthRequest oauthReq = new OAuthRequest(req);

			TokenIssuer tokenIssuer = new TokenIssuerImpl(new TokenKeyProvider());
		    JsonWebToken jwt = null;

			// Exact, case-sensitive match against OAuthKeys.clientId; a null client id makes
			// equals return false, giving invalid_client.
			if(!isClientIdValid(oauthReq.getClientId())) {
				return invalidClientResponse();
			}
			String username = oauthReq.getUsername();

			// A grant_type matching neither GrantType value falls through to the generic
			// invalid_request response at the end.
			if ( oauthReq.getParameter("grant_type").equals(GrantType.PASSWORD.toString() ) ) {
				// Order matters for the reported error: a denied IP is reported before the guest
				// refusal, and both before a wrong password.
				if(!checkIpAllowed(req, oauthReq.getUsername(), oauthReq.getPassword()))
					return ipDeniedResponse();
				if(oauthReq.getUsername().equalsIgnoreCase("guest"))
					return guestDeniedResponse();
				if(!authenticateUser(req, oauthReq.getUsername(), oauthReq.getPassword()))
					return invalidGrantResponse();

				int repositoryType = OAuthKeys.getRepositoryType();
				String accessToken = "";
				String refreshToken;

				JSONObject token_payload = new JSONObject();
				token_payload.put("sub", "ozwebconsole");
				token_payload.put("userid", username);

				// The access token lives one hour and the refresh token one day; getTime() is in
				// milliseconds, so dividing by 1000 gives epoch seconds for exp, e.g. 5,000,999 ms
				// becomes 5,000 s.
				Date expires = Clock.hoursFromNow(1);
				Date expires_refresh = Clock.daysFromNow(1);
				long expire_refresh_token = expires_refresh.getTime() / 1000L;

				if(repositoryType == 2) 
					refreshToken = tokenIssuer.generateRefreshToken();
				else {
					// The one payload object is reused: it is briefly given the refresh subject
					// and the one-day exp, serialized, and then switched back.
					token_payload.put("exp", expire_refresh_token);
					token_payload.put("sub", "ozwebconsole_refresh");
					jwt = new JsonWebToken(token_payload, req);
					refreshToken = jwt.toString();
					jwt = null;
					// Restoring the subject is required, because the non-type-2 refresh branch
					// accepts any valid JWT whose subject is ozwebconsole_refresh; without this
					// line the access token would also pass as a refresh token.
					token_payload.put("sub", "ozwebconsole");
				}

				// This overwrites the "exp" already put on the same payload object. The refresh
				// JWT was serialized above, so it keeps its own value. Build the
				// refresh JWT before this line or both tokens get the same exp.
				token_payload.put("exp", expires.getTime() / 1000L);
				jwt = new JsonWebToken(token_payload, req);
				accessToken = jwt.toString();
				jwt=null;

				// expires_in is given the access token's expiry as absolute epoch seconds, not a
				// count of seconds remaining.
				final ApiResult apiResult = ResponseBuilder.tokenResponse(200).setAccessToken(accessToken).setRefreshToken(refreshToken)
						.setTokenType("Bearer").setExpiresIn(expires.getTime() / 1000L).buildJson();

				// Tokens are stored after the response is built; if storeTokens throws OAuthError,
				// the outer catch returns a 403 invalid_request with code 1000007 instead of the
				// tokens.
				if(repositoryType == 2)
					storeTokens(accessToken, refreshToken, username, oauthReq.getClientId(), oauthReq.getClientSecret(), expires_refresh, expires);
				return apiResult;
				//Refresh Token
			}else if ( oauthReq.getParameter("grant_type").equals(GrantType.REFRESH_TOKEN.toString() ) ) {
				final int repositoryType = OAuthKeys.getRepositoryType();
				final String refreshToken = oauthReq.getRefreshToken();

				// The OAuthError raised here is caught at the bottom of authorize, which keeps
				// code 1000006 but replaces the description with the generic text.
				if(StringUtil.isEmpty(refreshToken))
					throw OAuthError.create("invalid_request", "Missing required parameter: refresh_token",
							1000006);
				if(repositoryType == 2) {
					// loadRefreshToken returns an empty object both for an unknown token and after
					// a database error, so a missing user_id covers both cases.
					final JSONObject refeshTokenObj = loadRefreshToken(refreshToken);
					if(refeshTokenObj.has("user_id")) {
						if(!userExists(req, refeshTokenObj.getString("user_id")))
							return invalidGrantResponse();
						// The stored user must still exist and pass the IP check; the password
						// handed to that check is whatever this refresh request carries.
						if(!checkIpAllowed(req, refeshTokenObj.getString("user_id"), oauthReq.getPassword()))
							return ipDeniedResponse();
					}
					else 
						return ResponseBuilder.errorResponse(403)
								.setError("invalid_token").
								setErrorCode(1000008).setErrorDescription("Request token used when not allowed.").buildJson();

					// The stored expiry is in milliseconds and is compared with now in whole
					// seconds, so a token is still accepted during its final second: expires
					// 10,500 ms gives 10 s, accepted at now 10, rejected at now 11.
					final long refreshTokenExpire = refeshTokenObj.getLong("expires");
					final Date refreshTokenExpireDate = new Date(refreshTokenExpire);			
					final long now = Clock.nowInSeconds();

					if(refreshTokenExpireDate.getTime() / 1000L < now)
						return ResponseBuilder.errorResponse(403)
								.setError("invalid_token")
								.setErrorCode(1000008)
								.setErrorDescription("The refresh token provided has expired.")
								.buildJson();				 

					// The refreshed access token gets a one-day exp, not the password grant's one
					// hour; no new refresh token is issued and nothing is stored.
					Date expires = Clock.daysFromNow(1);
					final long expire_refresh_token = expires.getTime() / 1000L;

					JSONObject token_payload = new JSONObject();
					token_payload.put("sub", "ozwebconsole");
					token_payload.put("userid", refeshTokenObj.getString("user_id"));
					token_payload.put("exp", expire_refresh_token);
					jwt = new JsonWebToken(token_payload, req);

					final String newAccessToken = jwt.toString();
					final ApiResult apiResult = ResponseBuilder.tokenResponse(200).setAccessToken(newAccessToken)
							.setTokenType("Bearer").setExpiresIn(expire_refresh_token).buildJson();
					return apiResult;
				}
				else {
					final Date expires = Clock.daysFromNow(1);
					final long expire_refresh_token = expires.getTime() / 1000L;
					try {
						
						// The refresh token is parsed as a JWT; it is accepted only if it is valid
						// and carries the refresh subject, so an access token with subject
						// ozwebconsole is rejected here.
						jwt = new JsonWebToken(refreshToken);
						if(jwt.isValid() && "ozwebconsole_refresh".equals(jwt.getSubject())) {

							JSONObject token_payload = new JSONObject();
							token_payload.put("sub", "ozwebconsole");
							token_payload.put("userid", jwt.getUserId() );
							token_payload.put("exp", expire_refresh_token);
							
							JsonWebToken newjwt = new JsonWebToken(token_payload, req);
							final ApiResult apiResult = ResponseBuilder.tokenResponse(200).setAccessToken(newjwt.toString())
									.setTokenType("Bearer").setExpiresIn(expire_refresh_token).buildJson();
							return apiResult;
							
						}
						else {
							// Thrown so that the catch just below turns this message into the
							// error_description.
							throw new WebConsoleException("The refresh token provided has expired.");
						}
					} catch (Exception e) {
						// Any failure here, including a token that cannot be parsed, becomes 403
						// invalid_token with code 1000008 and the exception's message.
						return ResponseBuilder.errorResponse(403)
								.setError("invalid_token").
								setErrorCode(1000008).setErrorDescription(e.getMessage()).buildJson();
					}
					
				}
			}
			return ResponseBuilder.errorResponse(403)
					.setError("invalid_request").setErrorDescription("Invalid OAuth Request to the protected resource").buildJson();

		} catch (OAuthError e) {
			// The OAuthError's own code is kept, but its description is replaced by the generic
			// text.
			return ResponseBuilder
					.errorResponse(403).setError("invalid_request")
					.setErrorCode(e.getErrorCode()).setErrorDescription("Invalid OAuth Request to the protected resource").buildJson();
		}
	}
	private ApiResult invalidClientResponse() throws HandlerException {
		return ResponseBuilder
				.errorResponse(403)
				.setError("invalid_client")
				.setErrorDescription(INVALID_CLIENT_DESCRIPTION)
				.setErrorCode(1000001)
				.buildJson();
	}
	/**
	 * Shares code 1000001 with invalidClientResponse; the error field, invalid_grant or
	 * invalid_client, tells them apart.
	 */
	private ApiResult invalidGrantResponse() throws HandlerException {
		return ResponseBuilder
				.errorResponse(403)
				.setError("invalid_grant")
				.setErrorDescription("Invalid username or password")
				.setErrorCode(1000001)
				.buildJson();
	}
	private ApiResult ipDeniedResponse() throws HandlerException {
		return ResponseBuilder
				.errorResponse(403)
				.setError("invalid_grant")
				.setErrorDescription("Deny access to ip address")
				.setErrorCode(1000004)
				.buildJson();
	}
	/**
	 * Has the same description as ipDeniedResponse; only code 1000003, against 1000004, tells a
	 * guest refusal from an IP denial.
	 */
	private ApiResult guestDeniedResponse() throws HandlerException {
		return ResponseBuilder
				.errorResponse(403)
				.setError("invalid_grant")
				.setErrorDescription("Deny access to ip address")
				.setErrorCode(1000003)
				.buildJson();
	}
	private boolean isClientIdValid(final String client_id) {
		return OAuthKeys.clientId.equals(client_id);
	}


	/**
	 * Inserts one refresh-token row and then one access-token row that refers back to the refresh
	 * token; any failure rolls the connection back, is logged and is rethrown as OAuthError code
	 * 1000007.
	 */
	private void storeTokens(final String accessToken, final String refreshToken, final String userId, 
			final String clientId, final String clientSecret, final Date refreshTokenExpire, final Date accessTokenExpire) throws OAuthError {
		OZConnection conn = null;
		PreparedStatement ps = null;
		OZRDBUtil db = null;

		try {
			OZRDBRepositoryAdapter adapter = (OZRDBRepositoryAdapter) OZRepositoryAdapterFactory.getInstance().getOZRepository();
			db = adapter.db;
			conn = db.getConn();

			StringBuffer sql = new StringBuffer(" INSERT INTO ");
			sql.append(db.getTableName("oz_refresh_token"));
			// VALUES has no column list, so the bound token, user id and client id, followed by
			// the expiry and the current time, must match the table's column order; the dates are
			// inlined through db.toDateType rather than bound.
			sql.append(" VALUES(?,?,?,"+ db.toDateType(refreshTokenExpire) +","+ db.toDateType(new Date()) +" ) ");
			logger.debug(" INSERT INTO " + db.getTableName("oz_refresh_token"));
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, refreshToken);
			ps.setString(2, userId);
			ps.setString(3, clientId);
			ps.executeUpdate();
			ps.close();
			ps = null;

			sql = new StringBuffer(" INSERT INTO ");
			sql.append(db.getTableName("oz_access_token"));
			// The fifth placeholder sits after the inlined expiry, so the refresh token is bound
			// as parameter 5 even though it is the sixth value.
			sql.append(" VALUES(?,?,?,?,"+ db.toDateType(accessTokenExpire) +",?,"+ db.toDateType(new Date()) +" ) ");
			logger.debug(" INSERT INTO " + db.getTableName("oz_access_token"));
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, accessToken);
			ps.setString(2, userId);
			ps.setString(3, clientId);
			ps.setString(4, clientSecret);
			ps.setString(5, refreshToken);
			ps.executeUpdate();
		} catch (Exception e) {
			conn.rollback();
			logger.error(e.getMessage(), e);

			throw OAuthError.create("db error", "fail to execute query", 1000007);
		} finally {
			if (ps != null)
				try{ ps.close(); ps = null;}catch(Exception e){}
			if (db != null)
				db.freeConn(conn);
		}
	}
	/**
	 * Returns user_id, client_id and expires (epoch milliseconds from the stored timestamp) for
	 * the first matching row, or an empty object when no row matches.
	 */
	private JSONObject loadRefreshToken(final String token_id) throws OAuthError {
		OZConnection conn = null;
		PreparedStatement ps = null;
		OZRDBUtil db = null;
		ResultSet rs = null;
		JSONObject jso = new JSONObject();

		try {
			OZRDBRepositoryAdapter adapter = (OZRDBRepositoryAdapter) OZRepositoryAdapterFactory.getInstance().getOZRepository();
			db = adapter.db;
			conn = db.getConn();
			String sql = "SELECT user_id,client_id,expires from "+db.getTableName("oz_refresh_token")+" where token_id=?";

			ps = conn.prepareStatement(sql);
			ps.setString(1, token_id);
			logger.debug(sql);
			rs = ps.executeQuery();
			if(rs.next()) {
				jso.put("user_id", rs.getString("user_id"));
				jso.put("client_id", rs.getString("client_id"));
				jso.put("expires", rs.getTimestamp("expires").getTime());
			}

		} catch (Exception e) {
			conn.rollback();
			logger.error(e.getMessage(), e);

			// On a database error the partly filled or empty object is returned, and finally still
			// closes resources and frees the connection.
			return jso;
		} finally {
			if(rs != null)
				try{ rs.close(); rs=null;}catch(Exception e){}
			if (ps != null)
				try{ ps.close(); ps = null;}catch(Exception e){}
			if (db != null)
				db.freeConn(conn);
		}

		return jso;
	}
	// Checks whether a user with the given name exists in the repository.
	private boolean userExists(final OZHttpServletRequest req, final String userName) throws OAuthError {
		OZConnection conn = null;
		PreparedStatement ps = null;
		ResultSet  rs = null;
		OZRDBUtil db = null;
		boolean users = false;
		try {
			OZRDBRepositoryAdapter adapter = (OZRDBRepositoryAdapter) OZRepositoryAdapterFactory.getInstance().getOZRepository();
			db = adapter.db;
			String sql = "SELECT * FROM "+db.getTableName("oz_user")+" WHERE name =?";
			conn = db.getConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			logger.debug(sql);
			rs = ps.executeQuery();
			// Any matching row is enough; on a database error false is returned, which callers
			// treat as an unknown user.
			if(rs.next())
				users = true;
		} catch (Exception e) {
			conn.rollback();
			logger.error(e.getMessage(), e);

			return users;
		} finally {
			if (rs != null)
				try{ rs.close(); rs = null;}catch(Exception e){}
			if (ps != null)
				try{ ps.close(); ps = null;}catch(Exception e){}
			if (db != null)
				db.freeConn(conn);
		}

		return users;
	}

	/**
	 * Success is signalled only by the absence of exceptions: the IP check and then the repository
	 * login must both return normally, and any exception yields false.
	 */
	private boolean authenticateUser(final OZHttpServletRequest req, final String userName, final String userPassword) {
		try {
			OZRepositoryAdapterManager rm = OZRepositoryAdapterFactory.getInstance();
			IOZRepository repository = rm.getOZRepository();

			Environment env = new Environment();
			env.setUser(userName);
			env.setPasswd(userPassword);
			
			env.setClientIP(req.getRemoteAddr());
			rm.getOZRepository().checkRepositoryAllowip(env, req.getRemoteAddr());

			OZLoginInfoImpl loginInfo = new OZLoginInfoImpl(env);

			repository.checkRepositoryLogin(env.getUser(), env.getPasswd(), loginInfo, req, null);

			IOZRepositoryUser user = rm.getOZRepositoryUser();
			// Login history is recorded only when the repository user object is an
			// OZRepositoryUser.
			if (user instanceof OZRepositoryUser) {
				((OZRepositoryUser) user).addUserLoginHistory(userName, req.getRemoteAddr());
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true unless checkRepositoryAllowip throws; the user name and password are placed in
	 * the Environment passed to that check.
	 */
	private boolean checkIpAllowed(final OZHttpServletRequest req, final String userName, final String userPassword) {
		try {
			OZRepositoryAdapterManager rm = OZRepositoryAdapterFactory.getInstance();

			Environment env = new Environment();
			env.setUser(userName);
			env.setPasswd(userPassword);
			
			env.setClientIP(req.getRemoteAddr());
			rm.getOZRepository().checkRepositoryAllowip(env, req.getRemoteAddr());

		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
