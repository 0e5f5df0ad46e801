/*
 * Holds a queue of idle JDBC connections opened through DriverManager, plus the settings that
 * ConnectionFactory fills in from configuration. get() first lets preGet open a connection when
 * the queue is empty and fewer than maxSize are handed out. It then takes a connection from the
 * queue and increments usedSize. put() queues a connection and decrements usedSize, so each get
 * should be matched by one put. Every change to usedSize, and the growth step, happens while the
 * queue's monitor is held.
 */
package com.dratevel.db;

import com.dratevel.util.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sql.DataSource;

public class ConnectionPool {

    /**
     * DBFactoryFeature compares dbType case-insensitively against the Oracle value; any other
     * value, including the empty default, selects the SQL Server dialect.
     */
    public static String DBType_SQLServer = "SQLServer";
    public static String DBType_Oracle = "Oracle";
    
    private BlockingQueue<Connection> queue;
    /**
     * Counts connections handed out by get and not yet returned by put; put never lowers it below
     * zero.
     */
    private Integer usedSize = 0;
    private String jdbcClassName;
    private String alias;
    private String jndiName;
    private DataSource jndiDS = null;
    private String jdbcUrl;
    private String jdbcUserName;
    private String jdbcPassword;
    private int minSize,  maxSize;
    private int DEFAULT_MINSIZE = 2,  DEFAULT_MAXSIZE = 5;
    private String dbType = "";

    public ConnectionPool() {
        queue = new LinkedBlockingQueue<Connection>();
        minSize = DEFAULT_MINSIZE;
        maxSize = DEFAULT_MAXSIZE;
    }

    /**
     * Opens up to minSize connections, skipping any that fail, so the queue may start smaller.
     * These put calls leave usedSize at zero because put only lowers a positive count.
     */
    public void init() {
        if ((alias != null) && !alias.equals("")) {
            return;
        }
        if ((jndiName != null) && !jndiName.equals("")) {
            return;
        }
        for (int i = 0; i < minSize; i++) {
            Connection conn = getConnection();
            if (conn != null) {
                put(conn);
            }
        }
    }

    /**
     * Loads the driver class by name and opens a new connection on every call; the result is
     * neither queued nor counted here. Any failure is logged with the password masked, and the
     * method returns null.
     */
    public Connection getConnection() {
        Connection conn = null;
        try {
            Class.forName(jdbcClassName);
            conn = DriverManager.getConnection(jdbcUrl, jdbcUserName, jdbcPassword);
            Logger.app("DB", "Connect db successfully, URL=" + jdbcUrl + "; NAME=" + jdbcUserName + "; PASSWORD=******");
        } catch (java.lang.ClassNotFoundException e) {
            Logger.error("Connect db error (1), URL=" + jdbcUrl + "; NAME=" + jdbcUserName + "; PASSWORD=******");
            Logger.exception(e);
        } catch (SQLException e) {
            Logger.error("Connect db error (2), URL=" + jdbcUrl + "; NAME=" + jdbcUserName + "; PASSWORD=******");
            Logger.exception(e);
        } catch (Exception e) {
            Logger.error("Connect db error (3), URL=" + jdbcUrl + "; NAME=" + jdbcUserName + "; PASSWORD=******");
            Logger.exception(e);
        }
        return conn;
    }

    /**
     * Returns null if interrupted or if checking isClosed throws. A closed connection taken from
     * the queue, or none when the queue is empty and nothing is handed out, is swapped for a new
     * one; if opening that fails, null is returned and not counted.
     */
    public Connection get() {
        preGet();
        Connection conn = null;
        try {
            // With nothing handed out, poll avoids blocking forever on an empty queue; otherwise
            // take waits until some holder returns a connection through put.
            conn = (usedSize == 0) ? queue.poll() : queue.take();
            synchronized (queue) {
                if ((conn == null) || conn.isClosed()) {
                    conn = getConnection();
                }
                if (conn != null) {
                    usedSize = usedSize + 1;
                }
            }
            return conn;
        } catch (InterruptedException e) {
            Logger.exception(e);
            return null;
        } catch (SQLException e) {
            Logger.exception(e);
            return null;
        }
    }

    /**
     * A null connection is ignored. Any other connection is queued, and the count drops by one
     * only when it is above zero.
     */
    public void put(Connection conn) {
        try {
            if (conn == null) {
                return;
            } else {
                synchronized (queue) {
                    queue.put(conn);
                    if (usedSize > 0) {
                        usedSize = usedSize - 1;
                    }
                }
            }
        } catch (InterruptedException e) {
            Logger.exception(e);
        }
    }

    /**
     * Grows the pool only when the queue is empty and usedSize is below maxSize. If opening fails,
     * nothing is queued and get() waits for a put(), or tries once more when usedSize is zero.
     */
    private void preGet() {
        synchronized (queue) {
            if ((queue.size() == 0) && (usedSize < maxSize)) {
                Connection conn = getConnection();
                if (conn != null) {
                    try {
                        queue.put(conn);
                    } catch (InterruptedException ex) {
                        Logger.exception(ex);
                    }
                }
            }
        }
    }

    /**
     * Takes one idle connection and closes it; a close error is logged and the connection is
     * dropped anyway.
     */
    private void remove() {
        if (!queue.isEmpty()) {
            Connection conn = queue.poll();
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * After draining, the pool is still usable: a later get finds the queue empty and opens new
     * connections through preGet.
     */
    public void destroy() {
        while (!queue.isEmpty()) {
            remove();
        }
    }

    /**
     * Runs destroy if the garbage collector finalizes this pool.
     */
    @Override
    public void finalize() {
        destroy();
    }

    public String getJdbcClassName() {
        return jdbcClassName;
    }

    public void setJdbcClassName(String jdbcClassName) {
        this.jdbcClassName = jdbcClassName;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getJdbcUserName() {
        return jdbcUserName;
    }

    public void setJdbcUserName(String jdbcUserName) {
        this.jdbcUserName = jdbcUserName;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public DataSource getJndiDS() {
        return jndiDS;
    }

    public void setJndiDS(DataSource jndiDS) {
        this.jndiDS = jndiDS;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * Together with getQueueSize, this gives the number of connections out and the number idle.
     */
    public int getUsedSize() {
        return usedSize;
    }

    public int getQueueSize(){
        return queue.size();
    }

}
