/*
 * Chooses the dialect from the pool's dbType: Oracle on a case-insensitive match, SQL Server for
 * any other value.
 */
package com.dratevel.db;

public class DBFeatureFactory {
    public static DBFeature getFeature(ConnectionPool pool){
        String dbType = pool.getDbType();
        if(dbType.equalsIgnoreCase(ConnectionPool.DBType_Oracle)){
            return new OracleDBFeature();
        }else{
            return new SQLServerDBFeature();
        }
    }

    /**
     * Looks up the pool by name through the ConnectionFactory instance first.
     */
    public static DBFeature getFeature(String dataSource){
        return getFeature(ConnectionFactory.getInstance().getPool(dataSource));
    }

}
