package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * reports/labelboxes.ozr through the export command line, png and svg: labels of 200 by 60 without
 * frame sides, Grad (red to blue, gradient type 1), Alpha (blue, BackgroundAlpha 80), Round (red,
 * corners of 15), and Shrink (60 by 20, AUTOFONTSIZE, a text too long for it at 14).
 */
class LabelBoxTest {
	static final Path REPORT = Paths.get("src/test/resources/reports/labelboxes.ozr").toAbsolutePath();

	@TempDir
	static Path dir;
	static BufferedImage png;
	static String svg;

	@BeforeAll
	static void export() throws Exception {
		ExportFixture.export(REPORT, "png", dir);
		ExportFixture.export(REPORT, "svg", dir);
		png = ImageIO.read(dir.resolve("out.png").toFile());
		svg = Files.readString(dir.resolve("out.svg"));
	}

	/** the png's colour at a point of the page (points) */
	static int rgb(double x, double y) {
		double k = png.getWidth() / 595.0;
		return png.getRGB((int) (x * k), (int) (y * k)) & 0xffffff;
	}

	/** the svg's label boxes lie at x 29 to 229; Grad at y 29 to 89: red at the top, blue at the bottom */
	@Test
	void gradientShadesTheBoxFromOneColourToTheOther() {
		int top = rgb(129, 29.5), middle = rgb(129, 59), bottom = rgb(129, 88);
		assertTrue(top >> 16 > 240 && (top & 0xff) < 16, Integer.toHexString(top));
		assertTrue(middle >> 16 > 100 && middle >> 16 < 155 && (middle & 0xff) > 100 && (middle & 0xff) < 155, Integer.toHexString(middle));
		assertTrue(bottom >> 16 < 16 && (bottom & 0xff) > 240, Integer.toHexString(bottom));
		Matcher m = Pattern.compile("d=\"M29 (\\d+) L229 \\1\" fill=\"none\" stroke=\"#(\\w+)\"").matcher(svg);
		StringBuilder steps = new StringBuilder();
		while (m.find())
			steps.append(m.group(1)).append(':').append(m.group(2)).append(' ');
		assertTrue(steps.toString().startsWith("29:ff0000 30:fa0004 ") && steps.toString().contains(" 59:7f007f ") && steps.toString().endsWith(" 88:0400fa "), steps.toString());
	}

	/** Round at y 189 to 249: its red fill leaves the corners of its box white */
	@Test
	void roundCornersClipTheFill() {
		assertEquals(0xffffff, rgb(29.5, 189.5), Integer.toHexString(rgb(29.5, 189.5)));
		assertEquals(0xffffff, rgb(228.5, 248.5), Integer.toHexString(rgb(228.5, 248.5)));
		assertEquals(0xff0000, rgb(30, 219), Integer.toHexString(rgb(30, 219)));
		assertEquals(0xff0000, rgb(129, 190), Integer.toHexString(rgb(129, 190)));
		String fill = svg.substring(0, svg.indexOf("<rect x=\"29\" y=\"189\" width=\"200\" height=\"60\" fill=\"#ff0000\"/>"));
		assertTrue(fill.substring(fill.lastIndexOf("<clipPath")).matches("(?s)<clipPath id=\"\\w+\"><path d=\"M44 249 C35.72 249 29 242.28 29 234 L29 204 C.*"), fill);
	}

	/** Shrink at y 269 to 289: the whole text, in a font smaller than its 14 */
	@Test
	void autoFontSizeFitsTheTextInTheBox() {
		Matcher m = Pattern.compile("<text [^>]*font-size=\"([\\d.]+)\"[^>]*>(\\w+)</text>").matcher(svg.substring(svg.indexOf("<rect x=\"29\" y=\"269\"")));
		StringBuilder text = new StringBuilder();
		while (m.find()) {
			assertTrue(Double.parseDouble(m.group(1)) < 14, m.group());
			text.append(m.group(2));
		}
		assertEquals("ShrinkThisLongText", text.toString());
	}

	/** Alpha at y 109 to 169 */
	@Test
	void backgroundAlphaBlendsTheFillTowardWhite() {
		assertEquals(0xafafff, rgb(40, 120), Integer.toHexString(rgb(40, 120)));
		assertTrue(svg.contains("<path d=\"M29 109 L229 109 L229 169 L29 169 L29 109 Z\" fill=\"#0000ff\" fill-opacity=\"0.31\"/>"), svg);
	}
}
