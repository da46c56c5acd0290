/*
 * Plain data holder for a byte array, a string key, an object value and a dirty flag.
 */
package game.client.util;

class CacheEntry
{
	byte[] data;

	String key;

	Object value;

	boolean dirty;
}
