/*
 * Keeps one process-wide registry of named ConnectionPool objects and hands out connections from
 * it. init() calls getPoolConfig, which builds one pool for each configured data source, calls
 * that pool's init and registers it by name. getConnection follows a pool's alias one step,
 * prefers a JNDI DataSource when the pool names one, and otherwise takes a queued connection. That
 * connection is checked with the database's test query from DBFeatureFactory and wrapped in a
 * Connection proxy. All callers of the single instance share the pools map, a plain HashMap.
 */
package com.dratevel.db;

import com.dratevel.util.ConfigManager;
import com.dratevel.util.DES;
import com.dratevel.util.Logger;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class ConnectionFactory {

    /**
     * Created when the class loads; its map stays empty until init() or addPool runs.
     */
    private static ConnectionFactory instance = new ConnectionFactory();

    /**
     * Keyed by data-source name; putting the same name again replaces the earlier entry in the
     * map.
     */
    private HashMap<String, ConnectionPool> pools = new HashMap<String, ConnectionPool>();

    public static final String DATASOURCE_DEFAULT = "Default";

    /**
     * Must run before getConnection can find any configured pool; calling it again builds new
     * pools and replaces those with the same names.
     */
    public void init(){
        getPoolConfig();
    }

    /**
     * Closes only the idle connections queued in each pool; connections that are handed out are
     * not touched, and the pools stay in the map.
     */
    public void destroy() {
        Iterator iter = pools.values().iterator();
        while (iter.hasNext()) {
            ((ConnectionPool) iter.next()).destroy();
        }
    }

    public static ConnectionFactory getInstance() {
        return instance;
    }

    public void addPool(ConnectionPool pool) {
        addPool(DATASOURCE_DEFAULT, pool);
    }

    /**
     * A null name or a null pool is ignored and nothing is stored.
     */
    public void addPool(String dataSource, ConnectionPool pool) {
        if (dataSource == null || pool == null) {
            return;
        }
        pools.put(dataSource, pool);
    }

    public void removePool(String dataSource) {
        if (dataSource == null) {
            return;
        }
        pools.remove(dataSource);
    }

    /**
     * Returns null both for a null name and for a name that was never registered.
     */
    public ConnectionPool getPool(String dataSource) {
        if (dataSource != null) {
            return pools.get(dataSource);
        } 
        return null;
    }

    public Connection getConnection() {
        return getConnection(DATASOURCE_DEFAULT);
    }

    /**
     * Resolution order is named pool, then its alias pool, then JNDI, then the pool's own queue.
     * Example: pool "Report" with alias "Default" serves connections from "Default", and an alias
     * set on "Default" itself is not followed.
     */
    public Connection getConnection(String dataSource) {
        ConnectionPool pool = pools.get(dataSource);
        // If the alias names no registered pool, pool becomes null and the method returns null.
        if ((pool != null) && (pool.getAlias() != null) && !pool.getAlias().equals("")) {
            pool = pools.get(pool.getAlias());
        }
        // The looked-up DataSource is cached on the pool, so JNDI is queried once; a failed lookup
        // caches nothing and is retried on the next call.
        if ((pool != null) && (pool.getJndiName() != null) && !pool.getJndiName().equals("")) {
            DataSource jndiDS = pool.getJndiDS();
            if (jndiDS == null) {
                try {
                    Context ctx = new InitialContext();
                    jndiDS = (DataSource) ctx.lookup(pool.getJndiName());
                    pool.setJndiDS(jndiDS);
                } catch (Exception e) {
                    Logger.error("Get JNDI DataSource Error. JNDIName=" + pool.getJndiName());
                    Logger.exception(e);
                }
            }
            try {
                Connection conn = (jndiDS == null) ? null : jndiDS.getConnection();
                // If the lookup failed, or JNDI returns null or throws SQLException, the code falls
                // through to the pool's own queue below.
                if (conn != null) {
                    return conn;
                }
            } catch (SQLException e) {
                Logger.error("Get DBConnection From JNDI DataSource Error. JNDIName=" + pool.getJndiName());
                Logger.exception(e);
            }
        }
        if (pool != null) {
            Connection conn = pool.get();
            if (conn != null) {
                // A connection that fails the test query is closed and replaced by a freshly
                // opened one. If reopening fails, the closed connection goes back to the queue,
                // where get() swaps it, and the result is null.
                if (!testConnection(conn,pool)) {
                    Logger.error("Connection Error, Try to reconnecting. DataSource=" + dataSource);
                    Connection failed = conn;
                    try {
                        failed.close();
                    } catch (SQLException e) {
                    }
                    conn = pool.getConnection();
                    if (conn == null) {
                        pool.put(failed);
                        return null;
                    }
                }
                // Callers get a proxy that implements only Connection; every call on it goes to a
                // ProxyConnection that holds both the pool and the real connection.
                ProxyConnection proxy = new ProxyConnection(pool, conn);
                Class[] interfaces = {Connection.class};
                return (Connection) (Proxy.newProxyInstance(Connection.class.getClassLoader(), interfaces, proxy));
            } else {
                return null;
            }
        } else {
            // An unknown data-source name ends here with null.
            return null;
        }
    }

    /**
     * Runs the test query for the pool's dbType, which is SELECT 1 FROM DUAL for Oracle and SELECT
     * 1 otherwise. Any SQLException from the query makes the result false, and an error while
     * closing the statement is ignored and does not change the result.
     */
    public boolean testConnection(Connection conn,ConnectionPool pool) {
        Statement stmt = null;
        boolean success = true;
        DBFeature dbFeature = DBFeatureFactory.getFeature(pool);
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(dbFeature.getTestSQL());
            rs.close();
        } catch (SQLException e) {
            success = false;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
            }
        }
        return success;
    }

    /**
     * If config.datasource holds a List, each element is read as a map with datasource.* keys;
     * otherwise the flat config.datasource.* keys describe a single pool.
     */
    public void getPoolConfig() {
        Object obj = ConfigManager.getInstance().getConfig("config.datasource");
        if ((obj == null) || !(obj instanceof List)) {
            String name = (String) ConfigManager.getInstance().getConfig("config.datasource.name");
            // A missing, empty or whitespace-only name registers the pool as Default.
            if ((name == null) || name.trim().equals("")) {
                name = DATASOURCE_DEFAULT;
            }
            ConnectionPool pool = new ConnectionPool();

            String clasz = (String) ConfigManager.getInstance().getConfig("config.datasource.class");
            if (clasz == null) {
                clasz = "";
            }
            pool.setJdbcClassName(clasz);

            String alias = (String) ConfigManager.getInstance().getConfig("config.datasource.alias");
            if (alias == null) {
                alias = "";
            }
            pool.setAlias(alias);

            // A missing type becomes SQLServer, so DBFeatureFactory chooses the SQL Server dialect
            // for this pool.
            String type = (String) ConfigManager.getInstance().getConfig("config.datasource.type");
            if (type == null) {
                type = ConnectionPool.DBType_SQLServer;
            }
            pool.setDbType(type);

            String jndi = (String) ConfigManager.getInstance().getConfig("config.datasource.jndi");
            if (jndi == null) {
                jndi = "";
            }
            pool.setJndiName(jndi);

            String url = (String) ConfigManager.getInstance().getConfig("config.datasource.url");
            if (url == null) {
                url = "";
            }
            pool.setJdbcUrl(url);

            String username = (String) ConfigManager.getInstance().getConfig("config.datasource.username");
            if (username == null) {
                username = "";
            }
            pool.setJdbcUserName(username);

            // A configured password is run through DES.decode; if decoding throws, the stack trace
            // is printed and the raw configured string is used as the password.
            String password = (String) ConfigManager.getInstance().getConfig("config.datasource.password");
            if (password == null) {
                password = "";
                pool.setJdbcPassword(password);
            } else {
                try {
                    DES des = new DES();
                    pool.setJdbcPassword(des.decode(password));
                } catch (Exception e) {
                    e.printStackTrace();
                    pool.setJdbcPassword(password);
                }
            }

            // A missing or non-numeric value makes parseInt throw (null gives a
            // NumberFormatException), which is swallowed, so the pool keeps its default maxSize of
            // 5; minsize below likewise keeps 2.
            int maxSize = 0;
            try {
                maxSize = Integer.parseInt((String) ConfigManager.getInstance().getConfig("config.datasource.maxsize"));
                pool.setMaxSize(maxSize);
            } catch (Exception e) {
            }

            int minSize = 0;
            try {
                minSize = Integer.parseInt((String) ConfigManager.getInstance().getConfig("config.datasource.minsize"));
                pool.setMinSize(minSize);
            } catch (Exception e) {
            }
            // Unless an alias or JNDI name is set, init opens minSize connections at once, so
            // reading the configuration already contacts the database.
            pool.init();
            addPool(name, pool);            
        } else {
            // Each list element is cast to HashMap, so an element of any other type throws
            // ClassCastException out of init.
            Iterator iter = ((List) obj).iterator();
            while (iter.hasNext()) {
                HashMap map = (HashMap) iter.next();

                String name = (String) map.get("datasource.name");
                if ((name == null) || name.trim().equals("")) {
                    name = DATASOURCE_DEFAULT;
                }
                ConnectionPool pool = new ConnectionPool();

                String clasz = (String) map.get("datasource.class");
                if (clasz == null) {
                    clasz = "";
                }
                pool.setJdbcClassName(clasz);

                String alias = (String) map.get("datasource.alias");
                if (alias == null) {
                    alias = "";
                }
                pool.setAlias(alias);

                String type = (String) map.get("datasource.type");
                if (type == null) {
                    type = ConnectionPool.DBType_SQLServer;
                }
                pool.setDbType(type);

                String jndi = (String) map.get("datasource.jndi");
                if (jndi == null) {
                    jndi = "";
                }
                pool.setJndiName(jndi);

                String url = (String) map.get("datasource.url");
                if (url == null) {
                    url = "";
                }
                pool.setJdbcUrl(url);

                String username = (String) map.get("datasource.username");
                if (username == null) {
                    username = "";
                }
                pool.setJdbcUserName(username);

                String password = (String) map.get("datasource.password");
                if (password == null) {
                    password = "";
                    pool.setJdbcPassword(password);
                } else {
                    try {
                        DES des = new DES();
                        pool.setJdbcPassword(des.decode(password));
                    } catch (Exception e) {
                        e.printStackTrace();
                        pool.setJdbcPassword(password);
                    }
                }

                int maxSize = 0;
                try {
                    maxSize = Integer.parseInt((String) map.get("datasource.maxsize"));
                    pool.setMaxSize(maxSize);
                } catch (Exception e) {
                }

                int minSize = 0;
                try {
                    minSize = Integer.parseInt((String) map.get("datasource.minsize"));
                    pool.setMinSize(minSize);
                } catch (Exception e) {
                }
                pool.init();
                addPool(name, pool);
            }

        }
    }
}
