package oz.dm.meta;

import java.io.PrintStream;

import oz.dm.OZBindException;

/**
 * A store with no backing source; init and free do nothing.
 */
public final class OZParameterStore extends OZAbstractDataStore {

	/**
	 * init 아무 것도 안 함.
	 * 
	 */
	public void init() throws OZBindException {
		// Do Nothing
	}

	/**
	 * free 아무 것도 안 함.
	 * 
	 */
	public void free() {
		// Do Nothing
	}

    /** 이 스토어의 이름을 출력한다. */
    @Override
    public void _write(PrintStream out) {

        out.println("  <OZParameterStore [NAME:" + this.getName() + "]");
    }

	@Override
	public void PrintInfo(PrintStream out) {
		out.println("<<OZParameterStore Info>>");

		super.PrintInfo(out);

		out.println("<</OZParameterStore Info>>");
		out.println();
	}

	@Override
	public int getODI_ClassID() {
		// Class ID used to identify this store type.
		return 400;
	}
}
