/*
 * Converts between three ways of naming paper: an integer paper code, a paper index from 0 to 17,
 * and a display name. toPaperIndex and toPaperCode translate between code and index and pass
 * values of 100 or more through unchanged. getPaperName, parsePaperIndex and getPaperDimensions
 * work on the index, while toMediaSize maps a code straight to a Java print media name.
 * getPaperNameForCode chains code to index to name.
 */
package oz.viewer.print;

import javax.print.attribute.standard.MediaSizeName;

import app.core.Point2;

public class PaperSizes {
	/**
	 * Unknown codes fall back to ISO A4, so the result is never null.
	 */
	public static MediaSizeName toMediaSize(int paperCode){
		switch(paperCode){
		case 55: return MediaSizeName.ISO_DESIGNATED_LONG;
		case 3: return MediaSizeName.ISO_A3;
		case 4: return MediaSizeName.ISO_A4;
		case 5: return MediaSizeName.ISO_A5;
		case 15: return MediaSizeName.ISO_B4;
		case 16: return MediaSizeName.ISO_B5;
		case 27: return MediaSizeName.JIS_B5;
		case 38: return MediaSizeName.ISO_C5;
		case 44: return MediaSizeName.TABLOID;
		case 40: return MediaSizeName.NA_LETTER;
		case 41: return MediaSizeName.NA_LEGAL;
		case 42: return MediaSizeName.EXECUTIVE;
		case 57: return MediaSizeName.MONARCH_ENVELOPE;
		case 60: return MediaSizeName.NA_NUMBER_10_ENVELOPE;
		default: return MediaSizeName.ISO_A4;
		}
	}
	/**
	 * Codes without an entry give index 0, the same index as User paper.
	 */
	public static int toPaperIndex(int paperCode){
		if(paperCode >= 100){
			return paperCode;
		}
		switch(paperCode){
		case 3: 	return 2;
		case 4: 	return 1;
		case 5: 	return 5;
		case 15: 	return 3;
		case 16: 	return 13;
		case 27: 	return 4;
		case 38: 	return 12;
		case 40: 	return 6;
		case 41: 	return 8;
		case 42: 	return 9;
		case 44: 	return 7;
		case 55: 	return 11;
		case 57: 	return 14;
		case 60: 	return 10;
		default: return 0;
		}
	}
	/**
	 * Indexes 1 to 14 round-trip through toPaperIndex. Index 17 returns 15, a code toPaperIndex
	 * maps to 3, and 15, 16 and unlisted indexes return 0.
	 */
	public static int toPaperCode(int paperIndex){
		if(paperIndex >= 100){
			return paperIndex;
		}
		switch(paperIndex){
		case 1: return 4;
		case 2: return 3;
		case 3: return 15;
		case 4: return 27;
		case 5: return 5;
		case 6: return 40;
		case 7: return 44;
		case 8: return 41;
		case 9: return 42;
		case 10: return 60;
		case 11: return 55;
		case 12: return 38;
		case 13: return 16;
		case 14: return 57;
		case 17: return 15;
		case 15: // 80 Column
		case 16: // 136 Column
		default:		 
			return 0;
		}
	}
	/**
	 * Out-of-range indexes give an empty string.
	 */
	public static String getPaperName(int index){
		switch(index){
		case 0: return "User";
		case 1: return "A4";
		case 2: return "A3";
		case 3: return "B4";
		case 4: return "B5(JIS)";
		case 5: return "A5";
		case 6: return "Letter";
		case 7: return "Tabloid";
		case 8: return "Legal";
		case 9: return "Executive";
		case 10: return "Envelope #10";
		case 11: return "Envelope DL";
		case 12: return "Envelope C5";
		case 13: return "Envelope B5";
		case 14: return "Envelope Monarch";
		case 15: return "80 Column";
		case 16: return "136 Column";
		case 17: return "B4(JIS)";
		default: return "";
		}
	}
	/**
	 * Matches ignore case and invert getPaperName for 0 to 17; an unknown name gives 0 like User,
	 * and a null argument throws NullPointerException.
	 */
	public static int parsePaperIndex(String paper){
		if(paper.equalsIgnoreCase("User")){
			return 0;
		}else if(paper.equalsIgnoreCase("A4")){
			return 1;
		}else if(paper.equalsIgnoreCase("A3")){
			return 2;
		}else if(paper.equalsIgnoreCase("B4")){
			return 3;
		}else if(paper.equalsIgnoreCase("B5(JIS)")){
			return 4;
		}else if(paper.equalsIgnoreCase("A5")){
			return 5;
		}else if(paper.equalsIgnoreCase("Letter")){
			return 6;
		}else if(paper.equalsIgnoreCase("Tabloid")){
			return 7;
		}else if(paper.equalsIgnoreCase("Legal")){
			return 8;
		}else if(paper.equalsIgnoreCase("Executive")){
			return 9;
		}else if(paper.equalsIgnoreCase("Envelope #10")){
			return 10;
		}else if(paper.equalsIgnoreCase("Envelope DL")){
			return 11;
		}else if(paper.equalsIgnoreCase("Envelope C5")){
			return 12;
		}else if(paper.equalsIgnoreCase("Envelope B5")){
			return 13;
		}else if(paper.equalsIgnoreCase("Envelope Monarch")){
			return 14;
		}else if(paper.equalsIgnoreCase("80 Column")){
			return 15;
		}else if(paper.equalsIgnoreCase("136 Column")){
			return 16;
		}else if(paper.equalsIgnoreCase("B4(JIS)")){
			return 17;
		}else{
			return 0;
		}
	}

	/**
	 * Sizes are in points of 1/72 inch: Letter, 8.5 x 11 inches, gives 612 x 792, and A4's 210 mm
	 * gives 210 / 25.4 * 72 = 595. Each call returns a new Point2.
	 */
	public static Point2 getPaperDimensions(int index){
		Point2 p = new Point2(0,0);
		switch(index){
		case 1: // A4(210x297 Millimeter)
			p.x = 595;
			p.y = 842;
			break;
		case 2: // A3(297 x 420 Millimeter)
			p.x = 842;
			p.y = 1191;
			break;
		case 3: // B4
			p.x = 709;
			p.y = 1003;
			break;
		case 17: // B4(JIS)(257x364)
			p.x = 729;
			p.y = 1032;
			break;
		case 4: // B5(JIS)(182x257 Millimeter)
			p.x = 516;
			p.y = 729;
			break;
		case 5: // A5(148x210 Millimeter)
			p.x = 420;
			p.y = 595;
			break;
		case 6: // Letter
			p.x = 612;
			p.y = 792;
			break;
		case 7: // Tabloid
			p.x = 792;
			p.y = 1224;
			break;
		case 8: // Legal(8-1/2x14 Inch)
			p.x = 612;
			p.y = 1008;
			break;
		case 9: // Executive(7-1/4 x 10-1/2 Inch)
			p.x = 522;
			p.y = 756;
			break;
		case 10: // Envelope #10(4-1/8 x 9-1/2 Inch)
			p.x = 297;
			p.y = 684;
			break;
		case 11: // Envelope DL(110x220mm)
			p.x = 312;
			p.y = 624;
			break;
		case 12: // Envelope C5(162x229 Millimeter)
			p.x = 459;
			p.y = 649;
			break;
		case 14: // Envelope Monarch(3.875 x 7.5 )
			p.x = 279;
			p.y = 540;
			break;
		case 15: // 80 Column
			p.x = 606;
			p.y = 790;
			break;
		case 16: // 136 Column
			p.x = 1000;
			p.y = 790;
			break;
		// Indexes 0 and 13, and any index not listed, leave the size at 0 x 0.
		case 0: // User
		case 13: // Envelope B5

		}
		return p;
	}
	/**
	 * Code 4 gives index 1 and the name A4; a code of 100 or more passes through as the index and
	 * so gives an empty name.
	 */
	public static String getPaperNameForCode(int code){
		int paperIndex = toPaperIndex(code);
		return PaperSizes.getPaperName(paperIndex);
	}
}
