/*
 * Carries a request whose type 900 holds a report name and a category name. write emits the class
 * name, the environment block, the int type and, for 900, the two strings. read mirrors this from
 * the environment block onward. It also picks the logger for this message, using a forced-debug
 * logger when a force-debug value is present.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.OZThreadLocal;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestUSLCM extends OZCPRequestAbstract implements OZFrameworkConst {
	protected static final OZLog logCat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestUSL");
	/**
	 * Used in place of logCat once a force-debug value is present; read raises its priority before
	 * selecting it.
	 */
	protected static final OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+OZThreadLocal.FORCEDEBUG+"FrameworkRequestUSL");
	/**
	 * Chosen per message in read and null until read has run, so logging through it before read
	 * would fail.
	 */
	protected OZLog cat = null;
	protected String reportName;
	protected String categoryName;
    public FrameworkRequestUSLCM() {
        setClassName("oz.framework.cp.message.FrameworkRequestUSL");
    }
    public String getReportName() {
        return reportName;
    }
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    
    /**
     * Expects the stream to be positioned at the environment block, because the class name that
     * write puts first is not consumed here. The environment is read before the force-debug check,
     * and the type read afterwards decides which fields follow.
     */
    @Override
    public void read(OZDataInputStream dataInputStream) throws IOException {
        try {
            env.read(dataInputStream);
            if (!StringUtil.isEmpty(getForceDebug())) {
            	// The force-debug value goes into the thread-local before the forced-debug logger
            	// is switched on, so both apply to the same thread.
            	OZThreadLocal.set(getForceDebug());
            	forceDebug.setPriority("FORCEDEBUG");
            	cat = forceDebug;
            } else {
            	cat = logCat;
            }
            // Any type other than 900 has no further fields, so reading stops after this int.
            setType(dataInputStream.readInt());
            switch (type) {
                case 900:
                    reportName = dataInputStream.readString();
                    categoryName = dataInputStream.readString();
                    break;
                default:
                    break;
            }
        } catch (IOException ioe) {
            // Logged and rethrown, so the caller still sees the failure.
            logCat.error("Error occured during reading Message via network", ioe);
            throw ioe;
        }
    }
    @Override
    public void write(OZDataOutputStream dataOutputStream) throws IOException {
        // The field order must match read: class name, environment, type, then the 900 strings.
        try {
            dataOutputStream.writeString(getClassName());
            env.write(dataOutputStream);
            dataOutputStream.writeInt(getType());
            switch (type) {
                case 900:
                    dataOutputStream.writeString(reportName);
                    dataOutputStream.writeString(categoryName);
                    break;
                default:
                    break;
            }
            // Flushed once at the end, so a partly written message is not pushed out field by
            // field.
            dataOutputStream.flush();
        } catch (IOException ioe) {
            logCat.error("Error occured in writing Message on network", ioe);
            throw ioe;
        }
    }
}
