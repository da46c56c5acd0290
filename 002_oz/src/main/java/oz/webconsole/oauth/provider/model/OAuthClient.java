package oz.webconsole.oauth.provider.model;

import oz.util.json.JSONObject;

/**
 * The client side of an OAuth exchange: the request parameters it sent, as JSON.
 */
public class OAuthClient {

    private JSONObject parameters = new JSONObject();

    public JSONObject getParameters() {
        return parameters;
    }

    public void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }
}
