package app.html.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import app.core.OZ;
import markup.tree.HtmlParser;
import markup.tree.ParserRule;
import oz.html.render.model.BorderStyle;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.RootNode;
import oz.html.render.model.Table;
import oz.html.render.model.TextNode;

/** The HTML text of a label laid out into a tree: tables, their rows and their attributes. */
class HtmlTextTest {

	private static RenderContext context(ParserRule element, TextStyleStack styles, ElementStack elements) {
		return new RenderContext(new LayoutUtil(), element, null, null, styles, elements, false, false);
	}

	@Test
	void eachTableRowStartsARowOfItsOwn() {
		// <table><tr bgcolor="#ff0000">...</tr><tr>...</tr></table>
		TextStyleStack styles = new TextStyleStack(null);
		ElementStack elements = new ElementStack();
		elements.pushElement(new RootNode(styles.current()));
		new TableTag().handle(context(new ParserRule("TABLE"), styles, elements));
		ParserRule first = new ParserRule("TR");
		first.getAttributes().put("bgcolor", "#ff0000");
		new CellTag().handle(context(first, styles, elements));
		new CellTag().handle(context(new ParserRule("TR"), styles, elements));

		Table table = elements.getCurrentTable();
		assertEquals(2, table.getRowCount());
		assertEquals(OZ.rgb(255, 0, 0), table.getRow(0).getBorderWidth());
	}

	@Test
	void textAfterABlockElementIsLaidOutBesideIt() {
		// each closed element leaves the stacks as they were before it, so "y" follows the div
		RootNode root = new LayoutUtil().renderDocument(HtmlParser.parseHtml("<div>x</div>y", false), null);
		assertEquals("DIV", root.getChild(0).getTagName());
		assertEquals("y", ((TextNode) root.getChild(root.getChildCount() - 1)).getText());
	}

	@Test
	void frameSidesAreTheSidesTheyName() {
		// above 2, below 8, lhs 1, rhs 4
		assertEquals(2 | 8, HtmlValues.parseFrame("hsides"));
		assertEquals(1 | 4, HtmlValues.parseFrame("vsides"));
		assertEquals("hsides", HtmlValues.frameName(HtmlValues.parseFrame("hsides")));
		assertEquals("vsides", HtmlValues.frameName(HtmlValues.parseFrame("vsides")));
		// the frame is the table's edge mask (read back as its background colour); the side border stays black
		TextStyleStack styles = new TextStyleStack(null);
		ElementStack elements = new ElementStack();
		elements.pushElement(new RootNode(styles.current()));
		ParserRule table = new ParserRule("TABLE");
		table.getAttributes().put("frame", "hsides");
		new TableTag().handle(context(table, styles, elements));
		assertEquals(2 | 8, elements.getCurrentTable().getBackgroundColor());
		assertEquals(OZ.rgb(0, 0, 0), elements.getCurrentTable().getCellPadding());
	}

	@Test
	void aBorderWhoseRgbColourIsCutShortStillEnds() {
		// the stylesheet text ends inside rgb( ... with no closing bracket
		Table table = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			RootNode root = new LayoutUtil().renderDocument(
					HtmlParser.parseHtml("<table><tr><td style=\"border: 2px dashed rgb(1, 2\">x</td></tr></table>", false), null);
			// a line break, then the table's box holding the table
			return (Table) ((ContainerNode) root.getChild(1)).getChild(0);
		});
		// the layout ends, as for any colour it cannot read, with the table and its cell laid out
		assertEquals(1, table.getRowCount());
		assertEquals(1, table.getRow(0).getCellCount());
	}

	@Test
	void fourBorderStylesKeepTheLeftWidth() {
		RootNode root = new LayoutUtil().renderDocument(HtmlParser.parseHtml(
				"<table><tr><td style=\"border-width: 2px; border-style: solid solid solid solid\">x</td></tr></table>", false), null);
		BorderStyle cell = ((Table) ((ContainerNode) root.getChild(1)).getChild(0)).getRow(0).getCell(0);
		// side 3 is the left: 2px (1.5pt) as on the top (side 0)
		assertEquals(1.5, cell.getWidth(0));
		assertEquals(1.5, cell.getWidth(3));
	}
}
