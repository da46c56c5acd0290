/*
 * Builds JAXP SAX and DOM parsers whose implementation is picked by name from one shared static
 * XMLProperties, and turns off external entity loading and XInclude on each factory it hands out.
 * Callers set the choice through setProperties or the name setters, then call getSAX10Parser,
 * getSAX20Parser or getDOM10Parser. These resolve a factory through createSAXParserFactory or
 * getDocumentBuilderFactory, ask for non-validating, non-namespace-aware mode, and build the
 * parser. Creation failures are logged and rethrown as XmlParserException with an error code.
 * Every method picks its logger per call from the current thread's mode.
 */
package oz.xml;

import com.ralreto.log4oz.OZLog;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oz.Helper;
import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class ParserFactory {
	/**
	 * Shared by all callers and threads. The name setters change this object in place, so a later
	 * setProperties call discards those changes, and after setProperties they change the caller's
	 * own object.
	 */
	private static XMLProperties properties = new XMLProperties();
	
	/**
	 * Each of these is turned off separately in disableExternalEntities. A parser that rejects one
	 * keeps its own default for that feature.
	 */
	private static final String[] EXTERNAL_ENTITY_FEATURES = {
		"http://xml.org/sax/features/external-general-entities",
		"http://xml.org/sax/features/external-parameter-entities",
		"http://apache.org/xml/features/nonvalidating/load-external-dtd"
	};
	
	public static void setProperties(XMLProperties prop) {
		properties = prop;
	}
	
	public static XMLProperties getProperties() {
		return properties;
	}
	
	/**
	 * Accepts only the four built-in names, matched ignoring case and stored in canonical form;
	 * for example "xerces" is stored as XERCES. Any other name, including null, DOM4J or a class
	 * name, is logged as an error and leaves the current setting as it was. A custom class can
	 * therefore only be chosen through setProperties.
	 */
	public static void setSAXParserName(String name) {
		if (XMLProperties.SUN.equalsIgnoreCase(name)) {
			properties.setSaxParserName(XMLProperties.SUN);
		} else if (XMLProperties.XERCES.equalsIgnoreCase(name)) {
			properties.setSaxParserName(XMLProperties.XERCES);
		} else if (XMLProperties.CRIMSON.equalsIgnoreCase(name)) {
			properties.setSaxParserName(XMLProperties.CRIMSON);
		} else if (XMLProperties.SYSTEM_DEFAULT.equalsIgnoreCase(name)) {
			properties.setSaxParserName(XMLProperties.SYSTEM_DEFAULT);
		} else {
            OZLog log = null;
            
            // In normal mode the plain configurator logger is used. Otherwise a logger whose name
            // includes FORCEDEBUG is taken and raised to FORCEDEBUG priority.
            if (StringUtil.isNormalMode(OZThreadLocal.get())){
                log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
            } else {
            	log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
                log.setPriority("FORCEDEBUG");
            }
            log.error("Sax parser not supported name : " + name);
		}
	}
    
	/**
	 * Follows the same rules as setSAXParserName, applied to the DOM name that
	 * getDocumentBuilderFactory reads.
	 */
	public static void setDOMParserName(String name) {
		if (XMLProperties.SUN.equalsIgnoreCase(name)) {
			properties.setDomParserName(XMLProperties.SUN);
		} else if (XMLProperties.XERCES.equalsIgnoreCase(name)) {
			properties.setDomParserName(XMLProperties.XERCES);
		} else if (XMLProperties.CRIMSON.equalsIgnoreCase(name)) {
			properties.setDomParserName(XMLProperties.CRIMSON);
		} else if (XMLProperties.SYSTEM_DEFAULT.equalsIgnoreCase(name)) {
			properties.setDomParserName(XMLProperties.SYSTEM_DEFAULT);
		} else {
            OZLog log = null;
            
            if (StringUtil.isNormalMode(OZThreadLocal.get())){
                log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
            } else {
            	log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
                log.setPriority("FORCEDEBUG");
            }
            log.error("Dom parser not supported name : " + name);            
		}
	}
    
	/**
	 * Gets the factory for the configured SAX name, strips external entity support, then asks for
	 * a plain parser. If createSAXParserFactory returned null, the hardening is skipped and the
	 * mode calls fail silently. The failure then surfaces at newSAXParser and is reported under
	 * the SAX error code.
	 */
	public static SAXParser getSAX10Parser() throws XmlParserException {
		SAXParser parser = null;
        
		try {
			SAXParserFactory factory = createSAXParserFactory();
			disableExternalEntities(factory);
			// These calls are guarded so that a factory which refuses these mode settings still
			// yields a parser with its own defaults.
			try {
				factory.setValidating(false);
				factory.setNamespaceAware(false);
			} catch (Throwable t) {}
			
			parser = factory.newSAXParser();
            
		} catch (ClassNotFoundException e) {
			String message = "Can't load XML (SAX) Parser class. Check your CLASSPATH or xml.properties.";
			OZLog log = null;

			if (StringUtil.isNormalMode(OZThreadLocal.get())){
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
			} else {
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
				log.setPriority("FORCEDEBUG");
			}
			log.error(Helper.msg(OZErrorCode.MODUL_XMLPARSER_CLASSNOTFOUND, message), e);
			throw new XmlParserException(OZErrorCode.MODUL_XMLPARSER_CLASSNOTFOUND, message, e);
            
		} catch (Exception e) {
			String message = "Fail to create SAX XML Parser.";
			OZLog log = null;

			if (StringUtil.isNormalMode(OZThreadLocal.get())){
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
			} else {
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
				log.setPriority("FORCEDEBUG");
			}
			log.error(Helper.msg(OZErrorCode.MODUL_XMLPARSER_SAXERROR, message), e);
			throw new XmlParserException(OZErrorCode.MODUL_XMLPARSER_SAXERROR, message, e);
		}
        
		return parser;
	}
	
	/**
	 * Refuses when the configured SAX name is SUN, compared ignoring case; for any other name it
	 * returns exactly what getSAX10Parser returns. The refusal uses the message-only exception and
	 * so gets its default error code.
	 */
	public static SAXParser getSAX20Parser() throws XmlParserException {
		if (properties.getSaxParserName().equalsIgnoreCase(XMLProperties.SUN)) {
            String message = "[OZ Internal Error] SUN parser do not supports SAX 2.0";
			OZLog log = null;

			if (StringUtil.isNormalMode(OZThreadLocal.get())){
                log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
            } else {
            	log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
                log.setPriority("FORCEDEBUG");
            }
            
			log.error(message);
            
			throw new XmlParserException(message);
		}

		return getSAX10Parser();
	}
	
	/**
	 * Unlike the SAX path, the mode setters are not guarded. A factory that rejects them, or a
	 * null user factory, therefore ends in the generic DOM error. A ClassNotFoundException from a
	 * vendor branch of getDocumentBuilderFactory, such as XERCES with its jar absent, gets the
	 * class-not-found code instead.
	 */
	public static DocumentBuilder getDOM10Parser() throws XmlParserException {
		DocumentBuilder parser = null;
        
		try {
			DocumentBuilderFactory factory = getDocumentBuilderFactory();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			
			parser = factory.newDocumentBuilder();
		} catch (ClassNotFoundException e) {
			String message = "Can't load XML (DOM) Parser class. Check your CLASSPATH or xml.properties.";
			OZLog log = null;

			if (StringUtil.isNormalMode(OZThreadLocal.get())){
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
			} else {
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
				log.setPriority("FORCEDEBUG");
			}
			log.error(Helper.msg(OZErrorCode.MODUL_XMLPARSER_CLASSNOTFOUND, message), e);
			throw new XmlParserException(OZErrorCode.MODUL_XMLPARSER_CLASSNOTFOUND, message, e);
            
		} catch (Exception e) {
			String message = "Fail to create DOM XML Parser.";
			OZLog log = null;

			if (StringUtil.isNormalMode(OZThreadLocal.get())){
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
			} else {
				log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
				log.setPriority("FORCEDEBUG");
			}
			log.error(Helper.msg(OZErrorCode.MODUL_XMLPARSER_DOMERROR, message), e);
			throw new XmlParserException(OZErrorCode.MODUL_XMLPARSER_DOMERROR, message, e);
		}
        
		return parser;
	}
	
	/**
	 * Maps the configured DOM name, ignoring case, to a factory. The three named vendors are
	 * loaded reflectively from fixed implementation classes, SYSTEM_DEFAULT goes through the JAXP
	 * lookup, and any other string is treated as a fully qualified class name. Vendor load errors
	 * propagate to the caller, while a failing user class is only logged and yields null.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory()
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		OZLog log = null;
		
		if (StringUtil.isNormalMode(OZThreadLocal.get())){
			log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
		} else {
			log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
			log.setPriority("FORCEDEBUG");
		}
		
		String name = properties.getDomParserName();
		
		if (name.equalsIgnoreCase(XMLProperties.SUN)) {
			log.debug("try to get DOM10_SUN parser factory...");
			log.debug(
				"Class.forName(com.sun.xml.parser.DocumentBuilderFactoryImpl).newInstance()");
			DocumentBuilderFactory sunFactory = (DocumentBuilderFactory) Class.forName(
				"com.sun.xml.parser.DocumentBuilderFactoryImpl").newInstance();
			disableExternalEntities(sunFactory);
			return sunFactory;
		} else if (name.equalsIgnoreCase(XMLProperties.CRIMSON)) {
			log.debug("try to get DOM10_CRIMSON parser factory...");
			log.debug(
				"Class.forName(org.apache.crimson.jaxp.DocumentBuilderFactoryImpl).newInstance()");
			DocumentBuilderFactory crimsonFactory = (DocumentBuilderFactory) Class.forName(
				"org.apache.crimson.jaxp.DocumentBuilderFactoryImpl").newInstance();
			disableExternalEntities(crimsonFactory);
			return crimsonFactory;
		} else if (name.equalsIgnoreCase(XMLProperties.XERCES)) {
			log.debug("try to get DOM10_XERCES parser factory...");
			log.debug(
				"Class.forName(org.apache.xerces.jaxp.DocumentBuilderFactoryImpl).newInstance()");
			DocumentBuilderFactory xercesFactory = (DocumentBuilderFactory) Class.forName(
				"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl").newInstance();
			disableExternalEntities(xercesFactory);
			return xercesFactory;
		} else if (name.equalsIgnoreCase(XMLProperties.SYSTEM_DEFAULT)) {
			log.debug(
				"try to get SYSTEM_DEFAULT(javax.xml.parsers) DOM parser factory...");
			DocumentBuilderFactory ret = DocumentBuilderFactory.newInstance();
			
			// Only the system default factory is also told to reject DOCTYPE declarations
			// outright. A factory that does not know this feature keeps working without it.
			try { 
				ret.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Throwable t){}
			
			disableExternalEntities(ret);
			return ret;
		} else { /* user parser */
			log.debug("try to get user DOM parser factory...");
			log.debug("Class.forName(" + name + ").newInstance()");
			
			DocumentBuilderFactory factory = null;
			
			try {
				factory = (DocumentBuilderFactory) Class.forName(name).newInstance();
			} catch (Exception e) {
				log.error("error: " + e);
				e.printStackTrace();
			}
			
			// A null factory skips hardening and is still returned, so callers of this public
			// method must handle null.
			if (factory != null) {
				disableExternalEntities(factory);
				log.debug("getting user parser factory done...");
			} else {
				log.error("error: DocumentBuilderFactory is null!");
			}
			
			return factory;
		}
	}
	
	/**
	 * Sets each listed feature to false, then disables XInclude. Each step catches any Throwable,
	 * so one unsupported setting neither stops the remaining steps nor the parser build. A null
	 * factory is ignored.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		if (factory == null) {
			return;
		}
		for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
			try {
				factory.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
			} catch (Throwable t) {}
		}
		try {
			factory.setXIncludeAware(false);
		} catch (Throwable t) {}
	}
	
	/**
	 * Performs the same steps as the DOM overload, for SAX factories. It is called from
	 * getSAX10Parser, not from inside createSAXParserFactory.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		if (factory == null) {
			return;
		}
		for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
			try {
				factory.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
			} catch (Throwable t) {}
		}
		try {
			factory.setXIncludeAware(false);
		} catch (Throwable t) {}
	}
	
	/**
	 * Chooses the SAX factory by the configured name in the same way as getDocumentBuilderFactory,
	 * but catches every Exception itself, logs it and returns null. This includes a null name,
	 * which fails at the first comparison. A missing vendor class therefore reaches getSAX10Parser
	 * as a null factory rather than as ClassNotFoundException.
	 */
	private static SAXParserFactory createSAXParserFactory() throws
		ClassNotFoundException, IllegalAccessException, InstantiationException {
		OZLog log = null;
		
		if (StringUtil.isNormalMode(OZThreadLocal.get())){
            log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
        } else {
        	log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ OZThreadLocal.FORCEDEBUG +"XML-Parser-Configurator");
            log.setPriority("FORCEDEBUG");
        }
        
		SAXParserFactory factory = null;
		String name = properties.getSaxParserName();
        
		try {
			if (name.equalsIgnoreCase(XMLProperties.SUN)) {
				log.debug("try to get SAX10_SUN parser factory...");
				log.debug(
					"Class.forName(com.sun.xml.parser.SAXParserFactoryImpl).newInstance()");
				factory = (SAXParserFactory) Class.forName(
					"com.sun.xml.parser.SAXParserFactoryImpl").newInstance();
			} else if (name.equalsIgnoreCase(XMLProperties.CRIMSON)) {
				log.debug("try to get SAX10_CRIMSON parser factory...");
				log.debug(
					"Class.forName(org.apache.crimson.jaxp.SAXParserFactoryImpl).newInstance()");
				factory = (SAXParserFactory) Class.forName(
					"org.apache.crimson.jaxp.SAXParserFactoryImpl").newInstance();
			} else if (name.equalsIgnoreCase(XMLProperties.XERCES)) {
				log.debug("try to get SAX10_XERCES parser factory...");
				log.debug(
					"Class.forName(org.apache.xerces.jaxp.SAXParserFactoryImpl).newInstance()");
				factory = (SAXParserFactory) Class.forName(
					"org.apache.xerces.jaxp.SAXParserFactoryImpl").newInstance();
			} else if (name.equalsIgnoreCase(XMLProperties.SYSTEM_DEFAULT)) {
				log.debug("try to get SYSTEM_DEFAULT(javax.xml.parsers) SAX parser factory...");
				factory = SAXParserFactory.newInstance();
				
				// As in the DOM path, only the system default is asked to reject DOCTYPE
				// declarations. A factory that does not know the feature is used anyway.
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Throwable t){}

			} else { /* user parser */
				log.debug("try to get user SAX parser factory...");
				log.debug("Class.forName(" + name + ").newInstance()");
				factory = (SAXParserFactory) Class.forName(name).newInstance();
			}
            
		} catch (Exception e) {
			log.error("Error: can't get sax parser factory: " + e);
			e.printStackTrace();
		}
        
		return factory;
	}
}
