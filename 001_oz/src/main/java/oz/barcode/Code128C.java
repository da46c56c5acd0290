/*
 * Encodes an all-digit string as Code 128 style digit pairs, each pair choosing one entry of
 * codePatterns. setData stores the digits, appends a modulo-103 checksum when the 0x10000 flag bit
 * is set, then buildPattern turns data plus checksum into pattern letters, and text is formatted
 * from the same bytes. codePatterns is shared with Code128B, which indexes it by character value
 * instead of by digit pair.
 */
package oz.barcode;

import app.core.BarcodeException;
import app.core.OZByteArray;

public class Code128C extends BarcodeBase {
	/**
	 * Each entry is three bar letters alternating with three space letters, which getPatternString
	 * expands through the width tables.
	 */
	protected static final String[] codePatterns = { "BwBWBW", "BWBwBW",
	    "BWBWBw", "bWbWBS", "bWbSBW", "bSbWBW", "bWBWbS", "bWBSbW", "bSBWbW",
	    "BWbWbS", "BWbSbW", "BSbWbW", "bwBWLW", "bWBwLW", "bWBWLw", "bwLWBW",
	    "bWLwBW", "bWLWBw", "BWLWbw", "BWbwLW", "BWbWLw", "BwLWbW", "BWLwbW",
	    "LwBwLw", "LwbWBW", "LWbwBW", "LWbWBw", "LwBWbW", "LWBwbW", "LWBWbw",
	    "BwBwBS", "BwBSBw", "BSBwBw", "bwbSBS", "bSbwBS", "bSbSBw", "bwBSbS",
	    "bSBwbS", "bSBSbw", "BwbSbS", "BSbwbS", "BSbSbw", "bwBwLS", "bwBSLw",
	    "bSBwLw", "bwLwBS", "bwLSBw", "bSLwBw", "LwLwBw", "BwbSLw", "BSbwLw",
	    "BwLwbS", "BwLSbw", "BwLwLw", "LwbwBS", "LwbSBw", "LSbwBw", "LwBwbS",
	    "LwBSbw", "LSBwbw", "LwMwbw", "BWbTbw", "MSbwbw", "bwbWBT", "bwbTBW",
	    "bWbwBT", "bWbTBw", "bTbwBW", "bTbWBw", "bwBWbT", "bwBTbW", "bWBwbT",
	    "bWBTbw", "bTBwbW", "bTBWbw", "BTbWbw", "BWbwbT", "MwLwbw", "BTbwbW",
	    "bSMwbw", "bwbWMW", "bWbwMW", "bWbWMw", "bwMWbW", "bWMwbW", "bWMWbw",
	    "MwbWbW", "MWbwbW", "MWbWbw", "BwBwMw", "BwMwBw", "MwBwBw", "bwbwMS",
	    "bwbSMw", "bSbwMw", "bwMwbS", "bwMSbw", "MwbwbS", "MwbSbw", "bwLwMw",
	    "bwMwLw", "LwbwMw", "MwbwLw", "BwbTbW", "BwbWbT", "BwbWLW" };

	public Code128C(int flags) {
		super(flags);
	}

	@Override
	protected void setData(byte[] data_bytes) {
		int count = data_bytes.length;
		for (int count1 = 0; count1 < count; count1++) {
			// A non-digit anywhere makes setData return silently, leaving the previously stored
			// data, pattern and text in place.
			if (data_bytes[count1] < 48 || data_bytes[count1] > 57)
				return;
		}

		storeData(data_bytes);
		dataBytes.setLength(data_bytes.length);
		System.arraycopy(data_bytes, 0, dataBytes.array(), 0, data_bytes.length);
		if (needsChecksum())
			computeChecksum();
		buildPattern();
		if (needsChecksum())
			text = formatData(getEncodedBytes());
		else
			text = formatData(getDataBytes());
	}

	@Override
	protected boolean needsChecksum() {
		if ((flags & 0x10000) != 0)
			return true;
		else
			return false;
	}

	@Override
	protected void computeChecksum() {
		// Digits are read in pairs, so an odd count throws before anything is computed.
		if (dataBytes.GetSize() % 2 != 0)
			throw new BarcodeException("Data must be an even length");
		// Starts at 105 and adds each pair's two-digit value times its 1-based pair index. Example
		// "1234": 105 + 12*1 + 34*2 = 185, 185 % 103 = 82, stored as '8','2' so encodedBytes
		// becomes "123482".
		int total = 105;
		int val = 1;
		int max = dataBytes.GetSize();
		for (int count = 0; count < max; count += 2) {
			int d = (dataBytes.get(count) - 48 & 0xff) * 10;
			d += dataBytes.get(count + 1) & 0xff;
			d -= 48;
			total += d * val++;
		}

		int chk = total % 103;
		// Results 100 to 102 cannot be written as two digits, so they become one byte 128 to 130,
		// which buildPattern handles as a lone trailing byte.
		if (chk > 99) {
			checksumBytes.setSize(1);
			checksumBytes.set(0, (byte) (chk - 100 + 128));
		} else {
			checksumBytes.setSize(2);
			checksumBytes.set(0, (byte) ((chk - chk % 10) / 10 + 48));
			checksumBytes.set(1, (byte) (chk % 10 + 48));
		}
		encodedBytes.setLength(dataBytes.length() + checksumBytes.length());
		System.arraycopy(dataBytes.array(), 0, encodedBytes.array(), 0,
		    dataBytes.length());
		System.arraycopy(checksumBytes.array(), 0, encodedBytes.array(),
		    dataBytes.length(), checksumBytes.length());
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
		patternString += "BwbWLW";
		// Steps by pairs; only the final byte of an odd-length buffer, such as a one-byte checksum
		// after even data, reaches the single-byte branch.
		for (int count = 0; count < max; count += 2)
			if (count != max - 1) {
				int val = (combined_data.get(count) & 0xff) - 48;
				val *= 10;
				val += (combined_data.get(count + 1) & 0xff) - 48;
				patternString += codePatterns[val];
			} else if (count == max - 1) {
				// Bytes 128 to 133 index codePatterns at byte - 28, so checksum byte 129 selects
				// entry 101; other lone bytes of 100 or more throw, and smaller ones index by
				// their raw value.
				if ((combined_data.get(count) & 0xff) - 28 > 99
				    && (combined_data.get(count) & 0xff) - 28 < 106)
					patternString += codePatterns[(combined_data.get(count) & 0xff)
					    - 28];
				else if ((combined_data.get(count) & 0xff) < 0
				    || (combined_data.get(count) & 0xff) >= 100)
					throw new BarcodeException("IllegalDataChar");
				else
					patternString += codePatterns[combined_data.get(count) & 0xff];
			} else {
				throw new BarcodeException("IllegalDataChar");
			}

		// Stop letters, then, when quietZones is false, ten trailing 'Q' space modules that mirror
		// the leading 'q' run.
		patternString += "BSLwbwB";
		if (!quietZones) {
			patternString += "QQQQQQQQQQ";
		}
	}
}
