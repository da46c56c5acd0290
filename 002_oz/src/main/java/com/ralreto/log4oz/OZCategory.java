package com.ralreto.log4oz;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * An {@link OZLog} over a log4j 1.2 category of the default hierarchy.
 */
public class OZCategory extends Log4jLog implements ICategory {

	protected OZCategory(Logger logger) {
		super(logger);
	}

	/** The category of the given name. */
	public static OZCategory getInstance(String name) {
		return new OZCategory(Logger.getLogger(name));
	}

	public void addAppender(OZAppenderSuper appender) {
		logger.addAppender((Appender) appender);
	}

	public Enumeration getAllAppenders() {
		Vector files = new Vector();
		Enumeration e = logger.getAllAppenders();
		while (e.hasMoreElements()) {
			Object appender = e.nextElement();
			if (appender instanceof FileAppender && ((FileAppender) appender).getFile() != null) {
				files.addElement(((FileAppender) appender).getFile());
			}
		}
		return files.elements();
	}

	public double getVersion() {
		return 1.2;
	}
}
