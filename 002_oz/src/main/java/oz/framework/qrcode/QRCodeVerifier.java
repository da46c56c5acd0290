package oz.framework.qrcode;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.crypto.Cipher;

import oz.dm.meta.xmldtd.Base64;
import oz.server.ResourceManager;
import oz.util.CryptoUtils;
import oz.util.json.JSONObject;
import oz.framework.errorcode.OZErrorCode;

/**
 * Turns QR code payloads back into the issued file's location, using whichever type the manager
 * currently reports.
 */
public class QRCodeVerifier {

	/**
	 * @param p_encryptedData encrypted issue information
	 * @param p_encryptedKey encrypted AES key (standard type only)
	 * @return Hashtable with the original file name, issue id and static key
	 * @throws QRCodeException
	 */
	public Hashtable verify(String p_encryptedData, String p_encryptedKey) throws QRCodeException {

		Hashtable t_info = new Hashtable();

		// Reads the shared configuration on every call, so a config update takes effect on the
		// next verification.
		QRCodeManager theManager = ResourceManager.getInstance().getQRcodeManager();
		// Check QRcode enable or not.
		if ( theManager.isEnabled() ) {
			// Standard type of QRcode <start>
			if ( theManager.getQrcodeType() == QRCodeConstants.qrcodeTypeStandard ) {
				// Standard type uses three layers: RSA-decrypt the AES key, AES-decrypt the data,
				// then RSA-decrypt the result with the public key to reach the issue-info JSON.
				String t_aesKey = decryptByPrivateKey(p_encryptedKey, theManager.getPrivateKey());
				String t_decryptIssueInfoKey = null;
				try {
					t_decryptIssueInfoKey = CryptoUtils.decryptAes(p_encryptedData, t_aesKey);
				}
				catch (Exception e) {
					throw new QRCodeException( e.getMessage() );
				}
				String t_decryptIssueInfo = decryptByPublicKey(t_decryptIssueInfoKey, theManager.getPublicKey());
				JSONObject t_issueInfo = new JSONObject(t_decryptIssueInfo);
				String t_issueId = t_issueInfo.getString(QRCodeConstants.issueId);
				long t_issueTime = t_issueInfo.getLong(QRCodeConstants.issueTime);

				// The file name is built from the issue id and issue time, so both must match what
				// was used at issue time or the lookup fails.
				String fileName = CryptoUtils.buildFilePath( theManager.getOriginalFilePath(), t_issueId, t_issueTime, QRCodeConstants.emptyValue, QRCodeConstants.pdfExtension );
				File t_file = new File(fileName);
				if ( t_file.exists() ){
					// The issue id is returned only in protected form: RSA-encrypted with the
					// private key, then AES-encrypted under a fresh 32-character key, which is
					// itself RSA-encrypted for the caller as the static key.
					byte[] t_signature = encryptByPrivateKey(t_issueId, theManager.getPrivateKey());
					String t_aesKey2 = randomString(32);
					String t_signature2 = CryptoUtils.encryptAes(t_signature, t_aesKey2);
					String t_staticKey = encryptByPublicKey(t_aesKey2, theManager.getPublicKey());
					t_info.put( QRCodeConstants.fileName, fileName );
					t_info.put( QRCodeConstants.issueId, t_signature2 );
					t_info.put( QRCodeConstants.staticKey, t_staticKey );
				}
				else {
					throw new QRCodeException( OZErrorCode.MNGR_QRCODE_ISSUE_NOT_FOUND, "The original document issued does not exist." );
				}
			}
			// Standard type of QRcode <end>
			// Testing type of QRcode <start>
			else {
				// Test type: the payload carries no separate key and is decrypted directly with
				// the built-in issuer public key.
				String t_decryptIssueInfo = decryptByPublicKey(p_encryptedData, theManager.getIssuerPublicKey());
				JSONObject t_issueInfo = new JSONObject(t_decryptIssueInfo);
				String t_issueId = t_issueInfo.getString(QRCodeConstants.issueId);
				long t_issueTime = t_issueInfo.getLong(QRCodeConstants.issueTime);

				String fileName = CryptoUtils.buildFilePath( theManager.getOriginalFilePath(), t_issueId, t_issueTime, QRCodeConstants.testFileSuffix, QRCodeConstants.pdfExtension );
				File t_file = new File(fileName);
				if ( t_file.exists()){
					t_info.put( QRCodeConstants.fileName, fileName );
					// The test type returns only the file name; issue id and static key are empty
					// strings.
					t_info.put( QRCodeConstants.issueId, "" );
					t_info.put( QRCodeConstants.staticKey, "" );
				}
				else {
					throw new QRCodeException( OZErrorCode.MNGR_QRCODE_ISSUE_NOT_FOUND, "The original document issued does not exist." );
				}
			}
			// Testing type of QRcode <end>
		}
		else {
			throw new QRCodeException(OZErrorCode.MNGR_QRCODE_NOT_SUPPORT, "The server does not support verification QR Code functionality." );
		}

		return t_info;
	}

	/**
	 * Decrypt text by using private key
	 * @param p_data Base64 encoded cipher text
	 * @param p_privateKey
	 * @return String
	 * @throws QRCodeException
	 */
	private String decryptByPrivateKey(String p_data, PrivateKey p_privateKey) throws QRCodeException {

		String t_data = null;
		try {
			Cipher cipher = Cipher.getInstance(QRCodeConstants.rsaAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, p_privateKey);
			byte[] t_decryptData = cipher.doFinal(Base64.decode(p_data));
			// Bytes are decoded with the platform charset, unlike encryptByPrivateKey, which
			// encodes as UTF-8.
			t_data = new String(t_decryptData);
		}
		catch ( Exception ex ) {
			throw new QRCodeException( OZErrorCode.MNGR_QRCODE_INFO_NOT_MATCH, ex.getMessage() );
		}

		return t_data;
	}

	/**
	 * Decrypt text by using public key
	 * @param p_data Base64 encoded cipher text
	 * @param p_publicKey
	 * @return String
	 * @throws QRCodeException
	 */
	private String decryptByPublicKey(String p_data, PublicKey p_publicKey) throws QRCodeException {

		String t_data = null;
		try {
			Cipher cipher = Cipher.getInstance(QRCodeConstants.rsaAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, p_publicKey);
			byte[] t_decryptData = cipher.doFinal(Base64.decode(p_data));
			t_data = new String(t_decryptData);
		}
		catch ( Exception ex ) {
			throw new QRCodeException( OZErrorCode.MNGR_QRCODE_INFO_NOT_MATCH, ex.getMessage() );
		}
		
		return t_data;
	}

	/**
	 * Encrypt text by using public key
	 * @param p_data
	 * @param p_publicKey
	 * @return Base64 encoded cipher text
	 * @throws QRCodeException
	 */
	private String encryptByPublicKey(String p_data, PublicKey p_publicKey) throws QRCodeException {

		String t_data = null;
		try {
			Cipher cipher = Cipher.getInstance(QRCodeConstants.rsaAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, p_publicKey);
			byte[] t_decryptData = cipher.doFinal(p_data.getBytes());
			t_data = Base64.encode(t_decryptData);
		}
		catch ( Exception ex ) {
			throw new QRCodeException( OZErrorCode.MNGR_QRCODE_INFO_NOT_MATCH, ex.getMessage() );
		}

		return t_data;
	}

	/**
	 * Encrypt text by using private key
	 * @param p_data
	 * @param p_privateKey
	 * @return byte[]
	 * @throws QRCodeException
	 */
	private static byte[] encryptByPrivateKey(String p_data, PrivateKey p_privateKey) throws QRCodeException {

		try {
			Cipher cipher = Cipher.getInstance(QRCodeConstants.rsaAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, p_privateKey);
			return cipher.doFinal(p_data.getBytes(QRCodeConstants.charsetName));
		}
		catch (Exception e) {
			throw new QRCodeException( OZErrorCode.MNGR_QRCODE_INFO_NOT_MATCH, e.getMessage() );
		}

	}

	/**
	 * Get random string of digits and upper-case letters
	 * @param p_length
	 * @return String
	 */
	private String randomString(int p_length){

		StringBuilder sb =new StringBuilder();
		SecureRandom random =new SecureRandom();
		for (int i = 0; i < p_length; i++) {
			if (random.nextBoolean()) {
				sb.append(random.nextInt(10));
			}
			else {
				sb.append((char) (random.nextInt(26) + 65));
			}
		}

		return sb.toString();
	}

}
