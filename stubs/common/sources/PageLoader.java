package common.sources;

import java.io.IOException;

/**
 * Stand-in: the product's parameter cipher is not part of this code. Each builder passes a plain
 * value through unchanged and refuses one marked as encrypted (SourceFactory), and refuses to
 * derive keys or run the cipher.
 */
public class PageLoader {

	/** One builder for every chain of the loader; the settings are kept only to be ignored. */
	public static class Chain {
		public Chain loadServer(String value) { return this; }
		public Chain loadViewer(String value) { return this; }
		public Chain setContent(String value) { return this; }
		public Chain setPrefix(String value) { return this; }
		public Chain withKey(String value) { return this; }
		public Chain withSeed(String value) { return this; }
		public Chain withFlag(boolean value) { return this; }
		public Chain withMode(int value) { return this; }
		public Chain withInput(String value) { return this; }
		public Chain withText(String value) { return this; }
		public Chain withSalt(String value) { return this; }

		public String resolve(String value) throws IOException {
			if (SourceFactory.isEncrypted(value))
				throw new IOException("an encrypted value can't be read: the parameter cipher is not available");
			return value;
		}

		public String decode(String value) throws IOException {
			return resolve(value);
		}

		public String derive(String value) throws IOException {
			throw new IOException("the parameter cipher is not available");
		}

		public String run(String value) throws IOException {
			throw new IOException("the parameter cipher is not available");
		}
	}

	public Chain getLoader() { return new Chain(); }
	public Chain getServer() { return new Chain(); }
	public Chain builder() { return new Chain(); }
	public Chain keyBuilder() { return new Chain(); }
	public Chain cipherBuilder() { return new Chain(); }
	public Chain prefixedCodec() { return new Chain(); }
	public Chain serverCodec() { return new Chain(); }
}
