/*
 * Applies an XML change packet to a report's pages through SAX callbacks. parse closes an
 * unterminated root element, switches off external entity loading and feeds the bytes to the
 * parser with this object as handler. startElement picks the current page from PAGE attributes,
 * then creates memo shapes or picks existing items by INDEX and sets their attributes. characters
 * collects text while a label, edited item, changed component or comment is open, and endElement
 * hands that text to the item or page. The shared mode field tracks the last opened element and is
 * stepped back toward the root as elements close.
 */
package oz.viewer.layout;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import oz.client.cache.PropertyDiff;
import app.client.shape.ShapeComponent;
import app.client.shape.ReportPage;
import app.client.shape.MemoRectangle;
import app.client.shape.MemoCheckMark;
import app.client.shape.MemoLine;
import app.client.shape.MemoArrowShape;
import app.client.shape.CellShape;
import app.client.shape.MemoCircle;
import app.client.shape.MemoLabel;
import oz.util.StringSplitter;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.viewer.error.ErrorReporter;
import oz.viewer.util.NumberUtil;

/**
 * SAX handler that processes OZMODI XML data, adding memo items to pages and
 * applying edited labels, changed components and comments.
 */
public class ReportParser extends DefaultHandler
{
	/**
	 * Holds the name of the most recently opened element, and endElement moves it back to an
	 * enclosing level. It gates which child elements are accepted and which text is collected.
	 */
	private String         mode;
	/**
	 * Accumulated character data for the open element; cleared on every end tag.
	 */
	private String         text;
	private boolean        keepWhitespace;
	private ShapeComponent currentItem;
	private PageManager parent;
	private ReportPage     currentPage;
	/**
	 * Reported through isPageFound and never cleared by parse, so it stays true across later
	 * packets.
	 */
	private boolean        pageFound;
	private String         currentPrefix;

	public ReportParser()
	{
		this.mode = "OZMODI";
		text = "";
		this.currentItem = null;
		this.pageFound = false;
		this.currentPrefix = "";
	}

	/**
	 * Parse an OZMODI XML packet from the given byte array and apply the
	 * resulting model changes to the given report. When the prefix is
	 * "%@all*>", pages are looked up without it. If the document lacks the
	 * closing OZMODI tag, one is appended automatically so partial packets can
	 * still be processed.
	 */
	public void parse(PageManager _parent, byte[] bytes, int offset, int length, boolean keepWhitespace, String prefix)
	{
		this.parent = _parent;
		this.keepWhitespace = keepWhitespace;
		// Handler state is kept in fields because the SAX callbacks receive no context of their
		// own.
		this.currentPrefix = prefix;

		ByteArrayInputStream in = null;
		byte[] tmp = null;
		try
		{
			String xml = new String(bytes, offset, length, "utf-8");
			// Only the root closing tag is added, after trimming surrounding whitespace. For
			// example, a packet ending in "</REPORT>" gets "</OZMODI>" appended into a new buffer,
			// and offset and length are reset to cover that buffer.
			if (xml.trim().endsWith("</OZMODI>") == false)
			{
				tmp = new byte[length + "</OZMODI>".getBytes("utf-8").length];
				System.arraycopy(bytes, offset, tmp, 0, length);
				System.arraycopy("</OZMODI>".getBytes("utf-8"), 0, tmp, length, "</OZMODI>".getBytes("utf-8").length);
				bytes = tmp;
				offset = 0;
				length = bytes.length;
				tmp = null;
			}

			in = new ByteArrayInputStream(bytes, offset, length);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Must run before newSAXParser so the features take effect on the created parser.
			disableExternalEntities(factory);
			factory.newSAXParser().parse(in, this);
		}
		catch (Throwable e)
		{
			// Any failure, including malformed XML, is reported and ends the parse. Changes
			// already applied by earlier callbacks stay in place.
			ErrorReporter.reportCodeDetail(1020250000, 1020250001, ErrorReporter.describe(e));
			return;
		}
		finally
		{
			try
			{
				// Closing happens on success and failure alike; errors from close are ignored.
				if (in != null)
				{
					in.close();
					in = null;
					tmp = null;
				}
			}
			catch (Exception e)
			{
				;
			}
		}
	}

	/** Turn off external entities and DTD loading where the parser supports it. */
	private static void disableExternalEntities(SAXParserFactory factory)
	{
		// Each feature is set separately so that a parser rejecting one still gets the others.
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features)
		{
			try
			{
				factory.setFeature(feature, false);
			}
			catch (Exception e)
			{
				;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr)
	{
		// A PAGE element sets currentPage for every element until the next PAGE. When the lookup
		// yields null, later items in that page are ignored.
		if (qName.compareTo("PAGE") == 0)
		{
			String rnPlusSuffix = attr.getValue("RN");
			String valueRI = attr.getValue("RI");
			// RN and RI must both be present and non-empty to use the named lookup; otherwise the
			// V/H form is tried.
			if ((rnPlusSuffix != null) && (OZ.isNullOrEmptyText(rnPlusSuffix) == false) && (valueRI != null) && (OZ.isNullOrEmptyText(valueRI) == false))
			{
				int pageIndex = -1;
				try
				{
					// An unparseable RI leaves pageIndex at -1, which is still passed to the
					// lookup.
					pageIndex = OZ.parseInt(valueRI);
				}
				catch (Throwable e)
				{
					;
				}

				this.currentPage = this.parent.getPageState(false).findCellNamed(pageIndex, 0, rnPlusSuffix);
				if (this.currentPage != null)
				{
					this.pageFound = true;
				}
			}
			else
			{
				int valueV = -1;
				int pageIndex = -1;
				try
				{
					// Both values are parsed in one try block, so a bad V also leaves H at -1. For
					// example, V="2" with H="x" gives pageIndex -1, and the page is set to null.
					valueV = OZ.parseInt(attr.getValue("V"));
					pageIndex = OZ.parseInt(attr.getValue("H"));
				}
				catch (Throwable e)
				{
					;
				}

				if ((valueV >= 0) && (pageIndex >= 0))
				{
					try
					{
						// With the special prefix, the page is taken by position alone rather than
						// by cell name.
						if ("%@all*>".equals(this.currentPrefix))
						{
							this.currentPage = this.parent.getPageAtPosition(valueV, pageIndex, false);
						}
						else
						{
							this.currentPage = this.parent.getPageState(false).findCellNamed(valueV, pageIndex, this.currentPrefix);
						}
						
						// Set once the lookup returns without throwing, whatever page it returns.
						this.pageFound = true;
					}
					catch (Throwable e)
					{
						this.currentPage = null;
					}
				}
				else
				{
					this.currentPage = null;
				}
			}
		}
		else if (((qName.compareTo("BAND") != 0) || (this.mode.compareTo("PAGE") != 0))
				&& (((this.mode.compareTo("BAND") == 0)
						&& ((qName.compareTo("OZMEMOLABEL") == 0) || (qName.compareTo("OZMEMOIMAGE") == 0) || (qName.compareTo("OZMEMOLINE") == 0) || (qName.compareTo("OZMEMOARROW") == 0)
								|| (qName.compareTo("OZMEMORECTANGLE") == 0) || (qName.compareTo("OZMEMOCIRCLE") == 0) || (qName.compareTo("OZMEMOCHECKMARK") == 0)))
						|| (qName.compareTo("OZEDITEDLABEL") == 0) || (qName.compareTo("OZCHANGEDCOMP") == 0)))
		{
			// Memo shapes are taken only while mode is "BAND", meaning the previous element opened
			// was a BAND or the previous item has just closed. OZEDITEDLABEL and OZCHANGEDCOMP are
			// taken in any mode. Nothing is changed when no page is selected.
			if (this.currentPage != null)
			{
				try
				{
					if (qName.compareTo("OZMEMOLABEL") == 0)
					{
						this.currentItem = new MemoLabel(this.currentPage);
					}
					else if (qName.compareTo("OZMEMOIMAGE") == 0)
					{
						this.currentItem = new MemoLabel(this.currentPage, false);
						this.currentItem.setTypeCode(91);
					}
					else if (qName.compareTo("OZMEMOLINE") == 0)
					{
						this.currentItem = new MemoLine(this.currentPage);
					}
					else if (qName.compareTo("OZMEMOARROW") == 0)
					{
						this.currentItem = new MemoArrowShape(this.currentPage);
					}
					else if (qName.compareTo("OZMEMORECTANGLE") == 0)
					{
						this.currentItem = new MemoRectangle(this.currentPage);
					}
					else if (qName.compareTo("OZMEMOCIRCLE") == 0)
					{
						this.currentItem = new MemoCircle(this.currentPage);
					}
					else if (qName.compareTo("OZMEMOCHECKMARK") == 0)
					{
						this.currentItem = new MemoCheckMark(this.currentPage);
					}
					else if (qName.compareTo("OZEDITEDLABEL") == 0)
					{
						// Only the upper bound is checked; when INDEX is not below the item count,
						// currentItem is left unchanged.
						int index = NumberUtil.parseValidNumber(attr.getValue("INDEX"));
						if (this.currentPage.getItemCount() > index)
						{
							this.currentItem = this.currentPage.getItemAt(index);
							((CellShape) this.currentItem).setWrapped(true);
						}
					}
					else if (qName.compareTo("OZCHANGEDCOMP") == 0)
					{
						int index = NumberUtil.parseValidNumber(attr.getValue("INDEX"));
						if (this.currentPage.getItemCount() > index)
						{
							this.currentItem = this.currentPage.getItemAt(index);
							this.currentItem.setChangedNames(attr.getValue("CHANGEDNAMES"));
						}
					}

					// Edited and changed items already belong to the page, so they skip attribute
					// copying and are not added again.
					if ((qName.compareTo("OZEDITEDLABEL") == 0) || (qName.compareTo("OZCHANGEDCOMP") == 0))
					{
						;
					}
					else
					{
						String marginLeftStr = "";
						String topMarginStr = "";
						int attrCount = attr.getLength();
						for (int i = 0; i < attrCount; ++i)
						{
							String name = attr.getQName(i);
							String value = attr.getValue(i);
							if (name.equals("NOMARGINLEFT"))
							{
								marginLeftStr = value;
							}
							else if (name.equals("NOMARGINTOP"))
							{
								topMarginStr = value;
							}
							else
							{
								// Every other attribute is passed to the new shape unchanged, by
								// its XML name.
								this.currentItem.setProperty(name, value);
							}
						}

						// The margin-relative values are applied after the loop, so they override
						// any LEFT or TOP attribute. With a layout origin x of 30 and
						// NOMARGINLEFT="10", LEFT becomes 40.
						if (marginLeftStr.length() != 0)
						{
							double left = this.currentPage.getLayout().getOrigin().x;
							left += OZ.parseDoubleLenient(marginLeftStr);
							this.currentItem.setProperty("LEFT", OZ.toStringOf(Double.valueOf(left)));
						}

						if (topMarginStr.length() != 0)
						{
							double top = this.currentPage.getLayout().getOrigin().y;
							top += OZ.parseDoubleLenient(topMarginStr);
							this.currentItem.setProperty("TOP", OZ.toStringOf(Double.valueOf(top)));
						}
						
						// The new shape is attached before its text arrives; endElement supplies
						// label text later through acceptUserInput.
						this.currentPage.addChild(this.currentItem);
					}
					
					// Runs for new and existing items alike once the page is known.
					this.currentPage.setOnDisk(true);
					this.currentPage.setHeaderSet(true);
				}
				catch (Throwable e)
				{
					ErrorReporter.reportCode(1020250000, 1020220002);
				}

			}
		}

		// Every start tag updates mode, including tags this handler ignores.
		this.mode = qName;
	}

	/**
	 * Parse the serialized change attributes string for a modified shape
	 * component and apply each property value to the shape, handling the
	 * bounds, the comptype, the noprint flag and other properties.
	 */
	private void applyAttributes(ShapeComponent shape, String attrString)
	{
		try
		{
			// With no current page or an empty string, the shape is left untouched.
			if ((this.currentPage != null) && !OZ.isNullOrEmptyText(attrString))
			{
				FormParser parser = new FormParser(attrString);
				
				FormNode node = parser.parse();
				// Only a parsed node of type 1 is read as an attribute map; any other result is
				// skipped.
				if (node.type() == 1)
				{
					AttributeMap map = (AttributeMap) node;
					ObjectList names = map.names();
					int changeFlags = 0;
					for (int i = 0; i < names.size(); ++i)
					{
						String name = (String) names.get(i);
						String valueStr = map.getAttribute(name).getText();
						if ("bounds".equals(name))
						{
							// Fewer than four parts leaves the shape's bounds as they were. Left
							// and top are offset by the layout origin, while width and height are
							// taken as given; parts 5, 7, 100 and 40 with origin (30,20) give left
							// 35, top 27, width 100 and height 40.
							String[] parts = StringSplitter.split(59, valueStr);
							if (parts.length >= 4)
							{
								shape.setLeft(this.currentPage.getLayout().getOrigin().x + OZ.parseDoubleLenient(parts[0]));
								shape.setTop(this.currentPage.getLayout().getOrigin().y + OZ.parseDoubleLenient(parts[1]));
								shape.setWidth(OZ.parseDoubleLenient(parts[2]));
								shape.setHeight(OZ.parseDoubleLenient(parts[3]));
								changeFlags |= 61440;
							}
						}
						else if ("comptype".equals(name))
						{
							if (shape instanceof CellShape)
							{
								((CellShape) shape).setKindByName(valueStr);
								changeFlags |= 16;
							}
						}
						else if ("noprint".equals(name))
						{
							// Matches "true" in any letter case; every other value clears the
							// flag. This entry adds no change flag.
							shape.setNoPrint(valueStr.toLowerCase().equals("true"));
						}
						else
						{
							// A null result means the property bag was not replaced, so no flag is
							// set for that name.
							PropertyBag changed = PropertyDiff.setProperty(name, valueStr, shape.props);
							if (changed != null)
							{
								shape.props = changed;
								changeFlags |= 16;
							}
						}
					}

					// markDirty is called once, with the combined flags, and only when something
					// changed.
					if (changeFlags != 0)
					{
						shape.markDirty(changeFlags);
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Any exception stops the loop silently, and entries applied before the failure remain
			// on the shape.
			;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Decides by mode, the last opened element, so text is applied only when the item's own
		// tag closes with no child in between.
		if ((this.mode.compareTo("OZMEMOLABEL") == 0) || (this.mode.compareTo("OZMEMOIMAGE") == 0) || (this.mode.compareTo("OZEDITEDLABEL") == 0))
		{
			if (this.currentItem != null)
			{
				((CellShape) this.currentItem).acceptUserInput(this.text);
			}
		}
		else if (this.mode.compareTo("OZCOMMENT") == 0)
		{
			if (this.currentPage != null)
			{
				this.currentPage.setFormula(this.text, this.keepWhitespace);
			}
		}
		else if (this.mode.compareTo("OZCHANGEDCOMP") == 0)
		{
			if (this.currentItem != null)
			{
				this.applyAttributes(this.currentItem, this.text);
			}
		}

		// Cleared here so text from one element never carries into the next.
		this.text = "";
		// Closing any item returns mode to "BAND", which lets the next memo shape in the same band
		// be accepted.
		if ((qName.compareTo("OZMEMOLABEL") == 0) || (qName.compareTo("OZMEMOIMAGE") == 0) || (qName.compareTo("OZMEMORECTANGLE") == 0) || (qName.compareTo("OZMEMOCIRCLE") == 0)
				|| (qName.compareTo("OZMEMOLINE") == 0) || (qName.compareTo("OZMEMOARROW") == 0) || (qName.compareTo("OZMEMOCHECKMARK") == 0) || (qName.compareTo("OZEDITEDLABEL") == 0)
				|| (qName.compareTo("OZCHANGEDCOMP") == 0))
		{
			this.currentItem = null;
			this.mode = "BAND";
		}
		else if (qName.compareTo("BAND") == 0)
		{
			this.mode = "PAGE";
		}
		else if (qName.compareTo("OZCOMMENT") == 0)
		{
			this.mode = "PAGE";
		}
		else if (qName.compareTo("PAGE") == 0)
		{
			this.mode = "REPORT";
		}
		else if (qName.compareTo("REPORT") == 0)
		{
			this.mode = "OZMODI";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may split one text node across several calls, so the pieces are concatenated. Text
		// is kept only while the page, and the item where one is needed, exists.
		if ((this.mode.compareTo("OZMEMOLABEL") == 0) || (this.mode.compareTo("OZMEMOIMAGE") == 0) || (this.mode.compareTo("OZEDITEDLABEL") == 0) || (this.mode.compareTo("OZCHANGEDCOMP") == 0))
		{
			if ((this.currentPage != null) && (this.currentItem != null))
			{
				this.text = this.text + new String(ch, start, length);
			}
		}
		else if ((this.mode.compareTo("OZCOMMENT") == 0) && (this.currentPage != null))
		{
			this.text = this.text + new String(ch, start, length);
		}
	}

	/**
	 * Package-private accessor for whether a PAGE lookup completed during parsing.
	 */
	boolean isPageFound()
	{
		return pageFound;
	}
}
