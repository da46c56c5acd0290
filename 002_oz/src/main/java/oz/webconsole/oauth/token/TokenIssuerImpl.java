package oz.webconsole.oauth.token;

import oz.webconsole.oauth.common.exception.OAuthError;

/**
 * Token issuer whose values come from a {@link TokenKeyProvider}.
 */
public class TokenIssuerImpl implements TokenIssuer {

    private final TokenKeyProvider keyProvider;

    public TokenIssuerImpl(TokenKeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    @Override
    public String generateRefreshToken() throws OAuthError {
        return keyProvider.generateValue();
    }
}
