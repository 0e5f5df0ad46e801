/*
 * Tests ConnectionPool directly on in-memory H2 databases: the used count and idle queue kept by
 * get() and put(), swapping of closed queued connections, counting under concurrent use, pools
 * that open nothing, and the SQL dialect DBFeatureFactory picks from the pool's database type.
 */
package com.dratevel.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class ConnectionPoolTest {

    /**
     * Each call names its own in-memory database; DB_CLOSE_DELAY=-1 keeps it alive after its last
     * connection closes.
     */
    private static ConnectionPool newPool(String db) {
        ConnectionPool pool = new ConnectionPool();
        pool.setJdbcClassName("org.h2.Driver");
        pool.setJdbcUrl("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
        return pool;
    }

    @Test
    public void getAndPutKeepUsedSizeAndQueue() throws Exception {
        ConnectionPool pool = newPool("pool");
        pool.setMinSize(1);
        pool.init();
        assertEquals(1, pool.getQueueSize());

        Connection first = pool.get();
        // The queue held only one connection, so this get() opens a new one.
        Connection second = pool.get();
        assertEquals(2, pool.getUsedSize());
        assertEquals(0, pool.getQueueSize());
        assertNotSame(first, second);

        // put() queues both, so the queue grows past the minimum of one.
        pool.put(first);
        pool.put(second);
        assertEquals(0, pool.getUsedSize());
        assertEquals(2, pool.getQueueSize());

        pool.destroy();
        assertEquals(0, pool.getQueueSize());
        assertTrue(first.isClosed());
    }

    @Test
    public void closedConnectionInQueueIsSwapped() throws Exception {
        ConnectionPool pool = newPool("swap");
        pool.setMinSize(0);
        // getConnection() opens a connection without counting it as used, which lets the test
        // queue a closed one by hand.
        Connection closed = pool.getConnection();
        closed.close();
        pool.put(closed);

        // get() finds the queued connection closed and opens another in its place.
        Connection conn = pool.get();
        assertNotSame(closed, conn);
        assertFalse(conn.isClosed());
        assertEquals(1, pool.getUsedSize());

        // If the swap cannot open a connection, get() gives null and counts nothing.
        conn.close();
        pool.put(conn);
        // With the driver gone the swap fails.
        pool.setJdbcClassName("no.such.Driver");
        assertNull(pool.get());
        assertEquals(0, pool.getUsedSize());
    }

    @Test
    public void concurrentGetAndPutKeepCount() throws Exception {
        ConnectionPool pool = newPool("concurrent");
        pool.setMaxSize(8);
        pool.init();
        ExecutorService threads = Executors.newFixedThreadPool(8);
        // Eight threads each borrow and return 50000 times; a lost update to the used count would
        // leave it above zero.
        List<Future<Object>> done = threads.invokeAll(Collections.nCopies(8, () -> {
            for (int i = 0; i < 50000; i++) {
                pool.put(pool.get());
            }
            return null;
        }), 30, TimeUnit.SECONDS);
        threads.shutdownNow();
        for (Future<Object> f : done) {
            f.get();
        }
        assertEquals(0, pool.getUsedSize());
    }

    @Test
    public void aliasPoolOpensNothingAndBadDriverGivesNull() {
        ConnectionPool alias = newPool("alias");
        alias.setAlias("Other");
        // A pool with an alias opens nothing at init().
        alias.init();
        assertEquals(0, alias.getQueueSize());

        ConnectionPool bad = newPool("bad");
        bad.setJdbcClassName("no.such.Driver");
        bad.init();
        assertEquals(0, bad.getQueueSize());
        assertNull(bad.getConnection());
        // With nothing handed out, get() does not wait for a put that cannot come.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bad.get()));
    }

    @Test
    public void dialectChosenByType() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        // Type matching ignores case, so oRACLE picks the Oracle dialect.
        pool.setDbType("oRACLE");
        DBFeature oracle = DBFeatureFactory.getFeature(pool);
        assertEquals("SELECT 1 FROM DUAL", oracle.getTestSQL());
        assertEquals("||", oracle.getStrCatCode());
        // An empty type gives the dialect that tests with SELECT 1 and quotes keywords in
        // brackets.
        pool.setDbType("");
        DBFeature sqlServer = DBFeatureFactory.getFeature(pool);
        assertEquals("SELECT 1", sqlServer.getTestSQL());
        assertEquals("[user]", sqlServer.keyWord("user"));

        // The name makes the URL jdbc:h2:mem:dialect;MODE=Oracle;DB_CLOSE_DELAY=-1, so H2 runs in
        // Oracle mode for the functions the dialect writes.
        Connection conn = newPool("dialect;MODE=Oracle").getConnection();
        // char2date and date2char nest in one SELECT, and the text must survive the round trip
        // unchanged.
        ResultSet rs = conn.createStatement().executeQuery("SELECT "
                + oracle.date2char(oracle.char2date("2020-01-02,03:04:05")) + " FROM DUAL");
        assertTrue(rs.next());
        assertEquals("2020-01-02,03:04:05", rs.getString(1));
        conn.close();
    }
}
