package oz.webconsole.oauth.token;

import oz.webconsole.oauth.common.exception.OAuthError;

/**
 * Issues opaque token values.
 */
public interface TokenIssuer {

    String generateRefreshToken() throws OAuthError;
}
