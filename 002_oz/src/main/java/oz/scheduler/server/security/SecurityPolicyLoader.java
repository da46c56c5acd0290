/*
 * Reads a properties file of security policy settings and turns the show_browser_secure_level
 * entry into a level of 1, 2 or 3, which it publishes in SecurityLevel.level. The constructor
 * loads at once, so building a loader also applies the level. getInstance keeps the first loader
 * it creates. A file that cannot be found or read is logged and raised as a SchedulerException
 * with its own code.
 */
package oz.scheduler.server.security;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.util.SortProperties;
import oz.version.OZSCHEDULERVER;

public class SecurityPolicyLoader {
    
    public SecurityPolicyLoader(String configPath) throws SchedulerException {
        this.configPath = configPath;
        load();
    }
    
    /**
     * configPath counts only on the first call; later calls return the existing loader even when
     * they pass a different path.
     */
    public static SecurityPolicyLoader getInstance(String configPath) throws SchedulerException {
        if (instance == null) {
            instance = new SecurityPolicyLoader(configPath);
        }
        return instance;
    }
    
    public void load() throws SchedulerException {
        // A fresh properties object each time lets load() be called again to reload without
        // keeping old keys.
        this.properties = new SortProperties();

        try {
            File configurationFile = new File(this.configPath);
            FileInputStream in = new FileInputStream(configurationFile);
            if (configurationFile.exists())
                this.properties.load(in);
            if (in != null) {
                in.close();
            }
        } catch (FileNotFoundException e) {
            String message = "Fail to find S.R. policy configuration file. ";
            cat.error(message, e);
            throw new SchedulerException(270007001, message);
        } catch (IOException e) {
            String message = "Fail to read S.R. policy configuration file.";
            cat.error(message, e);
            throw new SchedulerException(270007002, message);
        }
        
        applyConfig();
    }
    
    public void applyConfig() {
        resolveSecureLevel();
    }
    
    private void resolveSecureLevel() {
        String value = "";
        // A missing key defaults to "high". Matching ignores case: "Middle" gives 2, "LOW" gives
        // 1, and any other text gives 3.
        value = properties.getProperty(levelKey, highLevelValue);
            
        if (value == null) {
            cat.debug("show browser secure level attribute not exist. show browser secure level is high");
            secureLevel = 3;
                
        } else if (value.equalsIgnoreCase(lowLevelValue)){
            secureLevel = 1;
            
        } else if (value.equalsIgnoreCase(middleLevelValue)){
            secureLevel = 2;
            
        } else {
            secureLevel = 3;
        }
        
        // Copied to the shared static so other code reads the level without holding a loader.
        SecurityLevel.level = secureLevel;
    }
    
    protected static final OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".securitypolicy");
    
    static SecurityPolicyLoader instance = null;
    
    private String configPath;  
        
    private SortProperties properties;
    
    private String levelKey = "show_browser_secure_level";
    private String highLevelValue = "high";
    private String middleLevelValue = "middle";
    private String lowLevelValue = "low";
    private static int secureLevel = 3;
}
