/*
 * Packs a stream into a one-entry ZIP archive, either as a file on disk or in memory, and unpacks
 * the first entry of an archive from a stream or a file into an in-memory stream. Each method
 * reads its whole input, closes the streams it was given, and turns failures into
 * OZRepositoryException. Both writers name the entry noname.zip and use DEFLATED. The readers take
 * whichever entry comes first, so they do not depend on that name.
 */
package oz.framework.repositoryex.adapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oz.framework.repositoryex.OZRepositoryException;
import oz.util.StreamUtils;
import oz.webconsole.util.StreamCloser;

public class ZipUtils {
	public static void writeZipFile(java.io.InputStream source, String zipFileName, String entryName, boolean overwrite, long touchTimestamp) throws OZRepositoryException {

		InputStream is = null;
		File zip = new File(zipFileName);
		ZipOutputStream z = null;

		File dir = zip.getParentFile();
		// Creates any missing parent directories so that the FileOutputStream below can open the
		// path.
		dir.mkdirs();

		try {
			if (overwrite) {
				if (zip.exists()) {
					zip.delete();
				}

				z = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip.getAbsolutePath(), false)));
			} else {
				// FileOutputStream(File) also starts from an empty file, so the two branches
				// differ only in whether the old file is deleted first.
				z = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
			}

			ZipEntry e = new ZipEntry("noname.zip");
			e.setMethod(ZipEntry.DEFLATED);

			z.putNextEntry(e);
			byte[] data = new byte[1024];
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1; a read that returns zero bytes
			// simply loops again.
			while ((len = source.read(data)) >= 0) {
				z.write(data, 0, len);
			}

			z.closeEntry();

			z.flush();

		} catch (FileNotFoundException e) {
			throw new OZRepositoryException("Error occured during compressing file : " + e.getMessage());
		} catch (IOException e) {
			throw new OZRepositoryException("Error occured during compressing file : " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(z);
			// The source stream is closed here, so callers must not use it again after this call.
			StreamCloser.closeQuietly(source);
			if (zip.exists()) {
				try {
					// Stamps the file with touchTimestamp, in milliseconds since the epoch. This
					// happens even after a failed write if a file was left behind, and a stamping
					// failure is ignored.
					zip.setLastModified(touchTimestamp);
				} catch (Exception ignore) {
				}
			}
		}
	}

	public static InputStream compressStream(java.io.InputStream source, String name) throws OZRepositoryException {
		java.io.InputStream is = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		ZipOutputStream z = null;

		try {
			z = new ZipOutputStream(new BufferedOutputStream(bos));

			ZipEntry e = new ZipEntry("noname.zip");
			e.setMethod(ZipEntry.DEFLATED);

			z.putNextEntry(e);
			byte[] data = new byte[1024];
			int len = 0;
			while ((len = source.read(data)) >= 0) {
				z.write(data, 0, len);
			}

			z.closeEntry();
		} catch (FileNotFoundException e) {
			throw new OZRepositoryException("Error occured during compressing file : " + e.getMessage());
		} catch (IOException e) {
			throw new OZRepositoryException("Error occured during compressing file : " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(z);
			StreamCloser.closeQuietly(source);
		}
		// The bytes are taken only after the finally block has closed z, because closing the
		// ZipOutputStream writes the archive's central directory. Reading bos before that would
		// give an incomplete archive.
		return new ByteArrayInputStream(bos.toByteArray());
	}

	// Reads only the first entry of the archive.
	public static InputStream decompressStream(InputStream in) throws OZRepositoryException {
		ZipInputStream zin = null;
		ByteArrayOutputStream bos = null;
		try {
			zin = new ZipInputStream(in);
			ZipEntry ze = zin.getNextEntry();
			// The whole entry is buffered in bos, so memory use grows with the uncompressed size
			// of the entry.
			bos = new ByteArrayOutputStream();
			StreamUtils.copyStream(zin, bos);
			zin.closeEntry();

			bos.flush();
			return new ByteArrayInputStream(bos.toByteArray());
		} catch (Exception e) {
			throw new OZRepositoryException("Error occurred during decompressing item; " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(zin);
			StreamCloser.closeQuietly(bos);
			// The caller's stream is closed as well, so it cannot be read again after this call.
			StreamCloser.closeQuietly(in);
		}
	}

	public static InputStream decompressFile(String fileName) throws OZRepositoryException {
		ZipInputStream zin = null;
		ByteArrayOutputStream bos = null;
		try {
			// Closing zin in the finally block also closes this FileInputStream. A missing file is
			// reported as OZRepositoryException through the catch below.
			zin = new ZipInputStream(new FileInputStream(fileName));
			ZipEntry ze = zin.getNextEntry();
			bos = new ByteArrayOutputStream();
			StreamUtils.copyStream(zin, bos);
			zin.closeEntry();

			bos.flush();
			return new ByteArrayInputStream(bos.toByteArray());
		} catch (Exception e) {
			throw new OZRepositoryException("Error occurred during decompressing item; " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(zin);
			StreamCloser.closeQuietly(bos);
		}
	}
}
