/*
 * Exercises ConnectionFactory end to end against in-memory H2 databases: pools built from the
 * classpath or a written XML config, aliases and a nameless datasource, pools fed by a JNDI data
 * source, replacement of connections that fail the factory's test, and teardown. Every test works
 * on the one shared factory instance, so each registers its pools under its own name. Pool sizes
 * are read before and after borrowing and closing, to check that close() hands the connection back
 * rather than ending it.
 */
package com.dratevel.db;

import static org.junit.jupiter.api.Assertions.*;

import com.dratevel.util.ConfigManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConnectionFactoryTest {

    /**
     * The factory is a singleton, so pools added by one test stay registered for the rest of the
     * class.
     */
    private final ConnectionFactory factory = ConnectionFactory.getInstance();

    /**
     * Runs a query that must return a row and gives its first column, which proves a borrowed
     * connection really reaches a database.
     */
    private static int selectOne(Connection conn, String sql) throws SQLException {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    /**
     * A Connection whose isClosed() reports it open while every other call throws, so it passes a
     * closed check but fails any test query.
     */
    private static Connection broken() {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isClosed")) {
                        return false;
                    }
                    throw new SQLException("broken");
                });
    }

    @Test
    public void shippedConfigGivesUatConnectionThatCloseHandsBack() throws Exception {
        // load() with no argument reads the configuration from the classpath, and init() then
        // builds the pools from it.
        ConfigManager.getInstance().load();
        factory.init();
        ConnectionPool pool = factory.getPool("UAT");
        assertEquals("uatpass", pool.getJdbcPassword());
        // Counted before borrowing, so the later checks hold however many connections the config
        // opens up front.
        int idle = pool.getQueueSize();

        Connection conn = factory.getConnection("UAT");
        assertEquals(1, selectOne(conn, "SELECT 1 FROM DUAL"));
        assertEquals(1, pool.getUsedSize());
        assertEquals(idle - 1, pool.getQueueSize());
        // An error of the real connection reaches the caller as itself.
        assertThrows(SQLException.class, () -> conn.prepareStatement("NO SUCH STATEMENT"));

        // close() goes through ProxyConnection, which puts the real connection back in the pool,
        // so the used count drops and the queue regains its entry.
        conn.close();
        assertEquals(0, pool.getUsedSize());
        assertEquals(idle, pool.getQueueSize());
        assertEquals(1, selectOne(factory.getConnection("UAT"), "SELECT 1 FROM DUAL"));
    }

    @Test
    public void listConfigWithAliasDefaultsAndUnknownName(@TempDir Path dir) throws Exception {
        File cfg = dir.resolve("list.xml").toFile();
        // Three datasources: Main with one connection up front and a maxsize that is not a number,
        // Second that only names Main as its alias, and one with no name.
        Files.writeString(cfg.toPath(), "<config>"
                + "<datasource><name>Main</name><class>org.h2.Driver</class>"
                + "<url>jdbc:h2:mem:main;DB_CLOSE_DELAY=-1</url><minsize>1</minsize><maxsize>many</maxsize></datasource>"
                + "<datasource><name>Second</name><alias>Main</alias></datasource>"
                + "<datasource><url>jdbc:h2:mem:nameless</url><class>org.h2.Driver</class><minsize>0</minsize></datasource>"
                + "</config>");
        ConfigManager.getInstance().load(cfg);
        factory.init();

        ConnectionPool main = factory.getPool("Main");
        assertEquals(1, main.getQueueSize());
        // The unreadable maxsize leaves the maximum at 5.
        assertEquals(5, main.getMaxSize());
        // The alias pool opens no connections of its own.
        assertEquals(0, factory.getPool("Second").getQueueSize());
        // A datasource without a name is registered as Default.
        assertNotNull(factory.getPool("Default"));

        // Borrowing through the alias takes the connection from Main, so Main's used count rises
        // to 1.
        Connection conn = factory.getConnection("Second");
        assertEquals(1, selectOne(conn, "SELECT 1"));
        assertEquals(1, main.getUsedSize());
        conn.close();
        assertEquals(0, main.getUsedSize());

        // A name with no pool gives null rather than throwing.
        assertNull(factory.getConnection("Unknown"));
    }

    @Test
    public void jndiNameTakesConnectionFromNamingService() throws Exception {
        // Selects the in-memory naming service; the shared flag makes every new InitialContext see
        // the same bindings, so the pool can find jdbc/app.
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1");
        new InitialContext().bind("jdbc/app", ds);

        ConnectionPool pool = new ConnectionPool();
        pool.setJndiName("jdbc/app");
        pool.setDbType("Oracle");
        pool.init();
        factory.addPool("Jndi", pool);

        Connection conn = factory.getConnection("Jndi");
        // The JNDI connection comes straight from the data source, not wrapped in the pool's
        // proxy, and init() queued nothing.
        assertFalse(Proxy.isProxyClass(conn.getClass()));
        assertEquals(1, selectOne(conn, "SELECT 1 FROM DUAL"));
        assertSame(ds, pool.getJndiDS());
        assertEquals(0, pool.getQueueSize());
        conn.close();

        // A name that is not bound falls back to the pool's own queue.
        ConnectionPool unbound = new ConnectionPool();
        unbound.setJndiName("jdbc/none");
        unbound.setJdbcClassName("org.h2.Driver");
        unbound.setJdbcUrl("jdbc:h2:mem:unbound;DB_CLOSE_DELAY=-1");
        // Registered without init(), so the connection is opened on demand and counted as used.
        factory.addPool("Unbound", unbound);
        assertEquals(1, selectOne(factory.getConnection("Unbound"), "SELECT 1"));
        assertEquals(1, unbound.getUsedSize());
    }

    @Test
    public void connectionFailingTestQueryIsReplaced() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        pool.setJdbcClassName("org.h2.Driver");
        pool.setJdbcUrl("jdbc:h2:mem:reconnect;DB_CLOSE_DELAY=-1");
        pool.setMinSize(0);
        Connection broken = broken();
        // Queued by hand so the next borrow from this pool hands out the broken connection first.
        pool.put(broken);
        factory.addPool("Reconnect", pool);

        assertFalse(factory.testConnection(broken, pool));
        // The broken connection fails the test query, so the factory opens a fresh one from the
        // URL in its place.
        Connection conn = factory.getConnection("Reconnect");
        assertEquals(1, selectOne(conn, "SELECT 1"));
        conn.close();
        // The replacement is what returns to the queue, and it passes the same test when borrowed
        // again.
        assertEquals(1, pool.getQueueSize());
        assertTrue(factory.testConnection(factory.getConnection("Reconnect"), pool));
    }

    @Test
    public void failedReconnectGivesNullAndFreesThePlace() {
        ConnectionPool pool = new ConnectionPool();
        // With an unloadable driver, the factory cannot replace the queued connection that fails
        // the test.
        pool.setJdbcClassName("no.such.Driver");
        pool.put(broken());
        factory.addPool("Down", pool);

        assertNull(factory.getConnection("Down"));
        // The used count is given back though nothing was handed out, and the queue still holds
        // one entry.
        assertEquals(0, pool.getUsedSize());
        assertEquals(1, pool.getQueueSize());
    }

    @Test
    public void destroyClosesIdleConnectionsAndRemovePoolForgetsIt() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        pool.setJdbcClassName("org.h2.Driver");
        pool.setJdbcUrl("jdbc:h2:mem:destroy;DB_CLOSE_DELAY=-1");
        // No minsize is set, so init() opens the default of two connections.
        pool.init();
        factory.addPool("Destroy", pool);
        assertEquals(2, pool.getQueueSize());

        // destroy() empties the queue of every registered pool; removePool then drops the name, so
        // later lookups and borrows give null.
        factory.destroy();
        assertEquals(0, pool.getQueueSize());
        factory.removePool("Destroy");
        assertNull(factory.getPool("Destroy"));
        assertNull(factory.getConnection("Destroy"));
    }
}
