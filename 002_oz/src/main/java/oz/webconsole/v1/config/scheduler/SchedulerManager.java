/*
 * Loads a properties file of scheduler connection settings, keyed as "namespace.suffix", into an
 * OZAttributeList and publishes the loaded manager through a static instance that the constructor
 * sets. Callers then add, replace or remove the entries of one namespace, and every such change
 * rewrites the whole file through saveProperties. Writing groups the settings by namespace with
 * split, writes either the url or the ip, port and ssl values, then isAccessid and active for each
 * group. getInstance returns null until a constructor has completed, so construction must come
 * before any lookup.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * SchedulerManager 객체.
 * Scheduler 설정 파일을 읽어오며 멤버변수는 읽어온 정보가 담기게 된다.
 */
public class SchedulerManager
{
    /**
     * OZ Schedule 설정 로그
     */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerManager");

    /**
     * Suffixes only: stored keys join a namespace and a suffix with a dot, e.g. namespace "s1"
     * gives "s1.scheduler_ip".
     */
    public static final String KEY_SCHEDULER_IP = "scheduler_ip";
    public static final String KEY_SCHEDULER_PORT = "scheduler_port";
    public static final String KEY_SCHEDULER_URL = "scheduler_url";
    public static final String KEY_SCHEDULER_SSL = "ssl";
    public static final String KEY_SCHEDULER_HTTP = "http";
    public static final String KEY_SCHEDULER_ISACCESSID = "isAccessid";
    public static final String KEY_ACTIVE = "active";

    /**
     *SchedulerManager의 instance 변수
     */
    private static SchedulerManager instance = null;

    /**
     * 설정 파일의 Path
     */
    private String	configurationFileName = null;

    /**
     * Scheduler 설정 정보
     */
    private OZAttributeList managerConfig;

    /**
     * SchedulerManager Constructor.
     *
     * @param inFileName properties 설정 파일
     */
    public SchedulerManager(String inFileName) throws ManagerException
    {
        // The file name must be set before init reads it; instance is assigned only after init
        // succeeds, so a failing load leaves any earlier instance in place, and the last
        // successful construction wins.
        configurationFileName = inFileName;
        init();
        instance = this;
    }

    /**
     * properties 읽어오고 멤버변수 managerConfig 채움
     *
     * @exception	ManagerException	when failed to init.
     */
    public void init() throws ManagerException
    {
        SortProperties settingValue = null;
        File file = new File(configurationFileName);
        // A missing file is not an error: it logs at debug level and starts from an empty setting
        // list.
        if(file.exists()) {
            settingValue = loadProperties(configurationFileName);
        } else {
            logger.debug( "can't find " + configurationFileName );
            settingValue = loadDefaultProperties();
        }
        managerConfig = new OZAttributeList();

        // The cast relies on SortProperties.propertyNames returning a Vector of String keys; any
        // other return type fails here with a ClassCastException.
        Vector<String> v = (Vector<String>) settingValue.propertyNames();
        for(String key : v){
            String value = settingValue.getProperty(key);
            managerConfig.put(key, value);
        }
    }
    /**
     * 초기화시 할당한 객체 반환.
     */
    public void release() {
        // Only the static reference is cleared; code that still holds this object keeps its
        // managerConfig.
        instance = null;
    }

    /**
     * @return	SchedulerManager instance
     */
    public synchronized static SchedulerManager getInstance() throws ManagerException {
        // Returns null instead of throwing, so every caller has to check the result before use.
        if(instance == null) {
            logger.error("[OZ Internal Error] Not instantiate yet");
            return null;
        } else {
            return instance;
        }
    }
    /**
     * properties를 읽어서 반환한다.
     *
     * @return properties
     */
    private SortProperties loadProperties(String fileName) throws ManagerException {
        FileInputStream fin = null;
        try {
            SortProperties settingValue = new SortProperties();
            fin = new FileInputStream(fileName);
            settingValue.load(fin);
            return settingValue;
        } catch (IOException e) {
            // The absolute path of the working directory goes into the message, because a relative
            // configuration file name is resolved against it.
            File fl = new File(".");
            String errMsg = "oz currnet path: " + fl.getAbsolutePath() +" [File Name : " + fileName +"] I/O Error. Fail to read this configuration file.";
            logger.error(Helper.msg(27000010, errMsg), e);
            throw new ManagerException(27000010 , "SchedulerManager", errMsg, e);
        } finally {
            // A failure to close is ignored so that it cannot replace the loaded result or the
            // exception already thrown.
            try {
                if(fin != null) {
                    fin.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * default properties를 읽어서 반환한다.
     *
     * @return default properties
     */
    private SortProperties loadDefaultProperties() throws ManagerException {
        try {
            logger.debug("loading default properties" );
            SortProperties settingValue = new SortProperties();
            // Loading from an empty reader yields an empty property set, the same state as a file
            // with no entries.
            settingValue.load ( new BufferedReader( new StringReader("") ) );
            return settingValue;
        } catch (IOException e) {
            throw new ManagerException(27000010 , "SchedulerManager", "fail to read properties" );
        }
    }

    /**
     * Scheduler 설정 정보를 반환한다.
     *
     * @return		Scheduler 설정 정보
     */
    public OZAttributeList getManagerConfig()
    {
        return managerConfig;
    }

    public String getConfigurationFileName()
    {
        return configurationFileName;
    }

    /**
     * Each attribute name is prefixed with the namespace before being stored, e.g. namespace "s1"
     * and name "scheduler_port" give "s1.scheduler_port"; the file is then rewritten from the
     * whole list.
     */
    public void addSchedulerInfo(String namespace, OZAttributeList managerConfig) throws ManagerException
    {
        for(int i=0; i < managerConfig.length(); i++){
            this.managerConfig.put( namespace +"." + managerConfig.getName(i), managerConfig.getValue(i));
        }
        saveProperties();
    }

    public void modifySchedulerInfo(String oriNamespace, String namespace, OZAttributeList managerConfig) throws ManagerException
    {
        // The namespace match ignores case, but the keys removed are built from oriNamespace
        // exactly as passed; removing the url key as well lets a renamed or switched entry drop
        // its old address form.
        OZAttributeList[] attArr = this.managerConfig.split();
        if ( null!= attArr && 0 !=attArr.length) {
            for (int i = 0; i < attArr.length; i++) {
                OZAttributeList temp = attArr[i];
                if (temp.getNamespace().equalsIgnoreCase(oriNamespace)) {
                    this.managerConfig.remove(oriNamespace +"." +KEY_SCHEDULER_IP);
                    this.managerConfig.remove(oriNamespace +"." +KEY_SCHEDULER_PORT);
                    this.managerConfig.remove(oriNamespace +"." +KEY_SCHEDULER_URL);
                    this.managerConfig.remove(oriNamespace +"." +KEY_SCHEDULER_SSL);
                    this.managerConfig.remove(oriNamespace +"." +KEY_SCHEDULER_ISACCESSID);
                    this.managerConfig.remove(oriNamespace +"." +KEY_ACTIVE);
                    break;
                }
            }
        }

        // The new values are stored even when oriNamespace was not found, so this also works as an
        // add.
        for(int i=0; i < managerConfig.length(); i++){
            this.managerConfig.put( namespace +"." + managerConfig.getName(i), managerConfig.getValue(i));
        }
        saveProperties();
    }

    public void removeSchedulerInfo(String namespace) throws ManagerException
    {
        // The file is rewritten even when no namespace matched.
        OZAttributeList[] attArr = this.managerConfig.split();
        if ( null!= attArr && 0 !=attArr.length)
        {
            for(int i=0; i < attArr.length; i++)
            {
                OZAttributeList temp = attArr[i];
                if(temp.getNamespace().equalsIgnoreCase(namespace)){
                    this.managerConfig.remove(namespace +"." +KEY_SCHEDULER_IP);
                    this.managerConfig.remove(namespace +"." +KEY_SCHEDULER_PORT);
                    this.managerConfig.remove(namespace +"." +KEY_SCHEDULER_SSL);
                    this.managerConfig.remove(namespace +"." +KEY_SCHEDULER_URL);
                    this.managerConfig.remove(namespace +"." +KEY_SCHEDULER_ISACCESSID);
                    this.managerConfig.remove(namespace +"." +KEY_ACTIVE);
                    break;
                }
            }
        }
        saveProperties();
    }

    public boolean isExitProperties(String namespace) throws ManagerException
    {
        OZAttributeList[] attArr = this.managerConfig.split();
        // Matching ignores case, so "S1" finds an entry stored under "s1".
        if ( null!= attArr && 0 <attArr.length)
        {
            for(int i=0; i < attArr.length; i++)
            {
                OZAttributeList temp = attArr[i];
                if(temp.getNamespace().equalsIgnoreCase(namespace)){
                    return true;
                }
            }
        }
        return false;
    }

    private void saveProperties() throws ManagerException
    {
        PrintWriter pw = null;
        try
        {
            logger.info("Start save properties...");
            // Opening with append set to false truncates the file, so the written output replaces
            // every earlier line and comment.
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(configurationFileName, false)));
            pw.println("###");
            pw.println("###    Configuraion of Schedule Manager");
            pw.println("###    Last Modified : "+new Date());
            pw.println("###");

            OZAttributeList[] attArr = this.managerConfig.split();
            if( null!= attArr && 0 < attArr.length)
            {

                int size = attArr.length;
                for(int i=0; i<size; i++)
                {
                    String namespace = attArr[i].getNamespace();
                    String ip = attArr[i].getValue(KEY_SCHEDULER_IP);
                    String port = attArr[i].getValue(KEY_SCHEDULER_PORT);
                    String url= attArr[i].getValue(KEY_SCHEDULER_URL);
                    // Only the text "true", in any case, makes active true; any other value is
                    // written as false.
                    boolean active= attArr[i].getValue(KEY_ACTIVE).equalsIgnoreCase("true")?true:false;
                    // The ssl value comes from the full list by its prefixed key and is
                    // normalized: empty gives "true", "false" in any case gives "false", and
                    // anything else, e.g. "no", gives "true".
                    String value = managerConfig.getValue(namespace +"." + KEY_SCHEDULER_SSL);

                    if(StringUtil.isEmpty(value))
                    {
                        value="true";
                    }else{
                        if(value.equalsIgnoreCase("false"))
                        {
                            value="false";
                        } else {
                            value="true";
                        }
                    }

                    // A non-empty url takes precedence: ip, port and ssl are then not written, so
                    // they are gone from the file on the next load.
                    if(!StringUtil.isEmpty(url))
                    {
                        pw.println(namespace +"." + KEY_SCHEDULER_URL + "=" + url);
                    }else{
                        pw.println(namespace +"." + KEY_SCHEDULER_IP + "=" + ip);
                        pw.println(namespace +"." + KEY_SCHEDULER_PORT + "=" + port);
                        pw.println(namespace +"." + KEY_SCHEDULER_SSL + "=" + value);
                    }

                    String isAccessid = managerConfig.getValue(namespace +"." + KEY_SCHEDULER_ISACCESSID);

                    // isAccessid and active are written for both the url form and the ip/port
                    // form.
                    pw.println(namespace +"." + KEY_SCHEDULER_ISACCESSID + "=" + isAccessid);
                    pw.println(namespace +"." + KEY_ACTIVE + "=" + active);

                    // A blank line separates one namespace block from the next.
                    pw.println();
                }
            }
            pw.println("###    End.");
            // PrintWriter does not throw on write errors, so the catch below mainly sees failures
            // from opening the file.
            pw.flush();
            logger.info("End save properties.");
        }
        catch(Exception e)
        {
            // Only the message of the original exception is kept; its cause and stack trace are
            // not attached.
            throw new ManagerException("Fail to find schedulerManager configuration file. " + e.getMessage());
        }
        finally
        {
            if(pw != null)
            {
                pw.close();
            }
        }
    }
}
