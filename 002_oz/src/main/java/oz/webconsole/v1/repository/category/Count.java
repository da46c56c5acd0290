/*
 * Reports the number of repository categories as JSON for GET requests, and also holds a
 * standalone directory counter. call delegates to getCount, which asks the repository category
 * adapter for a count using the inherited sID. On success it wraps the count with status 200; on
 * failure it returns status 500, the exception message and an error code from getErrorCode. The
 * static main and getCategoryCount ignore the repository and instead walk a local directory tree,
 * printing how many subdirectories it holds at any depth.
 */
package oz.webconsole.v1.repository.category;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * 返回资源目录数量
 * 
 * 请求地址： http://ip:port/WebConsole/middle/v1/repository/category/count
 * 请求参数：  
 * 数据格式： JSON
 * 
 * 返回值(接口调用成功)：
 * { 
 * 	'count': 2, //资源目录总数
 *   'status':200, 
 *   'message':'', 
 *   'errorCode': 0,
 * }
 * 
 * 返回值(接口调用失败)：
 * { 
 *   'status':500, 
 *   'message':'错误信息', 
 *   'errorCode': 1,
 * } 
 */
public class Count extends BaseRestfulService {
	/**
     * default log
     */
    private final static OZLog log = OZLogManager.getLogger(
            OZSERVERFRAMEWORKVER.getLogVer() + ".Count");
    
	
    /**
     * <pre>
     *     模板方法，各子类需要覆盖该方法
     * </pre>	
     *
     * @param req Servlet请求
     * @param resp Servlet响应
     */
    @Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		// Only GET produces a body; for any other method this returns without writing to resp.
		if (req.getMethod().equals("GET")) {
			sendAsJson(resp, getCount(req));
		}
	}
    
    
	public String getCount(OZHttpServletRequest req) {

		JSONObject json = new JSONObject();
		
		try {
			int count = ((OZRepositoryCategory) OZRepositoryAdapterFactory
					.getInstance().getOZRepository()
					.getRepositoryCategory()).getCategoryCount(sID,"");
			
			json.put("count", count);
			
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);

			int errCode = 0;
			Hashtable errhash = new Hashtable();

			// The empty Hashtable and 1020307 go to the inherited getErrorCode, and its result
			// becomes the errorCode field.
			errCode = getErrorCode(e, errhash, 1020307);

			try {
				json.put("status", 500);
				json.put("message", e.getMessage());
				json.put("errorCode", errCode);
			} catch (JSONException e1) {
				// ignored
			}
		}

		return json.toString();
	}
	
	
	
	public static void main(String[] args) {
		File file = new File("E:\\Forcs\\ozconsole_repository_files");
		
		int count = 0;
		if (file.exists() && file.isDirectory()) {
			count = getCategoryCount(file.listFiles(), count);
			System.out.println("count=" + count);
			
		}
	}
	
	/**
	 * Counts directories recursively, passing the running total in and returning the updated
	 * total. Example: a root holding A, which contains B, plus a sibling C. A makes 1, recursion
	 * into A adds B for 2, then C makes 3. Plain files are skipped.
	 */
	public static int getCategoryCount(File[] listFiles, int count) {

		for (File file : listFiles) {
			if (file.isDirectory()) {
				count++;
				count = getCategoryCount(file.listFiles(), count);
			}
		}
		return count;
	}
		
}
