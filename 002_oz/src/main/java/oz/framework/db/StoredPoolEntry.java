package oz.framework.db;

/**
 * One connection a StoredPool holds for a pool key and alias, with the number of its current
 * users.
 */
class StoredPoolEntry {

	private final StoredPool owner;
	private final String key;
	private final String alias;
	private final OZConnection connection;
	private int useCount = 1;

	StoredPoolEntry(StoredPool owner, String key, String alias, OZConnection connection) {
		this.owner = owner;
		this.key = key;
		this.alias = alias;
		this.connection = connection;
	}

	StoredPool getOwner() {
		return owner;
	}

	String getKey() {
		return key;
	}

	String getAlias() {
		return alias;
	}

	OZConnection getConnection() {
		return connection;
	}

	int getUseCount() {
		return useCount;
	}

	void incrementUseCount() {
		useCount++;
	}

	void decrementUseCount() {
		useCount--;
	}
}
