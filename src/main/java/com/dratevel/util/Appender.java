/*
 * Output target that Logger hands each message to, with its LoggerConfig.
 */
package com.dratevel.util;

public interface Appender {
	public void out(LoggerConfig config,String type,String log);
}
