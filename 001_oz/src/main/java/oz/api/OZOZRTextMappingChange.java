/*
 * Applies a JSON list of text-mapping changes to a report template, and can also build that JSON
 * by comparing two template XML documents. changeOZR parses the JSON with parseJson and opens the
 * template through ReportTemplateParser. It edits the DOM in resourceModify, then writes the
 * tagged header, the serialized XML and any version wrapper back into bytes. makeChangeJSON goes
 * the other way: it indexes both documents by ID with makeOZTMIDMap, walks the two sorted maps
 * together, and emits entries under the keys parseJson reads ("id", "changes", "action",
 * "new_value", "sub").
 */
package oz.api;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.license.TagHeader;
import app.license.TaggedBlock;
import app.core.BarcodeException;
import common.io.ExposedByteArrayOutputStream;
import common.io.StreamContentReader;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.ReportTemplateParser;
import app.core.LongTreeMap;
import app.core.StringMap;
import app.core.IntRef;
import app.core.HashNode;
import oz.util.form.FormNode;
import oz.util.form.FormArray;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormParser;

// 텍스트 매핑 변경
public class OZOZRTextMappingChange {

	public static final int ACT_M_TEXT = 1; // 텍스트
	public static final int ACT_M_REQUIRED = 2; // 필수입력(REQUIRED)
	public static final int ACT_M_FORMID = 3; // 필드명(FORMID)
	public static final int ACT_M_CHECKEDVALUE = 4; // 체크값(CHECKEDVALUE)
	public static final int ACT_M_UNCHECKEDVALUE = 5; // 언체크값(UNCHECKEDVALUE)
	/**
	 * parseJson treats any code below 0x64 as a modify action that needs a new_value; this code
	 * sits above that threshold, so remove entries are accepted without one.
	 */
	public static final int ACT_R = 0x65; // 삭제
	/**
	 * Keys are lowercase, and parseJson lowercases the incoming action before the lookup, so
	 * "Remove" and "REMOVE" both map to ACT_R; any other name is ignored.
	 */
	private static final StringMap s_actions;
	
	static {
	
		s_actions = new StringMap();
		s_actions.put("modify_text", ACT_M_TEXT);
		s_actions.put("modify_required", ACT_M_REQUIRED);
		s_actions.put("modify_formid", ACT_M_FORMID);
		s_actions.put("modify_checkedvalue", ACT_M_CHECKEDVALUE);
		s_actions.put("modify_uncheckedvalue", ACT_M_UNCHECKEDVALUE);
		s_actions.put("remove", ACT_R);
	
	}
	
	// external entities resolve to empty content
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
	
		DocumentBuilder builder;
		// changeOZR and makeChangeJSON get their parsers only from here, so both parse paths share
		// the same entity handling.
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	
	}
	
	/**
	 * Builds one OZOZRTextMappingChangeID per top-level map that has a non-empty "id" and a
	 * non-empty "changes" array, and keeps it only if at least one action survives. Input that is
	 * not a JSON array yields an empty list. Malformed items are skipped without any error.
	 */
	private ObjectList parseJson(String text) {
	
		ObjectList ozotmids;
		ozotmids = new ObjectList(OZOZRTextMappingChangeID.class);
		FormNode node;
		FormParser p;
		p = new FormParser(text);
		node = p.parse();
		// node type 2: list, 1: map
		if (node.getType() == 2) {
			FormArray nl;
			nl = (FormArray) node;
			int i;
			i = 0;
			int ic;
			ic = nl.size();
			while (i < ic) {
				FormNode item;
				item = nl.get(i);
				if (item != null && item.getType() == 1) {
					AttributeMap map;
					map = (AttributeMap) item;
					if (map.containsKey("id") == true) {
						String strOztmID;
						strOztmID = map.get("id").getString();
						if (strOztmID.length() != 0 && map.containsKey("changes") == true) {
							FormNode item3;
							item3 = map.get("changes");
							if (item3.getType() == 2) {
								FormArray nl3;
								nl3 = (FormArray) item3;
								int ic3;
								ic3 = nl3.size();
								if (ic3 != 0) {
									OZOZRTextMappingChangeID ozotmid;
									ozotmid = new OZOZRTextMappingChangeID(this, strOztmID);
									int j;
									j = 0;
									while (j < ic3) {
										item = nl3.get(j);
										if (item != null && item.getType() == 1) {
											AttributeMap map3;
											map3 = (AttributeMap) item;
											if (map3.containsKey("action") == true) {
												String action;
												// Lowercasing before the lookup makes action names
												// case-insensitive, because s_actions holds only
												// lowercase keys.
												action = map3.get("action").getString().toLowerCase();
												if (OZOZRTextMappingChange.s_actions.containsKey(action) == true) {
													int actionval;
													actionval = ((Integer) OZOZRTextMappingChange.s_actions.get(action)).intValue();
													OZOZRTextMappingChangeAction ozotma;
													ozotma = new OZOZRTextMappingChangeAction(this, actionval);
													// Modify actions without "new_value" are dropped,
													// and j is advanced before continue so the loop
													// moves on. A remove action keeps the empty default
													// value.
													if (actionval < 0x64) {
														if (map3.containsKey("new_value") == false) {
															j++;
															continue;
														}
														ozotma.m_NewValue = map3.get("new_value").getString();
													}
													if (map3.containsKey("sub") == true) {
														// Without "sub" the action keeps the empty
														// m_strSubID default, which resourceModify reads as
														// applying to the bare ID.
														ozotma.m_strSubID = map3.get("sub").getString();
													}
													ozotmid.m_actions.add(ozotma);
												}
											}
										}
										j++;
									}
									// An ID whose actions were all rejected is left out, so an
									// empty result tells changeOZR there is nothing to apply.
									if (ozotmid.m_actions.size() > 0) {
										ozotmids.add(ozotmid);
									}
								}
							}
						}
					}
				}
				i++;
			}
		}
		return ozotmids;
	}
	
	/**
	 * Returns the rewritten template bytes, or null when the JSON holds no usable change or when
	 * no element was actually modified. Callers must handle null as "no change" rather than as an
	 * empty file.
	 */
	public byte[] changeOZR(byte[] ozr, int type, String propsJSON) throws IOException, ParserConfigurationException, TransformerException, SAXException {
	
		ObjectList ozotmids;
		ozotmids = parseJson(propsJSON);
		if (ozotmids.size() < 1) {
			return null;
		}
		try {
			StringRef sxml;
			sxml = new StringRef(null);
			StringRef ot;
			ot = new StringRef(null);
			StringRef prefix;
			prefix = new StringRef(null);
			StringRef suffix;
			suffix = new StringRef(null);
			IntRef nVer;
			nVer = new IntRef(0);
			InputStream ininf;
			// openTemplateStream fills the reference holders: ot receives the TaggedBlock header,
			// nVer the wrapper version (0 when unwrapped), and prefix/suffix the trailing byte
			// arrays written back below.
			ininf = ReportTemplateParser.openTemplateStream(ozr, type, sxml, ot, nVer, prefix, suffix);
			if (ininf == null) {
				throw (new BarcodeException("Invald OZR"));
			}
			Document datain;
			datain = newDocumentBuilder().parse(ininf);
			// If resourceModify reports that every change was already in place, no output is
			// produced at all.
			if (resourceModify(datain, ozotmids) == false) {
				return null;
			}
			TagHeader born;
			// The original block header is replaced with type 9 and zeroed revision, flags and
			// reserved fields before writing. The same header object is reused for the outer "ozR"
			// block further down.
			born = new TagHeader();
			born.type = 9;
			born.revision = 0;
			born.flags = 0;
			born.reserved = 0;
			((TaggedBlock) ot.value).setHeader(born);
			boolean bCompress;
			// The decision is based only on whether the original block data starts with '@'. That
			// check must run before write, because the output must be produced in the same form
			// the input used.
			bCompress = ((TaggedBlock) ot.value).getData() != null && ((TaggedBlock) ot.value).getData()[0] == '@';
			OZByteArray baout;
			baout = new OZByteArray();
			baout.setEndian(ByteOrder.BIG_ENDIAN);
			((TaggedBlock) ot.value).write((DataOutput) baout);
			TransformerFactory factory;
			factory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = factory.newTransformer();
			DOMSource source;
			source = new DOMSource(datain);
			ExposedByteArrayOutputStream bxmlout;
			bxmlout = new ExposedByteArrayOutputStream();
			StreamResult result;
			result = new StreamResult(bxmlout);
			// The whole modified DOM is serialized into bxmlout, whose raw buffer is read without
			// copying. That is why size() is passed alongside it.
			transformer.transform(source, result);
			if (bCompress == true) {
				IntRef olen;
				olen = new IntRef(0);
				byte[] cbxml;
				// The serialized XML is encoded with the block's licensee, and only the first
				// olen.value bytes of the returned array are written.
				cbxml = StreamContentReader.encode(true, ((TaggedBlock) ot.value).getLicensee(), true, bxmlout.getRawBuffer(), bxmlout.size(), olen);
				baout.writeBytes(cbxml, olen.value);
			} else {
				baout.writeBytes(bxmlout.getRawBuffer(), bxmlout.size());
			}
			byte[] dat;
			// The header plus XML becomes the inner payload dat, and baout is restarted so the
			// wrapper can be written ahead of it.
			dat = baout.toArray();
			baout = new OZByteArray();
			baout.setEndian(ByteOrder.BIG_ENDIAN);
			// When a version was found, the result is an "ozR" tagged block, then the version int,
			// the payload length int and the payload. With version 0 the payload is returned bare.
			if (nVer.value != 0) {
				TaggedBlock taggedR;
				taggedR = new TaggedBlock("ozR");
				taggedR.setHeader(born);
				taggedR.setTag("OZ Report File");
				taggedR.write((DataOutput) baout);
				baout.writeInt(nVer.value);
				baout.writeInt(dat.length);
				baout.write(dat);
				// For versions above 2000 the prefix length is written and followed by the prefix
				// and suffix bytes, with no length for the suffix. For example, nVer 2001 with a
				// 3-byte prefix writes 3, the 3 bytes, then the suffix. Older versions append only
				// the prefix, without a length.
				if (nVer.value > 2000) {
					baout.writeInt(((byte[]) prefix.value).length);
					if (((byte[]) prefix.value).length > 0) {
						baout.write((byte[]) prefix.value);
					}
					if (((byte[]) suffix.value).length > 0) {
						baout.write((byte[]) suffix.value);
					}
				} else {
					baout.write((byte[]) prefix.value);
				}
			} else {
				baout.write(dat);
			}
			return baout.toArray();
		} catch (Throwable pthrowable) {
			throw pthrowable;
		}
	}
	
	/**
	 * Applies every parsed change to the DOM in place. Returns true if at least one attribute or
	 * text node really changed, which lets changeOZR skip rewriting an unchanged template.
	 */
	private boolean resourceModify(Document doc, ObjectList ozotmids) {
	
		StringMap tagmaps;
		tagmaps = new StringMap();
		// The element lists are gathered once and reused for every change ID. Only these nine tag
		// names can ever be matched.
		tagmaps.put("OZTABLELABEL", doc.getElementsByTagName("OZTABLELABEL"));
		tagmaps.put("OZTABLECHECKBOX", doc.getElementsByTagName("OZTABLECHECKBOX"));
		tagmaps.put("OZTABLERADIOBUTTON", doc.getElementsByTagName("OZTABLERADIOBUTTON"));
		tagmaps.put("OZTABLETEXTBOX", doc.getElementsByTagName("OZTABLETEXTBOX"));
		tagmaps.put("ONESHAPE", doc.getElementsByTagName("ONESHAPE"));
		tagmaps.put("OZICCHECKBOX", doc.getElementsByTagName("OZICCHECKBOX"));
		tagmaps.put("OZICRADIOBUTTON", doc.getElementsByTagName("OZICRADIOBUTTON"));
		tagmaps.put("OZICTEXTBOX", doc.getElementsByTagName("OZICTEXTBOX"));
		tagmaps.put("OZICRADIOBUTTONGROUP", doc.getElementsByTagName("OZICRADIOBUTTONGROUP"));
		boolean bModify;
		bModify = false;
		int i;
		i = 0;
		while (i < ozotmids.size()) {
			OZOZRTextMappingChangeID ozotmid;
			ozotmid = (OZOZRTextMappingChangeID) ozotmids.get(i);
			ObjectList tags;
			tags = new ObjectList(Element.class);
			// Collects every element whose TEXTMAPPINGID is the ID itself or starts with ID plus
			// "::". For ID "A", both "A" and "A::x" match, but "AB" does not.
			for (Iterator itr = tagmaps.keySet().iterator(); itr.hasNext();) {
				String tagName;
				tagName = (String) itr.next();
				NodeList nl;
				nl = (NodeList) tagmaps.get(tagName);
				int ii;
				ii = 0;
				int iic;
				iic = nl.getLength();
				while (ii < iic) {
					Element el;
					el = (Element) nl.item(ii);
					String attv;
					attv = el.getAttribute("TEXTMAPPINGID");
					if (attv != null) {
						if (attv.equals(ozotmid.m_strID) || attv.startsWith(ozotmid.m_strID + "::")) {
							tags.add(el);
						}
					}
					ii++;
				}
			}
			int itV;
			itV = tags.size();
			// An ID that matches no element is skipped, and its actions are never examined.
			if (itV < 1) {
				i++;
				continue;
			}
			int idlen;
			idlen = ozotmid.m_strID.length();
			int iAt;
			iAt = 0;
			int iAtc;
			iAtc = ozotmid.m_actions.size();
			while (iAt < iAtc) {
				OZOZRTextMappingChangeAction ozotma;
				ozotma = (OZOZRTextMappingChangeAction) ozotmid.m_actions.get(iAt);
				if (ozotma.m_nActionType == OZOZRTextMappingChange.ACT_R) {
					// A remove with no sub strips TEXTMAPPINGID from every matched element,
					// including the "ID::sub" ones.
					if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == true) {
						int iT;
						iT = 0;
						while (iT < itV) {
							Element el;
							el = (Element) tags.get(iT);
							String attv;
							attv = el.getAttribute("TEXTMAPPINGID");
							el.removeAttribute("TEXTMAPPINGID");
							bModify = true;
							iT++;
						}
						// This break ends the action loop for the current ID, so any actions
						// listed after a whole-ID remove are not applied.
						break;
					} else {
						// A remove with a sub only unmaps the element whose TEXTMAPPINGID is
						// exactly "ID::sub".
						int iT;
						iT = 0;
						while (iT < itV) {
							Element el;
							el = (Element) tags.get(iT);
							String attv;
							attv = el.getAttribute("TEXTMAPPINGID");
							if (attv != null) {
								if (attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
									el.removeAttribute("TEXTMAPPINGID");
									bModify = true;
								}
							}
							iT++;
						}
					}
				} else
					if (ozotma.m_nActionType == OZOZRTextMappingChange.ACT_M_REQUIRED) {
						int iT;
						iT = 0;
						while (iT < itV) {
							Element el;
							el = (Element) tags.get(iT);
							String attv;
							attv = el.getAttribute("TEXTMAPPINGID");
							if (attv != null) {
								if (attv.equals(ozotmid.m_strID) == true) {
									String tagName;
									tagName = el.getTagName();
									if (tagName.equals("OZTABLELABEL") == false && tagName.equals("ONESHAPE") == false && tagName.equals("OZTABLERADIOBUTTON") == false && tagName.equals("OZICRADIOBUTTON") == false) {
										// Any value other than a case-insensitive "true" is stored
										// as "false". With default "false", setting false on an
										// element that lacks REQUIRED counts as no change.
										if (setAttrInDOM(el, "REQUIRED", ozotma.m_NewValue.equalsIgnoreCase("true") ? "true" : "false", "false") == true) {
											bModify = true;
										}
									}
								} else if (attv.length() > 0) {
									String tagName;
									tagName = el.getTagName();
									if ((tagName.equals("OZTABLECHECKBOX") == true || tagName.equals("OZICCHECKBOX") == true) && OZ.isNullOrEmptyText(ozotma.m_strSubID) == false && attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
										if (setAttrInDOM(el, "REQUIRED", ozotma.m_NewValue.equalsIgnoreCase("true") ? "true" : "false", "false") == true) {
											bModify = true;
										}

									}
								}
							}
							iT++;
						}
					} else
						if (ozotma.m_nActionType == OZOZRTextMappingChange.ACT_M_FORMID) {
							int iT;
							iT = 0;
							while (iT < itV) {
								Element el;
								el = (Element) tags.get(iT);
								String attv;
								attv = el.getAttribute("TEXTMAPPINGID");
								if (attv != null) {
									if (attv.equals(ozotmid.m_strID) == true) {
										String tagName;
										tagName = el.getTagName();
										if (tagName.equals("OZTABLERADIOBUTTON") == false && tagName.equals("OZICRADIOBUTTON") == false) {
											if (setAttrInDOM(el, "FORMID", ozotma.m_NewValue, "") == true) {
												bModify = true;
											}
										}
									} else if (attv.length() > 0) {
										String tagName;
										tagName = el.getTagName();
										if ((tagName.equals("OZTABLECHECKBOX") == true || tagName.equals("OZICCHECKBOX") == true) && OZ.isNullOrEmptyText(ozotma.m_strSubID) == false && attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
											if (setAttrInDOM(el, "FORMID", ozotma.m_NewValue, "") == true) {
												bModify = true;
											}

										}
									}
								}
								iT++;
							}
						} else
							if (ozotma.m_nActionType == OZOZRTextMappingChange.ACT_M_CHECKEDVALUE) {
								int iT;
								iT = 0;
								while (iT < itV) {
									Element el;
									el = (Element) tags.get(iT);
									String attv;
									attv = el.getAttribute("TEXTMAPPINGID");
									if (attv != null && attv.length() > 0) {
										String tagName;
										tagName = el.getTagName();
										if (tagName.equals("OZTABLECHECKBOX") == true || tagName.equals("OZICCHECKBOX") == true) {
											if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == false) {
												if (attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
													// For checkboxes an absent CHECKVALUE is taken to be
													// "::true", so writing "::true" to such an element
													// reports no change.
													if (setAttrInDOM(el, "CHECKVALUE", ozotma.m_NewValue, "::true") == true) {
														bModify = true;
													}

												}
											} else if (attv.equals(ozotmid.m_strID) == true) {
												if (setAttrInDOM(el, "CHECKVALUE", ozotma.m_NewValue, "::true") == true) {
													bModify = true;
												}

											}
										} else if (tagName.equals("OZTABLERADIOBUTTON") == true || tagName.equals("OZICRADIOBUTTON") == true) {
											if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == false && attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
												if (setAttrInDOM(el, "CHECKVALUE", ozotma.m_NewValue, "") == true) {
													bModify = true;
												}

											}
										}
									}
									iT++;
								}
							} else
								if (ozotma.m_nActionType == OZOZRTextMappingChange.ACT_M_UNCHECKEDVALUE) {
									int iT;
									iT = 0;
									while (iT < itV) {
										Element el;
										el = (Element) tags.get(iT);
										String attv;
										attv = el.getAttribute("TEXTMAPPINGID");
										if (attv != null && attv.length() > 0) {
											String tagName;
											tagName = el.getTagName();
											if (tagName.equals("OZTABLECHECKBOX") == true || tagName.equals("OZICCHECKBOX") == true) {
												if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == false) {
													if (attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
														if (setAttrInDOM(el, "UNCHECKVALUE", ozotma.m_NewValue, "::false") == true) {
															bModify = true;
														}

													}
												} else if (attv.equals(ozotmid.m_strID) == true) {
													if (setAttrInDOM(el, "UNCHECKVALUE", ozotma.m_NewValue, "::false") == true) {
														bModify = true;
													}

												}
											} else if (tagName.equals("OZICRADIOBUTTONGROUP") == true) {
												if (setAttrInDOM(el, "UNCHECKVALUE", ozotma.m_NewValue, "") == true) {
													bModify = true;
												}

											}
										}
										iT++;
									}
								} else
									if (ozotma.m_nActionType == OZOZRTextMappingChange.ACT_M_TEXT) {
										int iT;
										iT = 0;
										while (iT < itV) {
											Element el;
											el = (Element) tags.get(iT);
											String attv;
											attv = el.getAttribute("TEXTMAPPINGID");
											if (attv != null && attv.length() > 0) {
												String tagName;
												tagName = el.getTagName();
												if (tagName.equals("OZTABLECHECKBOX") == true || tagName.equals("OZICCHECKBOX") == true) {
													if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == false) {
														if (attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
															if (setTextInDOM(doc, el, ozotma.m_NewValue) == true) {
																bModify = true;
															}

														}
													} else if (attv.equals(ozotmid.m_strID) == true) {
														if (setTextInDOM(doc, el, ozotma.m_NewValue) == true) {
															bModify = true;
														}

													}
												} else if (tagName.equals("OZTABLELABEL") == true || tagName.equals("ONESHAPE") == true) {
													// Labels and shapes take the new text on an exact-ID
													// match. Otherwise they take it only when the
													// action's sub matches their "ID::sub" mapping.
													if (attv.equals(ozotmid.m_strID) == true) {
														if (setTextInDOM(doc, el, ozotma.m_NewValue) == true) {
															bModify = true;
														}
													} else if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == false) {
														if (attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
															if (setTextInDOM(doc, el, ozotma.m_NewValue) == true) {
																bModify = true;
															}
														}
													}
												} else if (tagName.equals("OZTABLERADIOBUTTON") == true || tagName.equals("OZICRADIOBUTTON") == true) {
													if (OZ.isNullOrEmptyText(ozotma.m_strSubID) == false && attv.equals(ozotmid.m_strID + "::" + ozotma.m_strSubID) == true) {
														if (setTextInDOM(doc, el, ozotma.m_NewValue) == true) {
															bModify = true;
														}

													}
												}
											}
											iT++;
										}
									}
					iAt++;
			}
			i++;
		}
		Element root;
		root = (Element) doc.getElementsByTagName("OZRESOURCES").item(0);
		// True as soon as any step changed the DOM. Steps that matched elements but left them
		// unchanged do not count.
		return bModify;
	
	}
	
	/**
	 * Sets the text of parentNode and returns whether it changed. With no children, a text node is
	 * appended unless newText is empty. Otherwise the first child decides: a text node is
	 * overwritten unless it already holds newText, and any other node type leaves the element
	 * untouched.
	 */
	private boolean setTextInDOM(Document docOut, Element parentNode, String newText) {
	
		NodeList cl;
		cl = parentNode.getChildNodes();
		if (cl == null || cl.getLength() == 0) {
			if (newText.length() == 0) {
				return false;
			}
			parentNode.appendChild(docOut.createTextNode(newText));
			return true;
		}
		int i;
		i = 0;
		int ic;
		ic = cl.getLength();
		// only the first child node is considered
		while (i < ic) {
			Node n;
			n = cl.item(i);
			if (n.getNodeType() == Node.TEXT_NODE) {
				if (n.getNodeValue() != null && n.getNodeValue().equals(newText) == true) {
					return false;
				}
				n.setNodeValue(newText);
				return true;
			}
			// Returning from inside the loop means children after the first are never inspected,
			// even when one of them is a text node.
			return false;
		}
		return false;
	
	}
	
	/**
	 * Writes attrName only if the stored value would actually change. An absent attribute is
	 * treated as if it held norm. For example, with norm "false", REQUIRED absent and newVal
	 * "false", nothing is written and false is returned.
	 */
	private boolean setAttrInDOM(Element node, String attrName, String newVal, String norm) {
	
		if (node.hasAttribute(attrName) == true) {
			if (node.getAttribute(attrName).equals(newVal) == true) {
				return false;
			}
		} else {
			if (newVal.equals(norm) == true) {
				return false;
			}
		}
		node.setAttribute(attrName, newVal);
		return true;
	
	}
	
	/**
	 * Adds each element with a non-empty ID attribute to the map, keyed by that ID. When IDs
	 * repeat, the first element keeps the slot and later ones are ignored.
	 */
	private void appentOZTMIDMap(NodeList nl, LongTreeMap ozotmidmap) {
	
		int i;
		i = 0;
		int ic;
		ic = nl.getLength();
		while (i < ic) {
			Element node;
			node = (Element) nl.item(i);
			String strID;
			strID = node.getAttribute("ID");
			if (strID != null && strID.length() > 0) {
				if (ozotmidmap.containsKey(strID) == false) {
					ozotmidmap.put(strID, node);
				}
			}
			i++;
		}
	
	}
	
	/**
	 * Indexes the top-level mapped controls by ID. Because the first insert wins, an ID on a
	 * TEXTBOX hides a later CHECKBOX, group or LABEL with the same ID.
	 */
	private LongTreeMap makeOZTMIDMap(Document doc) {
	
		LongTreeMap ret;
		ret = new LongTreeMap();
		NodeList nl;
		nl = doc.getElementsByTagName("TEXTBOX");
		appentOZTMIDMap(nl, ret);
		nl = doc.getElementsByTagName("CHECKBOX");
		int i;
		i = 0;
		int ic;
		ic = nl.getLength();
		while (i < ic) {
			Element node;
			node = (Element) nl.item(i);
			String strID;
			strID = node.getAttribute("ID");
			if (strID != null && strID.length() > 0) {
				// Checkboxes inside a CHECKBOXGROUP are left out here. makeChangeJSON_modify
				// compares them as sub-items of their group instead.
				if (node.getParentNode().getNodeType() != Node.ELEMENT_NODE || ((Element) node.getParentNode()).getTagName().equals("CHECKBOXGROUP") != true) {
					if (ret.containsKey(strID) == false) {
						ret.put(strID, node);
					}
				}
			}
			i++;
		}
		nl = doc.getElementsByTagName("CHECKBOXGROUP");
		appentOZTMIDMap(nl, ret);
		nl = doc.getElementsByTagName("RADIOBUTTONGROUP");
		appentOZTMIDMap(nl, ret);
		nl = doc.getElementsByTagName("LABEL");
		appentOZTMIDMap(nl, ret);
		return ret;
	
	}
	
	/**
	 * Returns a JSON array of change entries that turn the old XML into the new one, or "" when
	 * nothing differs. It merges the two ID maps in ascending order: IDs present only in the old
	 * document get a remove, IDs in both are compared, and IDs only in the new document produce
	 * nothing. With old A,B,D and new B,C,D the result is remove A, compare B, compare D, and C is
	 * skipped.
	 */
	public String makeChangeJSON(byte[] bxml_old, byte[] bxml_new) throws IOException, ParserConfigurationException, SAXException {
	
		Document docOld;
		docOld = newDocumentBuilder().parse(new ByteArrayInputStream(bxml_old));
		Document docNew;
		docNew = newDocumentBuilder().parse(new ByteArrayInputStream(bxml_new));
		LongTreeMap ozotmidmapold;
		ozotmidmapold = makeOZTMIDMap(docOld);
		LongTreeMap ozotmidmapnew;
		ozotmidmapnew = makeOZTMIDMap(docNew);
		FormArray changes;
		changes = new FormArray();
		HashNode nold;
		nold = ozotmidmapold.firstNode();
		HashNode nnew;
		nnew = ozotmidmapnew.firstNode();
		String strID_new;
		strID_new = "";
		Element node_new;
		node_new = null;
		while (nold != null) {
			String strID_old;
			strID_old = (String) nold.getKey();
			Element node_old;
			node_old = (Element) nold.getValue();
			nold = ozotmidmapold.nextNode(nold);
			// node_new holds the pending new entry left over from the previous step. When it is
			// null and the new map is exhausted, every remaining old ID is a removal.
			if (node_new == null) {
				if (nnew == null) {
					changes.add(makeChangeJSON_removeall(strID_old));
					continue;
				}
			} else {
				// The pending new entry is compared with the current old ID. An equal key is
				// compared and the next new entry becomes pending. A smaller old key means the old
				// ID vanished.
				int nco;
				nco = strID_old.compareTo(strID_new);
				if (nco == 0) {
					makeChangeJSON_modify(changes, strID_old, node_old, node_new);
					if (nnew != null) {
						strID_new = (String) nnew.getKey();
						node_new = (Element) nnew.getValue();
						nnew = ozotmidmapnew.nextNode(nnew);
						continue;
					}
					node_new = null;
					continue;
				}
				if (nco < 0) {
					changes.add(makeChangeJSON_removeall(strID_old));
					continue;
				}
				// The pending new ID sorts before the current old one and exists only in the new
				// document, so it is dropped and the scan below looks further ahead.
				node_new = null;
				if (nnew == null) {
					changes.add(makeChangeJSON_removeall(strID_old));
					continue;
				}
			}
			// Advances through the new map until it reaches a key not smaller than the old ID.
			// Each new-only key is discarded, and the key that stops the scan stays in node_new
			// for the next old ID.
			while (nnew != null) {
				strID_new = (String) nnew.getKey();
				node_new = (Element) nnew.getValue();
				nnew = ozotmidmapnew.nextNode(nnew);
				int nco;
				nco = strID_old.compareTo(strID_new);
				if (nco == 0) {
					makeChangeJSON_modify(changes, strID_old, node_old, node_new);
					if (nnew != null) {
						strID_new = (String) nnew.getKey();
						node_new = (Element) nnew.getValue();
						nnew = ozotmidmapnew.nextNode(nnew);
						break;
					}
					node_new = null;
					break;
				}
				if (nco < 0) {
					changes.add(makeChangeJSON_removeall(strID_old));
					break;
				}
				node_new = null;
				if (nnew == null) {
					changes.add(makeChangeJSON_removeall(strID_old));
				}
			}
		}
		if (changes.size() > 0) {
			return changes.toJsonString();
		} else {
			return "";
		}
	
	}
	
	/**
	 * Builds an entry with this ID and a single "remove" action without sub, which resourceModify
	 * applies by unmapping every element of the ID.
	 */
	private AttributeMap makeChangeJSON_removeall(String strID) {
	
		AttributeMap ret;
		ret = new AttributeMap();
		ret.put("id", new AttributeValue(strID));
		FormArray changes;
		changes = new FormArray();
		AttributeMap act;
		act = new AttributeMap();
		act.put("action", new AttributeValue("remove"));
		changes.add(act);
		ret.put("changes", changes);
		return ret;
	
	}
	
	/**
	 * Appends one entry for strID only if at least one action was produced. The attributes
	 * compared depend on the old tag name, and TITLE, RADIOBUTTON or CHECKBOX children are
	 * compared through sub-level actions.
	 */
	private void makeChangeJSON_modify(FormArray changes, String strID, Element node_old, Element node_new) {
	
		FormArray sub;
		sub = new FormArray();
		String tagName;
		tagName = node_old.getTagName();
		String tagName_new;
		tagName_new = node_new.getTagName();
		// When the tag under the same ID differs between the two documents, the only action
		// emitted is a whole-ID remove.
		if (tagName.equals(tagName_new) == true) {
			if (tagName.equals("LABEL") == true) {
				modifyAttr(sub, "FORMID", "modify_formid", node_old, node_new);
				modifyAttr(sub, "TEXT", "modify_text", node_old, node_new);
			} else {
				LongTreeMap ozotmidmapold;
				ozotmidmapold = new LongTreeMap();
				LongTreeMap ozotmidmapnew;
				ozotmidmapnew = new LongTreeMap();
				// A standalone CHECKBOX has no child maps, so makeChangeJSON_Sub below finds both
				// maps empty and adds nothing.
				if (tagName.equals("CHECKBOX") == true) {
					modifyAttr(sub, "CHECKEDVALUE", "modify_checkedvalue", node_old, node_new);
					modifyAttr(sub, "UNCHECKEDVALUE", "modify_uncheckedvalue", node_old, node_new);
					modifyAttr(sub, "TEXT", "modify_text", node_old, node_new);
					modifyAttr(sub, "FORMID", "modify_formid", node_old, node_new);
					modifyAttr(sub, "REQUIRED", "modify_required", node_old, node_new);
				} else
					if (tagName.equals("RADIOBUTTONGROUP") == true) {
						modifyAttr(sub, "UNCHECKEDVALUE", "modify_uncheckedvalue", node_old, node_new);
						modifyAttr(sub, "FORMID", "modify_formid", node_old, node_new);
						modifyAttr(sub, "REQUIRED", "modify_required", node_old, node_new);
						NodeList cl;
						cl = node_old.getElementsByTagName("TITLE");
						NodeList cl_new;
						cl_new = node_new.getElementsByTagName("TITLE");
						appentOZTMIDMap(cl, ozotmidmapold);
						appentOZTMIDMap(cl_new, ozotmidmapnew);
						cl = node_old.getElementsByTagName("RADIOBUTTON");
						cl_new = node_new.getElementsByTagName("RADIOBUTTON");
						appentOZTMIDMap(cl, ozotmidmapold);
						appentOZTMIDMap(cl_new, ozotmidmapnew);
					} else
						if (tagName.equals("CHECKBOXGROUP") == true) {
							NodeList cl;
							cl = node_old.getElementsByTagName("TITLE");
							NodeList cl_new;
							cl_new = node_new.getElementsByTagName("TITLE");
							appentOZTMIDMap(cl, ozotmidmapold);
							appentOZTMIDMap(cl_new, ozotmidmapnew);
							cl = node_old.getElementsByTagName("CHECKBOX");
							cl_new = node_new.getElementsByTagName("CHECKBOX");
							appentOZTMIDMap(cl, ozotmidmapold);
							appentOZTMIDMap(cl_new, ozotmidmapnew);
						} else {
							modifyAttr(sub, "FORMID", "modify_formid", node_old, node_new);
							modifyAttr(sub, "REQUIRED", "modify_required", node_old, node_new);
							NodeList cl;
							cl = node_old.getElementsByTagName("TITLE");
							NodeList cl_new;
							cl_new = node_new.getElementsByTagName("TITLE");
							appentOZTMIDMap(cl, ozotmidmapold);
							appentOZTMIDMap(cl_new, ozotmidmapnew);
						}
				makeChangeJSON_Sub(sub, ozotmidmapold, ozotmidmapnew);
			}
		} else {
			AttributeMap removeact;
			removeact = new AttributeMap();
			removeact.put("action", new AttributeValue("remove"));
			sub.add(removeact);
		}
		if (sub.size() > 0) {
			AttributeMap oztnewoz;
			oztnewoz = new AttributeMap();
			oztnewoz.put("id", new AttributeValue(strID));
			oztnewoz.put("changes", sub);
			changes.add(oztnewoz);
		}
	
	}
	
	/**
	 * Emits a modify action carrying the new value when the new element has the attribute and the
	 * old one lacks it or holds a different value. The comparison ignores case, so "Yes" to "yes"
	 * produces nothing. An attribute dropped in the new element produces no action either.
	 */
	private void modifyAttr(FormArray changes, String attrName, String actName, Element node_old, Element node_new) {
	
		if (node_old.hasAttribute(attrName) == true) {
			if (node_new.hasAttribute(attrName) == true) {
				if (node_old.getAttribute(attrName).equalsIgnoreCase(node_new.getAttribute(attrName)) == false) {
					AttributeMap act;
					act = new AttributeMap();
					act.put("action", new AttributeValue(actName));
					act.put("new_value", new AttributeValue(node_new.getAttribute(attrName)));
					changes.add(act);
				}
			}
		} else {
			if (node_new.hasAttribute(attrName) == true) {
				AttributeMap act;
				act = new AttributeMap();
				act.put("action", new AttributeValue(actName));
				act.put("new_value", new AttributeValue(node_new.getAttribute(attrName)));
				changes.add(act);
			}
		}
	
	}
	
	/**
	 * Runs the same ordered merge as makeChangeJSON over child-element maps. It writes remove or
	 * modify actions tagged with "sub" into the parent's sub array instead of creating separate
	 * entries.
	 */
	private void makeChangeJSON_Sub(FormArray sub, LongTreeMap ozotmidmapold, LongTreeMap ozotmidmapnew) {
	
		HashNode nold;
		nold = ozotmidmapold.firstNode();
		HashNode nnew;
		nnew = ozotmidmapnew.firstNode();
		String strID_new;
		strID_new = "";
		Element node_new;
		node_new = null;
		while (nold != null) {
			String strID_old;
			strID_old = (String) nold.getKey();
			Element node_old;
			node_old = (Element) nold.getValue();
			nold = ozotmidmapold.nextNode(nold);
			if (node_new == null) {
				if (nnew == null) {
					makeChangeJSON_removeall_Sub(sub, strID_old);
					continue;
				}
			} else {
				int nco;
				nco = strID_old.compareTo(strID_new);
				if (nco == 0) {
					makeChangeJSON_modify_Sub(sub, strID_old, node_old, node_new);
					if (nnew != null) {
						strID_new = (String) nnew.getKey();
						node_new = (Element) nnew.getValue();
						nnew = ozotmidmapnew.nextNode(nnew);
						continue;
					}
					node_new = null;
					continue;
				}
				if (nco < 0) {
					makeChangeJSON_removeall_Sub(sub, strID_old);
					continue;
				}
				node_new = null;
				if (nnew == null) {
					makeChangeJSON_removeall_Sub(sub, strID_old);
					continue;
				}
			}
			while (nnew != null) {
				strID_new = (String) nnew.getKey();
				node_new = (Element) nnew.getValue();
				nnew = ozotmidmapnew.nextNode(nnew);
				int nco;
				nco = strID_old.compareTo(strID_new);
				if (nco == 0) {
					makeChangeJSON_modify_Sub(sub, strID_old, node_old, node_new);
					if (nnew != null) {
						strID_new = (String) nnew.getKey();
						node_new = (Element) nnew.getValue();
						nnew = ozotmidmapnew.nextNode(nnew);
						break;
					}
					node_new = null;
					break;
				}
				if (nco < 0) {
					makeChangeJSON_removeall_Sub(sub, strID_old);
					break;
				}
				node_new = null;
				if (nnew == null) {
					makeChangeJSON_removeall_Sub(sub, strID_old);
				}
			}
		}
	
	}
	
	/**
	 * Writes a remove action carrying "sub", which resourceModify applies only to the element
	 * mapped as "ID::sub".
	 */
	private void makeChangeJSON_removeall_Sub(FormArray sub, String strID) {
	
		AttributeMap act;
		act = new AttributeMap();
		act.put("action", new AttributeValue("remove"));
		act.put("sub", new AttributeValue(strID));
		sub.add(act);
	
	}
	
	/**
	 * Compares one child pair. A tag mismatch yields a sub remove. Otherwise it compares the
	 * per-tag attributes and always TEXT, so TITLE children only ever produce text changes.
	 */
	private void makeChangeJSON_modify_Sub(FormArray sub, String strID, Element node_old, Element node_new) {
	
		String tagName;
		tagName = node_old.getTagName();
		String tagName_new;
		tagName_new = node_new.getTagName();
		if (tagName.equals(tagName_new) == true) {
			if (tagName.equals("CHECKBOX") == true) {
				modifyAttr_Sub(sub, strID, "FORMID", "modify_formid", node_old, node_new);
				modifyAttr_Sub(sub, strID, "REQUIRED", "modify_required", node_old, node_new);
				modifyAttr_Sub(sub, strID, "CHECKEDVALUE", "modify_checkedvalue", node_old, node_new);
				modifyAttr_Sub(sub, strID, "UNCHECKEDVALUE", "modify_uncheckedvalue", node_old, node_new);
			} else
				if (tagName.equals("RADIOBUTTON") == true) {
					modifyAttr_Sub(sub, strID, "CHECKEDVALUE", "modify_checkedvalue", node_old, node_new);
				} else
					if (tagName.equals("TITLE") == true) {
					}

			modifyAttr_Sub(sub, strID, "TEXT", "modify_text", node_old, node_new);
		} else {
			AttributeMap removeact;
			removeact = new AttributeMap();
			removeact.put("action", new AttributeValue("remove"));
			removeact.put("sub", new AttributeValue(strID));
			sub.add(removeact);
		}
	
	}
	
	/**
	 * Uses the same case-insensitive rules as modifyAttr, and adds "sub" so the change targets the
	 * "ID::sub" element.
	 */
	private void modifyAttr_Sub(FormArray sub, String strID, String attrName, String actName, Element node_old, Element node_new) {
	
		if (node_old.hasAttribute(attrName) == true) {
			if (node_new.hasAttribute(attrName) == true) {
				if (node_old.getAttribute(attrName).equalsIgnoreCase(node_new.getAttribute(attrName)) == false) {
					AttributeMap act;
					act = new AttributeMap();
					act.put("action", new AttributeValue(actName));
					act.put("sub", new AttributeValue(strID));
					act.put("new_value", new AttributeValue(node_new.getAttribute(attrName)));
					sub.add(act);
				}
			}
		} else {
			if (node_new.hasAttribute(attrName) == true) {
				AttributeMap act;
				act = new AttributeMap();
				act.put("action", new AttributeValue(actName));
				act.put("sub", new AttributeValue(strID));
				act.put("new_value", new AttributeValue(node_new.getAttribute(attrName)));
				sub.add(act);
			}
		}
	
	}

}
