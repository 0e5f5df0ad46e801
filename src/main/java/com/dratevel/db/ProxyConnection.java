package com.dratevel.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * Handler of the Connection proxy that ConnectionFactory hands out. close() gives the real
 * connection back to its pool instead of closing it; every other call goes to the real connection.
 */
public class ProxyConnection implements InvocationHandler {

    private ConnectionPool pool;
    private Connection conn;

    public ProxyConnection(ConnectionPool pool, Connection conn) {
        this.pool = pool;
        this.conn = conn;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("close") && (method.getParameterTypes().length == 0)) {
            pool.put(conn);
            return null;
        }
        try {
            return method.invoke(conn, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
