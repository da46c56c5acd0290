package oz.dm;

/**
 * Versions of the data module streaming protocol: the one the server writes, and every one it
 * reads (the viewer's oz.datamodule.DmVersions reads the same two).
 */
public final class VersionInfo {

	public static final int STREAMING = 2040;

	public static final int[] versionArr = { 2030, 2040 };

	private VersionInfo() {
	}
}
