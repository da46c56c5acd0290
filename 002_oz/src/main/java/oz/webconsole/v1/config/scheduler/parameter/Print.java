/*
 * Builds the JSON parameter list for the print category of the viewer parameter XML file and
 * serves it on GET, caching it in its own static fields. getInfo parses the file and borrows
 * Export.getComboLists for combo options. It keeps only a category named print, ignoring case,
 * whose for attribute contains the print marker, and only the attributes that carry the same
 * marker. Unlike Export, attributes keep file order and get no format entry. A failed load stores
 * an error response and leaves the cache unloaded, so the next request retries.
 */
package oz.webconsole.v1.config.scheduler.parameter;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.framework.log.OZLogManager;
import oz.server.PathProperties;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.xml.ParserFactory;

/**
 * Print 항목에 필요한 Parameter List를 JSON 형식으로 리턴한다.
 * 
 *
 */
public class Print extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".PrintParameter");
	/**
	 * Kept apart from Export's cache, so each class parses the file on its own even though both
	 * read the same path.
	 */
	private static JSONObject cachedResult = new JSONObject();
	private static boolean loaded = false;
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse responder) {
		// Only GET is answered; any other method sends nothing from here.
		if(request.getMethod().equals("GET")) {
			sendAsJson(responder,getInfo(request));
		}
	}
	private static String textKey ="text";
	private static String categoriesTag = "Categories";
	private static String forAttribute = "for";
	private static String activexMarker = "EM_PRINT";
	private static String printKey = "print";
	private static String typeKey = "type";
	private static String defaultKey = "default";
	private static String comboIdKey = "comboid";
	private static String groupKey = "group";
	private static String tooltipKey = "tooltip";
	private static String validateKey = "validate";
	private static String dependencyParentKey = "dependencyparent";
	private static String dependencyParentValueKey = "dependencyparentvalue";
	private static String dependencyParentNotValueKey = "dependencyparentnotvalue";
	private static String comboType = "combo";
	private static String attributesKey = "attributes";	
	
	/**
	 * After a successful load the cached string is returned without reading the file or the
	 * request.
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
			if(!fp.exists()) {
				String msg = "viewer_parameter_en_us.xml is not found.";
				logger.error(msg);
				throw new WebConsoleException(3000002, msg);
	    	}
			DocumentBuilder pc = ParserFactory.getDOM10Parser();
			is = getStream(fp);
			Document document = pc.parse(is);

			JSONObject jsonPrint = new JSONObject();
			

			JSONArray jsonPrintAttr = new JSONArray();
			
			NodeList nodeList = document.getChildNodes();

			
			// Combo options are resolved through Export's static builder, so both endpoints read
			// combo lists the same way.
			JSONObject jObjComboLists = Export.getComboLists(nodeList);
			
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
									String strAttributes = null;
									// Only a category whose NAME equals print, ignoring case, is
									// considered; every other category is passed over before its
									// for attribute is even read.
									if(categoriesNode.getAttribute(NAME).equalsIgnoreCase(printKey))
									{
										strAttributes = categoriesNode.getAttribute(forAttribute);
										
										// Even the print category is skipped when its for
										// attribute lacks the print marker, which leaves the print
										// key absent from the result.
										if(strAttributes.indexOf(activexMarker) < 0) continue;
										NodeList categoriesList = categoriesNode.getChildNodes();
										JSONArray jObjAttributes = new JSONArray();
										
										for (int l = 0; l < categoriesList.getLength(); l++)
										{
											if (categoriesList.item(l) instanceof Element)
											{
												Element attributeNode = (Element) categoriesList.item(l);				//속성에 대한 키 밸류들				
												strAttributes = attributeNode.getAttribute(forAttribute);
												// Attributes stay in document order; there is no
												// dependency-parent sort here.
												if(strAttributes.indexOf(activexMarker)>=0)
												{
													JSONObject jObjAttribute = new JSONObject(); 	//속성에 대한 다른 값들
													jObjAttribute.put(NAME, attributeNode.getAttribute(NAME));
													jObjAttribute.put(textKey, attributeNode.getAttribute(textKey));
													jObjAttribute.put(defaultKey, attributeNode.getAttribute(defaultKey));
													jObjAttribute.put(groupKey, attributeNode.getAttribute(groupKey));
													jObjAttribute.put(tooltipKey, attributeNode.getAttribute(tooltipKey));
													jObjAttribute.put(validateKey, attributeNode.getAttribute(validateKey));
													jObjAttribute.put(dependencyParentKey, attributeNode.getAttribute(dependencyParentKey));
													jObjAttribute.put(dependencyParentValueKey, attributeNode.getAttribute(dependencyParentValueKey));
													jObjAttribute.put(dependencyParentNotValueKey, attributeNode.getAttribute(dependencyParentNotValueKey));
													// A combo attribute gets the option array found by
													// its comboid attribute; any other type gets an
													// empty array instead of the id.
													if(attributeNode.getAttribute(typeKey).equalsIgnoreCase(comboType))
													{
														jObjAttribute.put(comboIdKey, jObjComboLists.get(attributeNode.getAttribute(comboIdKey)));
													} else {
														jObjAttribute.put(comboIdKey, new JSONArray());
													}
													
													jObjAttributes.put(jObjAttribute);
												}
											}
										}
										JSONObject jsonCategories = new JSONObject();
										jsonCategories.put(NAME, categoriesNode.getAttribute(NAME));
										jsonCategories.put(textKey, categoriesNode.getAttribute(textKey));
										jsonCategories.put(tooltipKey, categoriesNode.getAttribute(tooltipKey));
										jsonCategories.put(attributesKey, jObjAttributes);
										
										// Every qualifying print category is appended, so a file
										// with two of them yields two entries under the one print
										// key.
										jsonPrintAttr.put(jsonCategories);
										jsonPrint.put(printKey, jsonPrintAttr);
									}
								}
							}
						}
						
					}
				}
			}
			// The result is a one-element array; if no print category qualified, that element is
			// an empty object.
			jsonMain.put(jsonPrint);
			cachedResult.put("result", jsonMain);
			cachedResult.put("status", 200);
		      cachedResult.put("message", "");
		      cachedResult.put("errorCode", 0);
		      
		    // Set only after the whole build, so an exception makes the next call parse again.
		    loaded = true;
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				// Error code 1040902 is passed to getErrorCode, and the outcome is written into
				// the shared cache with status 500.
				int errCode = getErrorCode(e, new Hashtable<String, Object>(), 1040902);
				cachedResult.put("status", 500);
				cachedResult.put("message", e.getMessage());
				cachedResult.put("errorCode", errCode);
			} catch (JSONException te) { }
		} finally {
			if (is != null) { try { is.close(); } catch (IOException ie) { } is = null; }
		}
		return cachedResult.toString();
	}
}
