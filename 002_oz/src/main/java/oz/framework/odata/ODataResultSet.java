/*
 * Base for result sets that a data module builds from an OData pool; subclasses expose the current
 * row as a LinkedHashMap.
 */
package oz.framework.odata;

import com.ralreto.log4oz.OZLog;

import java.util.LinkedHashMap;

import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.uds.OZMSIResultSet;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 데이터 모듈에서 oDataPool을 이용하는 ResutlSet을 생성할 경우 사용함
 * 
 * 
 */
public abstract class ODataResultSet extends OZMSIResultSet {

    protected final OZLog logCat =
        OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".dm.ODataResultSet");
    /**
     * Shared across instances; its logger name puts OZThreadLocal.FORCEDEBUG between "dm" and the
     * class name.
     */
    protected static final OZLog forceDebug =
            OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".dm"+OZThreadLocal.FORCEDEBUG+"ODataResultSet");
    
    /**
     * Starts null; nothing in this class assigns it.
     */
    protected OZLog cat = null;
    
    public abstract LinkedHashMap getCurrentLinkedHashMap();
    
}
