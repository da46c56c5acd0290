package oz.framework.mongodb;

import com.ralreto.log4oz.OZLog;

import java.util.LinkedHashMap;

import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.uds.OZMSIResultSet;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * MongoDB collection object
 * 
 *
 */
public abstract class MongoDBResultSet extends OZMSIResultSet {

	protected final OZLog logCat = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.MongoDBResultSet");
	/**
	 * The thread-local force-debug marker is embedded in this logger's name.
	 */
	protected static final OZLog forceDebug = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + ".dm"
					+ OZThreadLocal.FORCEDEBUG + "MongoDBResultSet");
	/**
	 * Starts as null; which logger it holds is left to subclasses.
	 */
	protected OZLog cat = null;

	/**
	 * Get currunt content LinkedHashMap
	 * 
	 * <br>
	 * MongoDBResultSet records are contained in LinkedHashMap
	 * 
	 * @return Map LinkedHashMap contains one record
	 */
	public abstract LinkedHashMap getCurrentLinkedHashMap();

}
