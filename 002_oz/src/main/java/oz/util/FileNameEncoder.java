package oz.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * File names for download headers, URL-encoded in a charset (spaces come out as "+").
 */
public class FileNameEncoder
{
	public static String encode(String fileName, String charset) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(fileName, charset);
	}

	public static String encodeFileName(String fileName, String charset) throws UnsupportedEncodingException
	{
		return encode(fileName, charset);
	}
}
