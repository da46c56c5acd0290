/*
 * Produces OZD and OZU report output through one OZDMaker and adds saving to a file on top of its
 * stream methods. Constructors create the maker from either a host, port and password, or an admin
 * host and startup name. Each can optionally take ssl, an enableVersion flag and a subDir. Setters
 * and add methods pass form parameters, ODI paths and ODI field values to that maker, and the get
 * methods return the stream it produces. The save methods fetch such a stream, create the
 * destination's parent folders and copy the bytes into the file.
 */
package oz.framework.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.odm.OZDataSetInfo;
import oz.framework.odm.OZODIItem;
import oz.framework.odm.OZParameter;
import oz.framework.odm.OZReportParameter;
import oz.util.path.PathNormalizer;
import oz.util.StreamUtils;

public class Module {
	/**
	 * Assigned by each constructor, and every forwarded call and save method goes through this one
	 * instance. As a result, values added earlier reach the same maker that later returns the OZD.
	 */
	private OZDMaker ozdMaker = null;

	public Module(String host, int admin_port, String admin_userid, String admin_password, boolean ssl) throws OZCPException {
		ozdMaker = new OZDMaker(host, admin_port, admin_userid, admin_password, ssl);
	}

	public Module(String host, int admin_port, String admin_userid, String admin_password, boolean ssl, String subDir) throws OZCPException {
		ozdMaker = new OZDMaker(host, admin_port, admin_userid, admin_password, ssl, subDir);
	}

	/**
	 * Chains with ssl false, which reaches the OZDMaker constructor that takes no subDir.
	 */
	public Module(String host, int admin_port, String admin_userid, String admin_password) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false);
	}

	public Module(String host, int admin_port, String admin_userid, String admin_password, String subDir) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, subDir);
	}

	/**
	 * With two booleans the second one is enableVersion, not raw data as in the similarly shaped
	 * Mail and Monitor constructors.
	 */
	public Module(String host, int admin_port, String admin_userid, String admin_password, boolean ssl, boolean enableVersion) throws OZCPException {
		ozdMaker = new OZDMaker(host, admin_port, admin_userid, admin_password, ssl, enableVersion, null);
	}

	public Module(String host, int admin_port, String admin_userid, String admin_password, boolean ssl, boolean enableVersion, String subDir) throws OZCPException {
		ozdMaker = new OZDMaker(host, admin_port, admin_userid, admin_password, ssl, enableVersion, subDir);
	}

	public Module(String admin_host, String startup_name, String admin_userid, boolean rawData) throws OZCPException {
		ozdMaker = new OZDMaker(admin_host, startup_name, admin_userid, rawData);
	}

	public Module(String admin_host, String startup_name, String admin_userid, boolean rawData, String subDir) throws OZCPException {
		ozdMaker = new OZDMaker(admin_host, startup_name, admin_userid, rawData, subDir);
	}

	/**
	 * Chains with rawData false and subDir null.
	 */
	public Module(String admin_host, String startup_name, String admin_userid) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, null);
	}

	public Module(String admin_host, String startup_name, String admin_userid, String subDir) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, subDir);
	}

	/**
	 * Here the two booleans are rawData and then enableVersion; none of the startup-name
	 * constructors offers ssl.
	 */
	public Module(String admin_host, String startup_name, String admin_userid, boolean rawData, boolean enableVersion) throws OZCPException {
		ozdMaker = new OZDMaker(admin_host, startup_name, admin_userid, rawData, enableVersion);
	}

	public Module(String admin_host, String startup_name, String admin_userid, boolean rawData, boolean enableVersion, String subDir) throws OZCPException {
		ozdMaker = new OZDMaker(admin_host, startup_name, admin_userid, rawData, enableVersion, subDir);
	}

	public void setMemoAllowed(boolean AllowedMemo){
		ozdMaker.setMemoAllowed(AllowedMemo);
	}

	public void setPassword(String password){
		ozdMaker.setPassword(password);
	}

	public void addParameter(String name, String value) {
		ozdMaker.addParameter(name, value);
	}

	public void addApplicationParameter(String applicationName,
			String applicationParameter) {
		ozdMaker.addApplicationParameter(applicationName, applicationParameter);
	}

	/**
	 * ODI의 Path를 등록 후 addODIParameter() 함수로 등록된 ODI에 필드(Parameter)를 추가 할 수 있다.
	 * @param odiname ODI의 이름
	 * @param odiPathAndFileName ODI의 위치와 이름
	 * @throws IllegalArgumentException ODI의 Path가 올바르지 않은 경우 에러를 발생한다.
	 */
	public void registODIPath(String odiname, String odiPathAndFileName) throws IllegalArgumentException{
		ozdMaker.registODIPath(odiname, odiPathAndFileName);
	}

	public void addODIParameter(String odiName, String strName, String strValue){
		ozdMaker.addODIParameter(odiName, strName, strValue);
	}

	/**
	 * The stream is fetched first, so a maker error is raised before any folder or file is created
	 * on disk.
	 */
	public void saveOZD(String destFilePathAndName, String ozrFileName, String ozrPath) throws OZCPException {
        InputStream fi = null;
		try {
			fi = ozdMaker.getOZD(ozrFileName, ozrPath);
			createParentDirectories(destFilePathAndName);
			FileOutputStream fos = new FileOutputStream(destFilePathAndName);
			// OZDMaker.copy is a static helper that is given the maker's stream and the newly
			// opened file.
			OZDMaker.copy(fi, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Rewraps every failure in a new OZCPException built from the message alone. This
			// covers an OZCPException from the maker and an unchecked exception from the path
			// handling.
			throw new OZCPException(e.getMessage());
		}
        finally{if(fi!=null)try{fi.close();}catch(Exception e){}
        }
	}

	/**
	 * Overload that also takes a Hashtable gPool and passes it through as given; unlike the
	 * three-argument form, it declares OZCPException.
	 */
	public void addODIParameter(String odi_name, String param_name, String param_value ,Hashtable gPool)throws OZCPException{
		ozdMaker.addODIParameter(odi_name, param_name, param_value, gPool);
	}

	/**
	 * Finds the folder by normalizing the path and cutting it at the last '/'; for a normalized
	 * D:/out/a.ozd the folder is D:/out, and mkdirs also creates any missing ancestors.
	 */
	private void createParentDirectories(String destFilePathAndName){
		String destFileFullName = PathNormalizer.normalize(destFilePathAndName);
		// If no '/' remains after normalizing, lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException. The catch blocks in the maker-based save methods turn
		// that into OZCPException.
		File dir = new File(destFileFullName.substring(0, destFileFullName.lastIndexOf("/")));
		if(!dir.exists())
			dir.mkdirs();
	}

	/**
	 * addODIParameter()를 이용하여 추가된 정보들이 적용된 OZD를 생성한다.
	 * @param ozrFileName OZR파일의 이름
	 * @param ozrPath OZR파일이 위치한 Path
	 * @return OZD 데이터가 담긴 스트림
	 */
	public InputStream getOZD(String ozrFileName, String ozrPath) throws OZCPException{
		return ozdMaker.getOZD(ozrFileName, ozrPath);
	}

	/**
	 * Follows the same steps as the three-argument saveOZD, but the maker also receives
	 * externalResources; main fills that array with http and ozp addresses.
	 */
	public void saveOZD(String sCreatedOZDPathAndName, String ozrFileName, String ozrPath, String[] externalResources) throws OZCPException {
        InputStream fi=null;
		try {
			fi = ozdMaker.getOZD(ozrFileName, ozrPath, externalResources);
			createParentDirectories(sCreatedOZDPathAndName);
			FileOutputStream fos = new FileOutputStream(sCreatedOZDPathAndName);
			OZDMaker.copy(fi, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new OZCPException(e.getMessage());
		}
		finally{if(fi!=null)try{fi.close();}catch(Exception e){}
        }
	}

	/**
	 * Follows the same steps as saveOZD, except the stream comes from getOZU, so the file written
	 * holds the OZU output.
	 */
	public void saveOZU(String createdOZUPathAndName, String ozrFileName, String ozrPath, String[] externalResources) throws OZCPException {
        InputStream fi=null;
		try {
			fi = ozdMaker.getOZU(ozrFileName, ozrPath, externalResources);
			createParentDirectories(createdOZUPathAndName);
			FileOutputStream fos = new FileOutputStream(createdOZUPathAndName);
			OZDMaker.copy(fi, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new OZCPException(e.getMessage());
		}
		finally{if(fi!=null)try{fi.close();}catch(Exception e){}
        }
	}

	public InputStream getOZD(String ozrFileName, String ozrPath, String[] externalResources) throws OZCPException{
		return ozdMaker.getOZD(ozrFileName, ozrPath, externalResources);
	}

	/**
	 * Adds canViewPrint and a gPool Hashtable, both handed to the maker as given.
	 */
	public InputStream getOZD(String ozrFileName, String ozrPath, String[] externalResources, boolean canViewPrint, Hashtable gPool) throws OZCPException{
		return ozdMaker.getOZD(ozrFileName, ozrPath, externalResources, canViewPrint, gPool);
	}

	public InputStream getOZU(String ozrFileName, String ozrPath, String[] externalResources) throws OZCPException{
		return ozdMaker.getOZU(ozrFileName, ozrPath, externalResources);
	}

	/**
	 * Swaps the argument order when delegating: callers pass bitWise first, while the maker
	 * receives ozrPath first.
	 */
	public IReportInfo addReport(String bitWise, String ozrPath) throws OZCPException {
		return ozdMaker.addReport(ozrPath, bitWise);
	}

	/**
	 * Makes the same swap and appends detailStr last.
	 */
	public IReportInfo addReport(String bitWise, String ozrPath, String detailStr) throws OZCPException {
		return ozdMaker.addReport(ozrPath, bitWise, detailStr);
	}

	/**
	 * Unlike the other getOZD forms, this one names no report; in this class only addReport hands
	 * report paths to the maker without producing output.
	 */
	public InputStream getOZD() throws OZCPException {
		return ozdMaker.getOZD();
	}

	public void saveOZD(String sCreatedOZDPathAndName) throws OZCPException {
		// getOZD runs before the try, so its OZCPException propagates unchanged instead of being
		// rewrapped.
		InputStream fi = ozdMaker.getOZD();
		OutputStream os =null;
		try {
			// Only IOException is caught here, so an unchecked exception from
			// createParentDirectories propagates as is, unlike in the other save methods.
			createParentDirectories(sCreatedOZDPathAndName);
            // Buffered, unlike the other save methods, and copied with StreamUtils.copyStream
            // instead of OZDMaker.copy.
            os = new BufferedOutputStream(new FileOutputStream(sCreatedOZDPathAndName));
            StreamUtils.copyStream(fi, os);
            os.flush();
        } catch (IOException e1) {
            throw new OZCPException(e1.getMessage());
        }finally{
			// Closes the file stream on both the success and the failure path.
			StreamUtils.closeQuietly(os);
		}
	}

	/**
	 * This query and the three after it each take the same ozrFileName and ozrPath pair that
	 * getOZD takes.
	 */
	public OZReportParameter getOZReportParameter(String ozrFileName, String ozrPath) throws OZCPException{
		return ozdMaker.getOZReportParameter(ozrFileName, ozrPath);
	}

	public OZParameter[] getODIParameter(String ozrFileName, String ozrPath) throws OZCPException{
		return ozdMaker.getODIParameter(ozrFileName, ozrPath);
	}

	public OZODIItem[] getOZQReportParameter(String ozrFileName, String ozrPath) throws OZCPException{
		return ozdMaker.getOZQReportParameter(ozrFileName, ozrPath);
	}

	public OZDataSetInfo[] getOZReportDataSetInfo(String ozrFileName, String ozrPath) throws OZCPException {
		return ozdMaker.getOZReportDataSetInfo(ozrFileName, ozrPath);
	}

	/**
	 * Sample run against a local server; the first line it prints says the test program is not
	 * supported, yet the steps below still run.
	 */
	public static void main(String[] args) {
		System.out.println("NOT SUPPORT TEST PROGRAM");
		try {
			String ip = "203.0.113.1";
			int adminport = 8003;
			String vfsServerName = "http://203.0.113.2/oz/server";

			// Uses ssl false and enableVersion true, with admin as both the user id and the
			// password.
			Module cpc = new Module("127.0.0.1", 8003, "admin", "admin", false, true);

			// Each ODI is registered under a name here before addODIParameter uses that name as
			// its odiName.
			cpc.registODIPath("OZP_PARAM", "/test/OZP_PARAM.odi");			//등록
			cpc.registODIPath("OZP_DB", "/test/OZP_DB.odi");				//등록
			cpc.addParameter("FORM_PARAM1", "COCO 폼 파라미터 1");
			cpc.addParameter("FORM_PARAM2", "COCO 폼 파라미터 2");
			cpc.addODIParameter("OZP_PARAM" ,"ODI_PARAM1", "테스트 ODI 파라미터 1");	//필드 변경
			cpc.addODIParameter("OZP_PARAM", "ODI_PARAM2", "테스트 ODI 파라미터 2");	//필드변경
			cpc.addODIParameter("OZP_DB", "condition", "KIA");						//필드변경

			String[] externalResources = {
					"http://203.0.113.3/img/ban_center.gif",
					"http://203.0.113.3/img/img_interview.gif",
					"ozp://img/netiq.gif",
					"ozp://img/credos.gif",
					"ozp://img/enterprise.gif",
					"ozp://img/sephia.gif"
			};

			//ozd 생성
			cpc.setMemoAllowed(true);
			// Writes to a fixed path on drive D and passes "/" as the report path; its parent
			// folder is created before the file is opened.
			cpc.saveOZD("D:/OZP_TEST_20050906.ozd", "OZP_TEST.ozr", "/", externalResources);


		}  catch (Exception e) {
			// Any failure, including one from connecting, is only printed, so main returns
			// normally.
			e.printStackTrace();
		}
	}
}
