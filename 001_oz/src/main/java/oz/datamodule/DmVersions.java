/*
 * Supported version numbers ending in a zero terminator, scanned by
 * DataModuleHeader.isSupportedVersion.
 */
package oz.datamodule;

public class DmVersions {

    public static final int[] supportedVersions = {
        2030, 2040, 0
    };
}
