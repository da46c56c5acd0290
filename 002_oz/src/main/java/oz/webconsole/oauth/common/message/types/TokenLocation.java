package oz.webconsole.oauth.common.message.types;

/**
 * Where a protected-resource request carries its access token (RFC 6750 section 2).
 */
public enum TokenLocation {
    HEADER,
    BODY,
    QUERY
}
