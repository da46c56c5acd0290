/*
 * Holds the process-wide security level as a static int that SecurityPolicyLoader overwrites, and
 * builds scheduler servlet exceptions from a code and a message.
 */
package oz.scheduler.server.security;

import oz.scheduler.server.OZSchedulerServletException;

public class SecurityLevel {
    
    public static int level = 3; //Security Level (Low:1,Middle:2,High:3)
    
    static public OZSchedulerServletException createServletException(int paramInt, String paramString, Throwable paramThrowable) {
        
        OZSchedulerServletException ozE = new OZSchedulerServletException(paramInt, paramString);
        
        return ozE;
    }
}
