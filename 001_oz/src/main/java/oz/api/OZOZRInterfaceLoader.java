/*
 * Reads a report template with a SAX parser and gathers its input parameters and form components
 * into parallel lists, which getReport then stores in the caller's Hashtable. startElement
 * dispatches on the tag name. Filter, component and container elements fill lookup maps keyed by a
 * "container/formid" path, and each OZFORMID element reads those maps under the same key to build
 * one aligned row per form entry. Because these lookups happen when OZFORMID is seen, a row only
 * receives filters, participants, bindings and items recorded by earlier elements. Radio buttons
 * are handled across startElement, characters and endElement, which together capture each button's
 * text as a fallback check value. No field is ever cleared, so one instance serves one template.
 */
package oz.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.BarcodeException;
import app.core.JavaVersion;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.ReportTemplateParser;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import oz.util.form.AttributeMap;

public class OZOZRInterfaceLoader extends DefaultHandler
{
	/**
	 * Caller-supplied table that getReport fills with the collected arrays under fixed keys;
	 * nothing is written to it when parsing fails.
	 */
	private Hashtable m_result;
	private boolean m_bParticipants = false;
	private boolean m_bSendableOnly = true;
	/**
	 * True until an OZREPORT element carries a REPORTTYPE other than "1", and once false it stays
	 * false. While true, lookup keys are prefixed with a container name, and form_containers and
	 * container_names are filled.
	 */
	private boolean m_bReportTypeMulti = true;
	private boolean m_bFields = false;
	private boolean m_bTags = false;
	
	/**
	 * Filter definitions by NAME, each mapped to a small JSON object such as
	 * {"type":"imagefilter"}. The per-kind maps below hold only filter names, which are resolved
	 * through this map when an OZFORMID row is built.
	 */
	private StringMap m_filters  = new StringMap();
	/**
	 * Component key to the filter name it references, one map per filter attribute. The map an
	 * entry lands in, not the filter's own type, decides the JSON key ("text", "barcodescan", ...)
	 * it gets in form_filters.
	 */
	private StringMap m_text_filters  = new StringMap();
	private StringMap m_barcode_scan_filters  = new StringMap();
	private StringMap m_nfc_scan_filters  = new StringMap();
	private StringMap m_image_filters  = new StringMap();
	private StringMap m_id_scan_filters  = new StringMap();
	private StringMap m_seal_scan_filters  = new StringMap();
	/**
	 * Component key to the raw P_VISIBLES, P_ENABLES and P_REQUIREDS values, filled by
	 * setParticipants.
	 */
	private StringMap m_participants_visibles  = new StringMap();
	private StringMap m_participants_enables  = new StringMap();
	private StringMap m_participants_requireds  = new StringMap();
	/**
	 * Component key to data binding values and TAG, filled by setDatas; a later element with the
	 * same key overwrites an earlier one.
	 */
	private StringMap m_data_odis  = new StringMap();
	private StringMap m_data_datasets  = new StringMap();
	private StringMap m_data_fields  = new StringMap();
	private StringMap m_data_types  = new StringMap();
	private StringMap m_tags  = new StringMap();
	/**
	 * Component key to a JSON item list. Toggle buttons and list boxes store getItemsJSON output
	 * here. Radio groups store comma-joined entries without brackets, built up in endElement under
	 * the group key.
	 */
	private StringMap m_form_items  = new StringMap();
	
	/**
	 * Parallel lists with one entry per OZFORMPARAM that has a FIELDNAME.
	 */
	private ObjectList param_names  = new ObjectList(String.class);
	private ObjectList param_types  = new ObjectList(Integer.class);
	private ObjectList param_values  = new ObjectList(String.class);
	private ObjectList param_descriptions  = new ObjectList(String.class);
	/**
	 * Parallel lists with one entry per accepted OZFORMID, so index i describes the same form
	 * entry in each list. form_containers is the exception, since it only grows while
	 * m_bReportTypeMulti is true.
	 */
	private ObjectList form_names  = new ObjectList(String.class);
	private ObjectList form_comp_types  = new ObjectList(String.class);
	private ObjectList form_sendables  = new ObjectList(Boolean.class);
	private ObjectList form_meaningcodes  = new ObjectList(Integer.class);
	private ObjectList form_dateformats  = new ObjectList(String.class);
	private ObjectList form_containers  = new ObjectList(String.class);
	private ObjectList form_filters  = new ObjectList(String.class);
	private ObjectList form_items  = new ObjectList(String.class);
	/**
	 * Names of REPORTINFO and OZPDFDOCUMENT elements in document order, duplicates kept.
	 */
	private ObjectList container_names  = new ObjectList(String.class);
	private ObjectList participants_visibles  = new ObjectList(String.class);
	private ObjectList participants_enables  = new ObjectList(String.class);
	private ObjectList participants_requireds  = new ObjectList(String.class);
	private ObjectList data_odis = new ObjectList(String.class);
	private ObjectList data_datasets = new ObjectList(String.class);
	private ObjectList data_fields = new ObjectList(String.class);
	private ObjectList data_types = new ObjectList(String.class);
	private ObjectList tags = new ObjectList(String.class);
	
	/**
	 * NAME of the most recent REPORTINFO or OZPDFDOCUMENT. It becomes the key prefix for the
	 * components that follow, so a component's key depends on the container element preceding it.
	 */
	private String m_strLastContainer = "";
	/**
	 * Taken from the last OZREPORT with a non-empty PARTICIPANTS attribute.
	 */
	private String m_strParticipants = "";
	/**
	 * Text captured inside the current radio button element; null means no capture is active. Any
	 * start tag other than a radio button or EVENT sets it back to null, which also stops
	 * endElement from adding an item for that button.
	 */
	private String tmpMultiLineString = null;
	/**
	 * Attributes of the last radio button start tag, read again in endElement.
	 */
	private Attributes last_attr = null;

	/**
	 * The flags decide which optional arrays getReport writes. sendable_only also drops entries
	 * whose SENDABLE attribute is not "true".
	 */
	public OZOZRInterfaceLoader(Hashtable result, boolean sendable_only, boolean participants, boolean fields, boolean tags)
	{
		m_result = result;
		m_bSendableOnly = sendable_only;
		m_bParticipants = participants;
		m_bFields = fields;
		m_bTags = tags;
	}
	
	public void startDocument()
	{

	}

	public void endDocument()
	{
	}

	/**
	 * The first if-chain records data and the second, separate chain decides whether radio button
	 * text capture continues, so a radio button passes through both.
	 */
	public void startElement(String uri, String localName, String qname, Attributes atts)
	{
		try
		{
			// TYPE defaults to "12" and is parsed leniently; entries without FIELDNAME are
			// ignored.
			if (qname.equals("OZFORMPARAM"))
			{
				String fieldname = atts.getValue("FIELDNAME");
				if (fieldname != null)
				{
					String value = atts.getValue("VALUE");
					if (value == null)
						value = "";
					String type = atts.getValue("TYPE");
					if (type == null)
						type = "12";
					String desc = atts.getValue("DESCRIPTION");
					if (desc == null)
						desc = "";
					param_names.add(fieldname);
					param_types.add(OZ.parseIntLenient(type));
					param_values.add(value);
					param_descriptions.add(desc);
				}
			}
			else if (qname.equals("OZFORMID"))
			{
				String formid = atts.getValue("FORMID");
				if (formid == null)
					formid = "";
				String compname = atts.getValue("COMPNAME");
				if (compname == null)
					compname = "";
				// SENDABLE counts as true when it is absent or equals "true" in any letter case;
				// any other value skips the entry while m_bSendableOnly is set.
				String sendable = atts.getValue("SENDABLE");
				if (sendable == null)
					sendable = "true";
				boolean bSendable = (sendable.compareToIgnoreCase("true")==0);
				if (bSendable || m_bSendableOnly == false)
				{
					// FORMID is preferred over COMPNAME; with both empty, no row is added to any
					// list.
					String tmpname = "";
					if (formid.length() > 0)
						tmpname = formid;
					else if (compname.length() > 0)
						tmpname = compname;
					if (tmpname.length() > 0)
					{
						form_names.add(tmpname);
						String comptype = atts.getValue("COMPTYPE");
						if (comptype == null)
							comptype = "";
						form_comp_types.add(comptype);
						form_sendables.add(bSendable);
						String dateformat = atts.getValue("DATEFORMAT");
						if (dateformat == null)
							dateformat = "";
						form_dateformats.add(dateformat);
						// A missing or empty VALUEMEANINGCODE stores 0, keeping form_meaningcodes
						// aligned with form_names.
						String meaning_code = atts.getValue("VALUEMEANINGCODE");
						if (meaning_code != null && meaning_code.length() >= 1)
							form_meaningcodes.add(OZ.parseIntLenient(meaning_code));
						else
							form_meaningcodes.add(0);
						// Lookup key for the maps below. In multi mode the leading dot of
						// CONTAINER is dropped and ".RadioButtonGroup" becomes empty, so the key
						// "/name" matches the radio group key. Example: CONTAINER=".Page1" with
						// FORMID="name" gives "Page1/name", matching a text box named name after
						// REPORTINFO NAME="Page1".
						String formid_t = tmpname;
						if (m_bReportTypeMulti)
						{
							String temp_container = atts.getValue("CONTAINER");
							if (temp_container == null)
								temp_container = "";
							if (temp_container.equals(".RadioButtonGroup"))
								temp_container = "";
							else if (temp_container.startsWith("."))
								temp_container	=	temp_container.substring(1);
							form_containers.add(temp_container);
							formid_t = temp_container+"/"+tmpname;
						}
						// Builds one JSON object from the filter kinds this key references,
						// skipping names with no definition in m_filters. Example: TEXTFILTER="tf"
						// from OZICNUMBERTEXTFILTER and BARCODEFILTER="bf" from
						// OZICBARCODESCANFILTER give
						// {"text":{"type":"numbertextfilter"},"barcodescan":{"type":"barcodescanfilter"}}.
						String tmp_filters	=	"";
						if (m_text_filters.containsKey(formid_t))
						{
							String tmpfilter = (String)m_text_filters.get(formid_t);
							if (m_filters.containsKey(tmpfilter))
							{
								tmpfilter = (String)m_filters.get(tmpfilter);
								if (tmp_filters.length()==0)
									tmp_filters	=	"{\"text\":"+tmpfilter;
								else
									tmp_filters	+=	",\"text\":"+tmpfilter;
							}
						}
						if (m_barcode_scan_filters.containsKey(formid_t))
						{
							String tmpfilter = (String)m_barcode_scan_filters.get(formid_t);
							if (m_filters.containsKey(tmpfilter))
							{
								tmpfilter = (String)m_filters.get(tmpfilter);
								if (tmp_filters.length()==0)
									tmp_filters	=	"{\"barcodescan\":"+tmpfilter;
								else
									tmp_filters	+=	",\"barcodescan\":"+tmpfilter;
							}
						}
						if (m_nfc_scan_filters.containsKey(formid_t))
						{
							String tmpfilter = (String)m_nfc_scan_filters.get(formid_t);
							if (m_filters.containsKey(tmpfilter))
							{
								tmpfilter = (String)m_filters.get(tmpfilter);
								if (tmp_filters.length()==0)
									tmp_filters	=	"{\"nfcscan\":"+tmpfilter;
								else
									tmp_filters	+=	",\"nfcscan\":"+tmpfilter;
							}
						}
						if (m_image_filters.containsKey(formid_t))
						{
							String tmpfilter = (String)m_image_filters.get(formid_t);
							if (m_filters.containsKey(tmpfilter))
							{
								tmpfilter = (String)m_filters.get(tmpfilter);
								if (tmp_filters.length()==0)
									tmp_filters	=	"{\"image\":"+tmpfilter;
								else
									tmp_filters	+=	",\"image\":"+tmpfilter;
							}
						}
						if (m_id_scan_filters.containsKey(formid_t))
						{
							String tmpfilter = (String)m_id_scan_filters.get(formid_t);
							if (m_filters.containsKey(tmpfilter))
							{
								tmpfilter = (String)m_filters.get(tmpfilter);
								if (tmp_filters.length()==0)
									tmp_filters	=	"{\"idscan\":"+tmpfilter;
								else
									tmp_filters	+=	",\"idscan\":"+tmpfilter;
							}
						}
						if (m_seal_scan_filters.containsKey(formid_t))
						{
							String tmpfilter = (String)m_seal_scan_filters.get(formid_t);
							if (m_filters.containsKey(tmpfilter))
							{
								tmpfilter = (String)m_filters.get(tmpfilter);
								if (tmp_filters.length()==0)
									tmp_filters	=	"{\"sealscan\":"+tmpfilter;
								else
									tmp_filters	+=	",\"sealscan\":"+tmpfilter;
							}
						}
						// The closing brace is added only when some kind was opened, so an
						// unfiltered row holds an empty string.
						if (tmp_filters.length()>0)
							tmp_filters	+=	"}";
						form_filters.add(tmp_filters);
						// Each of these lists gets exactly one value per row, an empty string when
						// the key has no entry, so they stay index-aligned with form_names.
						if (m_participants_visibles.containsKey(formid_t))
						{
							String tmpparticipants = (String)m_participants_visibles.get(formid_t);
							participants_visibles.add(tmpparticipants);
						}
						else
							participants_visibles.add("");
						if (m_participants_enables.containsKey(formid_t))
						{
							String tmpparticipants = (String)m_participants_enables.get(formid_t);
							participants_enables.add(tmpparticipants);
						}
						else
							participants_enables.add("");
						if (m_participants_requireds.containsKey(formid_t))
						{
							String tmpparticipants = (String)m_participants_requireds.get(formid_t);
							participants_requireds.add(tmpparticipants);
						}
						else
							participants_requireds.add("");

						if (m_data_odis.containsKey(formid_t))
						{
							String tmpdata = (String)m_data_odis.get(formid_t);
							data_odis.add(tmpdata);
						}
						else
							data_odis.add("");
						
						if (m_data_datasets.containsKey(formid_t))
						{
							String tmpdata = (String)m_data_datasets.get(formid_t);
							data_datasets.add(tmpdata);
						}
						else
							data_datasets.add("");

						if (m_data_fields.containsKey(formid_t))
						{
							String tmpdata = (String)m_data_fields.get(formid_t);
							data_fields.add(tmpdata);
						}
						else
							data_fields.add("");
						
						// The data type defaults to "1" instead of an empty string.
						if (m_data_types.containsKey(formid_t))
						{
							String tmpdata = (String)m_data_types.get(formid_t);
							data_types.add(tmpdata);
						}
						else
							data_types.add("1");
						
						if (m_tags.containsKey(formid_t))
						{
							String tmpdata = (String)m_tags.get(formid_t);
							tags.add(tmpdata);
						}
						else
							tags.add("");
						
						// Radio group items are stored without brackets, so they are wrapped here;
						// list box and toggle items already carry brackets. The check reads the
						// raw CONTAINER attribute, not the trimmed one.
						if (m_form_items.containsKey(formid_t))
						{
							String tmpitems = (String)m_form_items.get(formid_t);
							String container = atts.getValue("CONTAINER");
							if (container == null)
								container = "";
							if (container.equals(".RadioButtonGroup") && tmpitems.length()>0)
								tmpitems = "["+tmpitems+"]";
							form_items.add(tmpitems);
						}
						else
							form_items.add("");
					}
				}
			}
			else if (qname.equals("OZREPORT"))
			{
				// Any REPORTTYPE other than "1" switches off multi mode for the rest of the
				// document; an absent attribute leaves the mode unchanged.
				String reporttype = atts.getValue("REPORTTYPE");
				if (reporttype != null && reporttype.equals("1") == false)
					m_bReportTypeMulti = false;
				
				String participants = atts.getValue("PARTICIPANTS");
				if (participants != null && participants.length() > 0)
					m_strParticipants = participants;
			}
			else if (qname.equals("REPORTINFO") || qname.equals("OZPDFDOCUMENT"))
			{
				// The current container is updated even in single mode, where keys ignore it.
				m_strLastContainer = atts.getValue("NAME");
				if (m_strLastContainer == null)
					m_strLastContainer = "";
				
				if (m_strLastContainer.length() > 0 && m_bReportTypeMulti)
					container_names.add(m_strLastContainer);
			}
			else if (qname.equals("OZICNUMBERTEXTFILTER"))
			{
				// Each filter tag registers its NAME with a fixed JSON type; a later definition
				// with the same name replaces the earlier one.
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"numbertextfilter\"}");
			}
			else if (qname.equals("OZICSTRINGTEXTFILTER"))
			{
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"stringtextfilter\"}");
			}
			else if (qname.equals("OZICBARCODESCANFILTER"))
			{
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"barcodescanfilter\"}");
			}
			else if (qname.equals("OZICNFCSCANFILTER"))
			{
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"nfcscanfilter\"}");
			}
			else if (qname.equals("OZICIMAGEFILTER"))
			{
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"imagefilter\"}");
			}
			else if (qname.equals("OZICIDSCANFILTER"))
			{
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"idscanfilter\"}");
			}
			else if (qname.equals("OZICSEALSCANFILTER"))
			{
				String name = atts.getValue("NAME");
				if (name != null && name.length() > 0)
					m_filters.put(name, "{\"type\":\"sealscanfilter\"}");
			}
			else if (qname.equals("OZICTEXTBOX")||qname.equals("OZTABLETEXTBOX"))
			{
				// The key falls back from FORMID to NAME and is prefixed with the current
				// container in multi mode. The image picker and shared component branches repeat
				// the same rule.
				String formid = atts.getValue("FORMID");
				if (formid == null)
					formid = "";
				String name = atts.getValue("NAME");
				if (name == null)
					name = "";
				if (formid.length() == 0)
					formid = name;
				String formid_t = formid;
				if (m_bReportTypeMulti)
					formid_t = m_strLastContainer+"/"+formid;
				
				// Only filter names are stored here; they are resolved when the matching OZFORMID
				// arrives.
				String textfilter = atts.getValue("TEXTFILTER");
				if (textfilter != null && textfilter.length() > 0)
					m_text_filters.put(formid_t, textfilter);
				String barcodefilter = atts.getValue("BARCODEFILTER");
				if (barcodefilter != null && barcodefilter.length() > 0)
					m_barcode_scan_filters.put(formid_t, barcodefilter);
				String nfcscanfilter = atts.getValue("NFCSCANFILTER");
				if (nfcscanfilter != null && nfcscanfilter.length() > 0)
					m_nfc_scan_filters.put(formid_t, nfcscanfilter);
				
				setParticipants(atts, formid_t);
				setDatas(atts, formid_t);
			}
			else if (qname.equals("OZICIMAGEPICKER")||qname.equals("OZTABLEIMAGEPICKER"))
			{
				String formid = atts.getValue("FORMID");
				if (formid == null)
					formid = "";
				String name = atts.getValue("NAME");
				if (name == null)
					name = "";
				if (formid.length() == 0)
					formid = name;
				String formid_t = formid;
				if (m_bReportTypeMulti)
					formid_t = m_strLastContainer+"/"+formid;

				String imagefilter = atts.getValue("IMAGEFILTER");
				if (imagefilter != null && imagefilter.length() > 0)
					m_image_filters.put(formid_t, imagefilter);
				String idscanfilter = atts.getValue("IDSCANFILTER");
				if (idscanfilter != null && idscanfilter.length() > 0)
					m_id_scan_filters.put(formid_t, idscanfilter);
				String sealscanfilter = atts.getValue("SEALSCANFILTER");
				if (sealscanfilter != null && sealscanfilter.length() > 0)
					m_seal_scan_filters.put(formid_t, sealscanfilter);
				
				setParticipants(atts, formid_t);
				setDatas(atts, formid_t);
			}
			else if (qname.equals("OZICCHECKBOX")||qname.equals("OZTABLECHECKBOX")
				||qname.equals("OZICRADIOBUTTON")||qname.equals("OZTABLERADIOBUTTON")
				||qname.equals("OZICDATETIMEPICKER")||qname.equals("OZTABLEDATETIMEPICKER")
				||qname.equals("OZICNUMERICUPDOWN")||qname.equals("OZTABLENUMERICUPDOWN")
				||qname.equals("OZICSIGNPAD")||qname.equals("OZTABLESIGNPAD")
				||qname.equals("OZICTOGGLEBUTTON")||qname.equals("OZTABLETOGGLEBUTTON")
				||qname.equals("OZICLISTBOX")||qname.equals("OZTABLELISTBOX")
				||qname.equals("OZICVOICERECORDER")||qname.equals("OZTABLEVOICERECORDER")
				||qname.equals("OZICATTACHMENTBUTTON")||qname.equals("OZTABLEATTACHMENTBUTTON"))
			{
				// Shared branch for components that carry only participants and data; toggle
				// buttons and list boxes also record their ITEMS.
				String formid = atts.getValue("FORMID");
				if (formid == null)
					formid = "";
				String name = atts.getValue("NAME");
				if (name == null)
					name = "";
				if (formid.length() == 0)
					formid = name;
				String formid_t = formid;
				if (m_bReportTypeMulti)
					formid_t = m_strLastContainer+"/"+formid;
				
				setParticipants(atts, formid_t);
				setDatas(atts, formid_t);
				
				if (qname.equals("OZICTOGGLEBUTTON")||qname.equals("OZTABLETOGGLEBUTTON")
					||qname.equals("OZICLISTBOX")||qname.equals("OZTABLELISTBOX"))
				{
					String itemstr = atts.getValue("ITEMS");
					if (itemstr != null && itemstr.length() > 0)
					{
						// Markers in ITEMS are turned back into newline, tab and semicolon before
						// tokenizing.
						itemstr = OZ.replaceText(itemstr, "~OZ#CRLF", "\n");
						itemstr = OZ.replaceText(itemstr, "~OZ#TAB", "\t");
						itemstr = OZ.replaceText(itemstr, "$OZ$", ";");
						m_form_items.put(formid_t, getItemsJSON(itemstr));
					}
				}
			}
			else if (qname.equals("ONESHAPE")||qname.equals("OZTABLELABEL")||qname.equals("OZTTLABEL")
					||qname.equals("OZNOTE")||qname.equals("OZGTBAR")||qname.equals("OZGANTTLABEL")
					||qname.equals("OZCTMAINTITLESHAPE")||qname.equals("OZGROUPVALUESHAPE")
					||qname.equals("OZGROUPLABEL")||qname.equals("OZCTTITLESHAPE")
					||qname.equals("OZCTVALUESHAPE"))
			{
				// Shapes and labels need a non-empty FORMID, with no NAME fallback, and record
				// only data bindings.
				String formid = atts.getValue("FORMID");
				if (formid == null)
					formid = "";

				if (formid.length() != 0)
				{
					String formid_t = formid;
					if (m_bReportTypeMulti)
						formid_t = m_strLastContainer+"/"+formid;

					setDatas(atts, formid_t);
				}
			}
			else if (qname.equals("OZICRADIOBUTTONGROUP"))
			{
				// The group key is "/" plus the id, without the current container, which matches
				// the key an OZFORMID with CONTAINER ".RadioButtonGroup" builds.
				String formid = atts.getValue("FORMID");
				if (formid == null)
					formid = "";
				String name = atts.getValue("NAME");
				if (name == null)
					name = "";
				if (formid.length() == 0)
					formid = name;
				String formid_t = formid;
				if (m_bReportTypeMulti)
					formid_t = "/"+formid;
				
				setParticipants(atts, formid_t);
			}
			
			if (qname.equals("OZICRADIOBUTTON") || qname.equals("OZTABLERADIOBUTTON"))
			{
				// Starts capturing the button's text. The empty string enables characters, and
				// resetting nextReadIndex and ignoreGarbage_e makes the first chunk acceptable.
				last_attr = atts;
				tmpMultiLineString = "";
				nextReadIndex	= -1;
				ignoreGarbage_e	=	false;
			}
			else if (qname.equals("EVENT"))
			{
				// Text after an EVENT child is no longer appended, and a capture that so far holds
				// only a newline is cleared.
				ignoreGarbage_e	=	true;
				if (tmpMultiLineString != null && "\n".equals(tmpMultiLineString))
					tmpMultiLineString = "";
			}
			else
			{
				// Any other tag ends the capture.
				tmpMultiLineString = null;
				nextReadIndex	= -1;
			}
		}
		catch (BarcodeException e)
		{
			// Errors already wrapped pass through unchanged; anything else is wrapped with the tag
			// name, so failures surface from the parser as BarcodeException.
			throw e;
		}
		catch (Throwable e)
		{
			throw new BarcodeException(e, qname+" : xml parsing error (startElement)");
		}
	}

	/**
	 * Turns ITEMS text into a bracketed JSON array of id/value objects, one per tokenizer row,
	 * with tokens trimmed. A row with two or more tokens uses the first as id and the second as
	 * value, ignores the rest, and is skipped when the first is null or empty. A single-token row
	 * uses that token for both. Example: rows "A,Apple" and "B" give
	 * [{"id":"A","value":"Apple"},{"id":"B","value":"B"}]. An exception ends the loop and keeps
	 * the rows built so far.
	 */
	private String getItemsJSON(String strItems)
	{
		Tokenizer tknzr	=	new Tokenizer(strItems);
		tknzr.setTrim(true);
		tknzr.setDelimiter(",");
		
		TextBuffer items_json	=	new TextBuffer();
		try
		{
			String itm_t = null;
			ObjectList tkns	=	new ObjectList(String.class);
			while(true)
			{
				// The token list is reused, so it is emptied before each row.
				tkns.setSize(0);
				if (tknzr.nextRow(tkns) == false)
					break;
				int tkn_count	=	tkns.size();
				if (tkn_count >1)
				{
					itm_t	=	(String)tkns.get(1);
					if (!OZ.isNullOrEmptyText((String)tkns.get(0)))
					{
						if (items_json.length()>0)
							items_json.append(',');
						items_json.append("{\"id\":");
						items_json.append(AttributeMap.quote((String)tkns.get(0)));
						items_json.append(",\"value\":");
						items_json.append(AttributeMap.quote(itm_t));
						items_json.append('}');
					}
				}
				else if (tkn_count > 0)
				{
					itm_t	=	(String)tkns.get(0);
					if (!OZ.isNullOrEmptyText(itm_t))
					{
						if (items_json.length()>0)
							items_json.append(',');
						items_json.append("{\"id\":");
						items_json.append(AttributeMap.quote(itm_t));
						items_json.append(",\"value\":");
						items_json.append(AttributeMap.quote(itm_t));
						items_json.append('}');
					}
				}
			}
		}
		catch(Exception ee)
		{
		}
		// The closing bracket is appended here and the opening one is prepended at return, so no
		// rows yields "[]".
		items_json.append(']');
		return "["+items_json.toString();
	}
	
	/**
	 * When a radio button with a GROUPNAME ends, appends one {"id":button id,"value":check value}
	 * object to the group's comma-joined list. CHECKVALUE wins, and the captured text is used only
	 * when CHECKVALUE is empty. Example: buttons a and b in group g with texts "Yes" and "No" map
	 * "/g" to {"id":"a","value":"Yes"},{"id":"b","value":"No"} in multi mode.
	 */
	public void endElement(String uri, String name, String qname)
	{
		if ((qname.equals("OZICRADIOBUTTON") || qname.equals("OZTABLERADIOBUTTON"))
				&& last_attr != null)
		{
			if (tmpMultiLineString != null)
			{
				String groupname = last_attr.getValue("GROUPNAME");
				if (!OZ.isNullOrEmptyText(groupname))
				{
					String formid = last_attr.getValue("FORMID");
					if (formid == null)
						formid = "";
					String name_t = last_attr.getValue("NAME");
					if (name_t == null)
						name_t = "";
					if (formid.length() == 0)
						formid = name_t;
					String checkvalue = last_attr.getValue("CHECKVALUE");
					if (OZ.isNullOrEmptyText(checkvalue))
						checkvalue = tmpMultiLineString;
					String formid_t	=	groupname;
					if (m_bReportTypeMulti)
						formid_t	=	"/"+groupname;
					
					TextBuffer items_json	=	new TextBuffer();
					if (m_form_items.containsKey(formid_t))
					{
						String tmpjson	=	(String)m_form_items.get(formid_t);
						items_json.append(tmpjson);
					}
					if (items_json.length()>0)
						items_json.append(',');
					items_json.append("{\"id\":");
					items_json.append(AttributeMap.quote(formid));
					items_json.append(",\"value\":");
					items_json.append(AttributeMap.quote(checkvalue));
					items_json.append('}');
					
					m_form_items.put(formid_t, items_json.toString());
				}
			}
		}
	}
	
	/**
	 * End offset of the last appended chunk, used to reject chunks that do not continue it; -1
	 * means none yet.
	 */
	private int nextReadIndex = -1;
	/**
	 * Set by an EVENT child to stop appending radio button text.
	 */
	private boolean ignoreGarbage_e	=	false;
	
	public void characters(char ch[], int start, int length)
	{
		if (tmpMultiLineString != null)
		{
			// Besides the checks named below, whitespace-only chunks are dropped until some text
			// has been kept. The offset continuity test is bypassed when
			// JavaVersion.isJava5OrLater is true.
			String tt = new String(ch, start, length);
			// skip text directly after a self-closing tag and chunks that do not continue the previous one
			if (!ignoreGarbage_e &&
				!(start>3 && "/>\r"	.equals(new String(ch, start-3, 3))) && 
				!(start>2 && "/>"	.equals(new String(ch, start-2, 2))) &&
				(nextReadIndex==-1 || nextReadIndex==start || start==0 || JavaVersion.isJava5OrLater) && 
				(tmpMultiLineString.length()>0 || tt.trim().length()>0))
			{
				// CRLF is normalized over the whole string after each append, so a \r ending one
				// chunk and a \n starting the next still merge into one newline.
				tmpMultiLineString += tt;
				tmpMultiLineString = OZ.replaceText(tmpMultiLineString, "\r\n", "\n");
				nextReadIndex = start+length;
			}
		}
	}
	
	/**
	 * Stores each participant attribute only when it is non-empty, so an empty attribute keeps any
	 * value an earlier element set under the same key.
	 */
	private void setParticipants(Attributes atts, String formid_t)
	{
		String participants_visibles = atts.getValue("P_VISIBLES");
		if (participants_visibles != null && participants_visibles.length() > 0)
			m_participants_visibles.put(formid_t, participants_visibles);
		String participants_enables = atts.getValue("P_ENABLES");
		if (participants_enables != null && participants_enables.length() > 0)
			m_participants_enables.put(formid_t, participants_enables);
		String participants_requireds = atts.getValue("P_REQUIREDS");
		if (participants_requireds != null && participants_requireds.length() > 0)
			m_participants_requireds.put(formid_t, participants_requireds);
	}

	/**
	 * Stores ODINAME, DATASETNAME, COLNAME, DATATYPE and TAG under the key; missing or empty
	 * attributes leave the maps untouched.
	 */
	private void setDatas(Attributes atts, String formid_t)
	{
		String odi = atts.getValue("ODINAME");
		if (odi != null && odi.length() > 0)
			m_data_odis.put(formid_t, odi);
		String dataset = atts.getValue("DATASETNAME");
		if (dataset != null && dataset.length() > 0)
			m_data_datasets.put(formid_t, dataset);
		String field = atts.getValue("COLNAME");
		if (field != null && field.length() > 0)
			m_data_fields.put(formid_t, field);
		String datatype = atts.getValue("DATATYPE");
		if (datatype != null && datatype.length() > 0)
			m_data_types.put(formid_t, datatype);
		String tag = atts.getValue("TAG");
		if (tag != null && tag.length() > 0)
			m_tags.put(formid_t, tag);
	}

	
	/**
	 * Parses the template bytes and copies every collected list into the result table as arrays,
	 * but only after a successful parse. Returns false when no stream could be opened or the
	 * parser reports a configuration or SAX error. An IOException while reading propagates to the
	 * caller.
	 */
	public boolean getReport(byte olr[], int serverOS) throws IOException
	{
		InputStream istr = ReportTemplateParser.openTemplateStream(olr, serverOS, null, null, null, null, null);
		if (istr == null)
			return false;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try
			{
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
				// parser does not support these features
			}
        	SAXParser saxParser = factory.newSAXParser();
        	saxParser.parse(istr, this);
		}
		catch (ParserConfigurationException e)
		{
			BarcodeException.printStackTrace_Debug(e);
			return false;
		}
	    catch (SAXException e)
	    {
	    	BarcodeException.printStackTrace_Debug(e);
	    	return false;
	    }
		
		// Keys are fixed names. form_sendables is written only when non-sendable entries can be
		// present, because otherwise every value would be true.
		m_result.put("param_names", param_names.toArray());
		m_result.put("param_types", param_types.toArray());
		m_result.put("param_values", param_values.toArray());
		m_result.put("param_descriptions", param_descriptions.toArray());
		m_result.put("form_names", form_names.toArray());
		m_result.put("form_comp_types", form_comp_types.toArray());
		m_result.put("form_dateformats", form_dateformats.toArray());
		m_result.put("form_filters", form_filters.toArray());
		m_result.put("form_meaningcodes", form_meaningcodes.toArray());
		m_result.put("form_containers", form_containers.toArray());
		m_result.put("container_names", container_names.toArray());
		m_result.put("form_items", form_items.toArray());
		if (m_bSendableOnly == false)
			m_result.put("form_sendables", form_sendables.toArray());
		if (m_bParticipants)
		{
			m_result.put("participants_visibles", participants_visibles.toArray());
			m_result.put("participants_enables", participants_enables.toArray());
			m_result.put("participants_requireds", participants_requireds.toArray());
			// Stored as the raw string from OZREPORT, not as an array.
			m_result.put("participants", m_strParticipants);
		}
		if (m_bFields)
		{
			m_result.put("data_odis", data_odis.toArray());
			m_result.put("data_datasets", data_datasets.toArray());
			m_result.put("data_fields", data_fields.toArray());
			m_result.put("data_types", data_types.toArray());
		}
		if (m_bTags)
			m_result.put("tags", tags.toArray());
		return true;
	}
}
