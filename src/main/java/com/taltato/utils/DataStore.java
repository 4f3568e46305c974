/*
 * Reads and writes single values in the shared-preferences file named by fileName, opened in
 * private mode (0), with one key per setting. Each store method calls commit(), which writes
 * synchronously, so the value is saved when the method returns. Each fetch gives a fixed default
 * when its key is absent: "" for strings, 0 for ints and true for the two flags. Putting null, as
 * clear and clearKeyWord do, removes the key, so the next fetch returns the default.
 */
package com.taltato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.taltato.object.baseobject.GongKaUser;

public class DataStore {
	/**
	 * Public and mutable: changing it makes every later call use a different file, and values
	 * already stored there stop being visible.
	 */
	public static String fileName = "data_store";
			
	/**
	 * Writes under any key the caller chooses; in this class only the "login" key is read back, by
	 * fetch.
	 */
	public static void storeMessage(Activity activity,
			String type,
			String msg
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(type, msg);
		editor.commit();
	}
	/**
	 * Returns the value stored under "login", or "" when none is stored.
	 */
	public static String fetch(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		String uid = settings.getString("login", "");
		return uid;
	}
	
	/**
	 * Removes the "login" entry, so fetch returns "" afterwards.
	 */
	public static void clear(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("login", null);
		editor.commit();
	}
	
	
	public static void storePsuhID(Context activity
			,int psuh_ID
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		 Log.d("TCP", "C: fetch: '"+psuh_ID );
		editor.putInt("push", psuh_ID);
		editor.commit();
	}
	/**
	 * Returns 0 until storePsuhID has stored a value.
	 */
	public static int fetchPsuhID(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		int psuh_id = settings.getInt("push",0);
		return psuh_id;
	}
	
	public static void storeKeyWord(Context activity
			,String key
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("key", key);
		editor.commit();
	}
	
	/**
	 * The key parameter is ignored; this always clears the "key" entry, after which fetchKeyWord
	 * returns "".
	 */
	public static void clearKeyWord(Context activity
			,String key
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("key", null);
		editor.commit();
	}
	
	public static void storeIndex(Context activity
			,int id
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("index", id);
		editor.commit();
	}
	/**
	 * Returns 0 until storeIndex has stored a value.
	 */
	public static int fetchIndex(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		int uid = settings.getInt("index", 0);
		return uid;
	}

	public static String fetchKeyWord(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		String uid = settings.getString("key", "");
		return uid;
	}
	
	public static void storeGongkaEmail(Context activity
			,String key
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", key);
		editor.commit();
	}
	
	
	public static String fetchGongkaEmail(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		String id = settings.getString("email", "");
		return id;
	}
	
	
	public static void storeTGEmail(Context activity
			,String email
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tgemail", email);
		editor.commit();
	}
	
	public static String fetchTGEmail(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		String id = settings.getString("tgemail", "");
		return id;
	}
	
	/**
	 * Only the invite and uid fields are stored, under separate int keys.
	 */
	public static void storeGongKaUser(Context activity
			,GongKaUser user
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("invite", user.getInvite());
		editor.putInt("gongkaid", user.getUid());
		editor.commit();
	}
	
	/**
	 * Builds a new user with only invite and uid set; each is 0 when absent.
	 */
	public static GongKaUser fetchGongKaUser(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		GongKaUser gongKauser = new GongKaUser();
		gongKauser.setInvite( settings.getInt("invite", 0));
		gongKauser.setUid(settings.getInt("gongkaid", 0));
		return gongKauser;
	}
	
	public static void storeIsPush(Context activity
			,boolean key
			) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ispush", key);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so this reads as on until false is stored.
	 */
	public static boolean fetchIsPush(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		boolean ispush = settings.getBoolean("ispush", true);
		return ispush;
	}
	
	public static void storeIsShow(Context activity, boolean key ) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isshow", key);
		editor.commit();
	}
	
	/**
	 * Defaults to true until false is stored.
	 */
	public static boolean fetchIsShow(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		boolean ispush = settings.getBoolean("isshow", true);
		return ispush;
	}
	
	public static void storeCityID(Context activity, int cityID) {
		
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("city", cityID);
		editor.commit();
	}
	
	
	/**
	 * Returns 0 until storeCityID has stored a value.
	 */
	public static int fetchCityID(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		int cityID = settings.getInt("city", 0);
		return cityID;
	}
	
	
	
	/**
	 * Appends the ID to the stored comma list. Example: stored "12" plus areaId 3 becomes "12,3".
	 */
	public static void storeArea(Context activity, int areaId) {
		
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		String areas = settings.getString("areas", "");
		// The list is not checked, so storing the same ID twice appends it twice.
		areas += areas.equals("") ? "" + areaId : "," + areaId;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("areas",areas);
		editor.commit();
	}
	/**
	 * Replaces the whole list with the given string instead of appending; pass comma-separated IDs
	 * to keep the format storeArea builds.
	 */
	public static void storeAreas(Context activity, String areaId) {
		
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("areas",areaId);
		editor.commit();
	}
	
	
	
	/**
	 * Returns the comma-separated list, or "" when nothing is stored.
	 */
	public static String fetchArea(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
		String areaString = settings.getString("areas", "");
		return areaString;
	}
}
