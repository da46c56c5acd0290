/*
 * Holds a byte buffer taken through OZ.copyOf, its format version, a cached flag that starts false
 * and an optional PageItem handler. The shorter constructors use version 3006.
 */
package app.client.shape;

import app.core.OZ;
import oz.viewer.layout.PageItem;

public class DataBlock
{
private byte[] data;
private int version;
public boolean cached;
public PageItem handler;

public DataBlock(byte[] data) { this(data, data.length, 3006, null); }

public DataBlock(byte[] data, int len) { this(data, len, 3006, null); }

public DataBlock(byte[] data, int len, int version) { this.version = version; this.data = OZ.copyOf(data, len); this.cached = false; this.handler = null; }

public DataBlock(byte[] data, int len, int version, PageItem handler) { this.version = version; this.data = OZ.copyOf(data, len); this.cached = false; this.handler = handler; }

public byte[] getData() { return data; }

/**
 * Returns -1 rather than 0 when no buffer is held, so a missing buffer differs from an empty one.
 */
public int getLength() { return (data != null) ? data.length : -1; }

public int getVersion() { return version; }
};
