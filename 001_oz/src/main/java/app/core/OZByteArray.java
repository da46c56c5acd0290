/*
 * Keeps a growable byte store with one shared read/write cursor. elementData holds the bytes,
 * elementCount the logical size, and position marks where the next typed read or write happens.
 * Multibyte values go through a ByteBuffer view over the same array, addressed by absolute index
 * in the chosen byte order, so that view must be rebuilt whenever growth replaces the array.
 * Writes past the end extend the size, while reads throw BarcodeException when too few bytes
 * remain. Capitalized names such as GetAt and RemoveAll forward to the lower-case operations.
 */
package app.core;

import app.core.BarcodeException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Growable byte array with endian-aware read/write operations.<br>
 * note: not thread safe, not synchronized
 */
public class OZByteArray implements CompositeInterface
{
	public static OZByteArray wrap(byte[] a)
	{
		return new OZByteArray(a, true);
	}

	/**
	 * mark() records the start so that reset() returns there. A position past a.length throws
	 * BarcodeException, because the public resize path refuses wrapped arrays.
	 */
	public static OZByteArray wrap(byte[] a, int position)
	{
		OZByteArray ret = new OZByteArray(a, true);
		ret.setPosition(position);
		ret.mark();
		return ret;
	}

	public static OZByteArray wrap(byte[] a, int position, int size)
	{
		OZByteArray ret = new OZByteArray(a, true);
		ret.setPosition(position);
		ret.mark();
		// The override skips the wrap check. A size above a.length allocates a larger array, after
		// which writes no longer reach a.
		ret.setSize(size, true);
		return ret;
	}

	public OZByteArray()
		{ this(0); }

	/**
	 * When wrap is true the array is used directly; otherwise it is copied. The byte order starts
	 * as little endian, as in the sized constructor.
	 */
	public OZByteArray(byte arr[], boolean wrap) {
		super();
		isWrap = wrap;
		if (wrap) {
			defaultValue = 0;
			// The caller's array becomes the storage, so its whole length counts as content and
			// changes are shared until growth replaces the array.
			elementData = arr;
			elementCount = arr.length;
		}
		else {
			defaultValue = 0;
			elementData = new byte[arr.length];
			elementCount = arr.length;
			System.arraycopy(arr, 0, elementData, 0, arr.length);
		}
		this.endian = ByteOrder.LITTLE_ENDIAN;
		// buf is a view over elementData, used only with absolute indexes, so its own position
		// never matters.
		this.buf = ByteBuffer.wrap(elementData);
		this.buf.order(endian);
	}

	public OZByteArray(byte arr[])
		{ this(arr, false); }

	public OZByteArray(OZByteArray arr) {
		super();
		mark = 0;
		isWrap = false;
		defaultValue = 0;
		// Only the first size() bytes are copied, and the source's position and mark are not
		// carried over.
		elementData = arr.toArray();
		elementCount = elementData.length;
		this.endian = arr.endian();
		this.buf = ByteBuffer.wrap(elementData);
		this.buf.order(endian);
	}

	public OZByteArray(int size)
		{this(size, (byte) 0, ByteOrder.LITTLE_ENDIAN); }

	public OZByteArray(int size, byte value, ByteOrder endian)
	{
		super();
		byte[] b = new byte[size];
		isWrap = false;
		this.position = 0;
		defaultValue = value;
		elementCount = size;
		elementData = b;
		this.endian = endian;
		this.buf = ByteBuffer.wrap(b);
		this.buf.order(endian);
		// defaultValue is kept so that later growth through setSize fills new slots with the same
		// byte.
		Arrays.fill(b, value);
	}

	public final void mark()
		{ mark = position; }

	public final void reset()
		{ position = mark; }

	/**
	 * Grows to about a third more than asked, so minCapacity 100 gives 133 bytes. buf is rebuilt
	 * because the old view still points at the old array, and a new ByteBuffer starts big endian,
	 * hence the order call.
	 */
	public final void ensureCapacity(int minCapacity) {
		if (elementData.length < minCapacity)
		{
			int newCapacity = (int)(minCapacity * 1.33);
			if (minCapacity < 10) {
			    int smallCapacity = 10;
			}
            byte[] oldData = elementData;
			byte[] newData = new byte[newCapacity];
			System.arraycopy(oldData, 0, newData, 0, elementCount);
			elementData = newData;

			this.buf = ByteBuffer.wrap(elementData);
			this.buf.order(this.endian);
		}
	}

	public final void clear()
		{ elementCount = 0; position = 0; }

	public final int size()
		{ return elementCount; }

	public final void setSize(int i)
		{ setSize(i, false); }

	/**
	 * Growing fills new slots with defaultValue; for example, size 4 to 6 writes indices 4 and 5.
	 * Shrinking keeps the bytes but clamps the cursor to the new size.
	 */
	private final void setSize(int newSize, boolean wrapOverride) {
		if (!wrapOverride && isWrap)
			throw new BarcodeException(
				"OZByteArray : Can't resize wrap array!");
		ensureCapacity(newSize);
		if (newSize > elementCount) {
			byte[] data = elementData;
			byte valueSet = defaultValue;
			for (int k = elementCount; k < newSize; ++k)
				data[k] = valueSet;
		}
		if (position > newSize)
			position = newSize;
		elementCount = newSize;
	}

	public final int length()
		{ return elementCount; }

	public final void setLength(int i)
		{ setSize(i); }

	/**
	 * Only the backing array's length bounds i, so an index at or past size() but inside capacity
	 * returns a leftover byte.
	 */
	public final byte get(int i)
		{ return elementData[i]; }

	public final void set(int i, byte b)
		{ elementData[i] = (byte)b; }

	/**
	 * Shifts later bytes left by one: [a,b,c] with i=1 leaves [a,c].
	 */
	public final void removeAt(int i) {
		if (isWrap)
		    throw new BarcodeException("OZByteArray : Can't remove wrap array!");
		int len = elementCount;
		if (i >= len)
		    throw new ArrayIndexOutOfBoundsException(i + " >= " + len);
		else if (i < 0)
		    throw new ArrayIndexOutOfBoundsException(i);
		System.arraycopy(elementData, i + 1, elementData, i,
						 len - i - 1);
		elementCount = len - 1;
	}

	/**
	 * toIndex is exclusive: on five bytes, removeRange(1,3) moves bytes 3 and 4 down to 1 and 2
	 * and leaves size 3.
	 */
	public final void removeRange(int fromIndex, int toIndex) {
		if (isWrap)
		    throw new BarcodeException("OZByteArray : Can't remove wrap array!");
		int len = elementCount;
		System.arraycopy(elementData, toIndex,
						 elementData, fromIndex,
						 len - toIndex);
		elementCount = len - (toIndex - fromIndex);
	}

	public final int indexOf(int b)
		{ return indexOf(b, 0); }

	/**
	 * Each byte is sign-extended before comparison, so finding 0xFF needs -1; 255 never matches.
	 */
	public final int indexOf(int b, int i) {
		for (int j = i; j < elementCount; ++j) {
			if (b == elementData[j])
				return j;
		}
		return -1;
	}

	public final int lastIndexOf(int b)
		{ return lastIndexOf(b, elementCount - 1); }

	/**
	 * On an empty array lastIndexOf(b) starts at -1, skips the loop and returns -1.
	 */
	public final int lastIndexOf(int b, int i) {
		if (i >= elementCount)
		    throw new IndexOutOfBoundsException(i + " >= "+ elementCount);
		for (int j = i; j >= 0; --j) {
			if (b == elementData[j])
				return j;
		}
		return -1;
	}

	public final byte first() {
		if (elementCount == 0)
			throw new NoSuchElementException();
		return elementData[0];
	}

	public final byte last() {
		if (elementCount == 0)
			throw new NoSuchElementException();
		return elementData[elementCount - 1];
	}

	public final void insertAt(byte b, int i) {
		if (isWrap)
		    throw new BarcodeException("OZByteArray : Can't insert wrap array!");
		if (i > elementCount)
		    throw new ArrayIndexOutOfBoundsException(i + " > "  + elementCount);
		ensureCapacity(elementCount + 1);
		System.arraycopy(elementData,  i,
						 elementData, i + 1,
						 elementCount - i);
		elementData[i] = b;
		++elementCount;
	}

	public final void add(byte b) {
		if (isWrap)
		    throw new BarcodeException("OZByteArray : Can't add wrap array!");
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = b;
	}

	public final boolean isEmpty()
		{ return elementCount == 0; }


	/**
	 * Returns the live backing array, which may be longer than size() and is replaced by any
	 * growth.
	 */
	public final byte[] array()
		{ return elementData; }

	/**
	 * Pairs with unlock for direct filling: the caller writes into the returned array, then unlock
	 * sets the size to the bytes written. Growth between the two calls replaces the array the
	 * caller holds.
	 */
	public final byte[] lock(int minCapacity)
        {
            if (isWrap)
                throw new BarcodeException("OZByteArray : Can't lock wrap array!");
            ensureCapacity(minCapacity);
            return elementData;
        }

	public final void unlock(int size)
	{
		if (isWrap)
	        throw new BarcodeException("OZByteArray : Can't lock wrap array!");
	    // Bytes between the old and new size are taken as they stand, not filled with
	    // defaultValue.
	    if (elementData.length < size)
	    	throw new IllegalArgumentException("Illegal size: " + size);
		elementCount = size;
	}


	public final byte[] toArray() {
		byte[] reversed = new byte[elementCount];
		System.arraycopy(elementData, 0, reversed, 0, elementCount);
		return reversed;
	}

	protected static final int
		sizeOfByte = 1,
		sizeOfShort = 2,
		sizeOfInt = 4,
		sizeOfLong = 8,
		sizeOfFloat = 4,
		sizeOfDouble = 8;

	/**
	 * Instances sharing a caller's array refuse public resizing, insertion, removal, pop and lock.
	 * Typed writes such as writeInt check available() first.
	 */
	private final boolean isWrap;

	private byte elementData[];
	private int elementCount;
	private byte defaultValue;

	/**
	 * setSize keeps position no greater than the size.
	 */
	private int
		position = 0,
		mark;

	private ByteBuffer buf;

	private ByteOrder endian;

	public final ByteOrder endian()
		{ return endian; }

	/**
	 * ensureCapacity reapplies endian to each new view, so this choice survives growth.
	 */
	public final void setEndian(ByteOrder value)
		{ this.endian = value; this.buf.order(endian); }

	public final int position()
		{ return position; }

	/**
	 * Moving past the end grows the array with defaultValue, which throws BarcodeException when
	 * the array is wrapped.
	 */
	public final void setPosition(int newpos) {
		if (elementCount < newpos)
			setSize(newpos);
		position = newpos; }

	public final OZByteArray position(int newpos)
	    { setPosition(newpos); return this; }

	public final int available()
		{ return elementCount - position; }

	public final void fill(byte b) {
		int len = elementCount;
		for (int i = 0; i < len; ++i)
			elementData[i] = b;
	}

	public final void fill(byte b, int offset, int length) {
		int end = offset + length;
		for (int i = offset; i < end; ++i)
			elementData[i] = b;
	}

	/**
	 * Overwrites at the cursor and grows the size only past it: at position 2 with size 5 the size
	 * stays 5, while at position 5 it becomes 6.
	 */
	public final void writeByte(byte b) {
		ensureCapacity(position + sizeOfByte);
		elementData[position] = b;
		++position;
		if (elementCount < position)
			elementCount = position;
	}

	public final void writeByte(int b)
	    {
	        if (this.isWrap && (this.available() < sizeOfByte))
	            throw new BarcodeException("available < sizeOfByte");
	        writeByte((byte)b);
	    }

	public final byte readByte()
	    {
	        if (this.available() < sizeOfByte)
	            throw new BarcodeException("available < sizeOfByte");
	        return elementData[position++];
	    }

	public final void writeShort(short value) {
		if (isWrap && available() < sizeOfShort)
			throw new BarcodeException("available < sizeOfShort");
		ensureCapacity(position + sizeOfShort);
		// The put is absolute, in the current order, so little endian 0x1234 lands as 0x34 then
		// 0x12.
		buf.putShort(position, value);
		position += sizeOfShort;
		if (elementCount < position)
			elementCount = position;
	}

	public final void writeShort(int value) {
		writeShort((short)value);
	}

	public final short readShort() {
		if (available() < sizeOfShort)
			throw new BarcodeException("available < sizeOfShort");
		short ret = buf.getShort(position);
		position += sizeOfShort;
		return ret;
	}

	public final int readUnsignedShort() {
		if (available() < sizeOfShort)
			throw new BarcodeException("available < sizeOfShort");
		// Masking undoes sign extension: bytes FF FF read as short -1 and return 65535.
		int ret = ((int)buf.getShort(position)) & 0xFFFF;
		position += sizeOfShort;
		return ret;
	}

	public final void writeInt(int value) {
		if (isWrap && available() < sizeOfInt)
			throw new BarcodeException("available < sizeOfInt");
		ensureCapacity(position + sizeOfInt);
		buf.putInt(position, value);
		position += sizeOfInt;
		if (elementCount < position)
			elementCount = position;
	}

	public final int readInt() {
		if (available() < sizeOfInt)
			throw new BarcodeException("available < sizeOfInt");
		int value = buf.getInt(position);
		position += sizeOfInt;
		return value;
	}

	public final void writeLong(long value) {
		if (isWrap && available() < sizeOfLong)
			throw new BarcodeException("available < sizeOfLong");
		ensureCapacity(position + sizeOfLong);
		buf.putLong(position, value);
		position += sizeOfLong;
		if (elementCount < position)
			elementCount = position;
	}

	public final long readLong()
	{
		if (available() < sizeOfLong)
			throw new BarcodeException("available < sizeOfLong");
		long value = buf.getLong(position);
		position += sizeOfLong;
		return value;
	}

	public final void writeFloat(float value) {
		if (isWrap && available() < sizeOfFloat)
			throw new BarcodeException("available < sizeOfFloat");
		ensureCapacity(position + sizeOfFloat);
		buf.putFloat(position, value);
		position += sizeOfFloat;
		if (elementCount < position)
			elementCount = position;
	}

	public final float readFloat() {
		if (available() < sizeOfFloat)
			throw new BarcodeException("available < sizeOfFloat");
		float value = buf.getFloat(position);
		position += sizeOfFloat;
		return value;
	}

	public final void writeDouble(double value) {
		if (isWrap && available() < sizeOfDouble)
			throw new BarcodeException("available < sizeOfDouble");
		ensureCapacity(position + sizeOfDouble);
		buf.putDouble(position, value);
		position += sizeOfDouble;
		if (elementCount < position)
			elementCount = position;
	}

	public final double readDouble() {
		if (available() < sizeOfDouble)
			throw new BarcodeException("available < sizeOfDouble");
		double value = buf.getDouble(position);
		position += sizeOfDouble;
		return value;
	}

	public final void writeBytes(byte[] data) {
		if (isWrap && available() < data.length)
			throw new BarcodeException("available < " +data.length);
		writeBytes(data, 0, data.length); }

	public final void writeBytes(byte[] data, int length) {
		if (isWrap && available() < length)
			throw new BarcodeException("available < " +length);
		writeBytes(data, 0, length); }

	/**
	 * Copies from the start of arr's backing array, not from arr's cursor, and leaves arr
	 * unchanged.
	 */
	public final void writeBytes(OZByteArray arr, int length) {
		if (isWrap && available() < length)
			throw new BarcodeException("available < " +length);
		writeBytes(arr, 0, length); }

	public final void writeBytes(OZByteArray data) {
		if (isWrap && available() < data.length())
			throw new BarcodeException("available < " + data.length());
		writeBytes(data, 0, data.length());
	}

	public final void writeBytes(byte[] data, int offset, int length) {
		ensureCapacity(position + length);
		System.arraycopy(data, offset,
			this.elementData, this.position, length);
		position += length;
		if (elementCount < position)
			elementCount = position;
	}

	public final void writeBytes(OZByteArray data, int offset, int length) {
		ensureCapacity(position + length);
		System.arraycopy(data.array(), offset,
			this.elementData, this.position, length);
		position += length;
		if (elementCount < position)
			elementCount = position;
	}

	/**
	 * data must hold available() bytes from index 0, or System.arraycopy throws.
	 */
	public int readBytes(byte data[]) {
		return readBytes(data, 0, available()); }

	/**
	 * Grows data when it is short, then advances both cursors. For example, 10 bytes left and data
	 * at position 4 with size 6 end with data size 14 and position 14.
	 */
	public int readBytes(OZByteArray data) {
		int length = available();
		if (data.available() < length)
			data.setLength(data.position() + length);
		int read = readBytes(data, data.position(), length);
		data.setPosition(data.position() + read);
		return read; }

	/**
	 * length is clamped to what remains, and only this cursor moves, so callers advance data's
	 * position themselves.
	 */
	public final int readBytes(OZByteArray data, int offset, int length) {
		length = Math.min(length, available());
		if (data.available() < length)
			data.setLength(data.position() + length);
		System.arraycopy(this.elementData, this.position,
						 data.array(), offset, length);
		this.position += length;
		return length;
	}

	/**
	 * Returns the count actually copied, which is 0 once the cursor reaches the end.
	 */
	public final int readBytes(byte data[], int offset, int length) {
		length = Math.min(length, available());
		System.arraycopy(this.elementData, this.position,
						 data, offset, length);
		this.position += length;
		return length;
	}

	/**
	 * No length prefix is written, so a reader needs the byte count for readUTFBytes.
	 */
	public final void writeUTF(String str) {
	    writeUTFBytes(str); }

    public final void writeUTFBytes(String value)
        {
            try {
				writeBytes(value.getBytes("UTF8"));
			} catch (UnsupportedEncodingException e) {
			}
        }

	/**
	 * Decodes only the bytes actually read: asking for 10 with 4 left decodes 4.
	 */
	public final String readUTFBytes(int length)
        {
            byte[] ret = new byte[length];
			int len = readBytes(ret, 0, length);
			try {
				return new String(ret, 0, len, "UTF8");
			}
			catch (UnsupportedEncodingException e) {
				ConversionException.printStackTrace_Debug(e);
			}
			return "";
        }

	public final void writeMultiByte(String str) {
		writeBytes(str.getBytes()); }

	public final void writeMultiByte(String str, String charset)
    {
        // A null or empty charset falls back to the platform default, and an unknown name throws
        // Error.
        if (charset == null || "".equals(charset))
        {
            writeMultiByte(str);
        }
        else
        {
        	try {
				writeBytes(str.getBytes(charset));
			} catch (UnsupportedEncodingException e) {
				throw new Error(e.toString());
			}
        }
    }

	////////// Operation

	public final void length(int newSize)
	    { setSize(newSize); }

	public final byte GetAt(int index)
		{ return get(index); }

	public final byte ElementAt(int index)
		{ return get(index); }

	public final void SetAt(int index, byte value)
		{ set(index, value); }

	/**
	 * Size 3 and index 5 give size 6, with indices 3 and 4 set to defaultValue.
	 */
	public final void SetAtGrow(int index, byte value)
		{ if (size() <= index) setSize(index + 1); set(index, value); }

	public final void push(byte v)
		{ add(v); }

	public final byte pop()
		{
			if (isWrap)
		        throw new BarcodeException("Can't pop wrapped array!");
			if (isEmpty())
		        throw new BarcodeException("Array is empty!");
			return elementData[--elementCount];
		}

	/**
	 * Returns the index the new byte received, which is the size before adding.
	 */
	public final int Add(byte newElement) {
		int sz = size();
		add(newElement);
		return sz;
	}

	public final int AddTail(byte newElement)
		{ return Add(newElement); }

	/**
	 * On an empty array get(-1) throws before anything is removed.
	 */
	public final byte RemoveTail()
	{
		byte tail = get(size() - 1);
		removeAt(size() - 1);
		return tail;
	}

	public final void InsertAt(int index, byte newElement)
		{ insertAt(newElement, index); }

	public final void insert(int index, byte newElement)
		{ insertAt(newElement, index); }

	public final void AddHead(byte newElement)
		{ insertAt(newElement, 0); }

	public final void RemoveAt(int index)
		{ removeAt(index); }

	public final void RemoveAt(int index, int count)
		{ removeRange(index, index + count); }

	public final void removeAt(int index, int count)
		{ removeRange(index, index + count); }

	public final int GetCount()
		{ return size(); }

	public final int GetSize()
		{ return size(); }

	public final boolean IsEmpty()
		{ return isEmpty(); }

	public final void SetCount(int count)
		{ setSize(count); }

	public final void SetSize(int count)
		{ setSize(count); }

	public final void RemoveAll()
		{ clear(); }

	/**
	 * Throws BarcodeException when this array is wrapped, and clamps the cursor if the size
	 * shrinks.
	 */
	public final void Copy(OZByteArray src) {
		int len = src.elementCount;
		setSize(len);
		System.arraycopy(src.elementData, 0,
						 elementData, 0, len); }

	public final void Append(OZByteArray src) {
		int len = size();
		setSize(size() + src.elementCount);
		System.arraycopy(src.elementData, 0,
						 elementData, len, src.elementCount); }

	/**
	 * A null element throws NullPointerException on unboxing, after the size has already changed.
	 */
	public final void Copy(List<Byte> src) {
		setSize(src.size());
		for (int i = 0; i < src.size(); ++i) {
			elementData[i] = src.get(i); }}

	public final void Append(List<Byte> src) {
		int len = size();
		int lenAll = len + src.size();
		setSize(size() + src.size());
		for (int i = len; i < lenAll; ++i) {
			elementData[i] = src.get(i - len); }}

	@Override
	public String toString() {
		byte[] a = elementData;
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(
			"OZByteArray[size=%d,pos=%d,%s]@%s\n",
			elementCount, position, endian.toString(),
			Integer.toHexString(hashCode())));
		sb.append("[");
		for (int i = 0; i < elementCount; ++i) {
			if (i > 0) sb.append(", ");
			sb.append(OZ.toHexByte(a[i] & 0xFF)); }
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		int size = elementCount;
		if (size == 0) return 0;
		byte[] a = elementData;
		for (int i=0; i<size; ++i)
			hashCode = 31*hashCode + a[i];
		return hashCode;
		}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof OZByteArray) {
			int size = elementCount;
			OZByteArray peer = ((OZByteArray)obj);
			boolean sizeEmpty = (size == 0) & ((peer.size() == 0));
			if (sizeEmpty) return true;
			if (size != peer.size()) return false;
			byte[] a = this.elementData;
			byte[] a2 = peer.elementData;
			for (int i=0; i< size; ++i) {
				if (a[i] != a2[i]) return false; }
			return true; }
		return false; }

	// -----------------------------------------------------------------
	// DataOutput-style IO
	// -----------------------------------------------------------------

	public int skip(int n)
	    { int pos = position; setPosition(n + position); return position - pos; }
	public void write(int b)
		{ writeByte(b); }
	public void write(byte[] b)
		{ writeBytes(b); }
	public void write(byte[] b, int off, int len)
		{ writeBytes(b, off, len); }
	public void writeBoolean(boolean v)
		{ write(v ? 1 : 0); }
	/**
	 * Encodes with the default charset rather than taking the low byte of each char.
	 */
	public void writeBytes(String s)
		{ writeBytes(s.getBytes()); }
	/**
	 * Writes two bytes in the current byte order.
	 */
	public void writeChar(int v)
		{ writeShort(v); }
	public void writeChars(String s)
		{ for (int i=0; i<s.length(); ++i) writeChar(s.charAt(i)); }

}
