package altezo.com.codewatch.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers over one private SharedPreferences file, "storedData", opened through the
 * application context so any Context can be passed.
 */
public class DataStorage {
	
	/**
	 * A missing key yields false here. Missing strings yield null and missing ints yield 0. A key
	 * stored as another type makes the getter throw ClassCastException.
	 */
	public static boolean getBooleanFromStorage(Context context, String string) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		boolean pref = prefs.getBoolean(string, false);
		return pref;
	}
	
	public static boolean getBooleanFromStorage(Context context, String string, boolean defValue) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		boolean pref = prefs.getBoolean(string, defValue);
		return pref;
	}
	
	public static void saveBooleanInStorage(Context context, String string, boolean bool) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(string, bool);
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();

	}
	
	public static String getStringFromStorage(Context context, String string) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		String pref = prefs.getString(string, null);
		
		return pref;

	}
	
	public static int getIntFromStorage(Context context, String string) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		int pref = prefs.getInt(string, 0);
		
		return pref;

	}
	
	public static void saveStringInStorage(Context context, String string,
			String savedData) {

		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(string, savedData);
		editor.commit();

	}
	public static void saveIntInStorage(Context context, String string,
			int savedData) {

		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("storedData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(string, savedData);
		editor.commit();

	}
}
