package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.policy.ExceptionFactory;
import oz.framework.qrcode.QRCodeException;
import oz.framework.qrcode.QRCodeVerifier;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class FrameworkRequestQRCode extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog logCat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestQRCode");
	protected static final OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "FrameworkRequestQRCode");
	
	protected OZLog cat = null;
	protected String inputData = "";
	protected String statickey = "";


	public FrameworkRequestQRCode(){
		setClassName("oz.framework.cp.message.FrameworkRequestQRCode");
	}
	
	  public void setInputData(final String inputData) {
	  	this.inputData = inputData;
	  }	
	  
	    public void setStatickey(final String statickey) {
	        this.statickey = statickey;
	    }

	  public String getInputData() {
	  	return inputData;
	  }
	  public String getStatickey() {
		  return statickey;
	    }
	
	private ResourceManager resourceManager = ResourceManager.getInstance();
	FrameworkResponseQRCode response = new FrameworkResponseQRCode();
	

	@Override
	public void fetchMessage(final OZDataOutputStream oos, final OZHttpServer server, final OZHttpServletRequest request) throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");
			cat.debug(getTaskID()+"Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
			
			response.setServiceType(getServiceType());
			response.setType(getType());

			
			translateEnv(response.getEnvironment());
			
			
			switch(getType()){			
			case 1930:
				ResourceManager.getInstance().getQRcodeManager();
		        QRCodeVerifier verify = new QRCodeVerifier();
		        response.setResult(verify.verify(inputData,statickey));
		        response.write(oos);
		        break;
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,"Requested service is not supported in this version");
			}

			
		} catch (QRCodeException oe) {
			cat.error("Exception occured during fetching",oe);
			throw new OZCPException(oe.getCode(), oe.getMessage());
		} catch (Exception e) {
			cat.error("Exception occured during fetching",e);
			throw ExceptionFactory.createCpException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage(), e);
		} finally {
			if(!StringUtil.isEmpty(this.getForceDebug())) {
				OZThreadLocal.unset();
			}
		}
	}
	
	public void read(final OZDataInputStream ois) throws java.io.IOException, OZCPException {
		try{
			env.read(ois);
			if(!StringUtil.isEmpty(this.getForceDebug())) {
				OZThreadLocal.set(this.getForceDebug());
				forceDebug.setPriority("FORCEDEBUG");
				cat = forceDebug;
			} else {
				cat = logCat;
			}
			
			setType(ois.readInt());
			logCat.debug("setType="+getType());
			switch (type ){			
			case 1930:
				this.setInputData(ois.readString());
				this.setStatickey(ois.readString());
				break;
			default:
				
			}
		}catch(IOException ex){
			if( cat == null){
				logCat.error("Error occured during reading Message via network", ex);				
			}else {
				cat.error("Error occured during reading Message via network", ex);
			}
			throw ex;
		}
	}	
	
	@Override
	public void write(final OZDataOutputStream oos) throws java.io.IOException, OZCPException {
		try{
			
			oos.writeString(getClassName());
			
			env.write(oos);
			oos.writeInt(getType());
			switch (type ) {
			case 1930:
				oos.writeString(this.getInputData());
				oos.writeString(this.getStatickey());
				break;
			default:
				
			}
			
			oos.flush();
		}catch(IOException ex){
			cat.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
