/*
 * RC4 key schedule and keystream: setKey permutes a 256-entry state from the key and resets i and
 * j; nextByte advances it one keystream byte at a time.
 */
package oz.util;

public class Rc4Cipher {
	public Rc4Cipher() {
		this(null);
	}

	public Rc4Cipher(byte[] key) {
		if (key != null)
			setKey(key);
	}

	public void setKey(byte[] key) {
		this.key = key;

		for (int i = 0; i < size; i++) {
			state[i] = i;
		}

		int k = 0;
		for (int i = 0; i < size; i++) {
			k = (k + state[i] + (0xFF & this.key[i % this.key.length])) & 0xFF;
			int t = state[i];
			state[i] = state[k];
			state[k] = t;
		}

		this.i = 0;
		this.j = 0;
	}

	public int nextByte() {
		i = (i + 1) & 0xFF;
		j = (j + state[i]) & 0xFF;
		int t = state[i];
		state[i] = state[j];
		state[j] = t;
		return state[(state[i] + t) & 0xFF];
	}

	public void apply(byte[] buf) {
		// Rekeying first restarts the keystream, so every call XORs from its start and applying
		// twice restores the bytes; a key must have been set.
		setKey(this.key);
		for (int i = 0; i < buf.length; i++)
			buf[i] ^= nextByte();
	}

	public void applyPrefix(byte[] buf, int size) {
		setKey(this.key);
		for (int i = 0; i < size; i++)
			buf[i] ^= nextByte();
	}

	@Override
	public String toString() {
		return "rc4";
	}

	private int i = 0;
	private int j = 0;
	private int state[] = new int[size + 1];
	private byte[] key;
	private final static int size = 256;
}
