/*
 * Builds, parses and checks HS256 JSON Web Tokens signed with the shared static signingKey, which
 * OAuthKeys fills before use. The issuing constructors fill the payload with sub, userid, exp and
 * an issuer taken from the request, and sign header plus payload at once. The string constructor
 * only splits and parses a token; isValid later checks expiry and recomputes the signature.
 * toString joins the three parts with dots.
 */
package oz.webconsole.oauth.jwt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oz.server.servlet.OZHttpServletRequest;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.webconsole.oauth.common.util.Clock;
import oz.webconsole.util.RequestUtil;

public class JsonWebToken {
  private String header;
  private JSONObject payload = new JSONObject();
  private String signature;

  public static byte[] signingKey = null;

  /**
   * Every instance starts from the same encoded fixed header, which the parsing constructor also
   * uses as the only header it accepts.
   */
  private JsonWebToken() {
    header = encodePart(new JSONObject(
        "{\"alg\":\"HS256\",\"typ\":\"JWT\"}"));
  }
    
  public JsonWebToken(JSONObject tokenAttribute ,OZHttpServletRequest req) {
    this(tokenAttribute.getString("sub"), tokenAttribute.getLong("exp"), tokenAttribute.getString("userid"),req);
  }

  public JsonWebToken(String sub, long exp, String UserID, OZHttpServletRequest req) {
    this();
    payload.put("sub", sub);
    payload.put("userid", UserID);
    payload.put("exp", exp);
    payload.put("iss", RequestUtil.getIssuer(req));

    // sign returns null if the key cannot be used, for example when signingKey is still null.
    signature = sign( header + "." +  encodePart(payload), signingKey );
  }

  public JsonWebToken(String token) throws NoSuchAlgorithmException {
    this();
    //Parse the token
    String[] jwtParts = token.split("\\.");

    if (jwtParts.length != 3) {
      throw new IllegalArgumentException("Invalid Token format");
    }

    // The header must equal the encoded fixed header text exactly; any other header text, even one
    // with the same fields, is refused.
    if (header.equals(jwtParts[0])) {
      header = jwtParts[0];
      payload = new JSONObject(base64Decode(jwtParts[1]));

      if (payload.isEmpty()) {
        throw new JSONException("Payload is Empty: ");
      }

      if (!payload.has("exp")) {
        throw new JSONException("Payload doesn't contain expiry " + payload);
      }
      
      // The signature is only stored here, not checked; isValid does the check.
      signature = jwtParts[2];
    } else {
      throw new NoSuchAlgorithmException("JWT Header is Incorrect: " + jwtParts[0]);
    }
  }

  @Override
  public String toString() {
    return header + "." + encodePart(payload) + "." + signature;
  }


  

    public boolean isValid() {
    // Expiry is checked first, so an expired token is rejected without computing the HMAC.
    boolean timeValid = payload.getLong("exp") > Clock.now();
    if (!timeValid) {
      return false;
    }
    // The payload is encoded again from the parsed JSON, so the recomputed signature matches only
    // when that text equals what was signed; MessageDigest.isEqual compares the bytes in time that
    // does not depend on where they differ.
    String expected = sign( header + "." +  encodePart(payload), signingKey );
    return expected != null
        && MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
  }

  public String getUserId() {
    return payload.getString("userid");
  }

  public String getSubject() {
    return payload.optString("sub");
  }

  /**
   * Uses the platform default charset, whereas sign reads the message as UTF-8.
   */
  private static String encodePart(JSONObject part) {
    try {
      return base64Encode(part.toString().getBytes());
    } catch (Exception ex) {
      return base64Encode(part.toString().getBytes());
    }
  }

  private static String base64Encode(byte[] in) {
      return oz.util.OZBase64.encode(in);
  }

  private static String base64Decode(String in) {
      return new String(oz.util.OZBase64.decode(in));
  }

  private String sign(String message, byte[] key) {
    try {
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec( key, "HmacSHA256"));

        byte[] sig = hmac.doFinal(message.getBytes("UTF-8"));
        
        return base64Encode(sig);
    } catch (Exception ex) {
        Logger.getLogger(JsonWebToken.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
    }
    return null;
  }
}
