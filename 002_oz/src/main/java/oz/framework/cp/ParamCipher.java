/*
 * Static helpers that pass parameter strings or bytes to ParamEncrypter, ParamDecrypter and
 * StringDigest, giving as key either the bytes of one fixed constant string or a four-byte
 * big-endian encoding of an int key index.
 */
package oz.framework.cp;

import oz.framework.cp.io.ParamDecrypter;
import oz.framework.cp.io.ParamEncrypter;
import oz.framework.cp.io.StringDigest;

public class ParamCipher {
	public static String decryptParam(String param) {
		return ParamDecrypter.decrypt("PARAM_KEY_PLACEHOLDER".getBytes(), param);
	}
	
	public static String encryptParam(String param) {
		return ParamEncrypter.encrypt("PARAM_KEY_PLACEHOLDER".getBytes(), param);
	}
	
	public static String encryptParamWithFlag(String param,boolean flag) {
		return ParamEncrypter.encrypt("PARAM_KEY_PLACEHOLDER".getBytes(), param,flag);
	}
	
	public static String decryptParamWithKeyIndex(String param, int key) {
		return ParamDecrypter.decrypt(intToBytes(key), param);
	}
	
	public static String encryptParamWithKeyIndex(String param,int key) {
		return ParamEncrypter.encrypt(intToBytes(key), param);
	}

	public static String digestString(String str) {
		return StringDigest.digest(str);
	}
	
	public static byte[] decryptBytes(byte[] bytes) {
		return ParamDecrypter.decrypt("PARAM_KEY_PLACEHOLDER".getBytes(), bytes);
	}

	public static byte[] decryptBytesWithKey(byte[] bytes, byte[] key) {
		return ParamDecrypter.decrypt(bytes, key);
	}
	
	/**
	 * Converts an int to four bytes, high order first.
	 */
	public static byte[] intToBytes(int v) 
	{

	    // Example: v = 0x01020304 gives {1, 2, 3, 4}; v = -1 gives four bytes of value -1, because
	    // each cast to byte keeps only the low eight bits of the shifted value.
	    byte[] r = new byte[4];

	    r[0] = (byte) (v >> 24);
	    r[1] = (byte) (v >> 16);
	    r[2] = (byte) (v >>  8);
	    r[3] = (byte) v;

		return r;
	}
}
