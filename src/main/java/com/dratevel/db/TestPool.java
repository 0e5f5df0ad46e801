/*
 * Command-line check that loads config.xml from the working directory and builds the pools. It
 * takes a connection from the UAT data source, runs SELECT 1 FROM DUAL, prints each row inside tr
 * tags and closes the connection.
 */
package com.dratevel.db;

import com.dratevel.util.ConfigManager;
import com.dratevel.util.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestPool {

    public static void main(String[] args) {
	Logger.app("Sys Config", "Using Config File : " + new File("config.xml").getAbsolutePath());
	// The relative path is resolved against the working directory, which the log line above prints
	// first.
	ConfigManager.getInstance().load("config.xml");
	ConnectionFactory.getInstance().init();
	Connection conn = ConnectionFactory.getInstance().getConnection("UAT");
	try {
	    Statement stmt = conn.createStatement();
            String sql = "SELECT 1 FROM DUAL";
	    ResultSet ret = stmt.executeQuery(sql);
	    while (ret.next()) {
	        System.out.println("<tr>" + ret.getString(1) + "</tr>");
	    }
	    conn.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
