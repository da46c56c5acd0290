package app.license;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;

import common.io.DecryptInputStream;
import common.io.StreamContentReader;
import common.io.StreamException;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;

/***************************************************************************************
 * A block made of a three character tag, four header bytes, a length and the data.
 */
public class TaggedBlock {
	/**
	 * Layout: three tag bytes, the four header bytes, a two byte length sent low byte first, one
	 * zero byte, then the data.
	 */
	protected String tag;
	protected TagHeader header = new TagHeader();

	protected int dataLength;
	protected byte[] data;

	public static final StringMap licenses = new StringMap();
	public String note = "";

    public TaggedBlock() {
        this("");
    }

   /**
   * @param tag  the expected tag, or "" to accept any tag on reading
   */
   public TaggedBlock(String tag) {
       this.tag = tag;
       dataLength = 0;
       data = null;
       header.clear();
   }

   /**
    * Writes the block.
    *
    * @param f  the output
    * @return   false when there is no output or the tag is not three characters long
    */
    public boolean write(DataOutput f) {
    	if (f == null)
    		return false;

    	if (tag.length() != 3)
    		return false;

    	try {
	        // The tag is three characters here, since any other length was refused above.
	        byte[] abyte0 = OZ.toBytes( OZ.safeSubstring(tag,0,3) );
	        f.write(abyte0, 0, abyte0.length);
	        f.writeByte((byte) header.type);
	        f.writeByte((byte) header.revision);
	        f.writeByte((byte) header.flags);
	        f.writeByte((byte) header.reserved);

	        if (dataLength > 0 && data != null) {
	            // Only the low 16 bits of the length are written, low byte first. For example, 300
	            // (0x012C) is sent as 0x2C, 0x01, then the zero byte.
	            f.writeByte((byte) (dataLength & 0xff));
	            f.writeByte((byte) (dataLength >>> 8 & 0xff));
	            f.writeByte(0);
	            f.write(data, 0, dataLength);
	        } else {
	            // Without data a block is the ten fixed bytes with a zero length.
	            f.writeByte(0);
	            f.writeByte(0);
	            f.writeByte(0);
	        }
    	}

    	catch(IOException ex) {
	       throw new StreamException(ex);
    	} catch(Error ex) {
    		throw ex;
    	}

    	return true;
    }

	/**
	 * Reads the block from the start of the bytes.
	 *
	 * @param abyte0  the bytes
	 * @return        the number of bytes read, 0 on failure
	 */
	public int read(byte[] abyte0) {
	    return read(OZByteArray.wrap(abyte0), 0);
	}

    /**
     * Reads the block at the current position.
     *
     * @param f  the input
     * @return   the number of bytes read, 0 on failure
     */
    public int read(OZByteArray f) {
        return read(f, 0);
    }

    /**
     * Reads the block at the current position.
     *
     * @param f      the input
     * @param limit  if not 0, data lengths of this size or more are refused
     * @return       the number of bytes read, 0 on failure
     */
    public int read(OZByteArray f, int limit) {
    	if (f == null)
    		return 0;

        // The start position is kept so the number of bytes consumed can be returned.
        int readsize = f.position();

        try {
            String tag = OZ.decodeRange(f, f.position(), 3);

            if (tag.length() != 3) {
                return 0;
            }

            f.setPosition( f.position()+3 );

            // An empty expected tag takes whatever tag is read. A three character one must match
            // exactly, or the read fails.
            if (this.tag.length() == 0) {
                this.tag = tag;
            } else if (this.tag.length() == 3 && this.tag.equals(tag)) {
                ;
            } else {
                return 0;
            }

            header.type = f.readByte();
            header.revision = f.readByte();
            header.flags = f.readByte();
            header.reserved = f.readByte();

            // Low byte first, as written by write(): 0x2C then 0x01 gives 300.
            int datasize = f.readByte() + (f.readByte() << 8);

            // The limit is tested before the zero byte and before any data is read.
            if (limit != 0 && limit <= datasize) {
                return 0;
            }

            int reserved = f.readByte();
            if (reserved != 0) {
                return 0; // write() puts 0 here; text (e.g. plain XML's "<?xml version") has a letter
            }

            if (datasize > 0) {
                byte[]tag_data = new byte[datasize];
                if (f.readBytes(tag_data, 0, datasize) < datasize) {
                    return 0; // data runs past the end: not a tagged block (e.g. plain XML)
                }
                setData(datasize, tag_data);
                tag_data = null;
            }
        } catch (Throwable e) {
            // Any failure gives 0, but by then an empty tag and the header may already hold the
            // values read.
            return 0;
        }

        // Bytes consumed, for example 10 + 300 for a block with 300 data bytes.
        readsize = f.position() - readsize;
        return readsize;
    }

    /**
     * @return   The tag value
     */
    public String getTag() {
        return tag;
    }

    /**
     * Copies the values of the given header.
     *
     * @param h  The new header value
     */
    public void setHeader(TagHeader h) {
        if (h != null) {
            header.type = h.type;
            header.revision = h.revision;
            header.flags = h.flags;
            header.reserved = h.reserved;
        }
    }

    /**
     * @return   The header value
     */
    public TagHeader getHeader() {
        return header;
    }

    /**
     * Replaces the data with a copy of the first count bytes.
     *
     * @param count  the number of bytes
     * @param abyte  the bytes
     * @return       false if nothing was stored
     */
    public boolean setData(int count, byte[] abyte) {

        // The old data is dropped before the arguments are checked, so a refused call leaves the
        // block without data.
        if (data != null) {
            this.dataLength = 0;
            data = null;
        }

        if (count <= 0 || abyte == null) {
            return false;
        }

        data = new byte[ count ];
        System.arraycopy(abyte, 0, data, 0, count);
        this.dataLength = count;
        return true;
    }

    /**
     * Stores the text as the block data.
     *
     * @param s  the text
     * @return   true on success
     */
    public boolean setTag(String s) {
        // The text is stored as the block data; the tag field is not touched.
        return setTextData(s, "UTF8");
    }

    /**
     * Stores the text, written as UTF, as the block data.
     *
     * @param s        the text
     * @param descEnc  the encoding name, not used
     * @return         true on success
     */
    public boolean setTextData(String s, String descEnc) {

        OZByteArray f = new OZByteArray();
        boolean status = false;

        try {
            f.writeUTF(s);
            // status becomes true only when writeUTF returned without an Error.
            status = true;
        } catch (Error e) {
            return false;
        }

        if (status) {
            setData(f.length(), f.toArray());
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return   The data value
     */
    public byte[] getData() {
        return data;
    }
    

    /**
     * Get Licensee
     */
    public String getLicensee() throws IOException {

      boolean bHasKey = false;

      if(getData()!=null) {
        // Data is never empty when it is non-null, because setData refuses counts of 0 or less, so
        // index 0 exists.
        bHasKey = getData()[0]=='@';
      }

      if(!bHasKey) {
        return "";
      }

      String key="";
      // The bytes are decoded with the platform default charset.
      String licensee = new String(getData());

      int i=licensee.indexOf('/');
      // -1 means there is no slash; the licensee is then "".
      if(i<1) {
        return "";
      }

      // For "@abc/XYZ", clear_name is "abc" and encrypted_name is "XYZ".
      String clear_name = licensee.substring(1,i);
      String encrypted_name = licensee.substring(i+1);
      
      boolean bFound=false;

      // The first key whose user_oz_license value equals clear_name is used. When none matches, ""
      // is returned.
      for(Iterator set=licenses.keySet().iterator();set.hasNext();) {
        key=(String)set.next();
        String keyname=StreamContentReader.readValue(key,"user_oz_license",true);
        if(keyname.equals(clear_name)) {
          bFound=true;
          break;
        }
      }

      String value="";
      if(bFound) {
        value = DecryptInputStream.decryptStringWithOptions( key, encrypted_name, true);
      }

      return value;
    }

}
