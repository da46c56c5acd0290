package com.ralreto.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.archive.codec.OzParser;

/**
 * Reads a repository item of a given type (OZR, ODI …) whose bytes may start with the common OZ
 * file header, and gives back its plain content. The header format is the one of
 * {@link OzParser}, which reads items with or without it.
 */
public class OZCommonFileHeader {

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
		OzParser parser = new OzParser();
		parser.parse(bytes.toByteArray());
		return new ByteArrayInputStream(parser.getData());
	}
}
