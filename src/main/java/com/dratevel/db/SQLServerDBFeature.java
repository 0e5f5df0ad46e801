/*
 * Builds SQL Server fragments: the SELECT 1 test query, a table check through object_id, bracketed
 * identifiers, GETDATE() and + for concatenation.
 */
package com.dratevel.db;

public class SQLServerDBFeature implements DBFeature {

    public String getTableExistSQL(String tablename) {
        return "SELECT * FROM dbo.SysObjects WHERE ID = object_id(N'" + tablename + "') AND OBJECTPROPERTY(ID, 'IsTable') = 1";
    }

    public String getTestSQL() {
        return "SELECT 1";
    }

    public String getSQLPathName() {
        return "SQL";
    }

    public String keyWord(String keyWord) {
        return "[" + keyWord + "]";
    }

    public String getCurrentDate() {
        return "GETDATE()";
    }

    /**
     * No conversion is done here; the given string is placed into the SQL unchanged, and date2char
     * does the same.
     */
    public String char2date(String strChar) {
        return strChar;
    }

    public String date2char(String date) {
        return date;
    }
    
    public String getStrCatCode(){
        return "+";
    }
}
