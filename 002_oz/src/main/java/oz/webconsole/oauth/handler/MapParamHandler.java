/*
 * Puts the whole request parameter map onto the OAuth client model as one JSON object and returns
 * that same model, wrapping any failure of the conversion or the setter in a HandlerException.
 */
package oz.webconsole.oauth.handler;

import java.util.Map;
import java.util.Vector;

import oz.util.json.JSONObject;
import oz.webconsole.oauth.common.exception.HandlerException;
import oz.webconsole.oauth.provider.model.OAuthClient;
import oz.webconsole.util.MapUtil;

public class MapParamHandler implements ParamHandler
{     
    @Override
    public OAuthClient apply(OAuthClient model, Map params, Vector paramNames) throws HandlerException {
        JSONObject obj = null;
        try {
            obj = MapUtil.toJson(params);
            model.setParameters(obj);
        } catch (Throwable th) {
            throw new HandlerException(th);
        }
        
        return model;
    }      
}
