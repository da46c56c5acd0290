package oz.system2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the licence file (license/ozlicense.xml):
 *
 * <pre>
 * &lt;ozlicense&gt;
 *   &lt;certificate type="ROOT|CA|ISSUER"&gt;base64 body of the X.509 certificate&lt;/certificate&gt;
 *   &lt;license product="OZ-SERVER-FRAMEWORK-SERVLET"&gt;
 *     &lt;item name="PRODUCT-VERSION" value="9.0"/&gt;
 *     &lt;item name="KEY1" value="..."/&gt; ...
 *   &lt;/license&gt;
 * &lt;/ozlicense&gt;
 * </pre>
 *
 * The certificates go to LicenseVerifier, which checks the licences' signatures against them;
 * the licences of the asked products are returned and kept in oz.framework.license.LicenseInfo.
 */
public class LicenseParser {

	public LicenseParser() {
	}

	public LicenseInfo[] parse(String licensePath, String[] productNames, String specialTag) throws LicenseException {
		return parse(licensePath, productNames, new String[] { specialTag });
	}

	/**
	 * The licences of the file whose product is one of productNames or specialNames, in file
	 * order. A file that is missing, unreadable or holds none of them is refused.
	 */
	public LicenseInfo[] parse(String licensePath, String[] productNames, String[] specialNames) throws LicenseException {
		File file = new File(licensePath);
		if (!file.isFile())
			throw new LicenseException(13001010, "License file is not found : " + licensePath);

		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
		} catch (Exception e) {
			throw new LicenseException(13001011, "Fail to read license file : " + licensePath + " : " + e.getMessage(), e);
		}

		NodeList certs = doc.getElementsByTagName("certificate");
		for (int i = 0; i < certs.getLength(); i++) {
			Element cert = (Element) certs.item(i);
			LicenseVerifier.setCertificatePem(cert.getAttribute("type").trim().toUpperCase(), cert.getTextContent().trim());
		}

		List result = new ArrayList();
		NodeList licenses = doc.getElementsByTagName("license");
		for (int i = 0; i < licenses.getLength(); i++) {
			Element lic = (Element) licenses.item(i);
			String product = lic.getAttribute("product").trim();
			if (!contains(productNames, product) && !contains(specialNames, product))
				continue;

			LicenseInfo info = new LicenseInfo(product);
			NodeList items = lic.getElementsByTagName("item");
			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				info.addItem(item.getAttribute("name").trim(), item.getAttribute("value"));
			}
			result.add(info);
		}

		if (result.isEmpty())
			throw new LicenseException(13001012, "No license is registered for this product in " + licensePath);

		LicenseInfo[] infos = (LicenseInfo[]) result.toArray(new LicenseInfo[result.size()]);
		oz.framework.license.LicenseInfo.setLicenses(infos);
		return infos;
	}

	private static boolean contains(String[] names, String name) {
		if (names == null)
			return false;
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i]))
				return true;
		}
		return false;
	}
}
