/*
 * Checks license item values against two RSA signatures backed by a three-certificate chain. It
 * also computes a SHA digest that binds a file's bytes to selected items. setCertificatePem must
 * fill the root, CA and issuer static PEM fields before verifyLicense runs, because
 * loadCertificates parses all three. Both public entry points sort the caller's vector in place
 * with LicenseItemComparator.
 */
package oz.system2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

import oz.util.OZBase64;
import oz.util.OZServerSystem;
import oz.util.StringUtil;

public class LicenseVerifier{
	static String rootCert;
	static String caCert;
	static String issuerCert;
	
	
	/**
	 * Joins the sorted values, each followed by a colon, and ends with FORCS, so values A and B
	 * give "A:B:FORCS". A broken certificate chain throws, while a signature or identity mismatch
	 * returns false.
	 */
	public static boolean verifyLicense( Vector p_items, String p_issuerSignature, String p_caSignature, String p_licensePath ) throws Exception{
		Collections.sort( p_items, new LicenseItemComparator() );
		StringBuffer l_sbuf = new StringBuffer();
		for( int i = 0; i < p_items.size(); i++ ){
			LicenseItem l_item = (LicenseItem)p_items.elementAt(i);
			l_sbuf.append( l_item.getValue() + ":" );
		}
		l_sbuf.append( "FORCS" );
		String l_lines = l_sbuf.toString();
		
		X509Certificate[] l_certs = loadCertificates( p_licensePath ) ;

		X509Certificate l_rootCert = l_certs[0];
		X509Certificate l_caCert = l_certs[1];
		X509Certificate l_issuerCert = l_certs[2];
		
		// The root must be self-signed, the CA must be signed by the root, and the issuer must be
		// signed by the CA.
		l_rootCert.verify( l_rootCert.getPublicKey() );
		l_caCert.verify( l_rootCert.getPublicKey() );
		l_issuerCert.verify( l_caCert.getPublicKey() );
		
		boolean l_ret = verifySignature( l_issuerCert.getPublicKey(), l_lines, p_issuerSignature );
		// The CA signature covers the item text plus the issuer signature after a <<< separator,
		// so it vouches for both; && skips later checks once one fails.
		l_ret = l_ret && verifySignature( l_caCert.getPublicKey(), l_lines+"<<<"+p_issuerSignature, p_caSignature );
		// Compares the root's Subject Key Identifier extension, starting at offset 4 to pass its
		// two nested DER octet-string headers, with a fixed value. A root without that extension
		// gives null here and the call throws.
		l_ret = l_ret && regionEquals( OZBase64.decode("uRhNSfdUeaVpbcNdFMcrzWV9BB0="), 0, l_rootCert.getExtensionValue("2.5.29.14"), 4 );
		// Pins the root by the two's-complement bytes of its serial number.
		l_ret = l_ret && regionEquals( OZBase64.decode("K6cCSw=="), 0, l_rootCert.getSerialNumber().toByteArray(), 0 );
		return l_ret;
	}
	
	/**
	 * l_i stays -1 when the regions differ in length, which forces false. For a 20-byte b1 and a
	 * 24-byte b2 at offset 4, b1[i] is compared with b2[i+4] for i from 0 to 19. The result is
	 * true only if no byte breaks the loop.
	 */
	private static boolean regionEquals( byte[] b1, int off1, byte[] b2, int off2 ){
		int l_i = -1;
		if( b1.length-off1==b2.length-off2 ){
			for( l_i = 0 ; l_i<b1.length; l_i++ ){
				if( b1[l_i+off1] != b2[l_i+off2] ) break;
			}
		}
		return l_i == b1.length-off1;
	}
	
	
	/**
	 * Wraps a bare base64 body in PEM BEGIN and END lines. Any other type string is ignored.
	 */
	public static void setCertificatePem( String p_certType, String p_pemStr){
		String l_beginCert = "-----BEGIN CERTIFICATE-----";
		String l_endCert = "-----END CERTIFICATE-----";
		if( ("ROOT").equals(p_certType) ){
			rootCert= l_beginCert+ "\n";
			rootCert= rootCert + p_pemStr + "\n";
			rootCert= rootCert+ l_endCert + "\n";
		} else if( ("CA").equals(p_certType) ){
			caCert= l_beginCert + "\n";
			caCert= caCert+ p_pemStr + "\n";
			caCert= caCert + l_endCert + "\n";
		} else if( ("ISSUER").equals(p_certType) ){
			issuerCert= l_beginCert + "\n";
			issuerCert= issuerCert  + p_pemStr + "\n";
			issuerCert= issuerCert + l_endCert + "\n";
		}
	}
	
	/**
	 * Returns the root, CA and issuer certificates in slots 0, 1 and 2, taking only the first
	 * certificate parsed from each PEM string. A PEM field left null makes getBytes throw.
	 */
	private static X509Certificate[] loadCertificates( String p_licensePath ) throws Exception {
		X509Certificate[] l_certs = null;
		try{
			// BouncyCastle is loaded by reflection and registered only when the 1.5-or-older flag
			// is set.
			if( OZServerSystem.IS_15_UNDER ) Security.addProvider( 
					(Provider)Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance() );
			BufferedReader l_br = null;
			String l_prov = null;
			CertificateFactory l_cf = null;
			File l_license = new File(p_licensePath);
			String l_proFileUrl ="";
			// An optional license.provider file beside the license names the certificate provider
			// on its first line. If it is absent, unreadable or empty, the default X.509 factory
			// is used.
			l_proFileUrl = l_license.getParent() + File.separator  + "license.provider";
			File l_file = new File( l_proFileUrl );
			if(  l_file.exists() ){
				try{
					l_br = new BufferedReader( new FileReader(l_proFileUrl) );
					l_prov = l_br.readLine();
				} catch( Exception e ){
					l_prov = null;
				} finally{
					if( l_br != null ) try{ l_br.close(); }catch( IOException  ioe ){ }
				}
			}
			if( StringUtil.isEmpty(l_prov) )	l_cf = CertificateFactory.getInstance("X.509");
			else	l_cf = CertificateFactory.getInstance("X.509", l_prov );
			
			l_certs = new X509Certificate[3];
			X509Certificate[] l_certs2 = null;
			l_certs2 = (X509Certificate[])l_cf.generateCertificates( 
						new ByteArrayInputStream( rootCert.getBytes() )
						).toArray( new X509Certificate[0] );
			l_certs[0] = l_certs2[0];
			l_certs2 = (X509Certificate[])l_cf.generateCertificates( 
						new ByteArrayInputStream( caCert.getBytes() )
						).toArray( new X509Certificate[0] );
			l_certs[1] = l_certs2[0];
			l_certs2 = (X509Certificate[])l_cf.generateCertificates( 
						new ByteArrayInputStream( issuerCert.getBytes() )
						).toArray( new X509Certificate[0] );
			l_certs[2] = l_certs2[0];
		} catch ( Exception e ){
			throw e;
		}
		return l_certs;
	}

	/**
	 * Verifies SHA1withRSA over the UTF-8 bytes. Any failure, including malformed base64, is
	 * printed and reported as false.
	 */
	private static boolean verifySignature( PublicKey p_publicKey, String p_toBeSigned, String p_signature ) {
		try{
			Signature l_signature = Signature.getInstance( "SHA1withRSA" );
			l_signature.initVerify( p_publicKey );
			l_signature.update( p_toBeSigned.getBytes( "UTF-8" ) );
			return l_signature.verify( OZBase64.decode(p_signature) );
		} catch( Exception f ){ f.printStackTrace(); return false; }
	}
	
	/**
	 * Reads the whole file, appends item text in UTF-8, and returns the uppercase hex SHA digest
	 * of the combined bytes. For SPECIAL-VERSION 1000, which is also the value when it is absent
	 * or not an integer, only the four USE/FOR flags are kept. For any other number, every item
	 * except four named ones is kept. Each kept item is written as name=value followed by a colon.
	 */
	public static String computeLicenseDigest( String p_filePath, Vector p_items  ) throws NoSuchAlgorithmException, IOException {
		ByteArrayOutputStream l_baos = null;
		BufferedInputStream l_bis = null;
		try{
		    l_baos = new ByteArrayOutputStream();
		    l_bis = new BufferedInputStream( new FileInputStream(p_filePath) ) ;

		    byte[] l_zipBuf = new byte[1024];
		    int l_readLen = -1;
		    while( (l_readLen = l_bis.read(l_zipBuf)) > 0 ){
		    	l_baos.write( l_zipBuf, 0, l_readLen );
		    }
		    int l_version = 1000;
		    Collections.sort( p_items, new LicenseItemComparator() );
		    StringBuffer l_ic = null;
		    
		    for( int i = 0; i < p_items.size(); i++ ){
		    	LicenseItem l_item = (LicenseItem)p_items.elementAt(i);
		    	// The first SPECIAL-VERSION in sorted order wins, matched without regard to case.
		    	if( l_item.getName().equalsIgnoreCase( "SPECIAL-VERSION" ) ){
		    		try{
		    			l_version = Integer.parseInt(l_item.getValue() );
		    		} catch ( NumberFormatException l_pe ){
		    			l_version = 1000;
		    		}
		    		break;
		    	}
		    }
		    
		    l_ic = new StringBuffer();
		    if( l_version == 1000 ){
		    	for( int i = 0; i < p_items.size(); i++ ){
		    		LicenseItem l_item = (LicenseItem)p_items.elementAt(i);
		    		
		    		if( l_item.getName().equalsIgnoreCase( "USE-WEBSERVICE" ) 
		    			|| l_item.getName().equalsIgnoreCase( "USE-CLEARQUEST" )
		    			|| l_item.getName().equalsIgnoreCase( "USE-SERVERBIND" )
		    			|| l_item.getName().equalsIgnoreCase( "FOR-ALLOW" ) ){
		    			l_ic.append( l_item.getName() + "=" + l_item.getValue() + ":" ); 
		    		}
		    	}
		    }else {
		    	for( int i = 0; i < p_items.size(); i++ ){
		    		LicenseItem l_item = (LicenseItem)p_items.elementAt(i);
		    		
		    		if( l_item.getName().equalsIgnoreCase( "PRODUCT-VERSION" ) 
			    			|| l_item.getName().equalsIgnoreCase( "MODULEPATH" )
			    			|| l_item.getName().equalsIgnoreCase( "SPECIAL-VERSION" )
			    			|| l_item.getName().equalsIgnoreCase( "KEY" ) ) continue;

		    		l_ic.append( l_item.getName() + "=" + l_item.getValue() + ":" ); 
		    	}	    
		    }
		    l_ic.append("FORCS");
		    byte[] l_lic = l_ic.toString().getBytes( "UTF-8" );
		    l_baos.write( l_lic, 0, l_lic.length);
		    
		    l_baos.flush();
		    return new ShaDigest().computeSha( l_baos.toByteArray() );
		} catch (FileNotFoundException e ) {
		    // A missing file is rethrown as a plain IOException carrying the original message
		    // text.
		    throw new IOException(e.toString());
		} finally{
			if( l_bis != null ) try{ l_bis.close(); }catch( IOException  ioe ){ }
			if( l_baos != null ) try{ l_baos.close(); }catch( IOException  ioe ){ }
		}
	}
}
