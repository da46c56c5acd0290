package app.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.JavaVersion;
import app.core.OZ;
import oz.viewer.error.ReportableException;

/****************************************************************************************
 * <code>DesktopUtil</code>
 *
 */
public class DesktopUtil {

  /**
   * 0 is Windows, 2 is Mac and 1 is everything else. "WIN" is tested before "MAC".
   */
  private static int osType;
  static {
    String os = System.getProperty("os.name").toUpperCase();
    if (os.indexOf("WIN") != -1) { osType = 0; } else if (os.indexOf("MAC") != -1) { osType=2; } else { osType=1; }
  }

	/***********************************************************************************
	 * Browsers looked for with the 'which' command, in this order, when a URL is
	 * opened on Linux.
	 */
	private static final String[] BROWSERS = { "firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon", "kazehakase", "mozilla", "netscape" };

	/**
	 * Returns the first entry of BROWSERS that 'which' finds, or "" when none is found.
	 */
	private static String findBrowser() throws IOException, InterruptedException {
		Process p;

		for (int i = 0; i < BROWSERS.length; i++) {

			// try through "sh" first, then run "which" directly
			p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", "which " + BROWSERS[i] });

			// 'which' exits with 0 only when it found the program.
			if (p.waitFor() == 0) // get success code
			{
				return BROWSERS[i];
			}

			p = Runtime.getRuntime().exec(new String[] { "which", BROWSERS[i] });

			if (p.waitFor() == 0) // get success code
			{
				return BROWSERS[i];
			}

		}
	
		return "";
	}

	/**
	 * Strips exactly one pair of surrounding double quotes. openFile and openUrlQuoted add these
	 * quotes, and an argument array would otherwise pass them to the browser literally.
	 */
	private static String unquote(String s) {
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	private static String shellQuote(String s) {
		// Wraps the text in single quotes for "sh" and turns each embedded ' into '\''. For
		// example, it's becomes 'it'\''s'.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public static boolean isMac() {
		return osType==2;
	}

	public static boolean isLinux() {
		return osType==1;
	}
	
	public static boolean isWindows() {
		return osType==0;
	}
  
  private DesktopUtil() {}

  /***********************************************************************************
   * Obtain the User Directory path or "user.dir" system property
   *
   * @return The userDir value
   */
  public static String getUserDir() {
    return getDirPath(true);
  }

  /************************************************************************************
   * Finds if the JVM is running under Windows
   */
  public static boolean isWindowsOs() {
  	if (osType == 0) {
  		return true;
  	} else {
  		return false;
  	}
  }

  /************************************************************************************
   * Fetches the "user.dir" with forward slashes. If desiredMax is false, only the
   * part up to and including the last slash is returned.
   *
   * @return   The userDir value
   */
  public static String getDirPath(boolean desiredMax) {
  	// With desiredMax false, "C:\a\b" becomes "C:/a/b" and then "C:/a/".
  	String userDir = System.getProperty("user.dir").replace("\\", "/");
  	if (desiredMax) {
  		return userDir;
  	} else {
  		int lastIndex = userDir.lastIndexOf('/');
  		if (lastIndex < 0) {
  			return userDir;
  		} else {
  			return OZ.safeSubstring(userDir,0,lastIndex+1);
  		}
  	}
  }

  /***********************************************************************************
   * Fetches the temporary directory of the operating system
   *
   * @return   The temporary directory
   */
  public static String getTempDir() {
  	return System.getProperty("java.io.tmpdir");
  }

  /*******************************************************************************
   * Execute a process from an array of commandline arguments. Outside Windows the
   * arguments are joined, each quoted, and run through "sh".
   *
   * @param args  the command and its arguments
   * @return      the started process
   * @exception IOException
   */
  public static Process exec2(String[] args) throws IOException {
    Process ret = null;

    if (osType == 0) {
      // On Windows the array is passed as it is, with no quoting added.
      ret = Runtime.getRuntime().exec(args);
    } else {
      String cmdstring = "";

      // Every argument is quoted, the program name too. {"ls", "a b"} becomes 'ls' 'a b'.
      for (int i = 0; i < args.length; ++i) {
        String s = (String)args[i];
        if (i == 0) {
        } else
          cmdstring += " ";

        cmdstring += shellQuote(s); // enquote
      }

      String[] realargs = { "/bin/sh", "-c", cmdstring };
      ret = Runtime.getRuntime().exec(realargs);
    }

    return ret;
  }

  /***********************************************************************************
   * Run a file using the default system application associated with opening that type
   * of file, eg. MS Office for .doc .xls, etc
   *
   * @param fpath
   *          file Name including complete path. @exception IOException
   */
  public static void openFile(String fpath) throws IOException {
    if (osType == 0) {
      // Double quotes are removed from the path so they cannot end the quoted path early.
      String cmdstring = String.format("cmd.exe /C \"%s\"", fpath.replace("\"", ""));
      Runtime.getRuntime().exec(cmdstring);

    } else if (osType == 2) {
      String[] realargs = { "open", fpath.replace("\\", "/") };
      Runtime.getRuntime().exec(realargs);

    } else if (osType == 1) {
      // linux variant - opens the file in a browser
      openUrl(String.format("\"file:///%s\"", fpath.replace("\\", "/")));

    }
  }

  /********************************************************************************
   * Try to open a URL in a browser in a platform-independent fashion.
   *
   * @param url
   *          string form of URL.
   */
  public static void openUrl(String url) {
    try {
      if (osType == 0) {

        // On Windows the URL is appended to a single command string.
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
      } else if (osType == 2) {
				// The Apple class is reached by reflection, so it is needed only when running on a
				// Mac.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
				openURL.invoke(null, new Object[] { url });
			} else if (osType == 1) {
        String browser = findBrowser();
        if (OZ.isNullOrEmptyText(browser))
          throw new Exception(Arrays.toString(BROWSERS) + " is not setup in this pc");

        Runtime.getRuntime().exec(new String[] { browser, unquote(url) });
      }
    } catch (Throwable e) {
    	// sneakyThrow rethrows the original throwable unchanged, checked or not, although openUrl
    	// declares none.
    	throw sneakyThrow(e);
    }
  }
  
  /***********************************************************************************
   * Run a program with one argument, which is put in quotes
   */
  public static void runWithArg(String progString,String arg) throws IOException {
    // quotArg is used only on Windows. Elsewhere the argument is single-quoted by shellQuote, and
    // progString is left for the shell to parse.
    String quotArg = String.format("\"%s\"",arg);

    String[] cmd=null;
    if(osType==0) {
      cmd = new String[]{ progString, quotArg };
    } else {
      cmd = new String[]{ "/bin/sh", "-c", progString + " " + shellQuote(arg) };
    }

    Runtime.getRuntime().exec(cmd);
  }
  
	public static void openUrlQuoted(String url) {
		openUrl(String.format("\"%s\"", url));
	}

  /***********************************************************************************
   * Find out whether the Java property 'browser' starts with the word Opera.
   */
  public static boolean isOperaBrowser() {
    String prop = System.getProperty("browser");
    if (prop == null)
      return false;
    if (prop.toUpperCase().startsWith("OPERA"))
      return true;
    return false;
  }

  /*******************************************************************************
   * Obtain the text string describing all of the IP addresses associated with this
   * computer, except 127.0.0.1. Each address is separated with the marker %OZ%,
   * which cannot be a legitimate IP address
   */

  public static String getIpAddresses() {
    try {
      StringBuffer strbuf = new StringBuffer();

    	for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
    		NetworkInterface obj = (NetworkInterface)en.nextElement();
    		for (Enumeration enums = obj.getInetAddresses(); enums.hasMoreElements();) {
    		  InetAddress inet = (InetAddress)enums.nextElement();
    			if (inet.getHostAddress().equals("127.0.0.1")) {
    				continue;
    			}
          // The separator goes only between entries, so no addresses gives "".
          if (strbuf.length() != 0)
            strbuf.append("%OZ%");
          strbuf.append(inet.getHostAddress());
    		}
    	}

      return strbuf.toString();
    } catch (Throwable e) {
      ReportableException.printStackTrace_Debug(e);
      return "";
    }
  }

  /*********************************************************************************
   * Get hardware (physical) addresses for this computer, separated with %OZ%. Uses
   * NetworkInterface when available, else the output of "ipconfig /all" on Windows
   * or "ifconfig -a" elsewhere. @return the addresses, or "" on failure
   */
  /** Serial numbers of the fixed disks joined by "%OZ%" (wmic on Windows, /sys/block elsewhere); "" when none can be read. */
  public static String getHardDiskSerialNumberV2() {
    StringBuffer aList = new StringBuffer();
    try {
      if (isWindows()) {
        Process p = Runtime.getRuntime().exec(new String[] {"wmic", "diskdrive", "get", "serialnumber"});
        java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
        for (String line; (line = r.readLine()) != null;) {
          line = line.trim();
          // Blank lines and the "SerialNumber" header row from wmic are skipped.
          if (line.length() == 0 || line.equalsIgnoreCase("SerialNumber")) continue;
          if (aList.length() != 0) aList.append("%OZ%");
          aList.append(line);
        }
        r.close();
      } else {
        // listFiles returns null when /sys/block is missing, and the loop then adds nothing.
        java.io.File[] disks = new java.io.File("/sys/block").listFiles();
        for (int i = 0; disks != null && i < disks.length; i++) {
          java.io.File serial = new java.io.File(disks[i], "device/serial");
          if (!serial.isFile()) continue;
          String sn = new String(java.nio.file.Files.readAllBytes(serial.toPath())).trim();
          if (sn.length() == 0) continue;
          if (aList.length() != 0) aList.append("%OZ%");
          aList.append(sn);
        }
      }
    } catch (Throwable e) {
      // Serials read before a failure are still returned.
      ReportableException.printStackTrace_Debug(e);
    }
    return aList.toString();
  }

  public static String getHardwareAddresses() {

    // The ipconfig and ifconfig branches run only when isJava6OrLater is false.
    if (JavaVersion.isJava6OrLater) {
    	try {
    		StringBuffer aList = new StringBuffer();
    		for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
    			NetworkInterface obj = (NetworkInterface)en.nextElement();
    			// Every address of an interface is visited, so an interface with two addresses
    			// adds its hardware address twice.
    			for (Enumeration enums = obj.getInetAddresses(); enums.hasMoreElements();) {
    				InetAddress inet = (InetAddress)enums.nextElement();
    				NetworkInterface localEn = NetworkInterface.getByInetAddress(inet);
    				Method method = NetworkInterface.class.getMethod("getHardwareAddress");
    				byte localaddbytes[] = (byte[])method.invoke(localEn);
    				// null means the interface has no hardware address; it adds nothing, not even
    				// a separator.
    				if (localaddbytes == null) {
    					continue;
    				} else {
    					if (aList.length() != 0)
                aList.append("%OZ%");
    				}
    				for (int i = 0; i < localaddbytes.length; ++i) {
    					// Bytes {0x00, 0x1A, 0xAB} give "00-1A-AB"; %02X prints a negative byte as
    					// its unsigned value.
    					aList.append(String.format("%02X%s", localaddbytes[i], (i < localaddbytes.length - 1) ? "-" : ""));
    				}
    			}
    		}
        return aList.toString();
    	} catch (Throwable e) {
    		ReportableException.printStackTrace_Debug(e);
    	}
      return "";
    }

    else if (osType == 0) {

      BufferedReader reader = null;

      try {
        StringBuffer macAddr = new StringBuffer();

        Process p = Runtime.getRuntime().exec("ipconfig /all");

        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        while (true) {
          String s2 = reader.readLine();
          if (s2 == null) {
            break;
          } else {
            // group(1) is the text after the first ": " that lets the whole line match.
            Matcher m = Pattern.compile(".*Physical Address.*: (.*)").matcher(s2);
            if (m.matches()) {
              if (macAddr.length() != 0)
                macAddr.append("%OZ%");
              macAddr.append(m.group(1));
            }
          }
        }

        return macAddr.toString();

      } catch (Throwable e) {
        ReportableException.printStackTrace_Debug(e);
      } finally {
        try {
          if (reader != null)
            reader.close();
        } catch (Exception ex) {
        }
      }

      return "";

    }

    // Other systems: parse the output of ifconfig.

    BufferedReader reader=null;
    StringBuffer macAddr = new StringBuffer();

    try {
      Process p = Runtime.getRuntime().exec("ifconfig -a ");

      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

      while (true) {
        String s2 = reader.readLine();
        if (s2 == null) {
          break;

        } else {

          // The spacing in this pattern must match the ifconfig output exactly.
          Matcher m = Pattern.compile(".*Link encap:Ethernet  HWaddr.*: (.*)").matcher(s2);

          if (m.matches()) {
            if (macAddr.length() != 0) {
              macAddr.append("%OZ%");
            }
            macAddr.append(m.group(1));
          }

        }
      }

    } catch (Throwable e) {
      ReportableException.printStackTrace_Debug(e);
      // On failure the addresses collected so far are dropped.
      return "";
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (Exception ex) {
      }
    }

    return macAddr.toString();

  }

  public static String initialize() {
    OZ.printTrace();
    return "";
  }

  /***********************************************************************************
   * Rethrows any throwable without having to declare it
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked, so the throwable passes through as it is; this method never returns
    // normally.
    throw (T) thrown;
  }

}
