/*
 * Rotates the JWT signing key on an admin-only PUT and answers with a JSON status object. call
 * sends a PUT to SecretKey. SecretKey checks admin rights, then either updates the key in the
 * relational repository and empties both token tables, or rewrites the key record in the local
 * pass file. In both branches the shared static JsonWebToken.signingKey is replaced only after the
 * stored key has been written. Any failure is caught and turned into a status 500 object instead
 * of an exception.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.UUID;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.db.Auth;
import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;
import oz.webconsole.oauth.OAuthKeys;
import oz.webconsole.oauth.jwt.JsonWebToken;

public class Resetsecret extends BaseRestfulService {

    /** Logger */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Resetsecret");

    @Override
    public void call(final OZHttpServletRequest request, final OZHttpServletResponse response) {
        String method = request.getMethod();

        // Only PUT is handled; any other method returns without this method writing a body.
        if (method.equals("PUT")) {
            String result = SecretKey(request);

            sendAsJson(response, result);
        }
    }

    /**
     * Returns status 200 with errorCode 0 on success, 500 with 2000006 when the admin check fails,
     * and 500 with a code from getErrorCode when any step throws.
     */
    public String SecretKey(final OZHttpServletRequest request) {
        JSONObject result = new JSONObject();

        // Declared outside the try so the finally block can close the last statement and return
        // the connection however the method exits.
        PreparedStatement stmt = null;
        OZConnection conn = null;
        OZRDBUtil rdbUtil = null;

        try {
            OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();

            // sID is not declared in this class, so it comes from BaseRestfulService; the whole
            // rotation is skipped unless the repository user passes isCheckAdmin.
            if (repositoryAdapterMgr.getOZRepository().getRepositoryUser().isCheckAdmin(sID, sID)) {
                // Type 2 is handled as the relational repository, as the cast on the next line
                // requires; every other type is cast to the local file adapter.
                if (repositoryAdapterMgr.getRepositoryTypeAsInt() == 2) {
                    rdbUtil = ((OZRDBRepositoryAdapter) repositoryAdapterMgr.getOZRepository()).db;

                    // The UPDATE has no WHERE clause, so it rewrites public_key on every row of
                    // the JWT table.
                    String updateSigningKey = "UPDATE " + rdbUtil.getTableName("oz_jwt") + " SET public_key=?";
                    String deleteRefreshToken = "DELETE FROM " + rdbUtil.getTableName("oz_refresh_token");
                    String deleteAccessToken = "DELETE FROM " + rdbUtil.getTableName("oz_access_token");

                    conn = rdbUtil.getConn();
                    stmt = conn.prepareStatement(updateSigningKey);

                    // The new key is a random UUID string; the database stores its Auth.encode
                    // form, while the in-memory key below is built from the raw UUID.
                    String uuid = UUID.randomUUID().toString();
                    String signingKey = new String(Auth.encode(uuid));

                    stmt.setString(1, signingKey);
                    logger.debug(updateSigningKey);
                    stmt.execute();
                    logger.debug(deleteRefreshToken);
                    // The single stmt variable is reused, so each statement is closed before the
                    // next is prepared; the finally block closes only the one still open.
                    stmt.close();
                    stmt = conn.prepareStatement(deleteRefreshToken);
                    stmt.execute();
                    logger.debug(deleteAccessToken);
                    stmt.close();
                    stmt = conn.prepareStatement(deleteAccessToken);
                    stmt.execute();
                    // Set last, so a failure in any of the three statements leaves the running key
                    // unchanged and the caught exception produces a 500 reply.
                    JsonWebToken.signingKey = StringUtil.hexToBytes(uuid);
                } else {
                    OZLocalRepositoryAdapter localRepositoryAdapter = (OZLocalRepositoryAdapter) repositoryAdapterMgr
                                    .getOZRepository();
                    String pass_file = OZLocalRepositoryAdapter.PASS_FILE;
                    File passF = new File(pass_file);

                    String signingKey = "";

                    // If the pass file is missing, nothing is written and the request still
                    // reports status 200.
                    if (passF.exists()) {
                        String uuid = UUID.randomUUID().toString();
                        signingKey = uuid;

                        byte[] signingKeyBytes = signingKey.getBytes("UTF-8");

                        OZDataInputStream dis = null;

                        try {
                            dis = new OZDataInputStream(new FileInputStream(pass_file));

                            // The first string read from the pass file is decoded into a key pair,
                            // which saveRecord writes back together with the new signing key.
                            String[] keyPair = OAuthKeys.decodeRecord(pass_file, dis.readString());

                            boolean result1 = OAuthKeys.saveRecord(pass_file, keyPair[0], keyPair[1], signingKey);
                            
                            if(!result1){
                                throw new WebConsoleException(2000007, "An error occurred while saving");
                            }
                            
                            JsonWebToken.signingKey = signingKeyBytes;
                        } catch (IOException e) {
                            logger.warn(e);
                            // Rethrown after logging so the outer catch turns it into a 500 reply;
                            // the finally below still closes the stream.
                            throw e;
                        } finally {
                            try {
                                if (dis != null) {
                                    dis.close();
                                    dis = null;
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                result.put("status", 200);
                result.put("errorCode", 0);
                result.put("message", "");
            } else {
                result.put("status", 500);
                result.put("errorCode", 2000006);
                result.put("message", "you don't have permission to access");
            }
        } catch (Exception e) {
            logger.error(e);

            try {
                Hashtable<Integer, String> errTable = new Hashtable<Integer, String>();
                // getErrorCode derives the reply code from the exception, given an empty table and
                // 1000011; the exception message becomes the reply message.
                int errCode = getErrorCode(e, errTable, 1000011);

                result.put("status", 500);
                result.put("errorCode", errCode);
                result.put("message", e.getMessage());
            } catch (JSONException e1) {

            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (Exception e) {
                }
            }

            // rdbUtil is set only in the relational branch, so a connection is freed only when one
            // may have been taken.
            if (rdbUtil != null) {
                rdbUtil.freeConn(conn);

            }
        }

        return result.toString();
    }
}
