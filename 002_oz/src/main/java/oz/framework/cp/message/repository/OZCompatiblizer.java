package oz.framework.cp.message.repository;

import java.util.Hashtable;

/**
 * Keeps the messages of the older repository protocol working after users are renamed: the
 * repositories report each rename here (the installation's "admin" among them), and a name
 * an older client sends is looked up to the user's current name.
 */
public final class OZCompatiblizer {

	/** Name a client may send to the user's current name. */
	private static final Hashtable userIDs = new Hashtable();

	private OZCompatiblizer() {
	}

	/**
	 * Records that the user known as oldName is now newName; names that led to oldName now lead
	 * to newName too.
	 */
	public static synchronized void updateUserID(String oldName, String newName) {
		if (oldName == null || newName == null)
			return;
		for (java.util.Iterator it = userIDs.entrySet().iterator(); it.hasNext();) {
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			if (oldName.equals(e.getValue()))
				e.setValue(newName);
		}
		if (!oldName.equals(newName))
			userIDs.put(oldName, newName);
		else
			userIDs.remove(oldName);
	}

	/**
	 * The current name of the user a client named, or the name itself when it was not renamed.
	 */
	public static synchronized String getUserID(String name) {
		String current = name == null ? null : (String) userIDs.get(name);
		return current == null ? name : current;
	}
}
