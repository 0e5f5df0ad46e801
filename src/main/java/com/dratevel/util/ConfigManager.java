/*
 * Holds the program's configuration as one shared map, looked up by lowercased key and filled by
 * XMLReader. The no-argument load probes fixed filesystem paths chosen by the platform's file
 * separator, and falls back to a classpath resource named config.xml. The other load overloads
 * parse a given file, path or stream, replace the whole map and stamp the load time. getConfig
 * loads lazily on first use, but setConfig and getKeys touch the map directly, so one of the loads
 * or a getConfig call must come first.
 */
package com.dratevel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class ConfigManager{
	private static ConfigManager instance=new ConfigManager();
	private HashMap<String,Object> config=null;
	/**
	 * Only read and written through its getter and setter; load() builds its own path in a local
	 * variable of the same name.
	 */
	private String cfgFileName=Tools.getClassPath(this.getClass())+"/config.xml";
	
	private String cfgSpdbFileName="SPDB_CREDITCARD.xml";
	
	
	/**
	 * Epoch milliseconds when a load overload last finished parsing; stays 0 until then, and
	 * ThreadPool copies it after building its pools.
	 */
	private long lastCfgUpdate=0L;
	public static ConfigManager getInstance(){
		return instance;
	}
	public synchronized void load(){
	    
	    String fileSeparator =System.getProperty("file.separator");
	    String cfgFileName=null;
	    boolean isWin=true;
	    // A backslash separator means Windows and a slash means anything else; any other separator
	    // logs an error and returns with the map left unset.
	    if(fileSeparator.equals("\\")){
	        isWin=true;
	    }else if (fileSeparator.equals("/")){
	        isWin=false;
	    }else{
	        Logger.error("Init Failed. Error OS Type. File Separator="+fileSeparator);
	        return;
	    }
	    
	    File cfgFile;
	    
	    // Search order on Windows is C:\SPDB_CREDITCARD.xml, C:\IVR\SPDB_CREDITCARD.xml,
	    // C:\QAConfig.xml, then C:\QA\QAConfig.xml; elsewhere it is /usr/SPDB_CREDITCARD.xml, then
	    // /usr/QAConfig.xml.
	    if(isWin){
	        cfgFileName="C:\\SPDB_CREDITCARD.xml";
	        cfgFile=new File(cfgFileName);
	        
	        if(!cfgFile.exists()){
	            cfgFileName="C:\\IVR\\SPDB_CREDITCARD.xml";
	            cfgFile=new File(cfgFileName);
	        }
	    }else{
	        cfgFileName="/usr/SPDB_CREDITCARD.xml";
	        cfgFile=new File(cfgFileName);
	    }
	    
	    if(!cfgFile.exists()){
	        if(isWin){
	            cfgFileName="C:\\QAConfig.xml";
	            cfgFile=new File(cfgFileName);
	            
	            if(!cfgFile.exists()){
	                cfgFileName="C:\\QA\\QAConfig.xml";
	                cfgFile=new File(cfgFileName);
	            }
	        }else{
	            cfgFileName="/usr/QAConfig.xml";
	            cfgFile=new File(cfgFileName);
	        }
	    }
	    
	    if(cfgFile.exists()){
	        Logger.debug("Loading Config File, Config File = "+cfgFileName);
	        load(cfgFile);
	    }else{
	        // No filesystem file exists, so config.xml is read through the resource lookup; on
	        // IOException the map becomes empty, so later getConfig calls return null instead of
	        // loading again.
	        try {
	            Logger.debug("Loading Config File, Config File = "+(Tools.getResourceFile("config.xml")).toString());
                load((Tools.getResourceFile("config.xml")).openStream());
            } catch (IOException e) {
                e.printStackTrace();
                config=new HashMap<String,Object>();
            }
	    }
	}
	public void load(String cfgFileName){
		Logger.debug("Loading Config File, Config File = "+cfgFileName);
		
		XMLReader reader=new XMLReader(new File(cfgFileName));
		reader.setDebug(1);
		
		config=reader.read();
		
		reader.setDebug(0);
		
		this.lastCfgUpdate=System.currentTimeMillis();
	}
	public void load(File cfgFile){
		Logger.debug("Loading Config File, Config File = "+cfgFile.getAbsolutePath());
		
		XMLReader reader=new XMLReader(cfgFile);
		reader.setDebug(true);
		
		config=reader.read();
		
		reader.setDebug(false);
		
		this.lastCfgUpdate=System.currentTimeMillis();
	}
	
	public void load(InputStream is){
	    XMLReader reader=new XMLReader(is);
	    reader.setDebug(true);
        config=reader.read();        
        reader.setDebug(false);
        this.lastCfgUpdate=System.currentTimeMillis();
	}


	public Object getConfig(String strKey){
		if(config==null){
			load();
		}
		// The key is lowercased before lookup, so "Config.ThreadPool" and "config.threadpool" find
		// the same entry that setConfig stored.
		return config.get(strKey.toLowerCase());
	}
	public void setConfig(String strKey,Object strValue){
		config.put(strKey.toLowerCase(), strValue);	
	 }
	

	
	public String getCfgFileName() {
		return cfgFileName;
	}
	public void setCfgFileName(String cfgFileName) {
		this.cfgFileName = cfgFileName;
	}
	public long getLastCfgUpdate() {
		return lastCfgUpdate;
	}
	public Set<String> getKeys(){
		return config.keySet();
	}
}
