package oz.dm.meta;

import java.io.PrintStream;

import org.xml.sax.AttributeList;

import com.ralreto.log4oz.OZLog;

import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Common part of every data module component: its name, its data module, the ODI attributes it
 * was read from, and its logger (the force-debug logger when the thread asks for it).
 */
public abstract class OZAbstractComponent implements OZComponent {

    public static final String ATTR_NAME = "NAME";

    protected static final OZLog logcat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".DataModule");
    protected static final OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "DataModule");

    protected OZLog cat;

    protected String name;

    /** The data module this component belongs to. */
    protected OZDataModule module;

    /** The attributes read from the ODI element. */
    protected OZComponentAttributeList backupAttributeList = new OZComponentAttributeList();

    protected OZAbstractComponent() {
        if (!StringUtil.isEmpty(OZThreadLocal.get())) {
            forceDebug.setPriority("FORCEDEBUG");
            cat = forceDebug;
        } else {
            cat = logcat;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OZDataModule getDataModule() {
        return module;
    }

    public void setDataModule(OZDataModule module) {
        this.module = module;
    }

    public void setAttr(AttributeList atts) {
        backupAttributeList = new OZComponentAttributeList(atts);
        String n = atts.getValue(ATTR_NAME);
        if (n != null)
            name = n;
    }

    public AttributeList getAttr() {
        return backupAttributeList;
    }

    public void endLoading() {
    }

    public void PrintInfo(PrintStream out) {
        out.println("NAME : " + name);
        for (int i = 0, n = backupAttributeList.getLength(); i < n; i++)
            out.println("  " + backupAttributeList.getName(i) + " : " + backupAttributeList.getValue(i));
    }
}
