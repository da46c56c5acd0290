package com.ralreto.zip;

/**
 * An entry of a {@link ZipOutputStream}.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}

	public ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}
}
