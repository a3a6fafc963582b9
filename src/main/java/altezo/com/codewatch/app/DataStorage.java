/*
 * Static helpers store and read booleans, strings and ints in one private SharedPreferences file
 * named "storedData", opened through the application context. Missing keys read as false, null or
 * 0 unless a boolean default is given. Each save uses commit, which writes synchronously and
 * blocks the calling thread.
 */
package altezo.com.codewatch.app;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorage {
	
	public static boolean getBooleanFromStorage(Context context, String key) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	
	public static boolean getBooleanFromStorage(Context context, String key, boolean defValue) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}
	
	public static void saveBooleanInStorage(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// The returned success flag is ignored, so a failed write goes unnoticed.
		editor.commit();

	}
	
	public static String getStringFromStorage(Context context, String key) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		// Returns null when the key is absent. SharedPreferences throws ClassCastException if the
		// key holds another type.
		return prefs.getString(key, null);

	}
	
	public static int getIntFromStorage(Context context, String key) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);

	}
	
	public static void saveStringInStorage(Context context, String key,
			String savedData) {

		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, savedData);
		editor.commit();

	}
	public static void saveIntInStorage(Context context, String key,
			int savedData) {

		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, savedData);
		editor.commit();

	}
}
