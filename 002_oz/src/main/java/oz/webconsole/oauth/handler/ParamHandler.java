package oz.webconsole.oauth.handler;

import java.util.Map;
import java.util.Vector;

import oz.webconsole.oauth.common.exception.HandlerException;
import oz.webconsole.oauth.provider.model.OAuthClient;

/**
 * Copies request parameters onto an OAuth client model.
 */
public interface ParamHandler {

    OAuthClient apply(OAuthClient model, Map params, Vector paramNames) throws HandlerException;
}
