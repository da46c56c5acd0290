/*
 * Turns a report template into a bracketed, comma-separated text list by driving a SAX parse over
 * it. getReport opens the template stream, resets the output buffer and feeds this handler to the
 * parser. startElement maps each tag to a numeric code and uses it to track container nesting,
 * reset per-component state through setAttrs and choose which element's text to collect.
 * characters gathers that text into tmpMultiLineString. endElement turns the text or attributes
 * into a caption and calls runComp, which adds one entry to m_buffer when the caption is
 * non-empty.
 */
package oz.api;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.BarcodeException;
import app.core.IntList;
import app.core.JavaVersion;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.ReportTemplateParser;
import oz.client.ReportTypeCodes;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import oz.util.form.AttributeMap;
import markup.tree.ParserRule;
import markup.tree.HtmlParser;
import app.html.tree.LayoutUtil;

@SuppressWarnings("rawtypes")
public class OZOZRTextLoader extends DefaultHandler {
  /**
   * Output built across one getReport call; runComp adds "[" before the first entry and "," before
   * later ones.
   */
  private TextBuffer m_buffer = new TextBuffer();

  /**
   * Code of the last start element other than 920; characters collects text only while it holds
   * one of the text-bearing codes.
   */
  private int parseState;
  private String tmpMultiLineString;
  private String version;
  private double m_nOZRFileVersion;
  /**
   * Stack of enclosing container codes; a container's start pushes the previous myContain and its
   * end pops it back.
   */
  private IntList myBasket;
  /**
   * Code of the innermost open container, or -1 before any; code 810 is skipped entirely while it
   * is 101.
   */
  private int myContain;

  /**
   * Version starts at "2.0", but the numeric file version stays 0 until a code-0 element is
   * parsed, so the pre-7.0 caption rules apply until then.
   */
  public OZOZRTextLoader() {
    parseState = -1;
    myBasket = new IntList();
    tmpMultiLineString = "";
    version = "2.0";
    m_nOZRFileVersion = 0;
    myContain = -1;
  }

  @Override
  public void startDocument() {
  }

  @Override
  public void endDocument() {
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) {
    // Cleared on every start tag, so a 920 tag silences text only until the next element opens.
    ignoreGarbage = false;
    try {
      // numeric element code of the tag name
      int typeR = ReportTypeCodes.getCode(qName);
      switch (typeR) {
      case 0:
        String tmp;
        tmp = attributes.getValue("VERSION");
        if (tmp != null)
          version = tmp;
        // OZ.parseDoubleLenient turns, for example, "2.0" into 2.0; code 1 updates only the
        // string, not this number.
        if (!OZ.isNullOrEmpty(version))
          m_nOZRFileVersion = OZ.parseDoubleLenient(version);
        break;
      case 1:
        tmp = attributes.getValue("VERSION");
        if (tmp != null)
          version = tmp;
        myContain = typeR;
        break;
      // Container codes save the current container and become the current one; endElement pops
      // them again.
      case 3:
      case 4:
      case 5:
      case 33:
      case 35:
      case 36:
      case 701:
      case 702:
      case 933:
      case 934:
      case 935:
      case 937:
        myBasket.push(myContain);
        myContain = typeR;
        break;
      // Report elements set the container without pushing, so their end tag restores nothing.
      case 101:
      case 936:
        current_REPORT_NAME = "";
        if (attributes.getValue("NAME") != null)
          current_REPORT_NAME = attributes.getValue("NAME");
        myContain = typeR;
        break;
      case 304:
        setAttrs(attributes, 1, 1);
        break;
      case 306:
      case 310:
        setAttrs(attributes, 1, 2);
        break;
      case 307:
      case 308:
        setAttrs(attributes, 2, 2);
        break;
      case 309:
        setAttrs(attributes, 3, 1);
        break;
      case 311:
        setAttrs(attributes, 1, 3);
        break;
      case 312:
        setAttrs(attributes, 2, 1);
        break;
      case 313:
        setAttrs(attributes, 1, 5);
        break;
      // DATATYPE is forced to 6 after setAttrs, overriding any DATATYPE attribute on this element.
      case 314:
        setAttrs(attributes, 1, 6);
        current_D_TYPE = 6;
        break;
      case 316:
        setAttrs(attributes, 1, 1);
        break;
      // A PAINTTYPE of 4 leaves the previous component's state untouched; an unparsable PAINTTYPE
      // is logged and the element is set up normally.
      case 390:
        try {
          tmp = attributes.getValue("PAINTTYPE");
          if (tmp != null
              && OZ.str2int(tmp) == 4)
            break;
        } catch (Throwable t) {
          BarcodeException.printStackTrace_Debug(t);
        }
        setAttrs(attributes, 1, 1);
        break;
      case 402:
      case 403:
      case 404:
      case 520:
      case 803:
        setAttrs(attributes, 1, 1);
        break;
      case 405:
      case 407:
        setAttrs(attributes, 1, 1);
        break;
      case 512:
        setAttrs(attributes, 1, 2);
        break;
      case 531:
      case 532:
      case 533:
      case 534:
      case 536:
      case 538:
      case 539:
      case 541:
      case 544:
      case 561:
      case 562:
      case 563:
      case 564:
      case 566:
      case 568:
      case 569:
      case 571:
      case 573:
        setAttrs(attributes, 1, 1);
        current_P_TYPE = 1;
        break;
      case 535:
      case 543:
      case 565:
      case 572:
        setAttrs(attributes, 1, 1);
        current_P_TYPE = 1;
        if (attributes.getValue("ITEMS") != null)
          current_CAPTION = OZ.replaceText(
              OZ.replaceText(
                  OZ.replaceText(attributes.getValue("ITEMS"), "~OZ#CRLF",
                      "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
        break;
      case 537:
      case 567:
        setAttrs(attributes, 1, 1);
        current_P_TYPE = 1;
        if (attributes.getValue("RECORDEDTEXT") != null)
          current_CAPTION = OZ.replaceText(
              OZ.replaceText(
                  OZ.replaceText(attributes.getValue("RECORDEDTEXT"), "~OZ#CRLF",
                      "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
        break;
      case 545:
      case 574:
        setAttrs(attributes, 1, 1);
        current_P_TYPE = 1;
        if (attributes.getValue("ATTACHEDTEXT") != null)
          current_CAPTION = OZ.replaceText(
              OZ.replaceText(
                  OZ.replaceText(attributes.getValue("ATTACHEDTEXT"), "~OZ#CRLF",
                      "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
        break;
      case 705:
        myBasket.push(myContain);
        myContain = typeR;
        break;
      case 810:
        if (myContain == 101)
          break;
        try {
          tmp = attributes.getValue("PAINTTYPE");
          if (tmp != null
              && OZ.str2int(tmp) == 4)
            break;
        } catch (Throwable t) {
          BarcodeException.printStackTrace_Debug(t);
        }
        setAttrs(attributes, 1, 1);
        break;
      // 920 does not become parseState, so text after it still counts toward the enclosing
      // component, minus what ignoreGarbage drops.
      case 920:
        ignoreGarbage = true;
        break;
      default:
        break;
      }
      // Text-bearing elements start with an empty accumulator so each element's text is collected
      // on its own.
      switch (typeR) {
      case 304:
      case 316:
      case 390:
      case 402:
      case 403:
      case 404:
      case 405:
      case 407:
      case 520:
      case 531:
      case 532:
      case 533:
      case 534:
      case 535:
      case 536:
      case 537:
      case 538:
      case 539:
      case 541:
      case 543:
      case 544:
      case 545:
      case 561:
      case 562:
      case 563:
      case 564:
      case 565:
      case 566:
      case 567:
      case 568:
      case 569:
      case 571:
      case 572:
      case 573:
      case 574:
      case 803:
      case 804:
      case 810:
      case 910:
        tmpMultiLineString = "";
        nextReadIndex = -1;
        break;
      default:
        break;
      }
      // 920 is excluded so it does not replace the component code that characters and the text
      // buffer depend on.
      if (typeR != 920)
        parseState = typeR;
    } catch (BarcodeException be) {
      throw be;
    } catch (Throwable t) {
      throw new BarcodeException(t, qName
          + " : xml parsing error (startElement)");
    }
  }

  /**
   * Builds the caption for the closing component and calls runComp; containers only restore
   * nesting, and codes not listed, such as 910 and 314, return without adding an entry.
   */
  @Override
  public void endElement(String uri, String localName, String qName) {
    try {
      int typeR = ReportTypeCodes.getCode(qName);
      switch (typeR) {
      // Closing a code-1 element drops all saved nesting and makes 1 the current container.
      case 1:
        myBasket.clear();
        myContain = typeR;
        return;

      case 3:
      case 4:
      case 5:
      case 33:
      case 35:
      case 36:
      case 701:
      case 702:
      case 705:
      case 934:
      case 935:
      case 937:
        myContain = myBasket.pop();
        return;

      case 304:
      case 316:
      case 390:
      case 402:
      case 403:
      case 404:
      case 405:
      case 407:
      case 520:
      case 531:
      case 532:
      case 533:
      case 534:
      case 536:
      case 538:
      case 539:
      case 541:
      case 544:
      case 561:
      case 562:
      case 563:
      case 564:
      case 566:
      case 568:
      case 569:
      case 571:
      case 573:
      case 803:
      case 804:
        break;

      // For these codes the caption is a list of first fields; files before version 7.0 with
      // DATATYPE 1 take it from the element text, otherwise from the ITEMS attribute read at
      // start.
      case 535:
      case 543:
      case 565:
      case 572:
        if (m_nOZRFileVersion < 7.0) {
          switch (current_D_TYPE) {
          case 1:
            current_CAPTION = tmpMultiLineString;
            break;
          default:
            break;
          }
        }
        if (!OZ.isNullOrEmpty(current_CAPTION)) {
          // keep the first field of every comma-separated record, one per line
          TextBuffer items = new TextBuffer();
          Tokenizer tokenizer = new Tokenizer(current_CAPTION);
          tokenizer.setTrim(true);
          tokenizer.setDelimiter(",");
          // If the tokenizer throws, the caption keeps its untokenized value because the
          // assignment below is skipped.
          try {
            ObjectList fields = new ObjectList(String.class);
            while (true) {
              fields.setSize(0);
              if (!tokenizer.nextRow(fields))
                break;
              if (fields.size() > 0) {
                String item = (String) fields.get(0);
                if (!OZ.isBlank(item)) {
                  if (items.getLength() > 0)
                    items.appendChar('\n');
                  items.append(item);
                }
              }
            }
            current_CAPTION = items.toString();
          } catch (Exception ex) {
          }
        }
        runComp();
        return;

      // With DATATYPE 1 the element text goes in front of the RECORDEDTEXT attribute: text "abc"
      // and attribute "x" give "abc\nx".
      case 537:
      case 567:
        switch (current_D_TYPE) {
        case 1:
          if (OZ.isNullOrEmpty(current_CAPTION))
            current_CAPTION = tmpMultiLineString;
          else
            current_CAPTION = tmpMultiLineString + "\n" + current_CAPTION;
          break;
        default:
          break;
        }
        runComp();
        return;

      // Same as above, but joined with the ATTACHEDTEXT attribute value.
      case 545:
      case 574:
        switch (current_D_TYPE) {
        case 1:
          if (OZ.isNullOrEmpty(current_CAPTION))
            current_CAPTION = tmpMultiLineString;
          else
            current_CAPTION = tmpMultiLineString + "\n" + current_CAPTION;
          break;
        default:
          break;
        }
        runComp();
        return;

      case 810:
        if (myContain == 101)
          return;
        break;

      default:
        return;
      }
      // Shared path for the plain component codes: DATATYPE 1 takes the caption from the collected
      // text, replacing any attribute value.
      if (current_D_TYPE == 1) {
        current_CAPTION = tmpMultiLineString;
        // PAINTTYPE 8 captions are parsed as HTML and rendered to plain text; if parsing or
        // rendering throws, the raw text is kept.
        if (current_P_TYPE == 8) {
          if (current_CAPTION.length() > 0) {
            try {
              ParserRule m_headNode = HtmlParser.parseHtml(current_CAPTION, true);
              if (m_headNode != null) {
                TextBuffer cbu = new TextBuffer();
                LayoutUtil.renderText(cbu, m_headNode, null, null, true);
                current_CAPTION = cbu.toString();
              }
            } catch (Throwable t) {
            }
          }
        }
      }
      // Every exception here, BarcodeException included, is wrapped with the tag name.
      runComp();
    } catch (Throwable t) {
      throw new BarcodeException(t, qName
          + " : xml parsing error (endElement)");
    }
  }

  /**
   * Index just past the last collected chunk in the parser's array, or -1 at the start of a
   * text-bearing element.
   */
  private int nextReadIndex = -1;
  /**
   * Set by a 920 tag; while true, characters drops all text.
   */
  private boolean ignoreGarbage = false;

  /**
   * SAX may deliver one element's text in several chunks, so this appends to tmpMultiLineString
   * rather than replacing it.
   */
  @Override
  public void characters(char[] ch, int start, int length) {
    switch (parseState) {
    case 304:
    case 316:
    case 390:
    case 402:
    case 403:
    case 404:
    case 405:
    case 407:
    case 520:
    case 531:
    case 532:
    case 533:
    case 534:
    case 535:
    case 536:
    case 537:
    case 538:
    case 539:
    case 541:
    case 543:
    case 544:
    case 545:
    case 561:
    case 562:
    case 563:
    case 564:
    case 565:
    case 566:
    case 567:
    case 568:
    case 569:
    case 571:
    case 572:
    case 573:
    case 574:
    case 803:
    case 804:
    case 810:
    case 910:
      String tmpStr = new String(ch, start, length);
      if (ignoreGarbage)
        break;
      // These checks look at the characters just before start in the parser's array and skip
      // chunks that follow a self-closing tag directly.
      if (start > 3
          && "/>\r".equals(new String(ch, start - 3, 3)))
        break;
      if (start > 2
          && "/>".equals(new String(ch, start - 2, 2)))
        break;
      if (nextReadIndex != -1 && nextReadIndex != start && start != 0) {// bufferedReader
                                                                  // 사용시
                                                                  // start는 0이거나
                                                                  // nextIndex값과
                                                                  // 같아야 하는데 아닐경우는
                                                                  // 쓰레기데이타
        if (!JavaVersion.isJava5OrLater)
          break;
      }
      // Whitespace-only chunks are dropped until real text arrives, so leading indentation is
      // skipped but inner spaces are kept.
      if (tmpMultiLineString.length() == 0 && tmpStr.trim().length() == 0)
        break;
      // CRLF is normalized after joining, so a "\r" ending one chunk and a "\n" starting the next
      // still become one "\n".
      tmpMultiLineString += tmpStr;
      tmpMultiLineString = OZ.replaceText(tmpMultiLineString,
          "\r\n", "\n");

      // Stored so the next chunk can be checked for continuing from where this one ended.
      nextReadIndex = start + length;
    } // end switch
  }// end characters

  private int current_D_TYPE;
  private int current_P_TYPE;
  private String current_TOOLTIPTEXT = "";
  private String current_ALTERNATIVETEXT = "";
  private String current_CAPTION = "";
  private String current_NAME = "";
  private String current_REPORT_NAME = "";

  /**
   * Resets name, tooltip, alternative text and caption, then sets the paint and data types from
   * the given defaults, with PAINTTYPE and DATATYPE attributes taking precedence.
   */
  private void setAttrs(Attributes attributes, int pType, int dType) {
    current_P_TYPE = pType;
    current_D_TYPE = dType;
    current_NAME = "";
    current_TOOLTIPTEXT = "";
    current_ALTERNATIVETEXT = "";
    current_CAPTION = "";

    String tmp;
    if (attributes.getValue("NAME") != null)
      current_NAME = attributes.getValue("NAME");
    if (attributes.getValue("PAINTTYPE") != null) {
      tmp = attributes.getValue("PAINTTYPE");
      current_P_TYPE = OZ.str2int(tmp);
    }
    if (attributes.getValue("DATATYPE") != null) {
      tmp = attributes.getValue("DATATYPE");
      current_D_TYPE = OZ.str2int(tmp);
    }
    // Attribute text stores line breaks, tabs and semicolons as "~OZ#CRLF", "~OZ#TAB" and "$OZ$";
    // they are decoded in that order.
    if (attributes.getValue("TOOLTIPTEXT") != null) {
      current_TOOLTIPTEXT = attributes.getValue("TOOLTIPTEXT");
      current_TOOLTIPTEXT = OZ.replaceText(
          OZ.replaceText(
              OZ.replaceText(current_TOOLTIPTEXT, "~OZ#CRLF",
                  "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
    }
    if (attributes.getValue("ALTERNATIVETEXT") != null) {
      current_ALTERNATIVETEXT = attributes.getValue("ALTERNATIVETEXT");
      current_ALTERNATIVETEXT = OZ.replaceText(
          OZ.replaceText(
              OZ.replaceText(current_ALTERNATIVETEXT, "~OZ#CRLF",
                  "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
    }
  }

  /**
   * Adds nothing for a null or empty caption; otherwise writes a separator and the text of a new
   * AttributeMap.
   */
  public void runComp() {
    if (OZ.isNullOrEmpty(current_CAPTION))
      return;
    if(m_buffer.getLength() > 0)
      m_buffer.appendChar(',');
    else
      m_buffer.appendChar('[');
    // The entry's text comes from a newly built AttributeMap; the caption only decides whether an
    // entry is written.
    AttributeMap __atMapList = new AttributeMap();
    m_buffer.append(__atMapList.toText());
  }

  /**
   * Returns "" when no stream can be opened or the parser setup or parse fails; an IOException
   * from reading reaches the caller.
   */
  public String getReport(byte[] _envelope2, int len) throws IOException {
    InputStream is = ReportTemplateParser.openTemplateStream(_envelope2, len, null, null, null, null, null);
    if (is == null)
      return "";
    // Only the output buffer is reset here; nesting and component fields carry over from any
    // earlier call on the same instance.
    m_buffer.reset();
    SAXParser parser;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // external entities are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = factory.newSAXParser();
      parser.parse(is, this);
    } catch (ParserConfigurationException e) {
      BarcodeException.printStackTrace_Debug(e);
      return "";
    } catch (SAXException e) {
      BarcodeException.printStackTrace_Debug(e);
      return "";
    }
    // Guarantees a well-formed result: "[]" when no component had a caption, otherwise the closing
    // bracket after the last entry.
    if (m_buffer.getLength() == 0)
      m_buffer.appendChar('[');
    m_buffer.appendChar(']');
    return m_buffer.toString();
  }
}
