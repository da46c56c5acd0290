package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/** The export command line on a report with an arrow (png, pdf) and the svg text written with svg.usesimpletextrendering. */
class SvgTextAndArrowTest {

	/** runs the command line on a parameter file for the report, the format and more lines; what it printed */
	static String run(Path dir, String report, String format, String... lines) throws Exception {
		Path ozr = Paths.get("src/test/resources/reports", report).toAbsolutePath();
		System.setProperty("oz.wlist.allow", ozr.getParent() + "," + dir);
		Path params = dir.resolve(format + ".txt");
		Files.writeString(params, String.join("\n", "connection.reportname=" + ozr, "repository_agent.local.root_path=/",
				"applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
				"export.format=" + format, "export.path=" + dir, "export.filename=out", String.join("\n", lines)));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			OZReportAPI.main(new String[] { params.toString() });
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	/** reports/arrow.ozr: the arrow in the data band's header is drawn in png and pdf, with the title and the 3 rows */
	@Test
	void arrowComesOutInPngAndPdf(@TempDir Path dir) throws Exception {
		String printed = run(dir, "arrow.ozr", "pdf") + run(dir, "arrow.ozr", "png");
		assertFalse(printed.contains("<oz app error>"), printed);
		try (PDDocument doc = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("Ware List") && text.contains("Jug") && text.contains("Bowl") && text.contains("Vase"), text);
		}
		// the arrow's line runs at 70 pt from the page's top, from 40 pt to 340 pt: dark pixels across it
		BufferedImage img = ImageIO.read(dir.resolve("out.png").toFile());
		double k = img.getWidth() / 595.0;
		int dark = 0;
		for (int x = (int) (60 * k); x < (int) (320 * k); x++)
			for (int y = (int) (67 * k); y < (int) (73 * k); y++)
				if ((img.getRGB(x, y) & 0xff) < 128) {
					dark++;
					break;
				}
		assertTrue(dark > 250 * k * 0.9, "arrow line columns: " + dark);
	}

	/** the words of an svg's text with their places: "word@x,y" */
	static List<String> words(Path svg, String element) throws Exception {
		Matcher m = Pattern.compile("<" + element + " [^>]*?x=\"([-\\d.]+)\" y=\"([-\\d.]+)\"[^>]*>([^<]+)</" + element + ">").matcher(Files.readString(svg));
		List<String> words = new ArrayList<>();
		while (m.find())
			words.add(m.group(3) + "@" + Math.round(Double.parseDouble(m.group(1)) * 100) / 100.0 + "," + Math.round(Double.parseDouble(m.group(2)) * 100) / 100.0); // at the plain svg's 2 decimals
		return words;
	}

	/** svg.usesimpletextrendering writes the text of reports/chart.ozr upright, in the words and places of the plain svg */
	@Test
	void simpleTextRenderingKeepsTheTextUpright(@TempDir Path dir) throws Exception {
		Path plain = Files.createDirectory(dir.resolve("plain")), simple = Files.createDirectory(dir.resolve("simple"));
		String printed = run(plain, "chart.ozr", "svg") + run(simple, "chart.ozr", "svg", "svg.usesimpletextrendering=true");
		assertFalse(printed.contains("<oz app error>"), printed);
		String written = Files.readString(simple.resolve("out.svg"));
		assertTrue(written.contains("<tspan") && !written.contains("rotate"), written);
		List<String> words = words(plain.resolve("out.svg"), "text");
		assertTrue(words.toString().contains("Staff Chart@") && words.toString().contains("Carol@"), words.toString());
		assertEquals(words, words(simple.resolve("out.svg"), "tspan"));
	}
}
