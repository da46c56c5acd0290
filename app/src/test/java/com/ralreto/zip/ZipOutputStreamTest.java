package com.ralreto.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/**
 * The server zips the files of one export for download, names in the client's character set.
 */
class ZipOutputStreamTest {

	@Test
	void exportedFilesComeBackOutOfTheZip() throws Exception {
		byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
		byte[] csv = "a,b\n1,2\n".repeat(1000).getBytes(StandardCharsets.US_ASCII);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(bytes, "MS949");
		ZipEntry e1 = new ZipEntry("보고서.pdf");
		e1.setMethod(8);
		zo.putNextEntry(e1);
		zo.write(pdf, 0, pdf.length);
		zo.closeEntry();
		zo.putNextEntry(new ZipEntry("data.csv"));
		zo.write(csv, 0, csv.length);
		zo.closeEntry();
		zo.close();

		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()), java.nio.charset.Charset.forName("MS949"));
		assertEquals("보고서.pdf", in.getNextEntry().getName());
		assertArrayEquals(pdf, in.readAllBytes());
		assertEquals("data.csv", in.getNextEntry().getName());
		assertArrayEquals(csv, in.readAllBytes());
		assertNull(in.getNextEntry());
	}
}
