package app.archive.codec;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.OZByteArray;

/**
 * OZ 헤더가 붙은 데이터 혹은 헤더 없는 데이터를 읽어 원래 데이터로 복원한다.
 * 
 */
public class OzParser extends ByteTransform {

	public OzParser() { 
		super();
		header = new VersionHeader();
	}
	
	private byte[] versionHeader;
	private byte[] payload;
	private byte[] output;
	
	private String format = ""; // 파일형식.

	/**
	 * input은 OZ 헤더가 붙은 데이터 혹은 헤더 없는 데이터이다.
	 */ 
	public void parse(byte[] input) {
		// A null input leaves output unchanged; getData then returns the previous result, or null.
		if (!readHeader(input)) {
			return;
		}
		// mode가 0보다 클 때 버전 정보를 헤더에서 읽는다.
		if (mode > 0) {
			if (versionHeader == null) {
				throw new BarcodeException("internal error: public function Parse: version header is null!");
			}
			header.major = versionHeader[1];
			header.minor = versionHeader[2];
			header.revision = versionHeader[3];
			header.build = versionHeader[4];
		}
		output = new byte[payload.length];
		applyTransform(output, payload, output.length);
	}

	public byte[] getData() {
		return output;
	}
	
	public void copyOutput(byte[] target) {
		System.arraycopy(output, 0, target, 0, output.length);
	}

	private void applyTransform(byte[] destination, byte[] source, int length) {
		switch (mode) {
			case -1: // 헤더 없는 데이터.
				System.arraycopy(source, 0, destination, 0, length);
				break;
			case 0:
				transformPlain(destination, source, length);
				break;
			case 1:
				transformNegated(destination, source, length);
				break;
			case 2:
				transformReversedNegated(destination, source, length);
				break;
			default:
				// An unknown mode sets output to null, which makes getData return null and
				// copyOutput fail.
				output = null;
		}
	}
	
	// OZ 헤더를 읽어 mode와 payload를 설정한다.
	private boolean readHeader(byte[] input) {

		if (null == input) {
			return false;
		}
		OZByteArray src = OZByteArray.wrap(input);
		// OZ 매직 검사
		src.setPosition(0);
		String magic = "";
		if (src.length() > 1) {
			magic = OZ.prefixToString(src, 2);
		} else {
			magic = "";
		}

		if (magic.equals("OZ")) {
			format = "OZ";
			// 버전 헤더: 매직 다음의 크기 바이트부터 cl 바이트, [5]는 mode.
			if (src.length() <= 2) {
				throw new BarcodeException("invalid OZ header: missing version header size");
			}
			byte cl = src.get(2);
			// The size byte is signed, so values of 128 or more are negative and rejected by the
			// lower bound. The minimum of 6 ensures versionHeader[5], the mode, exists.
			if (cl < 6 || cl > src.length() - 2) {
				throw new BarcodeException("invalid OZ header: version header size out of range");
			}

			versionHeader = new byte[cl];
			src.setPosition(2);
			// Reading starts at offset 2, so the size byte itself is versionHeader[0].
			src.readBytes(versionHeader, 0, cl);
			mode = versionHeader[5];
			
			// 매직과 버전 헤더를 제외한 나머지가 payload.
			int len = src.length() - cl - 0x02;
			payload = new byte[len];
			src.setPosition(2 + cl);
			src.readBytes(payload, 0, len);
			return true;
		} else {
			payload = new byte[input.length];
			src.readBytes(payload);
			mode = -1;
			return true;
		}

	}
	
}
