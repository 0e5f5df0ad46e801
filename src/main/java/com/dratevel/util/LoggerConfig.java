/*
 * Per-thread logging settings: the app number and key:value pair printed on each line, the thread
 * id it is registered under in Logger, and the appender that writes the line. A null appender
 * given to the constructor is replaced with a ConsoleAppender, but setAppender does no such
 * replacement.
 */
package com.dratevel.util;

public class LoggerConfig {
	private String appNo="";
	private String key="";
	private String value="";
	/**
	 * -1 is the id Logger falls back to when an id has no config and no link.
	 */
	private long tid=-1;
	Appender appender=null;
	public LoggerConfig(String appNo,String key,String value,long tid,Appender appender){
		this.appNo=appNo;
		this.key=key;
		this.value=value;
		this.tid=tid;
		if(appender==null){
			this.appender=new ConsoleAppender();
		}
		else{
			this.appender=appender;
		}
	}
	public Appender getAppender() {
		return appender;
	}
	public void setAppender(Appender appender) {
		this.appender = appender;
	}
	public String getAppNo() {
		return appNo;
	}
	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
