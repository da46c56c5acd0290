/*
 * Decrypts a hex-encoded AES-256 CBC ciphertext into a UTF-8 string. decrypt builds the 32-byte
 * key and the 16-byte IV from the same fixed text. It turns the input into bytes with hexToBytes,
 * which cuts each two-character pair with substringSafe. It returns the plaintext, or null after
 * logging any failure.
 */
package oz.framework.cp.io;

import com.ralreto.log4oz.OZLog;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class AesDecryptor {
	
	public static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".AES256InputStream");
	
	/**
	 * Public and not final, so other code can change it; decrypt reads it again on every call.
	 */
	public static String transformation = "AES/CBC/PKCS5Padding";
	
	/**
	 * The first 16 characters of the key text, encoded as UTF-8 in decrypt, give the 16-byte IV
	 * that CBC mode needs.
	 */
	private static final String iv = "REPLACE_WITH_32_CHARACTER_AESKEY".substring(0, 16); // 16 bytes
	
	public static String decrypt(String encoded) {
		String decoded = null;
		
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			byte[] keyBytes = new byte[32]; //256bit
			byte[] b = null;
			try
			{
				b = "REPLACE_WITH_32_CHARACTER_AESKEY".getBytes("UTF-8");
			} catch (UnsupportedEncodingException e)
			{
			}
			// Copies at most 32 bytes; a key text shorter than that would leave the rest of
			// keyBytes zero.
			int len = b.length;
			if (len > keyBytes.length) {
				len = keyBytes.length;
			}
			System.arraycopy(b , 0, keyBytes, 0, len);
			
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivParameter = new IvParameterSpec(iv.getBytes("UTF-8"));
			
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameter);
			byte[] temp = hexToBytes(encoded);
			
			byte[] result = cipher.doFinal(temp);
			decoded = new String(result, "UTF-8");
		} catch (Exception e)
		{
			// Any exception ends here, so decrypt returns null instead of throwing.
			log.error(e.getMessage());
		}
		
		return decoded;
		
	}
	
	private static byte[] hexToBytes(String hex) throws UnsupportedEncodingException{
		byte[] bHex = null;
		
		int len = hex.length();
	
		// An odd-length string gives null rather than an exception.
		if(len%2 != 0){
			return null;
		}
		 
		int byteLen = len/2;
		bHex = new byte[byteLen];
		String tmpHex = null;
		int value = 0;
		int lowValue = 0;
		for(int a=0;a<byteLen;a++){
			tmpHex = substringSafe(hex, a * 2, 2).toUpperCase();
			
			// Subtracting '0' maps digits to 0..9; after upper-casing, 'A'..'F' map to 17..22, and
			// the minus 7 brings them to 10..15. For "3F": 3*16 + 15 = 63. The input is assumed to
			// hold only hex digits.
			value = ((int)tmpHex.charAt(0) - HEX_DIGITS.charAt(0));
			value = (value > 9) ? value - 7 : value;
			
			lowValue = ((int)tmpHex.charAt(1) - HEX_DIGITS.charAt(0));
			lowValue = (lowValue > 9) ? lowValue - 7 : lowValue;
			bHex[a] = (byte)((value * 16) + lowValue);
		}
		
		return bHex;
	}
	
	/**
	 * Only its first character, '0', is used, as the base for digit values.
	 */
	private static String HEX_DIGITS = "0123456789abcdef";
	
	/**
	 * 문자열 범위를 벗어나지 않도록 잘라낸 substring을 돌려준다.
	 */
	private static String substringSafe(String srcStr, int start, int len)
	{
		if (len <= 0)
		{
			return "";
		}
		// Clamps the range into the string; in hexToBytes the start is always even and below the
		// length, so each slice has two characters.
		if (start < 0)
		{
			start = 0;
		}
		int end = start + len;
		if (end < 0)
		{
			end = 0;
		}
		if (end > srcStr.length())
		{
			end = srcStr.length();
		}

		return srcStr.substring(start, end);
	}
}
