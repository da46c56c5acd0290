package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.qrcode.QRCodeManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.PathProperties;
import oz.server.ServerHome;
import oz.util.CryptoUtils;

/**
 * QR-code verification over the binary protocol: the server finds the original of a document its
 * service provider issued (standard type, the provider's own keys in ozqrcode.properties), and
 * refuses one it never issued.
 */
class QRCodeRequestTest {

	@TempDir
	static Path home;

	static KeyPair rsa;

	/** The scanned QR code as the verifier reads it: issue info under the provider's private key, AES, and the AES key for the provider. */
	static FrameworkResponseQRCode verify(String issueId, long time) throws Exception {
		Cipher rsaPrivate = Cipher.getInstance("RSA");
		rsaPrivate.init(Cipher.ENCRYPT_MODE, rsa.getPrivate());
		byte[] issue = rsaPrivate.doFinal(("{\"issueid\":\"" + issueId + "\",\"issuetime\":" + time + "}").getBytes("UTF-8"));
		String aesKey = UUID.randomUUID().toString().replace("-", "");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"), new IvParameterSpec(aesKey.substring(0, 16).getBytes()));
		Cipher rsaPublic = Cipher.getInstance("RSA");
		rsaPublic.init(Cipher.ENCRYPT_MODE, rsa.getPublic());

		FrameworkRequestQRCode request = new FrameworkRequestQRCode();
		request.setType(1930);
		request.setInputData(Base64.getEncoder().encodeToString(aes.doFinal(issue)));
		request.setStatickey(Base64.getEncoder().encodeToString(rsaPublic.doFinal(aesKey.getBytes())));
		OZDataInputStream back = MessageDispatchTest.serve(request, "guest", "");
		assertEquals(FrameworkResponseQRCode.class.getName(), back.readString());
		FrameworkResponseQRCode response = new FrameworkResponseQRCode();
		response.read(back);
		return response;
	}

	@Test
	void anIssuedDocumentIsFoundAndAnotherIsRefused() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		OZRepositoryAdapterFactory.reloadRepository();
		OZFrameworkFactory.init(1);
		KeyPairGenerator rsaKeys = KeyPairGenerator.getInstance("RSA");
		rsaKeys.initialize(2048);
		rsa = rsaKeys.generateKeyPair();
		KeyPairGenerator ecKeys = KeyPairGenerator.getInstance("EC");
		ecKeys.initialize(256);
		Base64.Encoder b64 = Base64.getEncoder();
		Files.write(home.resolve("conf/ozqrcode.properties"), ("USE_QRCODE=true\nORIGINAL_FILE_PATH=" + home.resolve("issued") + "\nCOMPANY_ID="
				+ UUID.randomUUID() + "\nSIGN_PRIVATE_KEY=" + b64.encodeToString(ecKeys.generateKeyPair().getPrivate().getEncoded()) + "\nPRIVATE_KEY="
				+ b64.encodeToString(rsa.getPrivate().getEncoded()) + "\nPUBLIC_KEY=" + b64.encodeToString(rsa.getPublic().getEncoded()) + "\n").getBytes());
		new QRCodeManager(PathProperties.getInstance().getQRCodeConfigFileName());

		String issueId = UUID.randomUUID().toString();
		long time = System.currentTimeMillis();
		Path original = Paths.get(CryptoUtils.buildFilePath(home.resolve("issued").toString(), issueId, time, "", ".pdf"));
		Files.createDirectories(original.getParent());
		Files.write(original, "%PDF-1.4".getBytes());

		assertEquals(original.toString(), verify(issueId, time).getResult().get("fileName"));
		assertEquals(29000003, assertThrows(OZCPException.class, () -> verify(UUID.randomUUID().toString(), time)).getErrorCode());
	}
}
