/*
 * Holds one NameEncoder and hands each repository name to its encode method, passing on its
 * OZRepositoryException.
 */
package oz.framework.repositoryex.adapter;

import oz.framework.repositoryex.OZRepositoryException;

public class NameConverter {

	NameEncoder converter = new NameEncoder();

	public NameConverter() {
	}

	public String encrypt(String repositoryName) throws OZRepositoryException {
		return converter.encode(repositoryName);
	}
}
