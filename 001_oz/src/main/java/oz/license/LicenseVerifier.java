/*
 * Checks a license XML file and returns an empty string on success or one of the message constants
 * on failure. verifyLicense parses the file with this object as the SAX handler. startElement
 * fills the fields: signed text, keys, expiry, version and allowed hosts from the viewer element,
 * and certificate text from the certificate elements. Next comes a certificate chain check with
 * two signature checks, then expiry, then version. There are side effects on shared static state:
 * hosts are added to RepositoryAgent.formHosts while parsing, they are cleared when expiry or
 * version fails, and Environment.s_beForm is set when any location is allowed.
 */
package oz.license;

import common.io.vfs.VirtualFileInputStream;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.OZ;
import oz.util.Base64Encoder2;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import oz.client.cache2.RepositoryAgent;
import app.core.StringMap;

public class LicenseVerifier extends DefaultHandler{
	/**
	 * verify returns these constants, and EMPTY means the license passed.
	 */
	public final String EMPTY = "";
	public final String EXPIRED_MESSAGE = "The license has been expired.";
	public final String CERT_FAILED_MESSAGE = "Failed to verify the certificate.";
	public final String NO_FILE_MESSAGE = "Cannot find license file.";
	public final String VERSION_MISMATCH_MESSAGE = "The license does not match with software version.";
	
	//SAX code
	private String licensePath;
	private String rootElement;
	/**
	 * This stays empty unless the viewer element was seen, and verifyLicense treats that as a
	 * certificate failure.
	 */
	private String signedText;
	/**
	 * Becomes true when ALLOW-URL is missing or blank, or when it lists the token "any".
	 */
	private boolean allowAny;
	private String expireDate;
	private String productVersion;
	private String key1;
	private String key2;
	private String rootCert;
	private String leafCert;
	private String issuerCert;
	
	public LicenseVerifier(String licensePath){
		this.licensePath = licensePath;
		this.rootElement = "OZ-LICENSE/OZ-VIEWER-APPLET";
		this.signedText = EMPTY;
		this.allowAny = false;
		this.expireDate = EMPTY;
		this.productVersion = EMPTY;
		this.key1 = EMPTY;
		this.key2 = EMPTY;
		this.rootCert = EMPTY;
		this.leafCert = EMPTY;
		this.issuerCert = EMPTY;
	}
	
	public String verify(){
		return verifyLicense();
	}
	
	private String verifyLicense(){
		//local variables
		InputStream in = null;
		String result = null;
		String err_message = EXPIRED_MESSAGE;
		
		try
		{
			in = new VirtualFileInputStream(licensePath);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			//no external entities in the license file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// Parsing drives startElement, which must fill every field before any check below
			// reads them.
			parser.parse(in, this);
			
			//continue - check certificate
			if(OZ.isNullOrEmpty(signedText)){
				result = CERT_FAILED_MESSAGE;
				
				return result;
			}
			
			if(verifyCertificates() == false){
				result = CERT_FAILED_MESSAGE;
				
				return result;
			}
			
			//check 'expired if needed'
			result = checkExpiry(expireDate);
			if(result.equals(EXPIRED_MESSAGE)){
				RepositoryAgent.formHosts.clear();
				return result;
			}
			
			//check product version
			result = checkVersion("9.0");
			if(result.equals(VERSION_MISMATCH_MESSAGE)){
				RepositoryAgent.formHosts.clear();
				return result;
			}
			
			if(result.equals("") && allowAny){
				Environment.s_beForm = true;
			}
			
			return result;
		}
		catch(FileNotFoundException e){
			result = NO_FILE_MESSAGE;
		}
		catch(ParserConfigurationException e){
			result = CERT_FAILED_MESSAGE + e.getMessage();
		}
		catch(SAXException e){
			result = CERT_FAILED_MESSAGE + e.getMessage();
		}
		catch(Throwable e){
			result = CERT_FAILED_MESSAGE + e.getMessage();
		}
		finally{
			if(in != null){
				try{
					in.close();
				}
				catch(Exception ignore){
					in = null;
				}
			}
			
			in = null;
		}
		
		return result;
	}
	
	/**
	 * The chain is accepted only if the root verifies against itself, the leaf against the root,
	 * and the issuer against the leaf. After that, KEY1 must sign the text under the issuer key,
	 * KEY2 must sign the text plus KEY1 under the leaf key, and the root's extension and serial
	 * must match fixed values. The three caught exceptions give false. InvalidKeyException,
	 * NoSuchAlgorithmException and runtime errors reach verifyLicense's Throwable handler instead.
	 */
	private boolean verifyCertificates() throws InvalidKeyException, NoSuchAlgorithmException{
		String p = "";
		String b = "";
		
		rootCert = p + rootCert + b;
		leafCert = p + leafCert + b;
		issuerCert = p + issuerCert + b;

		X509Certificate[] certificates = null;
		
		try{
			CertificateFactory factory = CertificateFactory.getInstance(EMPTY);
			
			certificates = new X509Certificate[3];
			// Only the first certificate of each string is used. A string that holds none gives an
			// empty array, so indexing it throws.
			certificates[0] = ((X509Certificate[])factory.generateCertificates(new ByteArrayInputStream(rootCert.getBytes())).toArray(new X509Certificate[0]))[0];	//root certificate (self-signed)
			certificates[1] = ((X509Certificate[])factory.generateCertificates(new ByteArrayInputStream(leafCert.getBytes())).toArray(new X509Certificate[0]))[0];		//leaf certificate
			certificates[2] = ((X509Certificate[])factory.generateCertificates(new ByteArrayInputStream(issuerCert.getBytes())).toArray(new X509Certificate[0]))[0];		//issuer certificate
			
			X509Certificate root_cert = certificates[0];
			X509Certificate leaf_cert = certificates[1];
			X509Certificate leaf_issuer = certificates[2];

			//check root with self
			root_cert.verify(root_cert.getPublicKey());
			//check leaf with root
			leaf_cert.verify(root_cert.getPublicKey());
			//check issuer with leaf
			leaf_issuer.verify(leaf_cert.getPublicKey());

			//signed text checked by issuer certificate public key
			boolean ok1 = verifySignature(leaf_issuer.getPublicKey(), signedText, key1);
			if(!ok1){
				return false;
			}
			//signed text and KEY1 checked by leaf certificate public key
			boolean ok2 = verifySignature(leaf_cert.getPublicKey(), signedText + "<<<" + key1, key2);
			if(!ok2){
				return false;
			}
			
			//check root certificate extension
			byte[] ar1 = Base64Encoder2.decode("");
			// If the root lacks this extension, getExtensionValue returns null and matchBytes
			// throws on it.
			byte[] ar2 = root_cert.getExtensionValue("");
			
			if(!matchBytes(ar1, 0, ar2, 4)){	//extension value is compared from offset 4
				return false;
			}
			
			//check serial
			ar1 = Base64Encoder2.decode("");
			// BigInteger.toByteArray gives the minimal two's-complement form, which can include a
			// leading zero byte, and the whole array must match.
			ar2 = root_cert.getSerialNumber().toByteArray();
			if(!matchBytes(ar1, 0, ar2, 0)){
				return false;
			}
			
			//certificate is ok
			return true;
		}
		catch(CertificateException e){
		}
		catch(SignatureException e){
		}
		catch(NoSuchProviderException e){
		}
		
		return false;
	}
	
	/**
	 * The text is encoded as UTF-8 and the signature is Base64-decoded before checking. Any
	 * exception is printed and counted as a failed verification.
	 */
	private boolean verifySignature(PublicKey publicKey, String expectedText, String actualSignature){
		Signature signature = null;
		
		try{
			signature = Signature.getInstance(EMPTY);
			
			//verify
			signature.initVerify(publicKey);
			
			signature.update(expectedText.getBytes("UTF-8"));
			return signature.verify(Base64Encoder2.decode(actualSignature));
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Compares a1 from i1 with a2 from i2, and requires equal remaining lengths. For example, with
	 * a1 of length 3, a2 of length 7 and i2=4, a1[0..2] is compared with a2[4..6]. All equal
	 * leaves i=3, so the result is true; a mismatch at i=1 breaks with i=1, so it is false.
	 * Unequal lengths leave i=-1, which is false. Every caller passes i1=0.
	 */
	private boolean matchBytes(byte[] a1, int i1, byte[] a2, int i2){
		int i = -1;
		
		if(a1.length - i1 == a2.length - i2){
			
			for(i=0; i<a1.length; i++){
				
				if(a1[i + i1] != a2[i + i2]) break;
			}
		}
		
		return i == (a1.length - i1);
	}

	/**
	 * "Unlimited" is matched case-insensitively. Otherwise the date is parsed as yyyy-MM-dd at
	 * local midnight, and the license counts as expired from the start of that day.
	 * SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than fail.
	 */
	private String checkExpiry(String expireDate){
		//local variables
		String result = EXPIRED_MESSAGE;
		Date now, expire;

		//check expire date is 'Unlimited' or format 'yyyy-MM-dd'
		if(expireDate.length() <= 0){
			return EXPIRED_MESSAGE;
		}
		
		if(OZ.compareIgnoreCase(expireDate, "Unlimited") == 0){
			result = EMPTY;
			
			return result;
		}
		
		now = new Date();
		
		//parsing
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		try{
			expire = formatter.parse(this.expireDate);
		}
		catch(ParseException e){
			return EXPIRED_MESSAGE;
		}
		
		if(now.before(expire) == true){
			result = EMPTY;
		}
		else{
			result = EXPIRED_MESSAGE;
		}
		
		return result;
	}
	
	private String checkVersion(String manualVersion){
		String result = EMPTY;
		
		// A license without PRODUCT-VERSION leaves this field null, so equals throws.
		// verifyLicense's Throwable handler then returns the certificate-failure message.
		if(this.productVersion.equals(manualVersion) == false){
			result = VERSION_MISMATCH_MESSAGE;
		}
		
		return result;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) {
		if (OZ.compareIgnoreCase(qName, "OZ-VIEWER-APPLET") == 0){
			ObjectList keyList = new ObjectList(String.class);
			StringMap map = new StringMap();
			
			//fill in the hash map
			for (int i = 0; i < atts.getLength(); i++) {
				keyList.add(atts.getQName(i));
				map.put(atts.getQName(i), atts.getValue(i));
			}
			
			//arrange keys
			Arrays.sort(keyList.getArray(), 0, keyList.size());
			
			//special keys
			this.productVersion = (String)map.get("PRODUCT-VERSION");
			
			String allowURL = (String)map.get("ALLOW-URL");
			if(allowURL == null || OZ.isNullOrEmptyText(allowURL)){
				//no URL -> allow any place
				this.allowAny = true;
			}
			else{
				//multiple URL's with comma(,) as the delimiter
				allowURL = allowURL.toLowerCase();
				
				StringTokenizer tokenizer = new StringTokenizer(allowURL, ",");
				String s = null;
				
				while(tokenizer.hasMoreTokens()){
					s = tokenizer.nextToken();
					
					if(s.equals("any")){
						this.allowAny = true;
						break;
					}
					else{
						RepositoryAgent.formHosts.add(s);
					}
				}
			}
			
			this.expireDate = (String)map.get("EXPIRE-DATE");
			// A missing or blank expiry is treated as unlimited.
			if(this.expireDate == null || OZ.isNullOrEmptyText(this.expireDate)){
				this.expireDate = "Unlimited";
			}
			
			this.key1 = (String)map.get("KEY1");
			this.key2 = (String)map.get("KEY2");
			
			//add user defined tags ignoring KEY1 and KEY2
			String k = rootElement;
			for(int i=0;i<keyList.length();i++){
				String theKey = (String)keyList.get(i);
				
				if(OZ.compareIgnoreCase(theKey, "KEY1") != 0 
						&& OZ.compareIgnoreCase(theKey, "KEY2") != 0){
					String v = (String)map.get(theKey);
					
					k = k + "::";
					k = k + theKey;
					k = k + "=";
					k = k + v;
				}
			}
			
			this.signedText = k;
		}
		else if(OZ.compareIgnoreCase(qName, "CERTIFICATE") == 0){
			// The NAME value picks the slot. A later element with the same NAME overwrites the
			// earlier value.
			if(OZ.compareIgnoreCase(atts.getValue("NAME"), "ROOT") == 0){
				rootCert = atts.getValue("VALUE");
			}
			else if(OZ.compareIgnoreCase(atts.getValue("NAME"), EMPTY) == 0){
				leafCert = atts.getValue("VALUE");
			}
			else if(OZ.compareIgnoreCase(atts.getValue("NAME"), "ISSUER") == 0){
				issuerCert = atts.getValue("VALUE");
			}
		}
	}
}
