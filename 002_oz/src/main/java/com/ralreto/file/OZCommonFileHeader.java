package com.ralreto.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.archive.codec.ByteTransform;

/**
 * Reads a repository item of a given type (OZR, ODI …) whose bytes may start with the common OZ
 * file header, and gives back its plain content. The header is "OZ", a version block whose first
 * byte is its size and whose sixth byte is the mode of the byte transform the content went
 * through (0 reversed, 1 negated, 2 reversed and negated); bytes without "OZ" are plain.
 */
public class OZCommonFileHeader extends ByteTransform {

	private final String fileType;

	public OZCommonFileHeader(String fileType) {
		this.fileType = fileType;
	}

	public String getFileType() {
		return fileType;
	}

	/** Reads the whole stream and returns its content without the header. */
	public InputStream FetchHeader(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		byte[] input = bytes.toByteArray();
		if (input.length < 2 || input[0] != 'O' || input[1] != 'Z')
			return new ByteArrayInputStream(input);
		int size = input.length > 2 ? input[2] : 0;
		if (size < 6 || size > input.length - 2)
			throw new IOException("invalid OZ header of " + fileType + ": version header size out of range");
		byte[] payload = new byte[input.length - 2 - size];
		System.arraycopy(input, 2 + size, payload, 0, payload.length);
		byte[] output = new byte[payload.length];
		switch (input[2 + 5]) {
		case 0:
			transformPlain(output, payload, output.length);
			break;
		case 1:
			transformNegated(output, payload, output.length);
			break;
		case 2:
			transformReversedNegated(output, payload, output.length);
			break;
		default:
			throw new IOException("invalid OZ header of " + fileType + ": unknown mode " + input[2 + 5]);
		}
		return new ByteArrayInputStream(output);
	}
}
