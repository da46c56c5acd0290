package oz.script;

/** Text output of the script writers: collects what they write. */
public class TextWriter {
	private final StringBuilder buf = new StringBuilder();

	public void write(String s) { buf.append(s); }

	public void newLine() { buf.append("\r\n"); }

	@Override
	public String toString() { return buf.toString(); }
}
