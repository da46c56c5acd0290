/*
 * Carries a pool's status code, error message and active and current counts, and serializes them
 * in a fixed order. The setters are package-private, so only code in this package, such as
 * NoSqlStatusConverter, fills them; other code reads the values or restores them from a stream.
 */
package oz.framework.nosql;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class NoSqlPoolStatus implements Serializable {

  public static final int OK = 1; // SUCCESS
  public static final int DRIVER_ERROR = -1; // DRIVER LOAD ERROR OR DRIVER CLASS ERROR
  public static final int CONNECTION_ERROR = -2; // DRIVER CONNECTION ERROR
  public static final int NOT_ACTIVE = -3; // POOL IS NOT ACTIVATED

  private int status = OK;
  private String errorMessage = "";
  int active;
  int current;

  void setStatus(int s) {
    status = s;
  }

  void setErrorMessage(String msg) {
    errorMessage = msg;
  }

  /**
   * Any code other than OK, DRIVER_ERROR and NOT_ACTIVE, CONNECTION_ERROR included, falls through
   * to the initial-connection message.
   */
  public String getStatusString() {
    if (status == OK) {
      return "OK";
    }
    
    if (status == DRIVER_ERROR) {
      return "Fail to load or register JDBC driver";
    }
    
    if (status == NOT_ACTIVE) {
      return "-";
    }
    
    return "Fail to make initial connection";
  }

  public int getStatus() {
    return status;
  }

  public int getCurrent() {
    return current;
  }

  public int getAvtive() {
    return active;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  void setActive(int num) {
    active = num;
  }

  void setCurrent(int num) {
    current = num;
  }

  /**
   * Reads status, message, current, then active, the same order write uses; changing one order
   * without the other would swap current and active.
   */
  public void read(OZDataInputStream is) throws IOException {
    status = is.readInt();
    errorMessage = is.readString();
    current = is.readInt();
    active = is.readInt();
  }

  public void write(OZDataOutputStream os) throws IOException {
    os.writeInt(status);
    os.writeString(errorMessage);
    os.writeInt(current);
    os.writeInt(active);
  }

}
