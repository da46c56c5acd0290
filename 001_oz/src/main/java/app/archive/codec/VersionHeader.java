package app.archive.codec;

/** 
 * 버전 정보
 * 
 */
public class VersionHeader {

	// 메이저 버전.
	public int major;
	// 마이너 버전.
	public int minor;
    // 서브 버전.
	public int revision;
    // 패치 버전.
	public int build;
	
	// default.
	public VersionHeader() {
		this(0x01, 0x01, 0x01, 0x01);
	}
	
	public VersionHeader(int major, int minor, int revision, int build) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
	}
	
	
}
