package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oz.framework.datasource.AttributeRegistry;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.svgviewer.SVGViewerException;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class FrameworkRequestProperties extends OZCPRequestAbstract implements OZFrameworkConst {
    protected final static OZLog cat =OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestParameterCM");

    private String dataSourceName;                  // 1515
    private String targetDataSourceName;                // 1514
    private String dataSourceVendor;                    // 1514
    private String externalModuleName ;             // 1534
    private String modifiedExternalModuleName ;     // 1533

    private String mailConfigName;                      // 1602
    private String newMailConfigName;				// 1603

    private String sapAliasName;
    private String sapAliasType;
    private String targetAliasName;

    private Properties properties;
    private SortProperties sortProperties;
    private OZAttributeList attributes;

    public void setMailAlias(String mailConfigName){
        this.mailConfigName = mailConfigName;
    }

    public void setModifiedMailAlias(String newMailConfigName){
        this.newMailConfigName = newMailConfigName;
    }

    public void setMailConfig(OZAttributeList attributes){
        this.attributes = attributes;
    }

    public FrameworkRequestProperties(){
        setClassName("oz.framework.cp.message.FrameworkRequestProperties");
    }

    public void read(OZDataInputStream ois) throws java.io.IOException {
        env.read(ois);
        setType(ois.readInt());
        int cnt = 0;

        switch(type){
        case 1502:
        case 1522:
            properties = new Properties();
            cnt = ois.readInt();

            for(int i = 0 ; i < cnt ; i++){
                properties.put(ois.readString(), ois.readString());
            }
            serviceParameter.append("properties;"+properties.size());
            break;

        case 1513:
            dataSourceName = ois.readString();
            dataSourceVendor = ois.readString();

            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("datasource name;"+dataSourceName+",datasource vendor;"+dataSourceVendor+",properties;"+attributes.count());

            break;

        case 1514:
            dataSourceName = ois.readString();
            targetDataSourceName = ois.readString();
            dataSourceVendor = ois.readString();

            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("datasource name;"+dataSourceName+",target datasource name"+targetDataSourceName+",datasource vendor;"+dataSourceVendor+",properties;"+attributes.count());

            break;

        case 1515:
            dataSourceName = ois.readString();
            serviceParameter.append("datasource name;"+dataSourceName);
            break;

        case 1518:
            this.sortProperties = StreamUtils.readProperties(ois);
            break;

        case 1532:

            externalModuleName = ois.readString();

            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("external module name;"+externalModuleName+",properties;"+attributes.count());

            break;

        case 1533:

            externalModuleName = ois.readString();
            modifiedExternalModuleName = ois.readString();

            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("external module name;"+externalModuleName+",modified external module name;"+modifiedExternalModuleName+",properties;"+attributes.count());

            break;

        case 1534:
            externalModuleName = ois.readString();

            serviceParameter.append("external module name;"+externalModuleName);
            break;

        case 1543:
            sapAliasName = ois.readString();
            sapAliasType = ois.readString();
            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("SAP alias name;"+sapAliasName+",type;"+sapAliasType+",properties;"+attributes.count());
            break;

        case 1544:
            sapAliasName = ois.readString();
            targetAliasName = ois.readString();
            sapAliasType = ois.readString();
            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("SAP alias name;"+sapAliasName+",target alias name"+targetAliasName+",type;"+sapAliasType+",properties;"+attributes.count());

            break;

        case 1545:
            sapAliasName = ois.readString();
            serviceParameter.append("SAP remove alias name;"+sapAliasName);
            break;

        case 1549:
            dataSourceName = ois.readString();
            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("datasource name;"+dataSourceName+",properties;"+attributes.count());
            break;

        case 1550:
            dataSourceName = ois.readString();
            targetDataSourceName = ois.readString();

            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("datasource name;"+dataSourceName+",target datasource name"+targetDataSourceName+",properties;"+attributes.count());
            break;

        case 1551:
            dataSourceName = ois.readString();
            serviceParameter.append("datasource name;"+dataSourceName);
            break;
            
        case 1602:
        	mailConfigName = ois.readString();
        	attributes = new OZAttributeList();
        	attributes.read(ois);
        	serviceParameter.append("mail config name;"+mailConfigName);
        	serviceParameter.append(",properties;"+attributes.count());
        	break;
        	
        case 1603:
        	mailConfigName = ois.readString();
        	newMailConfigName = ois.readString();
        	attributes = new OZAttributeList();
        	attributes.read(ois);
        	serviceParameter.append("mail config name;"+mailConfigName);
        	serviceParameter.append(",new mail config name;"+newMailConfigName);
        	serviceParameter.append(",properties;"+attributes.count());
        	break;
        	
        case 1604:
        	mailConfigName = ois.readString();
        	serviceParameter.append("mail config name;"+mailConfigName);
        	break;

        case 1911:
            sapAliasName = ois.readString();
            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("SVGVIEWER alias name;"+sapAliasName+",type;"+sapAliasType+",properties;"+attributes.count());
            break;

        case 1912:
            sapAliasName = ois.readString();
            targetAliasName = ois.readString();
            attributes = new OZAttributeList();
            attributes.read(ois);
            serviceParameter.append("SVGVIEWER alias name;"+sapAliasName+",target alias name"+targetAliasName+",properties;"+attributes.count());
            break;

        case 1913:
            sapAliasName = ois.readString();
            serviceParameter.append("SVGVIEWER remove alias name;"+sapAliasName);
            break;
        }
    }

    public void write(OZDataOutputStream oos) throws java.io.IOException {
        oos.writeString(getClassName());
        
        env.write(oos);
        oos.writeInt(getType());
        Enumeration<?> en = null;
        String key = null;

        switch(type){
        case 1502:
        case 1522:
            en = properties.propertyNames();
            oos.writeInt(properties.size());
            while(en.hasMoreElements()){
                key = (String)en.nextElement();
                oos.writeString(key);
                oos.writeString(properties.getProperty(key));
            }
            break;
        case 1513:
            oos.writeString(dataSourceName);
            oos.writeString(dataSourceVendor);
            attributes.write(oos);
            break;
        case 1514:
            oos.writeString(dataSourceName);
            oos.writeString(targetDataSourceName);
            oos.writeString(dataSourceVendor);
            attributes.write(oos);
            break;
        case 1515:
            oos.writeString(dataSourceName);
            break;

        case 1517:
            StreamUtils.writeProperties(oos, this.sortProperties);
            break;

        case 1532:
            oos.writeString(externalModuleName);
            attributes.write(oos);
            break;

        case 1533:
            oos.writeString(externalModuleName);
            oos.writeString(modifiedExternalModuleName);
            attributes.write(oos);
            break;

        case 1534:
            oos.writeString(externalModuleName);
            break;

        case 1543:
            oos.writeString(sapAliasName);
            oos.writeString(sapAliasType);
            attributes.write(oos);
            break;

        case 1544:
            oos.writeString(sapAliasName);
            oos.writeString(targetAliasName);
            oos.writeString(sapAliasType);
            attributes.write(oos);
            break;

        case 1545:
            oos.writeString(sapAliasName);
            break;

        case 1549:
            oos.writeString(dataSourceName);
            attributes.write(oos);
            break;

        case 1550:
            oos.writeString(dataSourceName);
            oos.writeString(targetDataSourceName);
            attributes.write(oos);
            break;

        case 1551:
            oos.writeString(dataSourceName);
            break;
            
        case 1602:
        	oos.writeString(mailConfigName);
        	attributes.write(oos);
        	break;
        	
        case 1603:
        	oos.writeString(mailConfigName);
        	oos.writeString(newMailConfigName);
        	attributes.write(oos);
        	break;
        	
        case 1604:
        	oos.writeString(mailConfigName);
        	break;

        case 1911:
            oos.writeString(sapAliasName);
            attributes.write(oos);
            break;

        case 1912:
            oos.writeString(sapAliasName);
            oos.writeString(targetAliasName);
            attributes.write(oos);
            break;

        case 1913:
            oos.writeString(sapAliasName);
            break;

        }
    }
    



    public void fetchMessage(OZDataOutputStream oos,OZHttpServer server, OZHttpServletRequest request) throws OZCPException {
        FrameworkResponseProperties aResp = new FrameworkResponseProperties();
        ResourceManager rmgr = ResourceManager.getInstance();
        
        cat.debug("Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
        switch(getType()){

              // the secret key request skips the admin check
              case 1554:
              break;

        default:
            try {
				if(!OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser().isCheckAdmin(sID, env.getUser())){
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM,"Check your user permission.");
				}
            } catch (OZRepositoryException e) {
                throw new OZCPException(e.getErrorCode(), e.getMessage());
            }
        }

        aResp.setType(getType());
        translateEnv(aResp.getEnvironment());

        switch(getType()){
        case 1501:
            aResp.setAttributes(rmgr.getUDLManager().getAttributes());
            break;
        case 1502:
            rmgr.getUDLManager().saveConfig(properties);
            OZAttributeList list = rmgr.getUDLManager().getAttributes();
            Enumeration<?> en = properties.propertyNames();
            String key = null;
            while(en.hasMoreElements()){
                key = (String)en.nextElement();
                list.put(key, properties.getProperty(key));
            }

            break;
        case 1521:
            aResp.setProperties(rmgr.getUSLManager().getConfiguration());
            break;
        case 1522:
            {
                rmgr.getUSLManager().setConfiguration(properties);
                Enumeration<?> names = properties.propertyNames();
                while(names.hasMoreElements()){
                    Properties configuration = rmgr.getUSLManager().getConfiguration();
                    String name = (String)names.nextElement();
                    configuration.setProperty(name, properties.getProperty(name));
                }
                break;
            }
        case 1512:
            rmgr.getDataSourceManager();
            aResp.setDictionary(AttributeRegistry.dictionary);
            break;

        case 1513:
            rmgr.getDataSourceManager().addDataSource(dataSourceName, dataSourceVendor, attributes);
            break;

        case 1514:
            rmgr.getDataSourceManager().modifyDataSource(dataSourceName,targetDataSourceName, dataSourceVendor, attributes);
            break;

        case 1515:
            rmgr.getDataSourceManager().removeDataSource(dataSourceName);
            break;

        case 1511:
        case 1531:
        case 1535:
        case 1548:
        case 1601:
        case 1701:
        case 1910:

            break;

        case 1541:
            if(rmgr.getSAPClientManager() == null)
                throw new OZCPException(OZErrorCode.COMMON_RUNTIME_ERROR,"Not supported. SAP Manager Loading error");

            aResp.setDictionary(rmgr.getSAPClientManager().getAliasList());
            break;

        case 1542:
            if(rmgr.getSAPClientManager() == null)
                throw new OZCPException(OZErrorCode.COMMON_RUNTIME_ERROR,"Not supported. SAP Manager Loading error");

            aResp.setDictionary(rmgr.getSAPClientManager().getPropertyList());
            break;

        case 1543:

            if(rmgr.getSAPClientManager() == null)
                throw new OZCPException(OZErrorCode.COMMON_RUNTIME_ERROR,"Not supported. SAP Manager Loading error");

            try {
                rmgr.getSAPClientManager().addClientPool(sapAliasName, sapAliasType, attributes);
            } catch (IOException e) {
                cat.error(e.getMessage(),e);
                throw new OZCPException(OZErrorCode.MNGR_SAP_ALIAS_ADD_ERROR,e.getMessage());
            }
            break;

        case 1544:
            if(rmgr.getSAPClientManager() == null)
                throw new OZCPException(OZErrorCode.COMMON_RUNTIME_ERROR,"Not supported. SAP Manager Loading error");

            try {
                rmgr.getSAPClientManager().modifyClientPool(sapAliasName, targetAliasName, sapAliasType, attributes);
            } catch (IOException e) {
                cat.error(e.getMessage(),e);
                throw new OZCPException(OZErrorCode.MNGR_SAP_ALIAS_MODIFY_ERROR,e.getMessage());
            }

            break;

        case 1545:
            if(rmgr.getSAPClientManager() == null)
                throw new OZCPException(OZErrorCode.COMMON_RUNTIME_ERROR,"Not supported. SAP Manager Loading error");

            try {
                rmgr.getSAPClientManager().removeClientPool(sapAliasName);
            } catch (IOException e) {
                cat.error(e.getMessage(),e);
                throw new OZCPException(OZErrorCode.MNGR_SAP_ALIAS_REMOVE_ERROR,e.getMessage());
            }

            break;

        case 1536:
            aResp.setIsExteral_module(rmgr.getExternalModuleManager().isExternalModuleEnabled());
            break;

        case 1532:
            rmgr.getExternalModuleManager().addModule(externalModuleName, attributes);

            break;

        case 1533:
            rmgr.getExternalModuleManager().modifyModule(externalModuleName, modifiedExternalModuleName, attributes);
            break;

        case 1534:

            rmgr.getExternalModuleManager().removeModule(externalModuleName);

            break;

        case 1518:
            rmgr.getSecurityPolicyManagerEx();
            SecurityPolicy.getInstance().saveProperties(this.sortProperties);
            break;

        case 1517:
            rmgr.getSecurityPolicyManagerEx();
            aResp.setSortProperties(SecurityPolicy.getInstance().getProperties());
            break;
        case 1554 :
            aResp.setSecretKey( rmgr.getSecurityPolicyManagerEx().getAesKey());
            break;
        case 1549:
            rmgr.getMongodbManager().add(dataSourceName, attributes);
            break;

        case 1550:
            rmgr.getMongodbManager().modify(dataSourceName, targetDataSourceName, attributes);
            break;

        case 1551:
            rmgr.getMongodbManager().remove(dataSourceName);
            break;
            
        case 1602:
        	rmgr.getOZMailManager().add(mailConfigName, attributes);
        	break;
        	
        case 1603:
        	rmgr.getOZMailManager().modify(mailConfigName, newMailConfigName, attributes);
        	break;
        	
        case 1604:
        	rmgr.getOZMailManager().remove(mailConfigName);
        	break;

        case 1911:

            try {
                rmgr.getSVGViewerManager().addSchedulerInfo(sapAliasName, attributes);
            } catch (SVGViewerException e) {
                cat.error(e.getMessage(),e);
                throw new OZCPException(e.getErrorCode(),e.getMessage());
            }
            break;

        case 1912:

            try {
                rmgr.getSVGViewerManager().modifySchedulerInfo(sapAliasName, targetAliasName, attributes);
            } catch (SVGViewerException e) {
                cat.error(e.getMessage(),e);
                throw new OZCPException(e.getErrorCode(),e.getMessage());
            }
            break;

        case 1913:
            try {
                rmgr.getSVGViewerManager().removeSchedulerInfo(sapAliasName);
            } catch (SVGViewerException e) {
                cat.error(e.getMessage(),e);
                throw new OZCPException(e.getErrorCode(),e.getMessage());
            }
            break;
        default:
            throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,"Requested service is not supported in this version");
       }
        try {
            aResp.write(oos);
        } catch (java.io.IOException ex) {
            cat.error("Exception occured during fetching",ex);
            throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, ex.getMessage());
        }
    }
}
