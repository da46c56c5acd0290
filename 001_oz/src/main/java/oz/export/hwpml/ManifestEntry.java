/*
 * Plain data holder pairing a full path with a media type and an integer version.
 */
package oz.export.hwpml;

public class ManifestEntry
{
	public String fullPath;
	public String mediaType;
	public int    version;
}
