/*
 * Copies a MongoStatus's message, code, and current and active counts into a new NoSqlPoolStatus
 * through its package-private setters. The code passes unchanged, so it is read against the
 * NoSqlPoolStatus constants.
 */
package oz.framework.nosql;

import oz.framework.mongodb.MongoStatus;

public class NoSqlStatusConverter {

  static public NoSqlPoolStatus convert(MongoStatus status) {
    NoSqlPoolStatus result = new NoSqlPoolStatus();
    result.setErrorMessage(status.getErrorMessage());
    result.setStatus(status.getStatus());
    result.setCurrent(status.getCurrent());
    result.setActive(status.getAvtive());
    
    return result;
  }
}
