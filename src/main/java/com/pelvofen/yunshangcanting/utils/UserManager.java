/*
 * Keeps the signed-in user's profile in shared preferences under fixed keys, using the application
 * context, so any screen can read or write it without holding a Context. Getters read one key
 * each, setters write one key and report success as a boolean, and login_Out removes every key the
 * setters write. Each getter and setter pair, plus login_Out, must use the same key string, which
 * is repeated literally in each place.
 */
package com.pelvofen.yunshangcanting.utils;

import com.pelvofen.yunshangcanting.application.MyCustomApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class UserManager {
	/**
	 * The default passed for a missing key is the empty string, so a field that was never stored
	 * comes back as "" rather than null. The other string getters follow the same pattern.
	 */
	public static String getUserName(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "user_name", "").toString();
	}
	public static String getUserId(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "user_id", "").toString();
	}
	public static String getLoginNo(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "user_login_no", "").toString();
	}
	public static String getHeadPic(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "user_head_pic", "").toString();
	}
	public static String getUserTel(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "user_tel", "").toString();
	}
	public static String getUserType(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "user_type", "").toString();
	}
	public static String getAreaID(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "areaId", "").toString();
	}
	/**
	 * Balance is kept as a String under the key balance, which setBalance and login_Out share.
	 */
	public static String getBanlance(){
		return SharedPreferencesUtils.get(MyCustomApplication.getContext(), "balance", "").toString();
	}
	public static HashMap<String,Object> getDefaultAddress(){
		// Unlike the string getters, this passes null as the default and casts the stored value. A
		// missing address yields null, and a stored value of another type throws
		// ClassCastException.
		return (HashMap<String, Object>) SharedPreferencesUtils.get(MyCustomApplication.getContext(), "address", null);
	}
	
	/**
	 * Returns true once put returns without throwing. Any exception is swallowed and reported only
	 * as false, so the caller cannot tell which failure occurred. The other setters share this
	 * shape.
	 */
	public static boolean setUserId(String userId){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "user_id", userId);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setUserName(String userName){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "user_name", userName);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setUserLoginNo(String loginNo){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "user_login_no", loginNo);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setUserHeadPic(String headPic){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "user_head_pic", headPic);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setUserTel(String userTel){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "user_tel", userTel);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setUserType(String userType){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "user_type", userType);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setAreaID(String areaid){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "areaId", areaid);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	public static boolean setBalance(String balance){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "balance", balance);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * The map is handed to put as it is, so whether it can be stored depends on put, and a failure
	 * shows up only as false.
	 */
	public static boolean setDefaultAddress(HashMap<String,Object> address){
		boolean result=false;
		try {
			SharedPreferencesUtils.put(MyCustomApplication.getContext(), "address", address);
			result=true;
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * All nine removals share one try block, so an exception on one key stops the removals after
	 * it and is only printed. Keys removed before that point stay removed.
	 */
	public static void login_Out() {
		try {
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "user_id");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "user_name");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "user_login_no");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "user_head_pic");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "user_tel");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "user_type");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "areaId");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "balance");
			SharedPreferencesUtils.remove(MyCustomApplication.getContext(), "address");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
