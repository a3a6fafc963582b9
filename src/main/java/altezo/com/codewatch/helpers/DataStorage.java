/*
 * Stores and reads booleans, strings and ints as key/value pairs in one private SharedPreferences
 * file named "storedData", which every method here shares. Each call fetches the preferences again
 * through an application-wide context, so the class holds no state. Getters return a fixed default
 * when a key is absent.
 */
package altezo.com.codewatch.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import altezo.com.codewatch.app.MyApplication;

public class DataStorage {


	/**
	 * Returns false for a missing key, so a stored false looks the same as no entry.
	 */
	public static boolean getBooleanFromStorage(Context cContext,String sBooleanKey)
	{
		SharedPreferences appSharedPrefs = cContext.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(sBooleanKey, false);
	}

	public static boolean getBooleanFromStorage(Context cContext,String sBooleanKey,boolean defaultValue)
	{
		SharedPreferences appSharedPrefs = cContext.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(sBooleanKey, defaultValue);
	}

	/**
	 * commit() writes to disk before returning, so the value is in place as soon as this call
	 * ends.
	 */
	public static void saveBooleanInStorage(Context cContext,String sBooleanKey, boolean bBooleanValue){

		SharedPreferences appSharedPrefs = cContext.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit(); 
		prefsEditor.putBoolean(sBooleanKey, bBooleanValue);
		prefsEditor.commit(); 
		
		
	}

	
	public static String getStringFromStorage(Context cContext,String sStringKey)
	{
		// Reads through the context from MyApplication.getContext(), so the passed cContext is not
		// used here.
		SharedPreferences appSharedPrefs = MyApplication.getContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		// Returns null when the key was never saved.
		return appSharedPrefs.getString(sStringKey, null);
	}
	
	public static void saveStringInStorage(Context cContext,String sStringKey, String sStringValue){

		 SharedPreferences appSharedPrefs = cContext.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		 SharedPreferences.Editor prefsEditor = appSharedPrefs.edit(); 
		 prefsEditor.putString(sStringKey, sStringValue);
		 prefsEditor.commit(); 
	}
	
	/**
	 * Returns -1 for a missing key, so a saved -1 cannot be told apart from no entry.
	 */
	public static int getIntFromStorage(Context cContext,String sIntegerKey)
	{
		SharedPreferences appSharedPrefs = cContext.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		return appSharedPrefs.getInt(sIntegerKey, -1);
	}
	
	public static void saveIntInStorage(Context cContext,String sIntegerKey, int iIntegerValue){

		SharedPreferences appSharedPrefs = cContext.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
		 SharedPreferences.Editor prefsEditor = appSharedPrefs.edit(); 
		 prefsEditor.putInt(sIntegerKey, iIntegerValue);
		 prefsEditor.commit(); 
	}
	
	
}
