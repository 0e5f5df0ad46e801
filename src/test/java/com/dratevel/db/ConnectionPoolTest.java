package com.dratevel.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

public class ConnectionPoolTest {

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
        Connection second = pool.get();
        assertEquals(2, pool.getUsedSize());
        assertEquals(0, pool.getQueueSize());
        assertNotSame(first, second);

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
        Connection closed = pool.getConnection();
        closed.close();
        pool.put(closed);

        Connection conn = pool.get();
        assertNotSame(closed, conn);
        assertFalse(conn.isClosed());
        assertEquals(1, pool.getUsedSize());
    }

    @Test
    public void aliasPoolOpensNothingAndBadDriverGivesNull() {
        ConnectionPool alias = newPool("alias");
        alias.setAlias("Other");
        alias.init();
        assertEquals(0, alias.getQueueSize());

        ConnectionPool bad = newPool("bad");
        bad.setJdbcClassName("no.such.Driver");
        bad.init();
        assertEquals(0, bad.getQueueSize());
        assertNull(bad.getConnection());
    }

    @Test
    public void dialectChosenByType() {
        ConnectionPool pool = new ConnectionPool();
        pool.setDbType("oRACLE");
        DBFeature oracle = DBFeatureFactory.getFeature(pool);
        assertEquals("SELECT 1 FROM DUAL", oracle.getTestSQL());
        assertEquals("||", oracle.getStrCatCode());
        pool.setDbType("");
        DBFeature sqlServer = DBFeatureFactory.getFeature(pool);
        assertEquals("SELECT 1", sqlServer.getTestSQL());
        assertEquals("[user]", sqlServer.keyWord("user"));
    }
}
