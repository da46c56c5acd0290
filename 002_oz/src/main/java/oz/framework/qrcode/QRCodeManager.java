package oz.framework.qrcode;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.util.CryptoUtils;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * Holds the QR code settings in static fields, so every instance shares one configuration and the
 * last applyProperties call wins.
 */
public class QRCodeManager {

	protected static OZLog cat = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".qrcode");
	String configPath;

	/**
	 * Singleton relative members
	 */
	protected static QRCodeManager		m_instance = null;

	/** Enable/disable to use QRCode */
	private static boolean useQRCode = false;
	
	/** Path to original file */
	private static String originalFilePath = "";

	/** Unique ID of service provider */
	private static String companyId = "";

	/** RSA private key text of the issuing service provider */
	private static String privateKeyText = "";

	/** ECC private key text for the service provider's signature */
	private static String signPrivateKeyText = "";

	/** RSA public key text of the issuing service provider */
	private static String publicKeyText = "";

	/** Service provider's name */
	private static String companyName = "";

	/** Server URL */
	private static String serverUrl = "";

	/** Indicates the type of QR code (0: standard, 1: test) */
	private static int qrcodeType = 1;

	/** Private key for decrypting and signing issued document */
	private static PrivateKey privateKey = null;

	/** ECC private key for the service provider's signature */
	private static PrivateKey signPrivateKey = null;

	/** Public key for encrypting and synchronizing key */
	private static PublicKey publicKey = null;

	/** ECC private key used by the test type */
	private static PrivateKey issuerPrivateKey = null;

	/** RSA public key used by the test type */
	private static PublicKey issuerPublicKey = null;

	// ***********************************************************************************************************************************************************
	// 
	// Implemented Constructors
	// 
	// ***********************************************************************************************************************************************************
	
	/**
	 * @param p_configPath path to the configuration file
	 * @throws ManagerException
	 */
	public QRCodeManager(String p_configPath) 
	throws ManagerException {
		SortProperties t_properties = null;
		File t_configFile = null;
		// In bare stand-alone mode with no file, configPath stays null, so saveProperties has
		// nowhere to write.
		if( OZServer.isBareStandAlone && !new File(p_configPath).exists() ) {
			t_properties = loadDefaultProperties();
		}
		else {
			t_configFile = new File(p_configPath);
			configPath = p_configPath;
			if(t_configFile.exists()) {
				t_properties = loadProperties(p_configPath);
			} 
			else {
				cat.debug("can't find " + p_configPath);
				t_properties = loadDefaultProperties();
			}
		}
		// apply properties
		applyProperties(t_properties, false);
	}
		
	/**
	 * Built-in settings that leave QR codes disabled: USE_QRCODE is false and ORIGINAL_FILE_PATH
	 * is empty.
	 */
	private SortProperties loadDefaultProperties() throws ManagerException {
		try {
			cat.debug("loading default properties");
			SortProperties t_properties = new SortProperties();
			String defaultConfig = 
				"USE_QRCODE=false\n" +
				"ORIGINAL_FILE_PATH=\n" +
				"COMPANY_NAME=\n" +
				"SERVER_URL=\n";
			t_properties.load( new BufferedReader( new StringReader(defaultConfig) ) );
			return t_properties;
		}
		catch(IOException e) {
			throw new ManagerException(OZErrorCode.MNGR_QRCODE_GENERAL, 
					"QRCodeInfo",
					"fail to read properties");
		}
	}
	
	/**
	 * Reads the configuration file in QRCodeConstants.charsetName; an I/O failure is logged and
	 * rethrown as ManagerException 29000000.
	 */
	private SortProperties loadProperties(String p_path) throws ManagerException {
		FileInputStream fis = null;
		try {
			System.out.println( " use '" + p_path + "' as log.properites");
			SortProperties t_properties = new SortProperties();
			fis = new FileInputStream(p_path);
			t_properties.load(fis, QRCodeConstants.charsetName);
			return t_properties;
		}
		catch(IOException e) {
			File f = new File(".");
			String errorMsg = "oz currnet path: " + f.getAbsolutePath() + " [File Name : " + p_path + "] I/O Error. Fail to read this configuration file." ;
			cat.error( Helper.msg(OZErrorCode.MNGR_QRCODE_GENERAL, errorMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_QRCODE_GENERAL, 
					"QRCodeInfo",
					errorMsg, e);
		}
		finally {
			try {
				if ( fis != null )
					fis.close();
			}
			catch (IOException e2) {
			}
		}
	}	
		
	/**
	 * Applies one property set to the static fields. With includeServerURL false (startup) bad
	 * values are only logged and the feature degrades; with true (remote update) they throw
	 * ManagerException. Fields set before the throw keep their new values.
	 */
	private void applyProperties(SortProperties p_properties, boolean includeServerURL) 
	throws ManagerException {
		// Enable/disable to use QRCode
		if ( "true".equalsIgnoreCase(p_properties.getProperty("USE_QRCODE", "false")) )
			useQRCode = true;
		else
			useQRCode = false;
		
		// Path to original file
		String t_originalFilePath = p_properties.getProperty("ORIGINAL_FILE_PATH", "");
		// An empty path always disables QR codes, because verification needs somewhere to look up
		// the issued files.
		if ( !StringUtil.isEmpty(t_originalFilePath) ) {
			
			File file = new File(t_originalFilePath);	
			
			//create pdf repository path
			if ( ! file.exists() ) {
				// mkdir creates only the last directory, so a path with missing parents fails here
				// and is caught by the existence check below.
				if( ! file.mkdir() )
					cat.warn("can not create originFilePath :" + t_originalFilePath);
			}
			
			//chk repository path 
			if ( ! file.exists() ) {
				cat.warn("Invalid location for saving the original file:" + t_originalFilePath);
				useQRCode = false;
				if(includeServerURL) {
					throw new ManagerException("");
				}
			}
			else {
				cat.debug("PDFRepository Root path is " + file.getAbsolutePath());
			}
			
			// The path is stored even when the directory could not be created; only useQRCode
			// records the failure.
			originalFilePath = t_originalFilePath;	
		}
		else 
			useQRCode = false;

		// Unique ID of service provider
		String t_companyId = p_properties.getProperty("COMPANY_ID", "");
		// The ID must be 32 bytes once dashes are removed and split into exactly 5 dash-separated
		// groups, e.g. 8-4-4-4-12 hex digits. A value that fails the format check leaves the
		// previous companyId in place during startup.
		if ( !StringUtil.isEmpty(t_companyId) ) {
			
			// check length
			if ( t_companyId.replaceAll("-","").getBytes().length != 32 ) {
				cat.warn("Incorrect information for the registered service provider.");
				if(includeServerURL) {
					throw new ManagerException("Incorrect information for the registered service provider.");
				}
			}
			
			// check format
			if ( t_companyId.split("-").length == 5 )
				companyId = t_companyId;
			else {
				cat.warn("Incorrect information for the registered service provider.");
				if(includeServerURL) {
					throw new ManagerException("Incorrect information for the registered service provider.");
				}
			}
		}
		else
			companyId = "";

		// ECC private key for the service provider's signature
		String t_signPrivateKeyText = p_properties.getProperty("SIGN_PRIVATE_KEY", "");
		// The key text is kept even when decoding fails, so toProperties and saveProperties write
		// back exactly what was configured, while the key object is null.
		if ( !StringUtil.isEmpty(t_signPrivateKeyText) ) {
			// check if the private key is applicable in ECC algorithm
			try {
				signPrivateKey = CryptoUtils.decodePrivateKey(t_signPrivateKeyText, QRCodeConstants.ecAlgorithm);
			} 
			catch (Exception e) {
				signPrivateKey = null;
				cat.warn("Invalid private key value for the service provider's signature.", e);
				if(includeServerURL) {
					throw new ManagerException("Invalid private key value for the service provider's signature.");
				}
			}
			signPrivateKeyText = t_signPrivateKeyText;
		}
		else {
			signPrivateKey = null;
			signPrivateKeyText = "";
		}
		
		// RSA private key of the issuing service provider
		String t_privateKeyText = p_properties.getProperty("PRIVATE_KEY", "");
		if ( !StringUtil.isEmpty(t_privateKeyText) ) {
			// check if the private key is applicable in RSA algorithm
			try {
				privateKey = CryptoUtils.decodePrivateKey(t_privateKeyText, QRCodeConstants.rsaAlgorithm);
			} 
			catch (Exception e) {
				privateKey = null;
				cat.warn("Invalid value for the issuing service provider private key.", e);
				if(includeServerURL) {
					throw new ManagerException("Invalid value for the issuing service provider private key.");
				}
			}
			privateKeyText = t_privateKeyText;
		}
		else {
			privateKey = null;
			privateKeyText = "";
		}		

		// RSA public key of the issuing service provider
		String t_publicKeyText = p_properties.getProperty("PUBLIC_KEY", "");
		if ( !StringUtil.isEmpty(t_publicKeyText) ) {
			// check if the public key is applicable in RSA algorithm
			try {
				publicKey = CryptoUtils.decodePublicKey(t_publicKeyText, QRCodeConstants.rsaAlgorithm);
			} 
			catch (Exception e) {
				publicKey = null;
				cat.warn("Invalid value for the issuing service provider public key.", e);
				if(includeServerURL) {
					throw new ManagerException("Invalid value for the issuing service provider public key.");
				}
			}
			publicKeyText = t_publicKeyText;
		}
		else {
			publicKey = null;
			publicKeyText = "";
		}

		// Service provider's name
		companyName = p_properties.getProperty("COMPANY_NAME", "");

		// Server URL
		serverUrl = p_properties.getProperty("SERVER_URL", "");

		// Decide whether to use standard type or test type
		if ( useQRCode && !StringUtil.isEmpty(companyId) && signPrivateKey != null && privateKey != null && publicKey != null )
			qrcodeType = 0;
		else
			qrcodeType = 1;
		
		// When we use test type, initialize the public/private key and the serverUrl must be configed.
		if ( useQRCode && qrcodeType == 1 && !StringUtil.isEmpty(serverUrl) ) {
			// load the built-in RSA public key and ECC private key
			try {
				// The test type uses the built-in key pair from CryptoUtils instead of configured
				// keys; a decoding failure leaves the key null and is only logged.
				issuerPublicKey = CryptoUtils.decodePublicKey( CryptoUtils.getPublicKey(), QRCodeConstants.rsaAlgorithm);
			} 
			catch (Exception e) {
				cat.warn("Invalid value for the issuing public key.", e);
				issuerPublicKey = null;
			}
			try {
				issuerPrivateKey = CryptoUtils.decodePrivateKey( CryptoUtils.getPrivateKey(), QRCodeConstants.ecAlgorithm );
			} 
			catch (Exception e) {
				cat.warn("Invalid value for the issuing service provider private key.", e);
				issuerPrivateKey = null;
			}
		}

		// The test type cannot run without a server URL, so QR codes are switched off instead.
		if ( useQRCode && qrcodeType == 1 && StringUtil.isEmpty(serverUrl) ) {
			useQRCode = false;
		}
	}

	// ***********************************************************************************************************************************************************
	// 
	// Implemented Methods
	// 
	// ***********************************************************************************************************************************************************

	/**
	 * @return true if enabled to use QRCode, false otherwise .
	 */
	public boolean isEnabled() {
		return useQRCode;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}
	
	public String getCompanyId() {
		return companyId;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PrivateKey getSignPrivateKey() {
		return signPrivateKey;
	}
	
	public PublicKey getPublicKey() {
		return publicKey;
	}
	
	public PublicKey getIssuerPublicKey() {
		return issuerPublicKey;
	}
	
	public PrivateKey getIssuerPrivateKey() {
		return issuerPrivateKey;
	}	
	
	public int getQrcodeType() {
		return qrcodeType;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getServerUrl() {
		return serverUrl;
	}
	
	// ********************************************************************
	//
	// for accessing from remote
	//
	// ********************************************************************

	/**
	 * @return properties that hold the current configuration of this manager.
	 */
	public SortProperties toProperties() {
		// Exports the raw key texts, not the decoded keys, plus the derived QRCODE_TYPE, which
		// applyProperties does not read back.
		SortProperties t_properties = new SortProperties();

		/**
		 * Enable/disable to use QRCode
		 */
		t_properties.setProperty("USE_QRCODE","" + useQRCode);

		/**
		 * Path to original file
		 */
		t_properties.setProperty("ORIGINAL_FILE_PATH", "" + originalFilePath);

		/**
		 * Unique ID of service provider
		 */
		t_properties.setProperty("COMPANY_ID", "" + companyId);

		/**
		 * ECC private key for the service provider's signature
		 */
		t_properties.setProperty("SIGN_PRIVATE_KEY", "" + signPrivateKeyText);

		/**
		 * RSA private key of the issuing service provider
		 */
		t_properties.setProperty("PRIVATE_KEY", "" + privateKeyText);

		/**
		 * RSA public key of the issuing service provider
		 */
		t_properties.setProperty("PUBLIC_KEY", "" + publicKeyText);

		/**
		 * Service provider's name
		 */
		t_properties.setProperty("COMPANY_NAME", "" + companyName);

		/**
		 * Server URL
		 */
		t_properties.setProperty("SERVER_URL", "" + serverUrl);

		/**
		 * type of QR code
		 */
		t_properties.setProperty("QRCODE_TYPE", "" + qrcodeType);
		
		return t_properties; 
	}


	// ********************************************************************
	//
	// configure method
	//
	// ********************************************************************

	/**
	 * @param p_properties new configuration
	 * @throws ManagerException 
	 */
	public void updateConfig( SortProperties p_properties ) 
	throws ManagerException {
		cat.debug( "update QRCode configuration." );
		// Strict mode: invalid values throw, after earlier fields have already been updated.
		applyProperties(p_properties, true);
	}

	/**
	 * Overwrites the file at configPath. QRCODE_TYPE is left out because it is recomputed on load.
	 */
	public void saveProperties() 
	throws Exception {
		FileOutputStream fos = null;
		PrintWriter pw = null;
		try {
			cat.info( "Start save properties..." );
			fos = new FileOutputStream(configPath, false);
			pw = new PrintWriter(new OutputStreamWriter(fos, QRCodeConstants.charsetName));
			pw.println("###");
			pw.println("###    Configuraion of QRCode Manager");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");
			pw.println();
			pw.println("USE_QRCODE=" + useQRCode);
			pw.println("ORIGINAL_FILE_PATH=" + originalFilePath);
			pw.println("COMPANY_ID=" + companyId);
			pw.println("SIGN_PRIVATE_KEY=" + signPrivateKeyText);
			pw.println("PRIVATE_KEY=" + privateKeyText);
			pw.println("PUBLIC_KEY=" + publicKeyText);
			pw.println("COMPANY_NAME=" + companyName);
			pw.println("SERVER_URL=" + serverUrl);
			pw.println();
			pw.println("###    End.");

			pw.flush();

			cat.info( "End save properties." );
		}
		catch(FileNotFoundException e) {
			String t_msg = "Fail to save cache configuration to file. ";
			cat.error( Helper.msg(OZErrorCode.MNGR_QRCODE_GENERAL, t_msg) , e);
			// Only a file that cannot be opened is turned into QRCodeException; other failures
			// propagate unchanged.
			throw new QRCodeException(OZErrorCode.MNGR_QRCODE_GENERAL, t_msg);
		}
		finally {
			try {
				if ( pw != null )
					pw.close();				
			}
			catch (Exception ex) {}
			try {
				if ( fos != null ) 
					fos.close();
			}
			catch (Exception ex) {}
		}		
	}

}
