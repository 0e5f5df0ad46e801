/*
 * Declares the SQL fragments that differ per database; DBFeatureFactory chooses an implementation
 * for each pool.
 */
package com.dratevel.db;

public interface DBFeature {
    public String getTestSQL();
    public String getTableExistSQL(String tablename);
    public String keyWord(String keyWord);
    public String getSQLPathName();
    public String getCurrentDate();
    public String char2date(String strChar);
    public String date2char(String date);
    public String getStrCatCode();
}
