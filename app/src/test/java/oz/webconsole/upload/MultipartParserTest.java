package oz.webconsole.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.webconsole.TestRequests;

/** Uploads as the console's item, check-in and import services receive them. */
class MultipartParserTest {

	private static final String BOUNDARY = "----ozBoundary7MA4YWxk";

	@TempDir
	Path tmp;

	@Test
	void savesFilesUnderTheirOwnNamesAndKeepsFields() throws IOException {
		// A file body that holds CR LF and a near-boundary, to show only the real delimiter ends it.
		byte[] report = ("<OZR>\r\n--" + BOUNDARY.substring(0, 10) + "\r\n\u00e9</OZR>").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"q\"\r\n\r\n"
				+ "{\"req\":[{\"iName\":\"\uc774\ub984\"}]}\r\n"
				+ "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"C:\\\\temp\\\\sales.ozr\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(report);
		body.write(("\r\n--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"empty\"; filename=\"\"\r\n\r\n"
				+ "\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));

		MultipartParser parser = new MultipartParser();
		String dir = tmp.resolve("upload").toString() + File.separator;
		parser.parse(TestRequests.request(Collections.singletonMap("Content-Type", "multipart/form-data; boundary=" + BOUNDARY),
				null, body.toByteArray()), dir);

		assertEquals("{\"req\":[{\"iName\":\"\uc774\ub984\"}]}", parser.getParameters().get("q"));
		assertEquals(1, parser.getFileNames().size());
		assertEquals("sales.ozr", parser.getFileNames().get(0));
		File saved = new File(parser.getFilePaths().get(0));
		assertEquals(new File(dir, "sales.ozr").getAbsolutePath(), saved.getAbsolutePath());
		assertArrayEquals(report, Files.readAllBytes(saved.toPath()));
	}

	@Test
	void refusesABodyThatIsNotMultipart() {
		MultipartParser parser = new MultipartParser();
		assertThrows(IOException.class, () -> parser.parse(TestRequests.request(
				Collections.singletonMap("Content-Type", "application/json"), null, "{}".getBytes()), tmp.toString()));
	}

	@Test
	void refusesATruncatedBody() {
		String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"q\"\r\n\r\nno end";
		MultipartParser parser = new MultipartParser();
		IOException e = assertThrows(IOException.class, () -> parser.parse(TestRequests.request(
				Collections.singletonMap("Content-Type", "multipart/form-data; boundary=\"" + BOUNDARY + "\""), null,
				body.getBytes(StandardCharsets.UTF_8)), tmp.toString()));
		assertTrue(e.getMessage().contains("end"));
	}
}
