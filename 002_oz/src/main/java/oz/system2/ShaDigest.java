/*
 * Hashes a byte array with the platform's SHA digest and returns it as uppercase hex built from
 * HexEncoder's lowercase output.
 */
package oz.system2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaDigest {
	public String computeSha(final byte[] p_data) throws NoSuchAlgorithmException {
		MessageDigest l_sha = MessageDigest.getInstance("SHA");
		l_sha.reset();
		l_sha.update(p_data);
		return HexEncoder.toHex(l_sha.digest()).toUpperCase();
	}
}
