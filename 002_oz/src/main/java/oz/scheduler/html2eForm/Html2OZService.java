/*
 * Thin facade: each method forwards its arguments to the matching method of an Html2OZProcAPI
 * created in the constructor and returns that method's result unchanged. lookup and
 * lookupWithTimeout take an HTML name, isValid takes a request id, and fetch and fetchWithTimeout
 * take a path.
 */
package oz.scheduler.html2eForm;

import oz.scheduler.SchedulerException;

public class Html2OZService
{
    private static Html2OZService instance = null;
    
    public static Html2OZService getInstance()
    {
        return instance == null? new Html2OZService() : instance;
    }
    
    /**
     * Each service object builds its own helper, once per constructor call.
     */
    private Html2OZProcAPI helper = null;
    
    public Html2OZService()
    {
        helper = new Html2OZProcAPI();
    }

    public String lookup(String htmlName, String extraInfo) throws SchedulerException
    {
        return helper.convertAsync(htmlName, extraInfo);
    }
    
    public boolean isValid(String rid) throws SchedulerException
    {
        return helper.checkReady(rid);
    }
    
    public String fetch(String path) throws SchedulerException
    {
        return helper.getOzrPath(path);
    }
    
    public String lookupWithTimeout(String htmlName, String extraInfo, long timeout) throws SchedulerException
    {
        return helper.convertSync(htmlName, extraInfo, timeout);
    }
    
    public String fetchWithTimeout(String path, long timeout) throws SchedulerException
    {
        return helper.getFreshOzrPath(path, timeout);
    }
}
