package oz.framework.repositoryex.adapter;

/**
 * The candidate database IDs of a repository object, derived from its full path: the RDB
 * repository takes the first candidate no row holds yet (OZRDBUtil.getUniqueID). The candidates
 * are positive and above the IDs the repository reserves for itself (admin 1048576, guest
 * 1048577 and below).
 */
public final class IDPathUtil {

	private static final int CANDIDATES = 8;
	private static final int RESERVED = 1 << 21;

	private IDPathUtil() {
	}

	public static int[] getIDs(String fullpath) {
		String path = fullpath == null ? "" : fullpath;
		int[] ids = new int[CANDIDATES];
		int h = path.hashCode();
		for (int i = 0; i < CANDIDATES; i++) {
			// a different mix of the same hash for each candidate
			int x = h ^ (0x9E3779B9 * (i + 1));
			x ^= (x >>> 16);
			x *= 0x85EBCA6B;
			x ^= (x >>> 13);
			x &= 0x7FFFFFFF;
			if (x < RESERVED)
				x += RESERVED;
			ids[i] = x;
		}
		return ids;
	}
}
