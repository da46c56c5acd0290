package oz.framework.repositoryex.adapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import oz.framework.repositoryex.OZRepositoryException;

/**
 * One-way encoding of the passwords the repository stores: SHA-256 of the UTF-8 text as lower-case hex.
 */
public class NameEncoder {

	public String encode(String name) throws OZRepositoryException {
		if (name == null)
			throw new OZRepositoryException("name to encode is null");
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new OZRepositoryException(e.getMessage());
		}
	}
}
