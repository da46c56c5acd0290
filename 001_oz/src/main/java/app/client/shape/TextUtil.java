/*
 * Static text helpers for hex formatting, escaping XML text and XML names, regex replacement, and
 * locale facts that are fixed when the class loads. The static block reads the JVM default locale
 * and LocaleInfo's default text once, so isCjkLocale and getDefaultText do not see later locale
 * changes; the separators stay a comma and a period.
 */
package app.client.shape;

import java.util.Locale;

import app.core.OZ;
import oz.locale.LocaleInfo;
import oz.util.TextBuffer;

/**
 * 文字列関連のユーティリティ
 */
public class TextUtil
{
//CJK対応-----------
	private static String defaultText = "";
	
	private static String	listSeparator = ",";
	private static String	decimalSeparator = ".";
	private static boolean		cjkLocale = false;
//----------

	private TextUtil() {};
	
	/**
	 * Builds lowercase hex by repeated division by 16, then left-pads with '0' to in_resultSize
	 * and never truncates. Examples: (255, 4) gives "00ff", (0, 2) gives "00" and (0x12345, 2)
	 * gives "12345"; negative values give only padding.
	 */
	public static String toHexString( int in_value,int in_resultSize ) {
		int i = 0;
		String result = "";
		
		int value = (int)in_value;
		while( value > 0x00 ){
			result = "0123456789abcdef".charAt( value % 16 ) + result;
			value /= 16;
		}
		
		if( result.length() < in_resultSize ) {
			for( i = result.length(); i < in_resultSize; i++ ) {
				result = "0123456789abcdef".charAt( 0 ) + result;
			}
		}

		return result;
	}


	public static String escapeXml( String in_text )
	{
		char ch = ' ';
		int length = in_text.length();
		TextBuffer escapedText = new TextBuffer();
		
		for ( int i = 0 ; i < length ; i++ ) {
			ch = in_text.charAt( i );

			// Only &, < and > become entities. Tab, CR and LF are kept, and any other character
			// below 0x20 is dropped.
			switch ( ch ) {
				case '&':
					escapedText.append( "&amp;" );
					break;
				case '<':
					escapedText.append( "&lt;" );
					break;
				case '>':
					escapedText.append( "&gt;" );
					break;
				case '\n':
					escapedText.appendChar( ch );
					break;
				case '\r':
					escapedText.appendChar( ch );
					break;
				case '\t':
					escapedText.appendChar( ch );
					break;
				default:
					if ( ch >= 0x20 ) {
						escapedText.appendChar( ch );
					}
					break;
			}
		}
		
		return escapedText.toString();
	}


	/** '_'から始まる_xHHHH_形式の文字列のみエスケープから除外するescapeXmlName専用関数 */
	private static boolean isHexDigit( char in_ch )
	{
		boolean r = false;
		if( ( in_ch >= '0' && in_ch <= '9' ) || /* 数字 */
			( in_ch >= 'a' && in_ch <= 'f' ) || /* 16進数アルファベット小文字 */
			( in_ch >= 'A' && in_ch <= 'F' ) )  /* 16進数アルファベット大文字 */
			r = true;
		return r;
	}


	public static String escapeXmlName( String in_text )
	{
		char ch = ' ';
		int length = in_text.length();
		TextBuffer escapedText = new TextBuffer();

		for( int i = 0 ; i < length ; i++ ){
			ch = in_text.charAt( i );
			// Example: in "1a-b" the leading '1' is escaped, while '-' and any later digits are
			// kept. '@' and the range 0xA0 to 0xBF are escaped at every position.
			if( ( ch < 0x100 ) && // 0x100以上の文字はそのまま
				( ( ch <= 0x40 ) || ( ch >= 0x5B ) ) && // 英大文字はそのまま
				( ( ch <= 0x60 ) || ( ch >= 0x7B ) ) && // 英小文字はそのまま
				( ( ch <= 0xBF ) || ( ch >= 0xD7 ) ) && // Latin-1の英字はそのまま（×÷は対象）
				( ( ch <= 0xD7 ) || ( ch >= 0xF7 ) ) &&
				( ( ch <= 0xF7 ) || ( ch >= 0x100 ) ) &&
				ch != ',' && // ',' '_' ':' はそのまま
				ch != '_' &&
				ch != ':' &&
				( i <= 0 || // 2文字目以降は数字と'-' '.'もそのまま
					( ( ch <= 0x2F ) || ( ch >= 0x3A ) ) &&
					ch != '-' && ch != '.' )
			)
			{
				// _x00HH_ 形式で書き込み
				escapedText.append( "_x00" );
				escapedText.append( OZ.toHexByte( ch ) );
				escapedText.append( "_" );
			}
			else
			{
				// '_'から始まる_xHHHH_形式の文字列は先頭の'_'をエスケープする
				if( length > i + 6 && ch ==  '_' && in_text.charAt( i + 1 ) == 'x' && isHexDigit( in_text.charAt( i + 2 ) ) && isHexDigit( in_text.charAt( i + 3 ) ) && isHexDigit( in_text.charAt( i + 4 ) ) && isHexDigit( in_text.charAt( i + 5 ) ) && in_text.charAt( i + 6 ) == '_' ) {
					// _x005F_ 形式に書き換え
					escapedText.append( "_x005F_" );
				} else {
					escapedText.appendChar( ch );
				}
			}
		}

		return escapedText.toString();
	}


//CJK対応-----------

	public static String getDefaultText() { return defaultText; }

	public static boolean		isCjkLocale() { return cjkLocale; }

	public static String getDecimalSeparator() { return decimalSeparator; }
//----------

	public static String getListSeparator() { return listSeparator; }
//----------

//CJK対応-----------

	static
	{
		// defaultText starts empty, so this branch runs when the class loads.
		if ( defaultText.length() < 1 )
		{
			defaultText = LocaleInfo.getDefaultText();

			String language = Locale.getDefault().getLanguage();

			if ( language.equals( "ko" ) ||
				language.equals( "ja" ) ||
				language.equals( "zh" ) )
			{
				cjkLocale = true;
			}
			else
			{
				cjkLocale = false;
			}

			listSeparator = ",";
			decimalSeparator = ".";
		}
	}

	public static String replacePattern( String in_str, String in_key, String in_replace )
	{
		// in_key is a regular expression and in_replace treats '$' and '\' specially, as
		// String.replaceAll does; for example, replacePattern("a.b", ".", "-") gives "---".
		return( String )in_str.replaceAll( in_key, in_replace );
	}
//----------

}
