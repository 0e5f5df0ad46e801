/*
 * Builds named ThreadPoolExecutor instances from ConfigManager settings on the first getThreadPool
 * call and caches them by name in a static map. Settings come either from a list of maps under
 * config.threadpool, giving one pool per entry, or from single flat keys. Missing or non-numeric
 * sizes fall back to 2 core threads, 5 maximum threads and 3 seconds keep-alive, and a blank name
 * becomes Default. A name that is not cached returns null.
 */
package com.dratevel.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	/**
	 缓存线程池对象到HashMap列表
	 实现设置的初始化，按服务名称、最小空闲数、最大运行数以及线程的回收时间分开多个连接池
	 匹配不同的线程池，执行runnable对象的操作。
	 */
	private static HashMap<String, ThreadPoolExecutor> cache=null;
	private static String DEFAULT_THREADPOOL_SERVICENAME="Default";
	/**
	 * Copy of ConfigManager's load time taken after the pools are built; it is only written here.
	 */
	private static long lastCfgUpdate=0L;
	
	
	/**
	 * Being synchronized makes the first-call check and init run once, even when several threads
	 * ask at the same time.
	 */
	public static synchronized ThreadPoolExecutor getThreadPool(String serviceName){
		if(cache==null){
			init();
		}
		return cache.get(serviceName);
	}
	
	private static void init(){
		cache=new HashMap<String,ThreadPoolExecutor>();
		getServiceConfig();
	}
	/**
	 * 通过不同的线程池名字来创建相应的连接池，并放到缓存中
	 * @param name 线程池名称
	 * @param minSize 线程池最小空闲数
	 * @param maxSize 线程池最大运行数
	 * @param keepAliveTime 线程的回收时间
	 */
	private static void addThreadPoolService(String name,int minSize,int maxSize,int keepAliveTime){
		if(ThreadPool.cache==null){
			ThreadPool.cache=new HashMap<String,ThreadPoolExecutor>();
		}
		// With the defaults, 2 core threads run, 5 tasks then queue, and threads grow to 5, so 10
		// tasks are held; the 11th makes the pool drop the oldest queued task. Threads beyond the
		// core ones end after keepAliveTime seconds idle.
		ThreadPoolExecutor tp=new ThreadPoolExecutor(minSize,maxSize,keepAliveTime,TimeUnit.SECONDS,new ArrayBlockingQueue(maxSize),new ThreadPoolExecutor.DiscardOldestPolicy());
		// A repeated name replaces the earlier pool in the cache.
		cache.put(name, tp);
	}
	private static void getServiceConfig(){
		String name;
		Object obj=ConfigManager.getInstance().getConfig("config.threadpool");
		if(obj!=null&&obj instanceof List){
			Iterator iter=((List)obj).iterator();
			while(iter.hasNext()){
				HashMap map=(HashMap)iter.next();
			
				name=(String)map.get("threadpool.name");
				if(name==null||name.trim().equals("")){
					name=DEFAULT_THREADPOOL_SERVICENAME;
				}
				int minSize=2;
				try{
					// parseInt on a missing (null) or non-numeric value throws, and the empty
					// catch keeps the default.
					minSize=Integer.parseInt((String)map.get("threadpool.minsize"));
				}
				catch(Exception e){}
				int maxSize=5;
				try{
					maxSize=Integer.parseInt((String)map.get("threadpool.maxsize"));
				}
				catch(Exception e){}
				int keepAliveTime=3;
				try{
					keepAliveTime=Integer.parseInt((String)map.get("threadpool.keepalivetime"));
				}
				catch(Exception e){}
				addThreadPoolService(name, minSize, maxSize, keepAliveTime);
			}
		}
		else{
			// Flat form: only one pool is built, from keys directly under config.threadpool.
			name=(String)ConfigManager.getInstance().getConfig("config.threadpool.name");
			if(name==null||name.trim().equals("")){
				name=DEFAULT_THREADPOOL_SERVICENAME;
			}
			int minSize=2;
			try{
				minSize=Integer.parseInt((String)ConfigManager.getInstance().getConfig("config.threadpool.minsize"));
			}
			catch(Exception e){}
			int maxSize=5;
			try{
				maxSize=Integer.parseInt((String)ConfigManager.getInstance().getConfig("config.threadpool.maxsize"));
			}
			catch(Exception e){}
			int keepAliveTime=3;
			try{
				keepAliveTime=Integer.parseInt((String)ConfigManager.getInstance().getConfig("config.threadpool.keepalivetime"));
			}
			catch(Exception e){}
			addThreadPoolService(name, minSize, maxSize, keepAliveTime);
		}
		lastCfgUpdate=ConfigManager.getInstance().getLastCfgUpdate();
	}

}
