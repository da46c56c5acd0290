/*
 * Binding exception that also marks itself ImmediateError; the shorter constructors fill in error
 * code -1905 and a null component id or cause.
 */
package oz.server;

import oz.ImmediateError;
import oz.dm.OZBindException;

public final class ManagerException extends OZBindException implements ImmediateError {
	public ManagerException(int errcode, String cmpId, String msg, Throwable th) {
		super(errcode, cmpId, msg, th);
	}

	public ManagerException(int errcode, String cmpId, String msg) {
		this(errcode, cmpId, msg, null);
	}

	public ManagerException(String cmpId, String msg, Throwable th) {
		this(-1905, cmpId, msg, th);
	}

	public ManagerException(String msg, Throwable th) {
		this(-1905, null, msg, th);
	}

	public ManagerException(String msg) {
		this(-1905, null, msg, null);
	}
}
