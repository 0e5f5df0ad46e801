/*
 * Writes the same bracketed line format as ConsoleAppender to standard output: date, app number,
 * key:value, type and message.
 */
package com.dratevel.util;

public class TaskAppender implements Appender{

	public void out(LoggerConfig config, String type, String log) {
		StringBuffer logStr=new StringBuffer();
		logStr.append("[").append(Tools.getDate()).append("]")
			  .append("[").append(config.getAppNo()).append("]")
			  .append("[").append(config.getKey()).append(":").append(config.getValue()).append("]")
			  .append("[").append(type).append("]")
			  .append("[").append(log).append("]");
		System.out.println(logStr);
	}

}
