/*
 * Loads DataBind settings from a properties file, or from built-in defaults, validates them into
 * static fields and writes them back to the same file. getInstance builds the one shared instance
 * on its first call. The constructor picks the source, and applyProperties parses each key with
 * clamps and fallbacks. updateProperties reapplies new values on that instance, and saveProperties
 * rewrites configPath from the current statics. Because every setting is static, each apply
 * changes the values that all static getters return.
 */
package oz.framework.databind;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Date;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * Class DataBindInfo.
 *
 *      - DataBind 설정을 읽고 유지하며 파일로 저장한다.
 */

public class DataBindInfo {
  private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".DataBindInfo");

  /**
   * Stays null when the bare standalone branch loads defaults, because only the other branch
   * records the path.
   */
  private String configPath = null;

  // ---------------------------------------------------------------------------
  // Static variables
  // ---------------------------------------------------------------------------
  private static int concurrentFetchSize = 4096;
  /**
   * Never negative once applied, since applyProperties turns negative values into 0.
   */
  private static int concurrentFirstRow = 0;
  /**
   * True only when the gc key is "true" in any letter case.
   */
  private static boolean gcEnabled = false;
  /** Numeric/Decimal 타입 zero display. 0: default , 1: true , 2: false */
  private static int numericZeroDisplay = 0;
  /**
   * Shared instance created by getInstance and dropped by clearInstance. The setting values live
   * in static fields, so they outlast the instance.
   */
  private static DataBindInfo instance;
  /** 파일 전송시 RowSet을 Xml형태로 변경하여 전송. */
  private static boolean fileStoreXmlNew = false;
  /** Unified Fetch 를 위한 값들 */
  private static String inputFileFormat = "";
  /**
   * This and inputFileFormat are either both set or both empty; applyProperties clears them
   * together if either check fails.
   */
  private static String outputFileFormat = "";
  /**
   * SDM session type (none or UTF)
   */
  private static int sdmType = 1; 

  // ---------------------------------------------------------------------------
  // Methods for singleton
  // ---------------------------------------------------------------------------

  public static synchronized DataBindInfo getInstance(String fileName)
  throws ManagerException {

    // Only the first call's fileName matters; later calls return the existing instance whatever
    // path they pass. The method is synchronized, so two threads cannot each build one.
    if (instance == null) {
      instance = new DataBindInfo(fileName);
    }

    return instance;
  }

  // ---------------------------------------------------------------------------
  // Constructor
  // ---------------------------------------------------------------------------

  private DataBindInfo(String fileName) throws ManagerException {
    Object o = null;
    SortProperties properties = null;

    // With bare standalone mode and no file, defaults load without recording configPath. Otherwise
    // the path is recorded even when the file is missing, so a later save creates it there.
    if (OZServer.isBareStandAlone == true &&
        new File(fileName).exists() == false) {
      //어떤 properties가 필요한 standalone 옵션이 아니고 파일이 없는 경우
      properties = loadDefaultProperties();
    } else {
      File file = new File(fileName);
      configPath = fileName;

      if (file.exists() == true) {
        properties = loadProperties(fileName);
      } else {
        log.debug("can't find " + fileName);
        properties = loadDefaultProperties();
      }
    }

    // Runs the same validation that updateProperties uses, so values from a file and from a
    // management station are clamped alike.
    applyProperties(properties);
  }

  /**
   * Only nulls the static reference; the static settings keep their last applied values.
   */
  public void clearInstance() {
    instance = null;
  }

  /**
   * Properties를 확인하여 적용한다.
   *
   * @param p Properties
   */
  private void applyProperties(SortProperties p) {
    Object o = null;
    String temp = null;
    int temp_int = 0;

    /** Concurrent fetch 크기 (최소 256) */
    temp = p.getProperty("ConcurrentFetchSize", "4096");

    try {
      // A non-numeric value throws here and is caught below, leaving the previous
      // concurrentFetchSize unchanged.
      temp_int = Integer.parseInt(temp);
      // Clamps to at least 256: "100" becomes 256, while "8192" stays 8192.
      temp_int = 256 < temp_int ? temp_int : 256;
      concurrentFetchSize = temp_int;
    } catch (Exception e) {
    }

    log.debug("ConcurrentFetchSize : " + concurrentFetchSize + "byte.");

    /** Concurrent fetch 시작 row (음수는 0) */
    temp = p.getProperty("ConcurrentFirstRow", "0");

    try {
      temp_int = Integer.parseInt(temp);
      // Negative rows become 0, so "-5" is stored as 0. A non-numeric value keeps the old setting.
      temp_int = temp_int < 0 ? 0 : temp_int;
      concurrentFirstRow = temp_int;
    } catch (Exception e) {
    }

    log.debug("ConcurrentFirstRow : " + concurrentFirstRow + "row.");

    /** Garbage Collection */
    temp = p.getProperty("gc", "false");
    gcEnabled = "true".equalsIgnoreCase(temp);

    if(gcEnabled == true) {
      log.debug("System Garbage Collection : " + gcEnabled);
    }

    /** Numeric/Decimal 타입 zero display */
    temp = p.getProperty("NumericDecimalDisplayZero", "Default");

    // "TRUE" maps to 1 and "False" to 2; a missing key, "Default" or any other text maps to 0.
    if ("true".equalsIgnoreCase(temp) == true) {
      numericZeroDisplay = 1;
    } else if ("false".equalsIgnoreCase(temp) == true) {
      numericZeroDisplay = 2;
    } else {
      numericZeroDisplay = 0;
    }

    log.debug("Numeric/Decimal Type zero display  : " + this.getZeroDisplayName());

    /** 파일 전송시 RowSet을 Xml형태로 변경하여 전송. */
    temp = p.getProperty("FileStoreXmlDataSet", "");
    // Only "new", in any case, turns this on; any other value, including a missing key, turns it
    // off.
    fileStoreXmlNew = "new".equalsIgnoreCase(temp);

    /** SDM */
    temp = p.getProperty("sdmType","");
    // "UTF" or "utf" maps to 2; anything else, including a missing key, maps back to 1.
    if (temp.equalsIgnoreCase("utf")){
      sdmType = 2;
    }else {
      sdmType = 1;
    }
    
    /** Unified Fetch를 위한 값들 */
    temp = p.getProperty("InputFileFormat","");
    // Accepted if the value contains "bmp" or "tiff" anywhere, with matching case. A value that
    // fails the check leaves the previous inputFileFormat in place.
    if( (temp.indexOf("bmp")>=0) || (temp.indexOf("tiff")>=0) ) {
    	inputFileFormat = temp;
    }
    temp = p.getProperty("OutputFileFormat","");
    // Only "jpg" in any case is accepted; otherwise the previous outputFileFormat is kept.
    if( temp.equalsIgnoreCase("jpg") ) {
    	outputFileFormat = temp;
    }
    // If either value is empty, both are cleared, so the pair is kept only when both are valid.
    if( StringUtil.isEmpty(inputFileFormat) || StringUtil.isEmpty(outputFileFormat) ) {
    	inputFileFormat  = "";
    	outputFileFormat = "";
    } else {
        // TIFFImageWriterSpi, TIFFImageReaderSpi 를 등록하고, 실패하면 경고만 남긴다.
    	try {
            // Done through reflection so the TIFF provider classes need not be present to compile
            // or load this class. Any failure, including a missing class, is caught as a Throwable
            // and only logged.
            Class  registry_class = Class.forName("javax.imageio.spi.IIORegistry");
            Method method0 = registry_class.getDeclaredMethod("getDefaultInstance",
                    (Class[])null);
            if( method0 != null ) {
                Object registry = method0.invoke(registry_class);
                Class  class_tiff_writer_spi = Class.forName("com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi");
                Object spi_tiff_writer       = class_tiff_writer_spi.newInstance();
                Class  class_tiff_reader_spi = Class.forName("com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi");
                Object spi_tiff_reader       = class_tiff_reader_spi.newInstance();
                // registerServiceProvider is looked up on the superclass because getDeclaredMethod
                // finds only methods declared on the exact class. IIORegistry inherits that method
                // from ServiceRegistry.
                Method method1 = registry.getClass().getSuperclass().getDeclaredMethod("registerServiceProvider",
                                    new Class[] { Object.class } );
                method1.invoke(registry, spi_tiff_writer);
                method1.invoke(registry, spi_tiff_reader);
            }
 		} catch (Throwable e) {
 			log.warn(e.getMessage());
 		}
    }
  }
  private SortProperties loadProperties(String fileName) throws ManagerException {
    FileInputStream fis = null;

    try {
      System.out.println(" use '" + fileName + "' as log.properites");

      SortProperties p = new SortProperties();
      fis = new FileInputStream(fileName);
      // Parses standard key=value properties text from the file.
      p.load(fis);

      return p;
    } catch (IOException e) {
      File file = new File(".");
      String exMsg = "oz currnet path: " + file.getAbsolutePath() + " [File Name : " + fileName + "] I/O Error. " +
      "Fail to read this configuration file.";
      log.error(Helper.msg(OZErrorCode.MNGR_DBIM_GENERAL, exMsg), e);
      throw new ManagerException(OZErrorCode.MNGR_DBIM_GENERAL, "DataBindInfo", exMsg, e);
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {}
    }
  }

  private SortProperties loadDefaultProperties() throws ManagerException {
    try {
      log.debug("loading default properties");

      SortProperties p = new SortProperties();

      // Only ConcurrentFetchSize is set, so every other key in applyProperties falls back to its
      // getProperty default.
      p.load(new BufferedReader(new StringReader("ConcurrentFetchSize=4096\n")));

      return p;
    } catch (IOException e) {
      throw new ManagerException(OZErrorCode.MNGR_DBIM_GENERAL, "DataBindInfo", "fail to read properties");
    }
  }

  // ---------------------------------------------------------------------------
  // Methods
  // ---------------------------------------------------------------------------

  public static int getConcurrentFetchSize() {
    return concurrentFetchSize;
  }

  public static int getConcurrentFirstRow() {
    return concurrentFirstRow;
  }


  /** Garbage Collection */
	public static boolean isGcEnabled() {
		return gcEnabled;
	}

  /** Numeric/Decimal 타입 zero display 설정값. */
  public static int getNumericZeroDisplay() {
		return numericZeroDisplay;
	}

  /** 파일 전송시 RowSet을 Xml형태로 변경하여 전송 */
  public static boolean isFileStoreXmlNew() {
		return fileStoreXmlNew;
	}

  /** 현재 Numeric zero display 설정 값을 Name으로 반환 */
  private String getZeroDisplayName() {
		// Values outside 0 to 2 also report "default", matching how applyProperties reads unknown
		// text.
		switch(numericZeroDisplay) {
		  case 0: return "default";
      case 1: return "true";
      case 2: return "false";
      default: return "default";
		}
	}

  /**
   *
   * @return int 초기값은 1(반드시 명시적으로 지정해야 할 필요가 없다.)이며, UTF를 사용할 경우 2이다.
   */
  public int getSdmType(){
    return sdmType;
  }

  /** inputFileFormat : Unified Fetch 관련 값을 반환 */
  public String getInputFileFormat() {
	  return inputFileFormat;
  }

  /** outputFileFormat : Unified Fetch 관련 값을 반환 */
  public String getOutputFileFormat() {
	  return outputFileFormat;
  }

  // ---------------------------------------------------------------------------
  // Methods communicate with a management station
  // ---------------------------------------------------------------------------

  public SortProperties getProperties() {
    // Only these three settings are exported; gc, XML storage, file formats and sdmType are not
    // included.
    SortProperties p = new SortProperties();
    p.setProperty("ConcurrentFetchSize", "" + concurrentFetchSize);
    p.setProperty("ConcurrentFirstRow", "" + concurrentFirstRow);

    // The name form round-trips: applyProperties reads "default", "true" and "false" back as 0, 1
    // and 2.
    p.setProperty("NumericDecimalDisplayZero", "" + this.getZeroDisplayName());

    return p;
  }

  public void updateProperties(SortProperties p) {
    log.debug("update DataBind configuration.");
    // Changes the static values at once but does not persist them; saveProperties must be called
    // to write the file.
    applyProperties(p);
  }

    public void saveProperties() throws DataBindInfoException {
        FileOutputStream fo     = null;
        PrintWriter      writer = null;

        try {
            log.info("Start save properties...");
            // Passing false truncates the file, so the whole file is rewritten from the current
            // values.
            fo     = new FileOutputStream(configPath, false);
            writer = new PrintWriter(new OutputStreamWriter(fo));

            writer.println("###");
            writer.println("###    Configuraion of DataBindInfo Manager");
            writer.println("###    Last Modified : " + new Date());
            writer.println("###");
            writer.println();

            writer.println("ConcurrentFetchSize=" + concurrentFetchSize);
            writer.println("ConcurrentFirstRow=" + concurrentFirstRow);
            writer.println("NumericDecimalDisplayZero=" + this.getZeroDisplayName());
            // Optional keys are written only when they differ from their parse defaults. Reloading
            // then restores the same state, because omitted keys fall back to gc off, XML off,
            // sdmType 1 and empty formats.
            if( gcEnabled ){
              writer.println("gc=true");
            }
            if( fileStoreXmlNew ){
              writer.println("FileStoreXmlDataSet=new");
            }
            if( !StringUtil.isEmpty(inputFileFormat) && !StringUtil.isEmpty(outputFileFormat) ){
              writer.println("InputFileFormat=" + inputFileFormat);
              writer.println("OutputFileFormat=" + outputFileFormat);
            }
            writer.println();
            if( sdmType==2 ){
              // Written as "UTF", which applyProperties reads back case-insensitively as 2.
              writer.println("sdmType=UTF");
              writer.println();
            }
            writer.println("###    End.");
            writer.flush();
            log.info("End save properties.");
        } catch (FileNotFoundException e) {
            String exMsg = "Fail to save cache configuration to file. ";
            log.error(Helper.msg(OZErrorCode.MNGR_DBIM_GENERAL_NOFILE, exMsg), e);
            throw new DataBindInfoException(OZErrorCode.MNGR_DBIM_GENERAL_NOFILE, exMsg);
        } finally {
            try {
                if (writer != null) {writer.close();}
            } catch (Exception e) {}

            try {
                if (fo != null) {fo.close();}
            } catch (Exception e) {}
        }
    }
}
