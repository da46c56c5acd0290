/*
 * Base for server responses: read and write handle the environment header that subclasses put
 * before their own fields, and the helpers move length-prefixed byte blocks between streams,
 * memory and virtual files. Depending on the helper, a block is taken as plain bytes, gzip data or
 * the first entry of a zip archive. readBArray2 also mirrors incoming bytes into a repository
 * cache file; when the caller's cached length matches, the cached bytes are loaded first and the
 * stream supplies only the rest.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.codec.Gzip;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;
import common.io.cache.RepositoryCache;

import app.core.BarcodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import oz.cframework.cp.message.repository.OZRepositoryConst;

abstract public class OZCPResponseAbstract extends OZCPMessageAbstract implements OZFrameworkConst, OZRepositoryConst {


    /**
	 * Constructs a new message.
	 */
    public OZCPResponseAbstract() { }

    /**
	 * Reads this object data from an input stream.
	 * @param dis The input stream.
	 * @exception java.io.IOException Thrown due to I/O failure.
	 */
    public void read(CJDataInputStream dis) throws java.io.IOException {
        env.read(dis);
    }
    /**
	 * Writes this object data to an output stream.
	 * @param dos The output stream.
	 * @exception java.io.IOException Thrown due to I/O failure.
	 */
    public void write(CJDataOutputStream dos) throws java.io.IOException {
        env.write(dos);
    }

    /**
     * Buffers the whole input, then writes its size minus lOffset as the count and hands the
     * buffer and offset to writeTo, which must emit exactly that many bytes; e.g. 1000 bytes with
     * offset 200 sends a count of 800, while an offset of 1000 or more sends only 0. A null input
     * also sends 0, and the input is closed only on the non-null path.
     */
    protected void writeStream(CJDataOutputStream dos, InputStream is, int lOffset) throws IOException {
        if (is == null) {
            dos.writeInt(0);
        }
        else {
            OffsetByteArrayOutputStream ostm = new OffsetByteArrayOutputStream();
            byte[] bBuffer = new byte[1024];

            int nLen;
            // The loop ends only on a negative return, so a read returning 0 just goes round
            // again.
            while ((nLen = is.read(bBuffer)) >= 0)
                ostm.write(bBuffer, 0, nLen);

            if (ostm.size() <= lOffset) {
                dos.writeInt(0);
            }
            else {
                dos.writeInt(ostm.size() - lOffset);
                ostm.writeTo(dos, lOffset);
            }

            is.close();
        }
    }


    /**
     * Copies everything left in dis into the named virtual file without decoding it; open and
     * write failures are rethrown as BarcodeException, and the file is closed either way, with
     * close errors ignored.
     */
    public void writeZIPFile(CJDataInputStream dis, String strFileName) {
        OutputStream os = null;

        try {
            os = new VirtualFileOutputStream(strFileName);
        }
        catch (Exception e) {
            throw new BarcodeException(e, "Couldn't open source _file: " + e.getMessage());
        }

        byte[] bBuffer = new byte[1024];
        int nLen = -1;

        try {
            while ((nLen = dis.read(bBuffer)) > 0)
                os.write(bBuffer, 0, nLen);
        }
        catch (Exception e) {
            throw new BarcodeException(e, "Couldn't write _file: " + e.getMessage());
        }
        finally {
            try {
                if (os != null)
                    os.close();
            }
            catch (Exception e) { }
        }
    }

    /**
     * Loads the whole virtual file into an array sized from its length and gunzips it; a missing
     * file, a read error or a null result from Gzip.decompress each end in BarcodeException.
     */
    public static byte[] readZIPFile(String strFileName) {
        File f = new VirtualFile(strFileName);

        if (!f.exists())
            throw new BarcodeException(strFileName + " is not found");

        byte[] bData = null;
        InputStream is = null;

        try {
            is = new VirtualFileInputStream(strFileName);

            bData = new byte[(int) f.length()];
            try {
                is.read(bData);
            }
            catch (Exception e) {
                throw new BarcodeException("this compress format of the _file is not supported (read)");
            }

            byte[] bUnzipData = Gzip.decompress(bData);
            bData = bUnzipData;

            if (bData == null) {
                throw new BarcodeException("this compress format of the _file is not supported (unzip)");
            }
        }
        catch (FileNotFoundException e) {
            throw new BarcodeException(strFileName + " is not found");
        }
        finally {
            try {
                if (is != null)
                    is.close();
            }
            catch (Exception e) { }
        }

        return bData;
    }


    /**
     * Returns null for a length below 1, so callers must handle a missing stream; otherwise it
     * reads exactly nLength bytes and, when bZipYn is set, inflates the first zip entry into
     * memory.
     */
    public static CJDataInputStream readStream(CJDataInputStream dis, boolean bZipYn) throws IOException {
        int nLength = dis.readInt();
        if (nLength < 1) {
            return null;
        }
        byte[] bArray = readBytes(dis, nLength);
        if (bZipYn) {
            ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(bArray, 0, nLength));
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            try {
                // Positions at the first entry; the read loop stops at that entry's end, so later
                // entries are never read.
                zi.getNextEntry();
                int length = 2048;
                byte[] buffer = new byte[length];
                int count = -1;
                while ((count = zi.read(buffer, 0, length)) != -1)
                    bOut.write(buffer, 0, count);
                bOut.flush();
                return new CJDataInputStream(bOut.toByteArray());
            }
            finally {
                // Close errors are swallowed so they cannot replace the returned stream or an
                // exception already in flight.
                try {
                    zi.closeEntry();
                    zi.close();
                    zi = null;
                    bOut.close();
                    bOut = null;
                }
                catch (Exception e) { }
            }
        }
        else {
            return new CJDataInputStream(bArray);
        }
    }


    public CJDataInputStream readBArray(CJDataInputStream dis, boolean bZipYn) throws IOException {
        int nLength = dis.readInt();
        return readBArray_S(dis, nLength, bZipYn);
    }

    private static byte[] readBytes(CJDataInputStream dis, int nLength) throws IOException {
        if (nLength < 0) {
            throw new IOException("Invalid data length: " + nLength);
        }
        // Same chunking as the copy in FrameworkResponseServerInfo: a buffer of 1 to 8192 bytes,
        // looping until exactly nLength bytes arrive or the stream ends early.
        int nChunk = Math.max(1, Math.min(nLength, 8192));
        ByteArrayOutputStream bOut = new ByteArrayOutputStream(nChunk);
        byte[] buffer = new byte[nChunk];
        int nRemain = nLength;
        while (nRemain > 0) {
            int nCount = dis.read(buffer, 0, Math.min(buffer.length, nRemain));
            if (nCount < 0) {
                throw new EOFException("I/O error occurred. Fail to receive a message from server.");
            }
            bOut.write(buffer, 0, nCount);
            nRemain -= nCount;
        }
        return bOut.toByteArray();
    }


    /**
     * Returns null for a length below 1; otherwise it reads exactly nLength bytes, turns any read
     * failure into a BarcodeException carrying the original message, and with bZipYn gunzips them
     * through Gzip.decompress instead of treating them as a zip archive.
     */
    public static CJDataInputStream readBArray_S(CJDataInputStream dis, int nLength, boolean bZipYn) {
        if (nLength < 1) {
            return null;
        }

        byte[] bArray = null;

        try {
            bArray = readBytes(dis, nLength);
        }
        catch (Throwable e) {
            bArray = null;
            throw new BarcodeException(e.getMessage());
        }

        try {
            if (bZipYn) {
                byte[] bUnzipData = null;
                ByteArrayInputStream is = null;

                bUnzipData = Gzip.decompress(bArray);

                if (bUnzipData != null) {
                    is = new ByteArrayInputStream(bUnzipData);
                    return new CJDataInputStream(is);

                }
                else {
                    return new CJDataInputStream(is);
                }
            }
            else {
                return new CJDataInputStream(new ByteArrayInputStream(bArray));
            }
        }
        finally {
            bArray = null;
        }
    }

    /**
     * Receives an nLength-byte block and mirrors it into the cache file strFileName, where nUPD is
     * how many bytes the caller expects to be cached already. If the cache opens read-only and its
     * length equals a non-zero nUPD, those bytes fill the front of an nLength + nUPD array and the
     * stream fills the rest; otherwise nUPD becomes 0 and the item is taken whole from the stream.
     * Example: nUPD 500, a 500-byte cache and nLength 300 return 800 bytes, the first 500 from
     * disk.
     */
    public CJDataInputStream readBArray2(CJDataInputStream dis, boolean bZipYn, String strFileName, int nUPD, long repositoryExpiry) throws IOException {
        byte[] bBuffer = null;
        byte[] bArray = null;
        int nLength = dis.readInt();

        if (nLength < 0) {
            throw new IOException("Invalid data length: " + nLength);
        }

        // A zero length returns an empty stream without touching the cache, unlike readStream,
        // which returns null.
        if (nLength == 0) {
            bArray = new byte[0];

            return new CJDataInputStream(new ByteArrayInputStream(bArray));
        }

        RepositoryCache cache = new RepositoryCache();
        try {
            boolean bRemoteSW = false;
            if (cache.open(strFileName, "r")) {
                // A zero or mismatched nUPD discards the cached prefix, so the whole item comes
                // from the stream.
                if ((nUPD == 0) || (nUPD != cache.getLength())) {
                    nUPD = 0;
                }
                else {
                    bArray = new byte[nLength + nUPD];
                    cache.load(bArray, nUPD);
                }

                // The expiry is divided by 1000 before it is stored; the cache is then reopened
                // read-write so new bytes can be appended.
                cache.setExpiry(repositoryExpiry / 1000);
                cache.close();
                bRemoteSW = cache.open(strFileName, "rw");
            }
            else {
                // No readable cache: create one read-write, and since nothing is cached yet, nUPD
                // drops to 0.
                if (cache.open(strFileName, "rw")) {
                    nUPD = 0;
                    cache.setExpiry(repositoryExpiry / 1000);
                    cache.close();
                    bRemoteSW = cache.open(strFileName, "rw");
                }
                else if (nUPD > 0) {
                    // drain the incoming data before failing
                    bBuffer = new byte[nLength];
                    int nOffset = 0;
                    int nCount = 0;
                    int nSize = 1024;

                    try {
                        while (nOffset < nLength) {
                            if (nLength - nOffset < 1024)
                                nSize = nLength - nOffset;

                            if ((nCount = dis.read(bBuffer, nOffset, nSize)) < 0) {
                                throw new BarcodeException("I/O error occurred. Fail to receive a message from server.");
                            }

                            nOffset += nCount;
                        }
                    }
                    catch (Throwable e) { }
                    // The block is read off the stream first, as far as it arrives, so the stream
                    // is past this item when the error is thrown; when the cache cannot be created
                    // and nUPD is 0, the method instead continues without caching.
                    throw new BarcodeException("Repository item cache error");
                }
            }

            // Full download: the array holds only the streamed bytes, and any cache file is
            // emptied so it matches what is appended next.
            if (nUPD == 0) {
                bArray = new byte[nLength];

                //저장공간 초기화
                if (bRemoteSW) {
                    cache.reset(0);
                }
            }

            if (bRemoteSW) {
                // The cache marker is placed at nUPD, the end of any kept prefix, before appending
                // begins.
                cache.setMarker(nUPD, 0);
            }

            int nOffset = 0;
            int nCount = 0;
            int nSize = 256;

            try {
                while (nOffset < nLength) {
                    if (nLength - nOffset < 256)
                        nSize = nLength - nOffset;

                    // Reads into the array after the prefix in pieces of at most 256 bytes and
                    // appends each piece to the cache as it arrives, so the cached copy grows in
                    // step with the download.
                    if ((nCount = dis.read(bArray, nOffset + nUPD, nSize)) < 0) {
                        throw new BarcodeException("I/O error occurred. Fail to receive a message from server.");
                    }

                    //cache 처리
                    if (bRemoteSW) {
                        cache.append(bArray, nUPD + nOffset, nCount);
                    }

                    nOffset += nCount;
                }

                if (bRemoteSW) {
                    // Commits only when the cache reports a pending name, then closes it; any
                    // failure in this block drops the array and rethrows as BarcodeException with
                    // the original message.
                    if (cache.pendingName().length() != 0)
                        cache.commit();
                    cache.close();
                }
            }
            catch (Throwable e) {
                bArray = null;
                throw new BarcodeException(e.getMessage());
            }

            if (bZipYn) {
                // Unzipping covers the whole array, including a prefix loaded from the cache, so
                // the cached bytes must be the start of the same archive.
                ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(bArray, 0, bArray.length));
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                try {
                    zi.getNextEntry();
                    int length = 2048;
                    byte[] buffer = new byte[length];
                    int count = -1;
                    while ((count = zi.read(buffer, 0, length)) != -1)
                        bOut.write(buffer, 0, count);
                    bOut.flush();
                    return new CJDataInputStream(bOut.toByteArray());
                }
                finally {
                    try {
                        zi.closeEntry();
                        zi.close();
                        zi = null;
                        bOut.close();
                        bOut = null;
                    }
                    catch (Exception e) { }
                }
            }
            else {
                return new CJDataInputStream(new ByteArrayInputStream(bArray));
            }
        } finally {
	        // Runs on every exit, including after the explicit close on the success path.
	        if(cache != null){
	        	cache.close();
	        }
        }
    }


}
