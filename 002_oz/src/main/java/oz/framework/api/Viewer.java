package oz.framework.api;

import java.io.InputStream;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;

/**
 * It gets data modules and forms from the Oz+ server <br/>
 */
public class Viewer {
	/**
	 * Set once by each constructor; all data module and form requests go through this client.
	 */
	OZFrameworkAPI frameworkAPI = null;
    
	/**
	 * Viewer class constructor
	 * 
	 * @param host SVG Service host
	 * @param port SVG Service port
	 * @param accessId Login ID
	 * @param password Login password
	 * @param isSsl whether it is ssl or not
	 * @exception OZCPException if TCP/IP connection is failed
	 */
	public Viewer(String host, int port, String accessId, String password, boolean isSsl) throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(host, port, accessId, password, isSsl, null);
	}
	
	/**
	 * Viewer class constructor
	 * 
	 * @param host SVG Service host
	 * @param port SVG Service port
	 * @param accessId Login ID
	 * @param password Login password
	 * @param isSsl whether it is ssl or not
	 * @param trustStorePath  truststore path
	 * @exception OZCPException if TCP/IP connection is failed
	 */
	public Viewer(String host, int port, String accessId, String password
			, boolean isSsl, String trustStorePath) throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(host, port, accessId, password, isSsl, trustStorePath);
	}

	public Viewer(String host, int port, String accessId, String password) throws OZCPException {
		// SSL is off and no truststore path is passed.
		this(host, port, accessId, password, false, null);
	}

	public Viewer(String host, int port, String accessId, String password, String trustStorePath) throws OZCPException {
		// SSL stays off even when a truststore path is given.
		this(host, port, accessId, password, false, trustStorePath);
	}

	public Viewer(String host, int port, String accessId, String password, boolean isSsl, boolean extraOption)
			throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(host, port, accessId, password, isSsl, extraOption, null);
	}

	public Viewer(String host, int port, String accessId, String password, boolean isSsl, boolean extraOption,
			String trustStorePath) throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(host, port, accessId, password, isSsl, extraOption, trustStorePath);
	}

	public Viewer(String url, String accessId, String password, boolean isSsl) throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(url, accessId, password, isSsl, null);
	}

	public Viewer(String url, String accessId, String password, boolean isSsl, String trustStorePath)
			throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(url, accessId, password, isSsl, trustStorePath);
	}

	public Viewer(String url, String accessId, String password) throws OZCPException {
		// Calls the client directly, not through another constructor, but with the same settings:
		// SSL off and no truststore.
		this.frameworkAPI = new OZFrameworkAPI(url, accessId, password, false, null);
	}

	public Viewer(String url, String accessId, String password, String trustStorePath) throws OZCPException {
		// SSL stays off even when a truststore path is given.
		this.frameworkAPI = new OZFrameworkAPI(url, accessId, password, false, trustStorePath);
	}

	public Viewer(String url, String accessId, String password, boolean isSsl, boolean extraOption)
			throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(url, accessId, password, isSsl, extraOption, null);
	}

	public Viewer(String url, String accessId, String password, boolean isSsl, boolean extraOption,
			String trustStorePath) throws OZCPException {
		this.frameworkAPI = new OZFrameworkAPI(url, accessId, password, isSsl, extraOption, trustStorePath);
	}

	/**
	 * Get a data module from the server
	 * 
	 * @param name DM/Form name
	 * @param type DM/Form type
	 * @param params Parameters to issue data modules
	 * @param isShare Whether to share DM for multi DM request
	 * @param isCacheXML Whether to use DM cache on Client
	 * @return HCDataModule
	 * @exception OZCPException if TCP/IP connection is failed
	 */
	public HCDataModule getDataModule(String name, String type, Parameter[] params,
			boolean isShare, boolean isCacheXML) throws OZCPException {
		// 1 and 17 are fixed values passed on every request; callers cannot change them through
		// this class.
		return frameworkAPI.getDataModule(name, type, params, isShare, isCacheXML, 
				1, 17);
	}
	
	public HCDataModule getDataModule(String name, String type, Parameter[] params,
			boolean isShare, boolean isCacheXML, boolean isForceUpdate) throws OZCPException {
		// Same fixed 1 and 17 as the overload above, plus a flag that forces an update.
		return frameworkAPI.getDataModule(name, type, params, isShare, isCacheXML, 
				1, 17, isForceUpdate);
	}
	
	/**
     * Get a data module limited to the given fields and row ranges
     * @param name Name of HCUS/EMD
     * @param type Type of template
     * @param params  XMLDataModule's parameters
     * @param isShare  Whether to share XmlDM for multi DM request
     * @param isCacheXML Whether to cache XML on client
     * @param fieldNames Raw field names
     * @param rowSets row ranges of the sets
     * @return HCDataModule
     * @exception OZCPException if TCP/IP connection is failed
     */
    public HCDataModule getDataModule(String name, String type, 
    		Parameter[] params, boolean isShare, boolean isCacheXML,
    		String[] fieldNames, MaxRowsOfSet[] rowSets) throws OZCPException {
        // Uses the same 1 and 17 as the other overloads, plus the fixed values 32 and false after
        // the field and row limits.
        return frameworkAPI.getDataModule(name, type, params, isShare, isCacheXML, 
        		1, 17, 
        		fieldNames, rowSets, 32, false);
    }
	
	/**
	 * Get HCDataModule object from InputStream
	 * 
	 * @param reader InputStream
	 * @return HCDataModule
	 * @exception OZCPException if reading the data module fails
	 */
	public HCDataModule getDataModule(InputStream reader) throws OZCPException {
		// Static on the client class, so it reads only the stream and sends no request to the
		// server.
		return OZFrameworkAPI.getDataModule(reader);
	}
	
	/**
	 * Get DM via HCUS type of file's name from storage
	 * 
	 * @param name it contains path info and name info.
	 * @param type type of the file
	 * @return HCDataModule
	 */
	public HCDataModule getHCUSDM(String name, String type) throws OZCPException {
		return frameworkAPI.getHCUSDM(name, type);
	}
	
	/**
	 * Get form from OZS located in server
	 * 
	 * @param name it contains path info and name info.
	 * @param type type of the form
	 * @return byte[] binary data
	 * @exception OZCPException if TCP/IP connection is failed
	 */
	public byte[] getByteArrayForm(String name, String type) throws OZCPException {
		return this.frameworkAPI.getByteArrayForm(name, type);
	}

	/**
	 * Get form from OZS located in server
	 * 
	 * @param name it contains path info and name info.
	 * @param type type of the form
	 * @param isUsrRoot whether template cache is used or not.
	 * @return InputStream binary data
	 * @exception OZCPException if TCP/IP connection is failed
	 */
	public InputStream getForm(String name, String type, boolean isUsrRoot) throws OZCPException {
		return this.frameworkAPI.getForm(name, type, isUsrRoot);
	}

	/**
	 * Get User defined Parameter for OZS or EMD<br/>
	 * 
	 * @param name it contains path info and name info.
	 * @param type type of the file
	 * @param locale locale
	 * @return Parameter[]
	 * @exception OZCPException if TCP/IP connection is failed
	 */
	public Parameter[] getUserParametersWithDefaultValue(String name, int type, String locale) throws OZCPException {
		return this.frameworkAPI.getUserParametersWithDefaultValue(name, type, locale);
	}
}
