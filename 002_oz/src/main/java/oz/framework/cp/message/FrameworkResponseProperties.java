/*
 * Serializes property-style responses chosen by a type code, covering attribute lists,
 * name-to-value dictionaries, module names, a boolean flag and a secret string. On writing,
 * several codes take their data from server managers reached through ResourceManager or singletons
 * instead of from fields: the attribute registry, external modules, mail, MongoDB, UDR and SVG
 * viewer fonts. read rebuilds the received data into attributes, dictionary (a Hashtable),
 * externalPropertyNames, externalModule or secretKey. Some codes have a case only in write, such
 * as 1517, 1541, 1542, 1701 and 1910. For those, read takes only env and type.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oz.framework.datasource.AttributeRegistry;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.externalmodule.ExternalModuleManager;
import oz.framework.log.OZLogManager;
import oz.framework.mail.OZMailManager;
import oz.framework.mongodb.MongoDBClientManager;
import oz.framework.sap.ISAPClientInfo;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseProperties extends OZCPResponseAbstract implements OZFrameworkConst
{
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseProperties");

	/**
	 * Selects the payload in both read and write.
	 */
	protected int type;
	
	private String [] externalPropertyNames;
	private OZAttributeList attributes;
	private Properties properties;
	/**
	 * The value type depends on the code. OZAttributeList is used for 1511, 1531, 1548 and 1601,
	 * String[] for 1512 and 1542, and ISAPClientInfo for 1541 on write.
	 */
	private Dictionary dictionary;
	private SortProperties sortProperties;
	private boolean externalModule;
	private String secretKey;
	
	
	
	public FrameworkResponseProperties()
	{
		super();
		setClassName("oz.framework.cp.message.FrameworkResponseProperties");
	}

	public int getType()
	{
		return type;
	}
	public void setType( int type )
	{
		this.type = type;
	}

	public String[] getExternalPropertyNames()
	{
		return externalPropertyNames;
	}
	public void setExternalPropertyNames(String[] externalPropertyName)
	{
		this.externalPropertyNames = externalPropertyName;
	}

	public OZAttributeList getAttributes()
	{
	    return attributes;
	}
	public void setAttributes(OZAttributeList attributes)
	{
	    this.attributes = attributes;
	}
	
	public Properties getProperties()
	{
		return properties;
	}
	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}

	public Dictionary getDictionary()
	{
		return dictionary;
	}
	
	public void setDictionary(Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	public SortProperties getSortProperties()
	{
	    return sortProperties;
	}
	public void setSortProperties(SortProperties sortProperties)
	{
	    this.sortProperties = sortProperties;
	}

	public void setIsExteral_module(boolean externalModule){
		this.externalModule = externalModule;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
	}
	
	@Override
    public void read( OZDataInputStream dis ) throws IOException
	{
		try {
		    env.read(dis);
		    setType(dis.readInt());
		    switch(type) {
		    case 1501:
			case 1521:
				// 1501 and 1521 both rebuild an OZAttributeList, which reads its own layout.
				attributes = new OZAttributeList();
				attributes.read(dis);
				break;
			case 1511:
				// 1511 entries carry name, vendor and an attribute list, matching write's loop
				// over AttributeRegistry. The vendor is stored in the list under "VENDOR", so one
				// dictionary value holds both.
				dictionary = new Hashtable();
				// The count is not checked here. A negative count just skips the loop and leaves
				// an empty dictionary.
				int length = dis.readInt();
				for (int i=0;i<length;i++) {
					String name = dis.readString();
					String vendor = dis.readString();
					OZAttributeList properties = new OZAttributeList();
					properties.read(dis);
					properties.put("VENDOR", vendor);					
					dictionary.put(name, properties);
				}
				break;
			case 1512:
				dictionary = new Hashtable();
				int len = dis.readInt();
				for (int i=0;i<len;i++) {
					String name = dis.readString();
					// 1512 values are string arrays, read with readStrings, which takes a count
					// and then the strings.
					String[] items = readStrings(dis);
					dictionary.put(name, items);
				}
				break;
			case 1531:
			case 1601:
				dictionary = new Hashtable();
				// 1531 and 1601 share one layout: a count, then a namespace and an attribute list
				// per entry. This matches write 1531 (external modules) and write 1601 (mail
				// settings).
				int Intf = dis.readInt();
				for (int i=0;i<Intf;i++) {
					String name = dis.readString();
					OZAttributeList properties = new OZAttributeList();
					properties.read(dis);
					dictionary.put(name, properties);
				}
				break;
			case 1535:
				externalPropertyNames = readStrings(dis);
				break;
			case 1536 :			
				externalModule =  dis.readBoolean();
				break;
			case 1548:
				// Same layout as 1531, matching write 1548, which sends MongoDB alias names with
				// each data source.
				dictionary = new Hashtable();
				int lens = dis.readInt();
				for (int i=0;i<lens;i++) {
					String name = dis.readString();
					OZAttributeList properties = new OZAttributeList();
					properties.read(dis);
					dictionary.put(name, properties);
				}
				break;
			case 1554:
				this.secretKey = dis.readString();
				break;
			}
		} catch ( IOException ex ){
			cat.error("Error occured during reading Message via network",ex);
			throw ex;
		}
	}

	private String[] readStrings( OZDataInputStream dis ) throws IOException
	{
		int count = dis.readInt();
		// Negative counts are rejected here. A count of 0 gives an empty array.
		if (count < 0) throw new IOException("Negative count of strings");
		List<String> items = new ArrayList<String>();
		for (int i=0; i<count; i++) {
			items.add(dis.readString());
		}
		return items.toArray(new String[items.size()]);
	}

	@Override
	public void write( OZDataOutputStream dos ) throws IOException
	{
		// Looked up on every write whatever the type, and outside the try, so a failure here is
		// not logged by the catch below.
		ExternalModuleManager externalModuleManager = ResourceManager.getInstance().getExternalModuleManager();
		MongoDBClientManager mongodbManager = null;
		try {
			dos.writeString(getClassName());
			this.env.write(dos);
			dos.writeInt(getType());
			switch(type) {
		    case 1501:
				attributes.write(dos);
				break;
			case 1511:
				AttributeRegistry ar = AttributeRegistry.getInstance();
				String[] names = ar.getNames();
				dos.writeInt(names.length);
				for (int i=0;i<names.length;i++) {
					dos.writeString(names[i]);
					dos.writeString(ar.getVendor(names[i]));
					ar.getAttributeList(names[i]).write(dos);
				}
				break;
			case 1512:
		        // Entries go out in Hashtable enumeration order. read rebuilds them into a
		        // Hashtable, so order does not matter to the receiver.
		        dos.writeInt(dictionary.size());
		        Enumeration enumeration2 = dictionary.keys();
		        while(enumeration2.hasMoreElements()) {
		            String key = (String)enumeration2.nextElement();
		            dos.writeString(key);
		            String[] items = (String[])dictionary.get(key);
		            dos.writeInt(items.length);
		            for(int i=0; i<items.length; i++) {
		              dos.writeString(items[i]);
		            }
		        }
				break;
			case 1517:
			    // StreamUtils writes the 1517 payload in its own layout.
			    StreamUtils.writeProperties(dos, sortProperties);
			    break;
			case 1521:
				// A count, then a key/value pair for each name returned by propertyNames.
				dos.writeInt(properties.size());
				Enumeration keys = properties.propertyNames();
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					dos.writeString(key);
					dos.writeString(properties.getProperty(key));
				}
				break;
			case 1531:
				OZAttributeList[] attributeLists = externalModuleManager.getAttributeLists();
				dos.writeInt(attributeLists.length);
				for( int i = 0 ; i < attributeLists.length ; i ++){
					dos.writeString(attributeLists[i].getNamespace());
					attributeLists[i].write(dos);
				}
				break;
			case 1535:
				// Module names come from a static field on ExternalModuleManager, not from
				// externalPropertyNames.
				String[] moduleNames =ExternalModuleManager.moduleNames;
				dos.writeInt(moduleNames.length);
				for( int i = 0 ; i < moduleNames.length ; i ++){
					dos.writeString(moduleNames[i]);
				}
				break;
			case 1554:
			    dos.writeString(secretKey);
			    break;
			case 1536 :
				dos.writeBoolean(externalModule);
				break;
			case 1541:
		        dos.writeInt(dictionary.size());
		        Enumeration enumeration3 = dictionary.keys();
		        while(enumeration3.hasMoreElements()) {
		            String key = (String)enumeration3.nextElement();
		            dos.writeString(key);
		            // For 1541, every dictionary value must be an ISAPClientInfo, which writes its
		            // own fields; any other type fails the cast.
		            ISAPClientInfo isapClientInfo = (ISAPClientInfo)dictionary.get(key);
		            isapClientInfo.write(dos);
		        }
		        break;
			case 1542:
		        dos.writeInt(dictionary.size());
		        Enumeration enumeration4 = dictionary.keys();
		        while(enumeration4.hasMoreElements()) {
		            String key = (String)enumeration4.nextElement();
		            dos.writeString(key);
		            String[] items = (String[])dictionary.get(key);
		            int len = items.length;
		            dos.writeInt(len);
		            for(int i=0; i<len; i++) {
		              dos.writeString(items[i]);
		            }
		        }
				break;
			case 1601:
				ResourceManager.getInstance().getOZMailManager();
				OZAttributeList[] oZAttributeList = OZMailManager.getInstance().getProperties();
				dos.writeInt(oZAttributeList.length);
				for ( int i = 0; i < oZAttributeList.length; i++ ) {
					dos.writeString(oZAttributeList[i].getNamespace());
					oZAttributeList[i].write(dos);
				}
				break;
			case 1548:
			    // Each alias is followed by its data source's own serialized form, which read 1548
			    // parses as an OZAttributeList.
			    mongodbManager = ResourceManager.getInstance().getMongodbManager();
			    String[] aliasNames = mongodbManager.getAliasNames();
			    dos.writeInt(aliasNames.length);
			    for(int i=0; i<aliasNames.length; i++) {
			        dos.writeString(aliasNames[i]);
			        mongodbManager.getDataSource(aliasNames[i]).write(dos);
			    }
				break;
			case 1701:
		       // The UDR manager writes the whole payload itself.
		       ResourceManager.getInstance().getUDRManager().write(dos);
		       break;
			case 1910:
				// The SVG viewer font config is split into attribute lists. Each one is sent with
				// its namespace, the same per-entry layout used by 1531.
				OZAttributeList[] allFonts = ResourceManager.getInstance().getSVGViewerManager().getManagerConfig().split();
				dos.writeInt(allFonts.length);
				for ( int i = 0; i < allFonts.length; i++ ) {
					dos.writeString(allFonts[i].getNamespace());
					allFonts[i].write(dos);
				}
				break;
			default:
			}
			// A single flush covers every type. Unlisted codes send only the header.
			dos.flush();
		} catch ( IOException e ){
			cat.error("Error occured in writing Message on network",e);
			throw e;
		}
	}
}
