/*
 * Converts Base64 key text into RSA or EC key objects, signs and RSA-encrypts strings with a
 * private key, runs AES with an IV over data keyed by a string, and builds storage paths from
 * document ids. A PrivateKey from decodePrivateKey is the input that sign and
 * encryptWithPrivateKey take. Each of the six crypto methods catches any Exception, including ones
 * from null or malformed arguments, and rethrows it as a QRCodeException with code 29000002 and
 * the original message.
 */
package oz.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.qrcode.QRCodeException;
import oz.framework.qrcode.QRCodeConstants;

/**
 * AES encryption/decryption, RSA/EC key handling, digital signing, file path construction.
 */
public class CryptoUtils {

    private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAndFUjnoBuf1SCLnpUSbULJ4JRKoH/4O74OQC8yPnAid5ig2hfv7PrMfEChGSdE0atAhq8KFeHI0EusrnvPdrxtbhtEY/w6yV7GukVZfFteiM2vZwXQRJ/33Oz/X2kSL+UCVu6wDn/T9fyeYOHJwA5hwiUp5LSObly4H6R7AyXjuVATXqHn7ib74TQrJGzfYy1JVcEsKyuw2Q2clAngW/+MGQIhGC3jwdTgCHsjrxJGlP4IolKUtDRKn7DTZ4BXHqJxBI+xO3pnHYh5dE7s/s7piaPjlq+9CsOHgvpEZYXN+GMY9EZc6uOic5By90fVBi1GTmF/Gww5Vdmdj0lcCNawIDAQAB";
    private static String privateKey = "PRIVATE_KEY_PLACEHOLDER";

    public static String getPrivateKey() {
        return privateKey;
    }

    public static String getPublicKey() {
        return publicKey;
    }

    /**
     * Only a type equal to QRCodeConstants.rsaAlgorithm, ignoring case, selects the RSA factory;
     * every other value goes to the EC branch, and a null type fails inside the try and surfaces
     * as QRCodeException.
     */
    public static PublicKey decodePublicKey(String pubKey, String type) throws QRCodeException {
        try {
            byte[] pubdecode = Base64.decode(pubKey);
            X509EncodedKeySpec pubkeySpec = new X509EncodedKeySpec(pubdecode);
            PublicKey publicKey = null;
            KeyFactory KF = null;
            if (type.equalsIgnoreCase(QRCodeConstants.rsaAlgorithm)) {
                KF = KeyFactory.getInstance(QRCodeConstants.rsaAlgorithm);
            } else {
                // Bouncy Castle is registered before the lookup by QRCodeConstants.ecAlgorithm;
                // addProvider leaves the provider list unchanged when a provider of that name is
                // already installed, so repeat calls add nothing.
                Security.addProvider(new BouncyCastleProvider());
                KF = KeyFactory.getInstance(QRCodeConstants.ecAlgorithm);
            }
            publicKey = KF.generatePublic(pubkeySpec);
            return publicKey;
        } catch (Exception ex) {
            QRCodeException se = new QRCodeException(29000002, ex.getMessage());
            throw se;
        }
    }

    public static PrivateKey decodePrivateKey(String priKey, String type) throws QRCodeException {
        try {
            byte[] pridecode = Base64.decode(priKey);
            PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(pridecode);
            PrivateKey privateKey = null;
            KeyFactory KF = null;
            if (type.equalsIgnoreCase(QRCodeConstants.rsaAlgorithm)) {
                KF = KeyFactory.getInstance(QRCodeConstants.rsaAlgorithm);
            } else {
                Security.addProvider(new BouncyCastleProvider());
                KF = KeyFactory.getInstance(QRCodeConstants.ecAlgorithm);
            }
            privateKey = KF.generatePrivate(pkcs8);
            return privateKey;
        } catch (Exception ex) {
            QRCodeException se = new QRCodeException(29000002, ex.getMessage());
            throw se;
        }
    }

    /**
     * Signs the message bytes in the platform default charset using
     * QRCodeConstants.signatureAlgorithm, so the key's type must suit that algorithm; the
     * signature comes back as Base64.
     */
    public static String sign(String message, PrivateKey pri) throws QRCodeException {
        try {
            Signature sig = Signature.getInstance(QRCodeConstants.signatureAlgorithm);
            sig.initSign(pri);
            sig.update(message.getBytes());
            return Base64.encode(sig.sign());
        } catch (Exception ex) {
            QRCodeException se = new QRCodeException(29000002, ex.getMessage());
            throw se;
        }
    }

    /**
     * A single doFinal handles the whole input, so the string's default-charset bytes must fit in
     * one RSA operation with this key; longer input throws and is wrapped.
     */
    public static String encryptWithPrivateKey(String s, PrivateKey pri) throws QRCodeException {
        try {
            Cipher cp = Cipher.getInstance(QRCodeConstants.rsaAlgorithm);
            cp.init(Cipher.ENCRYPT_MODE, pri);
            byte[] dataBytes = cp.doFinal(s.getBytes());
            return Base64.encode(dataBytes);
        } catch (Exception ex) {
            QRCodeException se = new QRCodeException(29000002, ex.getMessage());
            throw se;
        }
    }

    public static String encryptAes(byte[] decryptedStream, String key) throws QRCodeException {
        SecretKeySpec skeySpec;
        try {
            // The IV is the key's first 16 characters, turned into bytes with the platform default
            // charset; a key shorter than 16 characters makes substring throw.
            String iv = key.substring(0, 16);
            // The AES key is always 32 bytes: the key string's bytes in
            // QRCodeConstants.charsetName are copied up to 32 and the rest stay zero, so a 20-byte
            // key fills bytes 0 to 19 and leaves 20 to 31 zero.
            byte[] aesKey = new byte[32];
            byte[] temp = null;
            try {
                temp = key.getBytes(QRCodeConstants.charsetName);
            } catch (UnsupportedEncodingException ux) {
            }
            int len = temp.length;
            if (len > aesKey.length) {
                len = aesKey.length;
            }
            System.arraycopy(temp, 0, aesKey, 0, len);
            skeySpec = new SecretKeySpec(aesKey, QRCodeConstants.aesAlgorithm);
            Cipher cipher = Cipher.getInstance(QRCodeConstants.aesCbcTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] encrypted = cipher.doFinal(decryptedStream);
            return Base64.encode(encrypted);
        } // try ends
        catch (Exception ex) {
            QRCodeException se = new QRCodeException(29000002, ex.getMessage());
            throw se;
        }
    }

    /**
     * Uses the same IV and 32-byte key derivation as encryptAes and expects its Base64 output, but
     * returns the recovered bytes Base64-encoded again, so callers must decode the result to get
     * the original data.
     */
    public static String decryptAes(String encryptedData, String key) throws QRCodeException {
        Cipher cipher;
        try {
            String iv = key.substring(0, 16);
            byte[] aesKey = new byte[32];
            byte[] temp = key.getBytes(QRCodeConstants.charsetName);
            System.arraycopy(temp, 0, aesKey, 0, Math.min(temp.length, aesKey.length));
            cipher = Cipher.getInstance(QRCodeConstants.aesCbcTransformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, QRCodeConstants.aesAlgorithm), new IvParameterSpec(iv.getBytes()));
            byte[] original = cipher.doFinal(Base64.decode(encryptedData));
            return Base64.encode(original);
        } catch (Exception ex) {
            QRCodeException se = new QRCodeException(29000002, ex.getMessage());
            throw se;
        }
    }

    public static String buildFilePath(String folder, String docId, long versionId, String prefixFileName, String suffixFileName) {
        // Each hyphen in docId becomes a separator, and versionId, prefix and suffix follow with
        // no separator between them. The backslash keeps the separator literal in replaceAll's
        // replacement text, where a lone Windows backslash would be read as an escape. On Unix,
        // folder /data, docId a-b, versionId 3, prefix _v and suffix .pdf give /data/a/b3_v.pdf.
        return folder + File.separator + docId.replaceAll("-", "\\" + File.separator) + versionId + prefixFileName + suffixFileName;
    }
}
