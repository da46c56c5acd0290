/*
 * Stores a PDF as an encrypted file under a fresh random issue id and returns a JSON ticket that
 * describes the issue. saveOriginalPDF has createIssueFile make an empty file and return a table
 * holding the id and path; encryptToFile then writes AES-CBC ciphertext into that file. In
 * standard mode, the file key is what CryptoUtils.encryptWithPrivateKey returns for the id and
 * originalKey, and the ticket holds the issuer id plus an encrypted, signed id and time. In any
 * other mode, the key is the id with hyphens removed, and the ticket also carries the owner name
 * and extra info. All keys and settings are fixed at construction.
 */
package oz.framework.qrcode;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Hashtable;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oz.framework.log.OZLogManager;
import oz.util.CryptoUtils;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class QRCodeIssue
{		
	protected static OZLog cat = OZLogManager.getLogger( OZSERVERFRAMEWORKVER. getLogVer() +".QRCodeIssue" );
	
	boolean flag = false;
	
	/**
	 * Compared with QRCodeConstants.qrcodeTypeStandard; any other value takes the test branch.
	 */
	int mode = 1;
	String basePath = null;
	String issuerId = null;
	String ownerName = null;
	String extraInfo = null;
	/**
	 * originalKey feeds the standard-mode file key, cipherKey signs the standard ticket, and
	 * privateKey signs the test ticket.
	 */
	PrivateKey originalKey = null;
	PrivateKey cipherKey = null;
	PublicKey publicKey = null;
	PublicKey verifyKey = null;
	PrivateKey privateKey = null;

	/**
	 * Parameters map by position, with some renamed: keydata becomes originalKey, webserverKey
	 * becomes publicKey and serverVerifyKey becomes verifyKey. cipherKey and privateKey share a
	 * type, so swapping them would still compile.
	 */
	public QRCodeIssue( int mode, String basePath,String issuerId,String ownerName, String extraInfo, PrivateKey keydata, PublicKey webserverKey, PublicKey serverVerifyKey, PrivateKey cipherKey, PrivateKey privateKey){
		this.mode		 = mode;
		this.basePath    = basePath;
		this.issuerId	 = issuerId;
		this.ownerName   = ownerName;
		this.extraInfo   = extraInfo;
		this.originalKey = keydata;
		this.cipherKey   = cipherKey;
		this.publicKey   = webserverKey;
		this.verifyKey   = serverVerifyKey;
		this.privateKey	 = privateKey;
	}

	/**
	 * The empty file exists before encryption starts, so a failure logged and rethrown here can
	 * leave that file behind.
	 */
	public String saveOriginalPDF( byte[] data ) throws Exception{
		JSONObject json = new JSONObject();
		long timestamp = System.currentTimeMillis();
		String enpdfTag = QRCodeConstants.pdfExtension;
		String userCode = QRCodeConstants.emptyValue;
		
		if(mode == QRCodeConstants.qrcodeTypeStandard){
			try{
				Hashtable ret = createIssueFile(basePath, timestamp, userCode, enpdfTag);
				// The key passed to encryptToFile must be at least 16 characters long, because its
				// first 16 become the IV.
				encryptToFile(CryptoUtils.encryptWithPrivateKey((String)ret.get(QRCodeConstants.issueInfo), originalKey), data, (String)ret.get(QRCodeConstants.fileName));
				
				json.put(QRCodeConstants.companyId, this.issuerId);
				JSONObject date = new JSONObject();
				date.put(QRCodeConstants.issueId, ret.get(QRCodeConstants.issueInfo));
				date.put(QRCodeConstants.issueTime, timestamp);
				json.put(QRCodeConstants.issueInfo, CryptoUtils.encryptAes(date.toString().getBytes(), QRCodeConstants.fixedKey));
				// The signature covers the plain JSON text of id and time, while the ticket
				// carries only the AES-encrypted form of that text.
				json.put(QRCodeConstants.signature, CryptoUtils.sign(date.toString(), cipherKey));
			}catch(Exception e){
				cat.error(e);
				throw e;
			}
		}else{
			// In this mode the test suffix takes the userid position in the file path.
			String enpdfTag2 = QRCodeConstants.testFileSuffix;
			
			try{
				Hashtable ret = createIssueFile(basePath, timestamp, enpdfTag2, enpdfTag);
				// A UUID string has 36 characters, or 32 once hyphens are removed; encryptToFile
				// takes the first 16 as the IV and all 32 as key bytes.
				encryptToFile(((String)ret.get(QRCodeConstants.issueInfo)).replaceAll("-", ""), data, (String)ret.get(QRCodeConstants.fileName));
				
				JSONObject encExtra = new JSONObject();
				JSONObject encExtraDate = new JSONObject();
				encExtraDate.put(QRCodeConstants.issueId, ret.get(QRCodeConstants.issueInfo));
				encExtraDate.put(QRCodeConstants.issueTime, timestamp);
				encExtra.put(QRCodeConstants.issueInfo, encExtraDate);
				encExtra.put(QRCodeConstants.companyName, this.ownerName);
				encExtra.put(QRCodeConstants.serverUrl, this.extraInfo);
				// This text is encoded with QRCodeConstants.charsetName, whereas the standard
				// branch encodes with the platform default charset.
				json.put(QRCodeConstants.testValue, CryptoUtils.encryptAes(encExtra.toString().getBytes(QRCodeConstants.charsetName), QRCodeConstants.fixedKey));
				json.put(QRCodeConstants.signature, CryptoUtils.sign(encExtraDate.toString(), privateKey));
				
			}catch(Exception e){
				cat.error(e);
				throw e;
			}
		}
		
		return json.toString();
	}
	
	/**
	 * Builds the path from the directory, a fresh UUID, the timestamp, the userid part and the
	 * extension, then creates any missing parent directories and an empty file.
	 */
	private Hashtable createIssueFile(String path, long timestamp, String userid, String extension) throws IOException{
		Hashtable ret = new Hashtable();
		String uuid = UUID.randomUUID().toString();
		
		String fullpath = CryptoUtils.buildFilePath(path,uuid,timestamp,userid,extension);		
		File file = new File(fullpath);
		
		if(file.exists()){
			createIssueFile(path, timestamp, userid, extension);
		}
		
		if(!file.getParentFile().exists()) file.getParentFile().mkdirs(); 
		file.createNewFile();
	
		// The caller reads these entries through QRCodeConstants.issueInfo and
		// QRCodeConstants.fileName, so those constants must hold these same strings.
		ret.put("issueinfo", uuid);
		ret.put("fileName", fullpath);
		
		return ret;
	}
	
	/**
	 * The key string is used as raw material, not parsed. Its charsetName bytes are cut to 32 or
	 * zero-padded up to 32, always giving a 32-byte AES key. Example: a 20-character ASCII key
	 * leaves the last 12 bytes zero. The IV is the default-charset bytes of its first 16
	 * characters, which must come to exactly 16 bytes, as they do for ASCII text such as a UUID.
	 */
	private void encryptToFile(String key, byte[] ori, String filename) throws Exception{
		String transformation = QRCodeConstants.aesCbcTransformation;
		String algorithm = QRCodeConstants.aesAlgorithm;
		
	    // The IV is the first 16 characters of the key
	    String iv = key.substring(0, 16);
		
	    // Resolving a 32bytes key base
	    byte[] keyBytes = new byte[32];
	    
		byte[] b = null;
		
	    try {
	    	b = key.getBytes(QRCodeConstants.charsetName);
	    } catch(UnsupportedEncodingException e) {
	    }
	    
	    int len = b.length;
	    
	    if(len > keyBytes.length) {
	    	len = keyBytes.length;
	    }
	    
	    System.arraycopy(b, 0, keyBytes, 0, len);
	    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
	
	    CipherOutputStream cos = null;
		
		try
		{
		    Cipher cipher = Cipher.getInstance(transformation);
		    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
		
		    // Writes into the file createIssueFile made, replacing its empty content. flush does
		    // not emit the final padded block; that block is written only when the stream is
		    // closed in finally, and any failure while closing is ignored.
		    cos = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(filename)), cipher);
		    cos.write(ori);
		    cos.flush();
		}catch (NoSuchAlgorithmException e){
		    cat.error("Specified Algorithm does not exist", e); throw e;
		}catch (NoSuchPaddingException e){
		    cat.error("Specified Padding does not exist", e); throw e;
		}catch (InvalidKeyException e){
		    cat.error("Specified key is invalid", e); throw e;
		}catch (InvalidAlgorithmParameterException e){
		    cat.error("Specified key is invalid", e); throw e;
		}finally{
			try{
				if(cos != null) cos.close(); cos = null;
			}catch(Exception e){
			
			}
		}
	}
	
}
