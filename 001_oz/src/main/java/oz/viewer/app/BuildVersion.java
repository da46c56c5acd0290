/*
 * Constant build number and build version strings that VersionInfo formats into its version texts.
 */
package oz.viewer.app;

public class BuildVersion {
    public final static String BUILD_OZ_NUMBER="90";
    public final static String BUILD_VERSION  = "2026,0415,201";
}
