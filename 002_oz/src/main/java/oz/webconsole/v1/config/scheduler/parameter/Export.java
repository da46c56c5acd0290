/*
 * Builds the JSON parameter list for the export-side categories of the viewer parameter XML file
 * and serves it on GET, keeping the result once it has been built. getInfo parses the file and
 * first collects every combo list and every file-format validation into lookup maps through
 * getComboLists and getValidateFormat. It then walks each Categories section and keeps only the
 * categories and attributes whose for attribute contains the ActiveX marker. Each kept category is
 * filed into the connection, export or component group by its name, with dependency-parent
 * attributes moved to the front. A failed load stores an error response but leaves the loaded flag
 * off, so the next request parses the file again.
 */
package oz.webconsole.v1.config.scheduler.parameter;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.framework.log.OZLogManager;
import oz.server.PathProperties;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.xml.ParserFactory;

/**
 * Export 항목에 필요한 Parameter List를 JSON 형식으로 리턴한다.
 * 
 *
 */
public class Export extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".ExportParameter");
	/**
	 * Shared by every request: after a successful load it holds the full response (result, status,
	 * message, errorCode), and after a failed load it holds the status 500 fields.
	 */
	private static JSONObject cachedResult = new JSONObject();
	/**
	 * Set only after the result is fully built; while it is false, every getInfo call re-reads and
	 * re-parses the file.
	 */
	private static boolean loaded = false;
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse responder) {
		// Only GET writes a response; for any other method this returns without sending anything.
		if(request.getMethod().equals("GET")) {
			sendAsJson(responder,getInfo(request));
		}
	}
	private static String textKey ="text";
	private static String typeKey ="type";
	private static String comboListsTag = "ComboLists";
	private static String validatesTag = "Validates";
	private static String categoriesTag = "Categories";
	private static String forAttribute = "for";
	/**
	 * Matched as a substring of the for attribute, so a value that lists several markers still
	 * qualifies when it contains this one.
	 */
	private static String activexMarker = "EM_ACTIVEX";
	private static String connectionKey = "connection";
	private static String exportKey = "export";
	private static String componentKey = "component";
	private static String defaultKey = "default";
	private static String comboIdKey = "comboid";
	private static String groupKey = "group";
	private static String tooltipKey = "tooltip";
	private static String validateKey = "validate";
	static String dependencyParentKey = "dependencyparent";
	private static String dependencyParentValueKey = "dependencyparentvalue";
	private static String dependencyParentNotValueKey = "dependencyparentnotvalue";
	private static String comboType = "combo";
	private static String attributesKey = "attributes";	
	
	/**
	 * Returns the cached string as soon as a load has succeeded; the request argument is never
	 * read.
	 */
	public String getInfo(OZHttpServletRequest request) {
		String strResult = null;
		if(loaded)
		{
			strResult = cachedResult.toString();
			return strResult;
		}
		
		InputStream is = null;
		JSONObject jObj = null;
		try {
			String pathViewerParam = PathProperties.getInstance().getViewerParameterFileName();
			JSONArray jsonMain = new JSONArray();

			logger.info("Loading viewer_parameter_en_us.xml");

			File fp = new File(pathViewerParam);
			// A missing file raises error code 3000002, which falls to the catch below and becomes
			// the status 500 response.
			if(!fp.exists()) {
				String msg = "viewer_parameter_en_us.xml is not found.";
				logger.error(msg);
				throw new WebConsoleException(3000002, msg);
	    	}
			DocumentBuilder pc = ParserFactory.getDOM10Parser();
			is = getStream(fp);
			Document document = pc.parse(is);

			JSONObject jsonConn = new JSONObject();
			JSONObject jsonExport = new JSONObject();
			JSONObject jsonCompo = new JSONObject();
			
			JSONArray jsonConnAttr = new JSONArray();
			JSONArray jsonExportAttr = new JSONArray();
			JSONArray jsonCompoAttr = new JSONArray();
			
			// Top-level nodes of the document; every walk below, including both lookup builders,
			// starts from the root element's direct children.
			NodeList nodeList = document.getChildNodes();
			
			// The lookups are built before the category walk because each attribute resolves its
			// combo options and file formats from them by key.
			JSONObject jObjComboLists = getComboLists(nodeList);
			JSONObject jObjValidates = getValidateFormat(nodeList);
			
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				if (nodeList.item(i) instanceof Element)
				{
					NodeList cNodeList = nodeList.item(i).getChildNodes();
					for (int j = 0; j < cNodeList.getLength(); j++)
					{
						if (cNodeList.item(j) instanceof Element)
						{
							Node subCategoriesNode = cNodeList.item(j);
							//카테고리 노드에 대한 속성을 읽어낸다.
							if(!subCategoriesNode.getNodeName().equalsIgnoreCase(categoriesTag))
								continue;
							NodeList cList = subCategoriesNode.getChildNodes();
							//키,밸류 값을 얻어 낸다.
							for (int k = 0; k < cList.getLength(); k++)
							{
								if (cList.item(k) instanceof Element)
								{
									Element categoriesNode = (Element) cList.item(k);	//카테고리 밑에 들어있는 속성에 대한 노드를 읽어온다. 카테고리별로 노드리스트를 얻어 낸다
									String strAttributes = categoriesNode.getAttribute(forAttribute);
									// A category whose for attribute lacks the ActiveX marker is
									// skipped whole, together with all its attributes.
									if(strAttributes.indexOf(activexMarker) < 0) continue;
									NodeList categoriesList = categoriesNode.getChildNodes();
									JSONArray jObjAttributes = new JSONArray();
									//attributes 값을 정렬하기 위한 리스트
									List<JSONObject> sortedList = new ArrayList<JSONObject>();
									
									for (int l = 0; l < categoriesList.getLength(); l++)
									{
										if (categoriesList.item(l) instanceof Element)
										{
											JSONObject jObjAttribute = new JSONObject(); 	//속성에 대한 다른 값들
											Element attributeNode = (Element) categoriesList.item(l);				//속성에 대한 키 밸류들				
											strAttributes = attributeNode.getAttribute(forAttribute);
											// Attributes are filtered by the same marker on their
											// own for attribute, independently of the category
											// test.
											if(strAttributes.indexOf(activexMarker)>=0)
											{
												String strAttrName = attributeNode.getAttribute(NAME);
												String strValidateKey = attributeNode.getAttribute(validateKey);
												jObjAttribute.put(NAME, strAttrName);
												jObjAttribute.put(textKey, attributeNode.getAttribute(textKey));
												jObjAttribute.put(defaultKey, attributeNode.getAttribute(defaultKey));
												jObjAttribute.put(groupKey, attributeNode.getAttribute(groupKey));
												jObjAttribute.put(tooltipKey, attributeNode.getAttribute(tooltipKey));
												jObjAttribute.put(validateKey, strValidateKey);
												jObjAttribute.put(dependencyParentKey, attributeNode.getAttribute(dependencyParentKey));
												jObjAttribute.put(dependencyParentValueKey, attributeNode.getAttribute(dependencyParentValueKey));
												jObjAttribute.put(dependencyParentNotValueKey, attributeNode.getAttribute(dependencyParentNotValueKey));
												
												// Only attributes whose name ends in .filename get a
												// format entry: the list of extensions registered
												// under their validate key, or an empty array when
												// no FileFormatValidate entry has that name.
												if(strAttrName.endsWith(".filename"))
												{
													jObjAttribute.put("format", jObjValidates.get(strValidateKey) == null ? new JSONArray():jObjValidates.get(strValidateKey));
												}
												// For combo-typed attributes the comboid entry is
												// replaced by the option array looked up by the
												// comboid attribute; other types get an empty array
												// instead of the id.
												if(attributeNode.getAttribute(typeKey).equalsIgnoreCase(comboType))
												{
													jObjAttribute.put(comboIdKey, jObjComboLists.get(attributeNode.getAttribute(comboIdKey)));
												} else {
													jObjAttribute.put(comboIdKey, new JSONArray());
												}
												
												sortedList.add(jObjAttribute);
											}
										}
									}
									//속성값을 정렬하여 Attr에 담는다.
									final List<JSONObject> unsorted = new ArrayList<JSONObject>(sortedList);
									// The copy taken just before lets the comparator search a list
									// the sort is not reordering. Collections.sort is stable, and
									// the comparator ranks dependency parents as 0 and all others
									// as 1, so parents move ahead while each rank keeps file
									// order. For example, C, A, B, where B names A as its parent,
									// sorts to A, C, B.
									Collections.sort(sortedList, new Comparator<JSONObject>() {
										//dependencyparent 로 지정된 속성이 앞에 오도록 한다.
										@Override
										public int compare(JSONObject obj1, JSONObject obj2) {
											return (isDependencyParent(obj1, unsorted) ? 0 : 1) - (isDependencyParent(obj2, unsorted) ? 0 : 1);
										}
									});
									for (JSONObject json : sortedList) {
										jObjAttributes.put(json);
									}
									JSONObject jsonCategories = new JSONObject();
									jsonCategories.put(NAME, categoriesNode.getAttribute(NAME));
									jsonCategories.put(textKey, categoriesNode.getAttribute(textKey));
									jsonCategories.put(tooltipKey, categoriesNode.getAttribute(tooltipKey));
									jsonCategories.put(attributesKey, jObjAttributes);
									
									// Pattern.matches needs the whole name to match and is case
									// sensitive; the three name lists share no entry, so a
									// category lands in at most one group, and a name in none of
									// them is dropped.
									if(Pattern.matches("connection|viewer|Global|information|find|export", categoriesNode.getAttribute(NAME))){
										// The group object gains its key only when a category
										// matches, so a group that nothing matched stays an empty
										// object in the result; re-putting the same array on later
										// matches changes nothing.
										jsonConnAttr.put(jsonCategories);
										jsonConn.put(connectionKey, jsonConnAttr);
									}
									
									// The trailing empty alternative also matches an empty name,
									// so a category without a name attribute is placed in the
									// export group.
									if(Pattern.matches("ozd|pdf|excel|xlsx|word|docx|ppt|pptx|hdm|csv|text|html|jpg|png|gif|tiff|svg|hml|hml97|hwpx|mht|gul|", categoriesNode.getAttribute(NAME))){
										jsonExportAttr.put(jsonCategories);
										jsonExport.put(exportKey, jsonExportAttr);
									}
									
									if(Pattern.matches("usercomponent|line|arrow|rectangle|circle|ozsystem", categoriesNode.getAttribute(NAME))){
										jsonCompoAttr.put(jsonCategories);
										jsonCompo.put(componentKey, jsonCompoAttr);
									}
								}
								
							}
						}
						
					}
				}
			}
			//["Connection", "Export", "Component"]
			jsonMain.put(jsonConn);
			jsonMain.put(jsonExport);
			jsonMain.put(jsonCompo);
			
			cachedResult.put("result", jsonMain);
			cachedResult.put("status", 200);
		      cachedResult.put("message", "");
		      cachedResult.put("errorCode", 0);
		      
		    // Set last, so any exception during the build leaves the cache marked unloaded.
		    loaded = true;
		      
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				// The error fields go into the shared cachedResult; because loaded stays false,
				// the next attempt overwrites them.
				int errCode = getErrorCode(e, new Hashtable<String, Object>(), 1040904);
				cachedResult.put("status", 500);
				cachedResult.put("message", e.getMessage());
				cachedResult.put("errorCode", errCode);
			} catch (JSONException te) { }
		} finally {
			// The stream is closed whether parsing succeeded or not, and close failures are
			// ignored.
			if (is != null) { try { is.close(); } catch (IOException ie) { } is = null; }
		}
		return cachedResult.toString();
	}
	
	/**
	 * True when some attribute in the list names obj as its dependency parent, compared ignoring
	 * case; the whole list is scanned on every comparison.
	 */
	private static boolean isDependencyParent(JSONObject obj, List<JSONObject> list) {
		String name = obj.getString(NAME);
		for (JSONObject other : list) {
			if (name.equalsIgnoreCase(other.getString(dependencyParentKey))) return true;
		}
		return false;
	}
	
	
	/**
	 * Maps each combo list's NAME attribute to an array of options built from the list's child
	 * elements, across every ComboLists section under the root; a later list with the same name
	 * replaces an earlier one. Any Throwable stops the walk and the partly filled map is returned.
	 * Print calls this as well.
	 */
	public static JSONObject getComboLists(NodeList nodeList)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				if (nodeList.item(i) instanceof Element)
				{
					NodeList cNodeList = nodeList.item(i).getChildNodes();
					for (int j = 0; j < cNodeList.getLength(); j++)
					{
						if (cNodeList.item(j) instanceof Element)
						{
							Node comboListsNode = cNodeList.item(j);
							if(!comboListsNode.getNodeName().equalsIgnoreCase(comboListsTag))
								continue;
							NodeList cList = comboListsNode.getChildNodes();
							//키,밸류 값을 얻어 낸다.
							for (int k = 0; k < cList.getLength(); k++)
							{
								if (cList.item(k) instanceof Element)
								{
									Element comboListNode = (Element) cList.item(k);
									NodeList c1List = comboListNode.getChildNodes();
									JSONArray jObjCombo = new JSONArray();
									for (int l = 0; l < c1List.getLength(); l++)
									{
										if (c1List.item(l) instanceof Element)
										{
											Element comboNode = (Element) c1List.item(l);
											JSONObject jObjValues = new JSONObject();
											// The keys are swapped relative to the XML: the text
											// attribute becomes name and the NAME attribute
											// becomes value.
											jObjValues.put("name", comboNode.getAttribute(textKey));
											jObjValues.put("value", comboNode.getAttribute(NAME));
											jObjCombo.put(jObjValues);
										}
									}
									returnObj.put(comboListNode.getAttribute(NAME), jObjCombo);
								}
							}
						}
						
					}
				}
			}
		}
		catch (Throwable t)
		{
		}
		return returnObj;
	}
	
	/**
	 * Maps the NAME attribute of each FileFormatValidate entry under any Validates section to its
	 * format attribute split on slashes, so format "pdf/xls" gives ["pdf", "xls"]. Other element
	 * names inside Validates are ignored, and any Throwable returns the map built so far.
	 */
	public static JSONObject getValidateFormat(NodeList nodeList)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				if (nodeList.item(i) instanceof Element)
				{
					NodeList cNodeList = nodeList.item(i).getChildNodes();
					for (int j = 0; j < cNodeList.getLength(); j++)
					{
						if (cNodeList.item(j) instanceof Element)
						{
							Node validateNode = cNodeList.item(j);
							if(!validateNode.getNodeName().equalsIgnoreCase(validatesTag))
								continue;
							NodeList cList = validateNode.getChildNodes();
							//키,밸류 값을 얻어 낸다.
							for (int k = 0; k < cList.getLength(); k++)
							{
								if (cList.item(k) instanceof Element)
								{
									Element validNode = (Element) cList.item(k);
									if(!validNode.getNodeName().equalsIgnoreCase("FileFormatValidate"))
										continue;
									JSONArray jObjCombo = new JSONArray();
									String sFormats[] = StringUtil.split(validNode.getAttribute("format"), "/");
									for(String str : sFormats)
									{
										jObjCombo.put(str);
									}
									returnObj.put(validNode.getAttribute(NAME), jObjCombo);
								}
							}
						}
						
					}
				}
			}
		}
		catch (Throwable t)
		{
		}
		return returnObj;
	}
}
