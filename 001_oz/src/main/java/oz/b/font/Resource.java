/*
 * Adds to Header an optional source stream, which is disposed only when ownsSource is set. dispose
 * takes effect only once, whether it is called directly or from finalize.
 */
package oz.b.font;

import app.core.Disposable;
import oz.export.stream.BaseStream;

/**
 * resource
 */
public class Resource extends Header implements Disposable {

	@Override
	protected void finalize() throws Throwable {
		this.dispose();
		super.finalize();
	}

    public void dispose() {
		if(this.disposed) {
			return;
		}
		if(this.ownsSource && this.source != null) {
			this.source.dispose();
			this.source = null;
		}
		this.disposed = true;
	}

	protected BaseStream source = null;
	protected boolean disposed = false;
	protected boolean ownsSource = false;
}
