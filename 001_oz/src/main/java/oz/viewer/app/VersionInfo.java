/*
 * Builds fixed identification strings from the BuildVersion constants. logInfo writes them to the
 * info log together with the Java version, OS name and user language. The watermark and credit
 * flags both follow one static licence flag in OZReportAPI.
 */
package oz.viewer.app;

import app.core.OZ;
import oz.viewer.controller.ReportController;

public class VersionInfo {
  /**
   * Built once at class initialization from getProtocolVersion.
   */
  private final static String COMPATIBLE_PROTOCOL="Compatible common protocol : "+VersionInfo.getProtocolVersion();
  private ReportController host;
  /**
   * Changed only through setLogged; logInfo does not set it.
   */
  private boolean logged;

  public VersionInfo(ReportController forViewer) {
  	host=forViewer;
  	logged=false;
  }

  /**
   * Gives "Version - " followed by the build number, a comma and the build version string.
   */
  public String getVersion() {
  	return "Version - "+BuildVersion.BUILD_OZ_NUMBER+","+BuildVersion.BUILD_VERSION;
  }
  public String getNameSpace() {
  	return "Name Space - OZ "+BuildVersion.BUILD_OZ_NUMBER+" 001";
  }

  public String getProtocol() {
  	return COMPATIBLE_PROTOCOL;
  }
  public String getCompany() {
  	return "Forcs Co.,Ltd. (OZ)";
  }
  public String getReleaseMode() {
  	return "Release mode - e";
  }

  public void logInfo() {
  	OZ.SEND_INFO("*****************************");
  	OZ.SEND_INFO(this.getCompany());
  	OZ.SEND_INFO(this.getVersion());
  	OZ.SEND_INFO(this.getNameSpace());
  	OZ.SEND_INFO(this.getProtocol());
  	OZ.SEND_INFO(this.getReleaseMode());
  	OZ.SEND_INFO("Java Version - "+System.getProperty("java.version")+", "+System.getProperty("os.name")+", "+System.getProperty("user.language"));
  	OZ.SEND_INFO("*****************************");
  }

  /**
   * Always returns false.
   */
  public boolean isDebugMode() {
  	return false;
  } 

  /** Watermark and credit are drawn on printouts while no licence check has passed in this process. */
  public boolean isWatermarkEnabled() {
  	return !oz.api.OZReportAPI._gIsCheckedLicense;
  }

  /**
   * Same test as isWatermarkEnabled, so the two flags always agree.
   */
  public boolean isCreditEnabled() {
  	return !oz.api.OZReportAPI._gIsCheckedLicense;
  }

  public String getWatermarkText() {
  	return "Unlicensed copy";
  }

  public boolean isLogged() {
  	return this.logged;
  }

  public void setLogged(boolean value) {
  	this.logged=value;
  }

  /**
   * Takes the first four characters of BUILD_VERSION; a shorter string would make substring throw.
   */
  public static String getProtocolVersion() {
  	return BuildVersion.BUILD_VERSION.substring(0, 4);
  }
}
