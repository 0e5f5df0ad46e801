/*
 * Builds Oracle SQL fragments. These are a DUAL test query, a USER_TABLES existence check,
 * double-quoted identifiers, SYSDATE, TO_DATE and TO_CHAR with one fixed pattern, and || for
 * concatenation.
 */
package com.dratevel.db;

public class OracleDBFeature implements DBFeature {

    /**
     * The name is matched exactly as given, and Oracle stores unquoted table names in upper case.
     */
    public String getTableExistSQL(String tablename) {
        return "SELECT * FROM USER_TABLES WHERE TABLE_NAME='" + tablename + "'";
    }

    public String getTestSQL() {
        return "SELECT 1 FROM DUAL";
    }

    public String getSQLPathName() {
        return "OracleSQL";
    }

    public String keyWord(String keyWord) {
        return "\"" + keyWord + "\"";
    }

    public String getCurrentDate() {
        return "SYSDATE";
    }

    public String char2date(String strChar) {
        return "TO_DATE('" + strChar + "','yyyy-mm-dd,hh24:mi:ss')";
    }

    public String date2char(String date) {
        return "TO_CHAR(" + date + ",'yyyy-mm-dd,hh24:mi:ss')";
    }

    public String getStrCatCode() {
        return "||";
    }
}
