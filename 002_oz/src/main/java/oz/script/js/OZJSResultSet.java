package oz.script.js;

import java.sql.ResultSet;

/**
 * The result of a data set event script (3003) that supplies the set's rows itself: the script
 * returns one of these around the java.sql.ResultSet it made, and the set binds those rows in
 * place of its query's.
 */
public class OZJSResultSet {

    private ResultSet resultSet;

    public OZJSResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }
}
