/*
 * Lets scripts choose which barcode symbologies a scan component accepts, packing the choice into
 * one int stored through setMaxLength on the IntegerShape held in m_pComp. SetBarcodeScanType
 * turns a text list of names into bit flags. GetBarcodeScanType turns the stored int back into a
 * comma-separated list. Both methods must therefore use the same bit for each name.
 */
package oz.client.shape.cmd;

import oz.client.shape.barcode.IntegerShape;

/**
 * 바코드 인식창의 스캔타입을 조정하기 위한 클래스.
 */
public class OZBarcodeScanFilterCmd extends OZCCompCmd {
	public void jsFunction_SetBarcodeScanType(String pText) {
		IntegerShape filter = (IntegerShape) m_pComp;
		if(filter == null) return;
		// The event check runs before pText is inspected, so it happens even when no keyword
		// matches and nothing is stored.
		filter.document.checkEventAllowed(100667418);

		// Keywords are found with contains, so matching is a case-sensitive substring search
		// anywhere in pText and separators do not matter; "All" takes precedence over every other
		// name given.
		if (pText.contains("All")) {
			filter.setMaxLength(268374014);
			filter.markDirty(false);
		}
		else {
			int scanValue = 0;
			// A group keyword replaces its individual names: when One_Dimensional is present the
			// separate 1D names are not checked. 16777216 equals the 0x1000000 bit that
			// GetBarcodeScanType tests.
			if(pText.contains("One_Dimensional")) scanValue |= 16777216;
			else {
				if(pText.contains("CODE39")) scanValue |= 0x1;
				if(pText.contains("CODE93")) scanValue |= 0x2;
				if(pText.contains("CODE128")) scanValue |= 0x4;
				if(pText.contains("CODABAR")) scanValue |= 0x8;
				if(pText.contains("UPCA")) scanValue |= 0x80;
				if(pText.contains("UPCE")) scanValue |= 0x100;
				if(pText.contains("EAN8")) scanValue |= 0x200;
				if(pText.contains("EAN13")) scanValue |= 0x400;
				if(pText.contains("ITF")) scanValue |= 0x10;
				if(pText.contains("RSS14")) scanValue |= 0x20;
				if(pText.contains("RSS_EXPANDED")) scanValue |= 0x40;
			}

			// 33554432 equals the 0x2000000 bit that GetBarcodeScanType reads back as
			// Two_Dimensional.
			if(pText.contains("Two_Dimensional")) scanValue |= 33554432;
			else {
				if(pText.contains("QRCODE")) scanValue |= 0x800;
				if(pText.contains("DATAMATRIX")) scanValue |= 0x1000;
				if(pText.contains("AZTEC")) scanValue |= 0x2000;
				if(pText.contains("PDF417")) scanValue |= 0x4000;
			}

			// If no keyword matched, scanValue stays 0 and the previously stored value is kept.
			if(scanValue != 0) {
				filter.setMaxLength(scanValue);
				filter.markDirty(false);
			}
		}
	}

	public String jsFunction_GetBarcodeScanType() {
		IntegerShape filter = (IntegerShape) m_pComp;
		if(filter == null) return "";
		String result = "";

		int scanValue = filter.getMaxLength();
		// Only this exact constant reads back as All; any other value is decoded bit by bit.
		if(scanValue == 268374014) result = "All";
		else {
			// 1D
			if((scanValue & 0x1000000) != 0) result = "One_Dimensional,";
			else {
				if((scanValue & 0x1) != 0) result += "CODE39,";
				if((scanValue & 0x2) != 0) result += "CODE93,";
				if((scanValue & 0x4) != 0) result += "CODE128,";
				if((scanValue & 0x8) != 0) result += "CODABAR,";
				if((scanValue & 0x10) != 0) result += "ITF,";
				if((scanValue & 0x20) != 0) result += "RSS14,";
				if((scanValue & 0x40) != 0) result += "RSS_EXPANDED,";
				if((scanValue & 0x80) != 0) result += "UPCA,";
				if((scanValue & 0x100) != 0) result += "UPCE,";
				if((scanValue & 0x200) != 0) result += "EAN8,";
				if((scanValue & 0x400) != 0) result += "EAN13,";
			}

			// 2D
			if ((scanValue & 0x2000000) != 0)
				result += "Two_Dimensional";
			else {
				if ((scanValue & 0x800) != 0) result += "QRCODE,";
				if ((scanValue & 0x1000) != 0) result += "DATAMATRIX,";
				if ((scanValue & 0x2000) != 0) result += "AZTEC,";
				if ((scanValue & 0x4000) != 0) result += "PDF417";
			}
		}

		// Names are appended with a trailing comma, so the last one is trimmed here; e.g. 0x805
		// builds "CODE39,CODE128,QRCODE," and returns "CODE39,CODE128,QRCODE". A value with none
		// of the known bits returns an empty string.
		if(!result.isEmpty() && result.charAt(result.length()-1) == ',') result = result.substring(0, result.length()-1);
		return result;
	}

	public OZBarcodeScanFilterCmd(Object pnRootNode) {
		super(pnRootNode);
	}
	public OZBarcodeScanFilterCmd() {
		super();
	}
}
