/*
 * Loads the HMAC key that JsonWebToken uses to sign and check tokens, and holds the helpers that
 * read and write the encoded records the key comes from. loadKey picks the source from the
 * repository type: below 2 it reads the pass file of the local repository, otherwise the first row
 * of the oz_jwt table. Each loader returns at once when signingKey is already set. On success it
 * stores the same array in JsonWebToken.signingKey, so loadKey has to run before tokens are made
 * or checked. decodeRecord, encodeRecord and saveRecord share one character encoding, and
 * decodeString applies the same decoding to the database column.
 */
package oz.webconsole.oauth;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StringUtil;

public class OAuthKeys {
    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + "." + "Common");

    /**
     * These are public and not final, so any code may reassign them.
     */
    public static String clientId = "webconsoleapp";
    public static String clientSecret = "oauth2clientsecret";
    public static String authCodeKey = "oauth2authcode";

    /**
     * -1 means not yet known; getRepositoryType caches the first value it obtains.
     */
    public static int repositoryType = -1;
    public static int getRepositoryType(){
        if(repositoryType > -1){
            return repositoryType;
        }

        // If the factory throws, the field stays -1, so the next call tries again, and loadKey,
        // seeing -1 as below 2, takes the file branch.
        try {
            repositoryType = oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory.getInstance().getRepositoryTypeAsInt();
        } catch (Throwable th) {

        }

        return repositoryType;
    }

    public static void loadKeyFromFile(){
        // A key that is already loaded is kept; neither loader replaces it.
        if(signingKey!=null)return;
        // The cast throws ClassCastException when the repository is not a local one, and the outer
        // catch swallows it, leaving the key unset.
        try {
            //Repository 상태값 읽어오기
            oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter ozRepository
                    = (oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter)oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory.getInstance().getOZRepository();

            String sPassFile = oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter.PASS_FILE;

            File passFile = new File(sPassFile);
            // Without a pass file, a random UUID string becomes the key. It is kept only in
            // memory, so a fresh class load makes a new key and tokens signed before it no longer
            // verify.
            if (!passFile.exists()) {
                signingKey = UUID.randomUUID().toString().getBytes("UTF-8");
                oz.webconsole.oauth.jwt.JsonWebToken.signingKey = signingKey;
                return;
            }

            //유저 정보 존재한다면,
            String publicKey = "";

            oz.framework.cp.io.OZDataInputStream in = null;
            try {
                in = new oz.framework.cp.io.OZDataInputStream(new FileInputStream(sPassFile));
                String sPass = in.readString();
                // decodeRecord may rewrite the file with a generated id when the record has only
                // two fields; the third field, that id, is taken as the key.
                String[] pass = decodeRecord(sPassFile,sPass);
                publicKey = pass[2];
            } catch (IOException e) {
                logger.warn(e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
            }

            signingKey = publicKey.getBytes("UTF-8");
            oz.webconsole.oauth.jwt.JsonWebToken.signingKey = signingKey;

        } catch (Throwable th) {

        }
    }

    public static void loadKey(){
        if(getRepositoryType() < 2){
            loadKeyFromFile();
        } else {
            loadKeyFromDatabase();
        }
    }

    /**
     * Shared cache of the loaded key; null means not loaded, which lets either loader try again.
     */
    static byte[] signingKey = null;

    public static void loadKeyFromDatabase(){
        if(signingKey!=null)return;

        oz.framework.db.OZConnection dbConn = null;
        Statement stmt = null;
        oz.framework.repositoryex.adapter.rdb.OZRDBUtil db = null;
        ResultSet rs = null;


        try {
            //Repository 상태값 읽어오기
            oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter ozRepository = (oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter) oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory.getInstance().getOZRepository();
            db =  ozRepository.db;
            dbConn = db.getConn();

            stmt = dbConn.createStatement();

            StringBuilder table = new StringBuilder();
            table.append("SELECT iss,subject,client_id,public_key from ");
            table.append(db.getTableName("oz_jwt"));
            rs = stmt.executeQuery(table.toString());

            // Only the first row is read; with no rows the key stays null and a later call queries
            // again.
            if(rs.next()){
                // The column holds hex text in the record encoding: decodeString turns it back
                // into hex digits, and hexToBytes turns those into the key bytes.
                signingKey = StringUtil.hexToBytes(decodeString(rs.getString("public_key")));
                oz.webconsole.oauth.jwt.JsonWebToken.signingKey = signingKey;

            }
        } catch (Exception e) {
            // Any failure, including a cast failure for a repository that is not an RDB one, is
            // logged and leaves the key unset.
            logger.error(e.getMessage(), e);
            return;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ignored) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (Exception ignored) {
                }
            }

            // The connection is handed back through freeConn rather than closed here.
            if (db != null){
                db.freeConn(dbConn);
            }
        }
    }

    /**
     * Each output byte comes from two input chars: the first minus 'D' gives the low nibble, the
     * second minus 'a' gives the high one, and the result is XORed with '\\' plus the byte index.
     * For example, "Qb" at index 0 gives 13 | 1<<4 = 0x1D, and 0x1D ^ 0x5C = 0x41, 'A'. A trailing
     * odd char is ignored.
     */
    public static String[] decodeRecord(String path, String st){
        final char[] chars = st.toCharArray();
        final byte[] bytes = new byte[chars.length/2];

        int src = 0;
        for( int ii=0; ii<bytes.length; ii++ ) {
            bytes[ii] =  (byte)((((chars[src++]-'D')|((chars[src++]-'a')<<4)))^('\\' + ii));
        }

        String decoded = new String(bytes);
        int first = decoded.indexOf('\t');
        String id = "";

        String name = "";
        String pass = null;
        if(first < 0){
            // no separator: return the raw input as the password field
            name = null;
            pass = st;
        } else {
            name = decoded.substring(0,first);
            pass = decoded.substring(first+1);
            int keyIndex = pass.indexOf('\t');
            // With only a name and a pass, a random UUID id is made and the file at path is
            // rewritten so later reads return the same id; a failed write is not reported here.
            if(keyIndex < 0){
                id = UUID.randomUUID().toString();
                saveRecord(path,name, pass, id);
            } else {
                // Everything after the second tab, any further tabs included, becomes the id.
                id = pass.substring(keyIndex + 1);
                pass = pass.substring(0, keyIndex);
            }
        }
        return new String[]{name, pass, id};
    }

    /**
     * Inverse of decodeRecord: the tab-joined fields become bytes in the platform default charset,
     * each byte is XORed with '\\' plus its index, and each is written as a low-nibble char from
     * 'D' and a high-nibble char from 'a', so the output is twice the byte count.
     */
    private static String encodeRecord(String name, String pass, String id){
        final StringBuffer sb = new StringBuffer();
        byte[] b = (name + '\t' + pass + '\t' + id).getBytes() ;
        for( int ii=0; ii<b.length; ii++ ) {
            int i=(b[ii]^('\\' + ii));
            sb.append((char)('D'+(i&0xf)));
            sb.append((char)('a'+((i>>4)&0xf)));
        }
        return sb.toString();
    }
    /**
     * Same decoding as decodeRecord without splitting into fields; null or empty input gives an
     * empty string.
     */
    public static String decodeString(String st){
        if(st==null||st.length()<=0)return "";
        final char[] chars = st.toCharArray();
        final byte[] bytes = new byte[chars.length/2];

        int src = 0;
        for( int ii=0; ii<bytes.length; ii++ ) {
            bytes[ii] =  (byte)((((chars[src++]-'D')|((chars[src++]-'a')<<4)))^('\\' + ii));
        }

        return new String(bytes);
    }
    /**
     * Overwrites the file at path with one encoded record; returns false on an IOException while
     * opening or writing, and true otherwise.
     */
    public static boolean saveRecord(String path,String name, String s, String r) {
        oz.framework.cp.io.OZDataOutputStream o = null;
        try {
            o = new oz.framework.cp.io.OZDataOutputStream(new BufferedOutputStream(new FileOutputStream(path, false)));
            o.writeString(encodeRecord(name, s, r));
            o.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (o != null) {
                    o.close();
                }
            } catch (IOException ignored) {
            }
        }

        return true;
    }
}
