/*
 * Routes log messages to LoggerConfig entries kept in a synchronized map keyed by thread id. A
 * second map lets one id forward its messages to another. At class load a default config with id
 * -1 and a console appender is registered. It takes messages for ids that have neither a config
 * nor a forward link. Each public logging call starts from the calling thread's id and walks the
 * chain, and each config it reaches writes the message once.
 */
package com.dratevel.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Logger {
	private static Map<Long,LoggerConfig> m_configs=Collections.synchronizedMap(new HashMap<Long,LoggerConfig>());
	private static LoggerConfig m_defaultConfig=null;
	static {
		//构建默认的日志输出
		m_defaultConfig=new LoggerConfig("App","Pid",String.valueOf(Thread.currentThread().getId()),-1,new ConsoleAppender());
		register(m_defaultConfig);
	}
	/**
	 * Maps a bound id to the id of the thread that called bind, so messages logged under the first
	 * also reach the second's config.
	 */
	private static Map<Long,Long> m_relation=Collections.synchronizedMap(new HashMap<Long,Long>());
	public static void register(LoggerConfig config){
		try{
			// Keyed by the config's own tid, so a later config with the same tid replaces the
			// earlier one; a null config throws and is only printed.
			m_configs.put(config.getTid(),config);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void unregister(){
		long tid=Thread.currentThread().getId();
		if(m_configs.containsKey(tid)){
			m_configs.remove(tid);
		}
	}
	public static void unregister(long tid){
		if(m_configs.containsKey(tid)){
			m_configs.remove(tid);
		}
	}
	/**
	 * 将tid绑定到当前线程
	 * @param tid
	 */
	public static void bind(long tid){
		// Binding a thread's own id is skipped, which keeps a link from an id to itself out of the
		// map.
		if(tid!=Thread.currentThread().getId()){
			m_relation.put(tid, Thread.currentThread().getId());
		}
	}
	public static void unbind(long tid){
		if(m_relation.containsKey(tid)){
			m_relation.remove(tid);
		}
	}
	
	public static LoggerConfig getConfig(long tid){
		if(m_configs.containsKey(tid)){
			return m_configs.get(tid);
		}
		else{
			return null;
		}
	}
	
	/**
	 * For example, thread 7 has config A and is bound to 9, which has no config and no link: A
	 * writes, 9 falls back to -1, and the default writes too, so the line appears twice.
	 */
	private static void log(long tid,String type,String log,Map<Long,Boolean> used){
		try{
			// The visited map is new for each public call and stops the walk when a chain of links
			// loops back to an id already handled.
			if(used.containsKey(tid)){
				return;
			}
			LoggerConfig config=getConfig(tid);
			if(config!=null&&config.getAppender()!=null){
				config.getAppender().out(config, type, log);
				used.put(tid,true);
				//检查是否需要继续进行绑定
				if(m_relation.containsKey(tid)){
					log(m_relation.get(tid),type,log,used);
				}
			}
			else{
				
				if(m_relation.containsKey(tid)){
					// The id is marked as visited before its link is followed, so a cycle between
					// config-less ids ends.
					used.put(tid,true);
					log(m_relation.get(tid),type,log,used);
				}
				else{
					log(-1,type,log,used);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void debug(String log){
		log(Thread.currentThread().getId(),"Debug",log,new HashMap<Long,Boolean>());
	}
	public static void error(String log){
		log(Thread.currentThread().getId(),"Error",log,new HashMap<Long,Boolean>());
	}
	public static void failed(String log){
		log(Thread.currentThread().getId(),"Failed",log,new HashMap<Long,Boolean>());
	}
	public static void app(String type,String log){
		log(Thread.currentThread().getId(),"App:"+type,log,new HashMap<Long,Boolean>());
	}
	public static void app(String log){
		log(Thread.currentThread().getId(),"App",log,new HashMap<Long,Boolean>());
	}
	/**
	 * 输出异常
	 * @param e
	 */
	public static void exception(Exception e){
		if(e!=null){
			// The header and each stack frame are logged as separate messages, each with its own
			// visited map.
			log(Thread.currentThread().getId(),"Exception",e.getClass().getName()+". "+e.getMessage(),new HashMap<Long,Boolean>());
			StackTraceElement[] trace=e.getStackTrace();
			for(int i=0;i<trace.length;i++){
				log(Thread.currentThread().getId(),"Exception","\t"+trace[i].toString(),new HashMap<Long,Boolean>());
			}
		}
	}
}
