package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.dgc.VMID;
import java.security.SecureRandom;

import oz.OZThreadLocal;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.html2eForm.Html2OZService;
import oz.scheduler.main.PropertiesManager;
import oz.server.LicenseHandler;
import oz.util.StreamUtils;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

/**
 * Request message for HTML conversion. read stores the uploaded HTML on disk under a newly
 * generated token, and fetchMessage answers through Html2OZService.
 */
public class OZSCHDRequestHtml2eForm extends OZSCHDRequestAbstract implements IMessageConst{

	/**
	 * The OZLog4J for logging
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestHtml2eForm");

	/**
	 * Servername and port no will be transferred
	 */
	private ServerInfo serverInfo;

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * Sets serverInfo
	 * @param serverInfo
	 *            ServerName and Port
	 */
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	private int type;
	private String tokenId = "";
	private String categoryName = "";
	private byte[] contents = null;
	private long timeOut = 0;
	
	
	/**
	 * consturcor
	 */
	public OZSCHDRequestHtml2eForm() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestHtml2eForm");
	}
	
	/**
	 * get token
	 * @return String, the Token
	 */
	public String getTokenID(){
		return tokenId;
	}
	
	/**
	 * set token
	 * @param tokenId	token
	 */
	public void setTokenID(String tokenId){
		this.tokenId = tokenId;
	}
	
	/**
	 * get category name
	 * @return String, the category name
	 */
	public String getCategoryName(){
		return categoryName;
	}
	
	/**
	 * set catgory name
	 * @param name string , category name
	 */
	public void setCategoryName(String name){
		this.categoryName = name;
	}
	
	/**
	 * get byte array of contents
	 * @return byte[]	binary
	 */
	public byte[] getContents(){
		return contents;
	}
	
	/**
	 * set byte array
	 * @param contents	byte[], the contents
	 */
	public void setContents(byte[] contents){
		this.contents = contents;
	}
	
	/**
	 * get type
	 * @return	int type
	 */
	public int getType() {
		return type;
	}

	/**
	 * set type
	 * @param type int type
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * set time out
	 * @param timeOut	long type
	 */
	public void setTimeOut(long timeOut){
		this.timeOut = timeOut;
	}

	/**
	 * Processes Message, sends result to client
	 * 
	 * @param dout
	 *            OZDataOutputStream communicated via network
	 * @throws SchedulerException
	 *             occurs when processing Message is failed
	 * @throws IOException
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dout) throws SchedulerException, IOException {
		// Any exception is caught below and rethrown with code 20701000 and its original message.
		// This includes the license and access SchedulerExceptions thrown here.
		try {
			if (LicenseHandler.isHtml5Manager) {
				throw new SchedulerException(270006001, "Scheduler server license does not exist.");
			}
			if (!PropertiesManager.isAccessDenied()) {
				throw new SchedulerException(20702001, "This request is not allowed.");
			}
			logger.debug("Reading Message is successfully completed");

			// Set return value
			OZSCHDResponseHtml2eForm out = new OZSCHDResponseHtml2eForm();
			out.setVersion(getVersion());
			out.setType(getType());
			logger.debug("Function Type [" + getTypeName(getType()) + "]");
			Html2OZService service = Html2OZService.getInstance();
			
			// Types outside these five write a response that carries only version and type.
			switch(type){
			case REQUEST_ASYNC_HTML2EFORM:
				// A lookup failure is only logged, and the response is still written without a
				// token set by this call.
				try{
					out.setTokenID(service.lookup(categoryName, tokenId));
				}catch(Exception e){
					logger.error(e.getMessage(), e);
				
				}
				break;
			case CHECK_ASYNC_HTML2EFORM:
				out.setStatus(service.isValid(tokenId));
				break;
			case GET_ASYNC_HTML2EFORM:
				out.setFileName(service.fetch(tokenId));
				break;
			case REQUEST_SYNC_HTML2EFORM:
				out.setFileName(service.lookupWithTimeout(categoryName, tokenId, timeOut));
				break;
			case GET_ASYNC_HTML2EFORM_TIMEOUT:
				out.setFileName(service.fetchWithTimeout(tokenId, timeOut));
				break;
			}
			
			out.write(dout);
			dout.flush();

		} catch ( Exception e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(20701000, e.getMessage());

		}finally{
			// Runs on every path, so the thread's OZThreadLocal state is cleared even when
			// fetching fails.
			OZThreadLocal.unset();
		}
		
	}

	/**
	 * Reads Message from in
	 * 
	 * @param in
	 *            OZDataInputStream of Message communicated via network
	 * @throws IOException
	 *             when error occurs during reading via network
	 */
	@Override
	public void read(OZDataInputStream in) throws IOException {

		try {
			super.read(in);
			// Message Type
			this.type = in.readInt();
			serverInfo = new ServerInfo();
			serverInfo.read(in);

			FileOutputStream fileStream = null;

			switch (type) {
			
			case REQUEST_ASYNC_HTML2EFORM:
				// The token must be generated before the file is opened, because generateToken
				// creates the token directory the HTML file goes into.
				this.tokenId = generateToken();
				this.categoryName = in.readString();
				try {
					// The file lands at repository/token/token.html, beside repository/token/temp
					// made by generateToken.
					fileStream = new FileOutputStream(PropertiesManager.getHtml2OZRepositoryPath() + File.separator + tokenId + File.separator + tokenId +".html");	
					StreamUtils.copyStream(StreamUtils.readGzipItem(in), fileStream);
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				}finally{
					StreamCloser.closeQuietly(fileStream);
				}
				break;
			case CHECK_ASYNC_HTML2EFORM:
			case GET_ASYNC_HTML2EFORM:
				this.tokenId = in.readString();
				break;
			case REQUEST_SYNC_HTML2EFORM:
				// Fields are read in the order write sends them: category, timeout, then the
				// compressed content. The token is never on the wire for request types, because
				// the reading side generates it.
				this.tokenId = generateToken();
				this.categoryName = in.readString();
				timeOut = in.readLong();
				try {
					fileStream = new FileOutputStream(PropertiesManager.getHtml2OZRepositoryPath() + File.separator + tokenId + File.separator + tokenId +".html");	
					StreamUtils.copyStream(StreamUtils.readGzipItem(in), fileStream);
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				}finally{
					StreamCloser.closeQuietly(fileStream);
				}
				break;
			case GET_ASYNC_HTML2EFORM_TIMEOUT:
				this.tokenId = in.readString();
				this.timeOut = in.readLong();
				break;
			}

		} catch (IOException e) {
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}

	}

	
	/**
	 * Writes Message
	 * 
	 * @param out
	 *            OZDataOutputStream of Message communicated via network
	 * @throws IOException
	 *             when error occurs during sending via network
	 */
	@Override
	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		serverInfo.write(out);
		
		switch (type) {
		case REQUEST_ASYNC_HTML2EFORM:
			out.writeString(this.categoryName);
			// contents must be non-null for both request types. No token is written, because the
			// reader creates its own.
			StreamUtils.writeZipItem(out, new ByteArrayInputStream(this.contents));
			break;
		case CHECK_ASYNC_HTML2EFORM:
		case GET_ASYNC_HTML2EFORM:
			out.writeString(this.tokenId);
			break;
		case REQUEST_SYNC_HTML2EFORM:
			out.writeString(this.categoryName);
			out.writeLong(this.timeOut);
			StreamUtils.writeZipItem(out, new ByteArrayInputStream(this.contents));
			break;
			
		case GET_ASYNC_HTML2EFORM_TIMEOUT:
			out.writeString(this.tokenId);
			out.writeLong(this.timeOut);
			break;
		}
	}
	
	/**
	 * generate token id for converting Html2OZ
	 * @return the token, whose directory has been created in the repository
	 */
	private synchronized String generateToken() throws IOException{
		String randomToken = "";
		boolean isCreateSuccess = false;
		
		
		for(int i =0; i < 100 ; i++ ){
			VMID vmid = new VMID();
			String vmidAddr = vmid.toString();
			int addrIdx = vmidAddr.lastIndexOf(":");
			vmidAddr = vmidAddr.substring(addrIdx+1);
			// The token joins the current millis, the text after the last ':' of the VMID string,
			// and six random characters. For example, 1234567890123, "abc" and "7QK2A9" give
			// "1234567890123abc7QK2A9".
			randomToken = System.currentTimeMillis() + vmidAddr + randomString(6);
			
			String ozRepository = PropertiesManager.getHtml2OZRepositoryPath() + File.separator +	randomToken + File.separator	+ "temp";
			File dir = new File(ozRepository);
			
			if(!dir.exists()){
				isCreateSuccess = true;
				makeDirectory(ozRepository);
				break;
			}
		}
		
		if(!isCreateSuccess){
			throw new IOException("Token creation failed");
		}
		
		return randomToken;
	}
	
	
	/**
	 * Each character is, with equal chance, a digit 0-9 or an uppercase letter A-Z (65 is 'A').
	 * Length 6 gives strings like "7QK2A9".
	 */
	private String randomString(int length){
		StringBuilder randomString = new StringBuilder();
		SecureRandom r = new SecureRandom();
		
		for(int i = 0 ; i  < length; i++){
			boolean b = r.nextBoolean();
			if(b){
				randomString.append(r.nextInt(10));
			}else{
				randomString.append((char)(r.nextInt(26)+65));
			}
		}
		
		return randomString.toString();
	}
	
	
	/**
	 * Make directory,If required including parent directory.
	 * 
	 * @param targetDirectoryName :
	 * 			Name of the directory to be created
	 * @throws IOException :
	 * 			Directory can't be created.
	 */
	private void makeDirectory(String targetDirectoryName)  throws IOException {

		// A null name is ignored without error. A name shorter than two characters fails in the
		// substring below.
		if (targetDirectoryName == null) return;

		File tmpFile = null;
		// A leading pair of backslashes marks a UNC path. It is kept out of normalization so it
		// survives unchanged.
		if (targetDirectoryName.substring( 0, 2 ).equalsIgnoreCase( "\\\\" )) {
			tmpFile = new File( "\\\\"+PathNormalizer.normalize( targetDirectoryName.substring( 2 ) ));
		} else {
			tmpFile = new File( PathNormalizer.normalize( targetDirectoryName ) );
		}

		if(!tmpFile.exists()){
			// A false result from mkdirs is only an error if the directory is still missing, for
			// example when another thread created it in the meantime.
			if(tmpFile.mkdirs()==false){
				if(false==tmpFile.exists()){
					throw new IOException(targetDirectoryName+": Can't make directory");
				}
			}
		}
	}
}
