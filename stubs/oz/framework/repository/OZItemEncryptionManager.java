package oz.framework.repository;

/**
 * Stand-in: the product's keys for encrypted repository items are not part of this code, so none
 * is loaded and encrypted items stay unreadable.
 */
public class OZItemEncryptionManager {

	public static void loadProductKeys() {
	}
}
