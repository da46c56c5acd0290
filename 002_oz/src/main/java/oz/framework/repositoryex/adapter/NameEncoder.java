package oz.framework.repositoryex.adapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import oz.framework.repositoryex.OZRepositoryException;

/**
 * One-way encoding of the passwords the repository stores: SHA-1 of the UTF-8 text in Base64,
 * 28 characters, the form of the user exports ("encripted_" + Base64 of it) and within the user
 * table's passwd VARCHAR(31).
 */
public class NameEncoder {

	public String encode(String name) throws OZRepositoryException {
		if (name == null)
			throw new OZRepositoryException("name to encode is null");
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new OZRepositoryException(e.getMessage());
		}
	}
}
