/*
 * Turns argument strings into a text body and a delimiter. Arguments starting with "/" are options
 * that pick a mode or set a flag. The others go to append, which uses the current mode to decide
 * whether to concatenate them, read a file or read a console line.
 */
package oz.viewer.settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.JOptionPane;

import common.io.vfs.VirtualFileInputStream;
import app.core.OZ;
import oz.viewer.error.ReportableException;
import oz.viewer.util.ConsoleUtil;

public class ArgumentParser {
	public String text;
	public String delimiter;
	public int mode;
	public boolean ignoreUpdate;
	/**
	 * Once set by "/token" it stays true, so every later plain argument becomes the delimiter.
	 */
	private boolean useToken;
	private String[] args=null;

	public ArgumentParser(String[] args) {
		mode = 0;
		useToken=false;
		text = "";
		delimiter = "\n";
		ignoreUpdate=false;
		this.args = args;
	}

	public void parseArgs() {
		String argument = null;
		boolean isOption = false;

		// For example, {"/string", "a", "b"} gives mode 1 and text "ab".
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("/")) {
				isOption = true;
				argument = args[i].substring(1, args[i].length());
			}
			else {
				isOption = false;
				argument = args[i];
			}
			this.accept(argument, isOption);
		}
	}

	public void accept(String argValue, boolean isOption) {
		if (isOption) this.setOption(argValue);
		else this.append(argValue);
	}

	public void setOption(String value) {
		// Every option resets mode to 0 first, including "/ignoreupdate" and "/token", so those
		// cancel an earlier mode choice.
		mode = 0;

		if (OZ.compareStrings(value, "string") == 0) mode = 1;
		else if (OZ.compareStrings(value, "file") == 0) mode = 2;
		else if (OZ.compareStrings(value, "stream") == 0) mode = 4;
		else if (OZ.compareStrings(value, "ozz") == 0) mode = 3;

		if (OZ.compareStrings(value, "ignoreupdate") == 0) {
			ignoreUpdate=true;
		}

		if (OZ.compareStrings(value, "token") == 0) {
			useToken=true;
		}
	}

	public void append(String value) {
		if (this.useToken) {
			delimiter=value;
		}
		else
		if (mode == 1) {
			text = ((text + value));
		} 
		else if (mode== 2) {
			// Each plain argument in file mode replaces text with that file's contents, so only
			// the last file counts.
			this.text=readFile(value);
		}
		else if (mode== 4) {
			// The argument value is not used; a console line is read for each plain argument.
			this.text=getEnvironmentText();
		}
		else
		if (mode == 3) {
			text = ((text + value));
		} 
		else {
			// In mode 0 an empty argument is ignored. The first non-empty one becomes text and
			// switches to mode 3, so later arguments are appended to it.
			if (value.length() == 0) return;
			text = value;
			mode = 3;
		}
	}

	/**
	 * Reads the whole stream in 1024-byte chunks. If more than three bytes were read and they
	 * start with the UTF-8 byte order mark, the rest is decoded as UTF-8; otherwise the platform
	 * default charset is used. On any error a dialog is shown and "" is returned.
	 */
	public String readFile(String fileName) {
		String result="";
		int read=0;
		byte[] buffer=new byte[1024];
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		InputStream inputFile=null;

		try {
			inputFile=new VirtualFileInputStream(fileName);

			while ((read=inputFile.read(buffer)) > 0) {
				baos.write(buffer, 0, read);
			}

			byte[] data=baos.toByteArray();

			if (baos.size() > 3) {
				// skip the UTF-8 byte order mark
				if (data[0] == (byte)0xef && data[1] == (byte)0xbb && data[2] == (byte)0xbf) {
					return new String(data, 3, baos.size()-3,"UTF-8");
				}
				else {
					return new String(baos.toByteArray());
				}
			}
			else {
				return new String(baos.toByteArray());
			}
		}
		catch (Exception ex) {
			ReportableException.printStackTrace_Debug(ex);
			JOptionPane.showMessageDialog(null, "cannot read the file", "", JOptionPane.ERROR_MESSAGE);
		}
		finally {
			try {
				if (inputFile != null) inputFile.close();
				baos.close();
			}
			catch (Exception e) {
			}
		}

		return result;
	}

	public String getEnvironmentText() {
		return ConsoleUtil.readConsoleLine();
	}

}
