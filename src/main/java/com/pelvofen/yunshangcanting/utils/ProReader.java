/*
 * Loads a properties file from the app's assets into an in-memory string map when constructed,
 * then answers lookups against that map. The constructor first checks the asset root listing for
 * the exact file name, and only if the file is there does it read and copy every property. Either
 * way it prints whether the file was found. isReader reports the outcome, and getSuffixMap filters
 * the map by a dotted key fragment.
 */
package com.pelvofen.yunshangcanting.utils;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ProReader {
	
	
	/**
	 * Created in the constructor before anything can fail, so lookups after a missing or
	 * unreadable file return null rather than throwing.
	 */
	private Map<String,String> map=null;
	/**
	 * Set true by setIsRead when the file is listed, and set back to false if reading it then
	 * throws an IOException.
	 */
	private boolean isReader=false;
	private void printReader(String proName){
		if(isReader){
			System.out.println("file:"+proName+" is exist and read....");
		}else{
			System.out.println("file:"+proName+" is not exist and read....");
		}
	}
	
	
	
	public ProReader(Resources rs,String proName){
		
		map=new HashMap<String, String>();
		try {
			// Must run before the load because it decides whether the asset is opened at all, and
			// an IOException from listing skips the load.
			setIsRead(rs, proName);
			
			if(isReader){
				Properties pro=new Properties();
				InputStream is=rs.getAssets().open(proName);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
				pro.load(bufferedReader);
				bufferedReader.close();
				Set<Object> keys=pro.keySet();
				for(Iterator<Object> k=keys.iterator();k.hasNext();){
					// Properties loaded from text hold only String keys and values, so these casts
					// hold.
					String key=(String) k.next();
					String value=(String) pro.get(key);
					map.put(key, value);
				}
			}
		} catch (IOException e) {
			Log.e("ProReader", "strut method =>"+e.toString());
			isReader=false;
		}finally{
			printReader(proName);
		}
		
	}
	
	
	/**
	 * Only names in the asset root are compared, so a name containing a folder path never matches.
	 * This method only ever sets the flag to true.
	 */
	public void setIsRead(Resources rs,String proName) throws IOException  {
		String fileList[]= rs.getAssets().list("");
		for (String file : fileList) {
			if(file.equals(proName)){
				isReader=true;
				break;
			}
		}
		
	}
	
	public Object get(String key){
		return map.get(key);
	}
	
	/**
	 * Changes only the in-memory map, and the asset file is not written.
	 */
	public void add(String key,String value){
		map.put(key, value);
	}
	/**
	 * 返回键中包含 keyName.action. 的条目，键中去掉该部分
	 * @param keyName 关键字
	 * @return 符合条件的键,值
	 */
	public Map<String,String> getSuffixMap(String keyName,String action){
		Map<String , String> map=null;
		if(keyName!=null&&action!=null){
			map=new HashMap<String, String>();
			// Matches the fragment anywhere in the key, not only at the start, and replace strips
			// every occurrence, so keyName order with action list turns key app.order.list.url
			// into app.url. A null keyName or action returns null, not an empty map.
			String keyAction=keyName+"."+action+".";
			if(this.map!=null){
				for (Map.Entry<String, String> entry : this.map.entrySet()) {
					if(entry.getKey().indexOf(keyAction)!=-1){
						map.put(entry.getKey().replace(keyAction, ""), entry.getValue());
					}
				}
			}
		}
		return map;
	}
	
	

	public boolean isReader() {
		return isReader;
	}
	
	

}
