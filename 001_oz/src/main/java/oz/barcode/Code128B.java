/*
 * Encodes bytes 0 to 95 as a Code 128 style symbol, reusing the Code128C pattern table with its
 * own start letters. setData checks the bytes, stores them, optionally appends a modulo-103
 * checksum, builds the pattern letters and sets the display text.
 */
package oz.barcode;

import app.core.BarcodeException;
import app.core.OZByteArray;

public class Code128B extends Code128C {
	private static final byte[] valueTable = {
			32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64,
			65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81,
			82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 0, 1, 2, 3,
			4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
			22, 23, 24, 25, 26, 27, 28, 29, 30, 31, -128, -127, -126, -125,
			-124, -123, -122 };

	public Code128B(int flags) {
		super(flags);
	}

	@Override
	protected void setData(byte[] data_bytes) {
		int count = data_bytes.length;
		for (int c2 = 0; c2 < count; c2++) {
			// Bytes above 96 and negative bytes (chars 128 to 255 after narrowing) are rejected
			// before any state changes.
			if (data_bytes[c2] < 0 || data_bytes[c2] > 96)
				throw new BarcodeException("IllegalDataChar");
		}

		storeData(data_bytes);
		OZByteArray a = new OZByteArray(data_bytes);
		dataBytes.Copy(a);
		// The checksum is controlled by the 0x10000 flag bit tested in the inherited
		// needsChecksum; it must run before buildPattern, which reads checksumBytes through
		// combineData.
		if (needsChecksum())
			computeChecksum();
		buildPattern();
		if (needsChecksum())
			text = formatData(getEncodedBytes());
		else
			text = formatData(getDataBytes());
	}

	@Override
	protected void computeChecksum() {
		// Weighted sum from 103: bytes 32 to 95 count as byte - 32, bytes below 32 as byte + 64,
		// each times its 1-based position; any other byte, 96 included, throws. Example "AB": 103
		// + 33*1 + 34*2 = 204, and 204 % 103 = 101.
		int total = 103;
		int max = dataBytes.GetSize();
		for (int count = 0; count < max; count++) {
			if (dataBytes.get(count) > 31 && dataBytes.get(count) < 96)
				total += (dataBytes.get(count) - 32) * (count + 1);
			else if (dataBytes.get(count) < 32)
				total += (dataBytes.get(count) + 64) * (count + 1);
			else {
				throw new BarcodeException("IllegalDataChar");
			}
		}

		int checksum = total % 103;
		// Values 96 to 102 are stored as the unsigned byte checksum + 32, e.g. 101 becomes 133, a
		// negative Java byte that buildPattern maps back to pattern index 101.
		if (checksum > 95) {
			checksumBytes.Add((byte) (checksum - 96 + 128));
		} else {
			checksumBytes.Add(valueTable[checksum]);
		}
		encodedBytes.Copy(dataBytes);
		encodedBytes.Add(checksumBytes.get(0));
	}

	@Override
	protected void buildPattern() {
		OZByteArray combined_data = new OZByteArray();
		combineData(combined_data);
		int max = combined_data.GetSize();
		patternString = "";
		if (!quietZones) {
			patternString = "qqqqqqqqqq";
		}
		patternString += "BwbTbW";
		for (int count = 0; count < max; count++) {
			byte val = combined_data.get(count);
			if (val > 31 && val < 96)
				patternString += codePatterns[val - 32];
			else if (val >= 0 && val < 32) {
				patternString += codePatterns[val + 64];
			} else {
				// Negative bytes here come from computeChecksum; their unsigned value minus 32
				// restores the checksum value as the pattern index.
				if (val < 0) {
					patternString += codePatterns[(val & 0xff) - 32];
					continue;
				}
				throw new BarcodeException("IllegalDataChar");
			}
		}

		patternString += "BSLwbwB";
		if (!quietZones) {
			patternString += "QQQQQQQQQQ";
		}
	}
}
