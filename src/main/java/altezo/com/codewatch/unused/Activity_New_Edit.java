package altezo.com.codewatch.unused;

import android.os.Handler;

import altezo.com.codewatch.app.FragmentCodeViewEdit;
import altezo.com.codewatch.app.MainActivity;

/**
 * Opened by a push notification: MainActivity shows the code it carries in the edit screen.
 */
public class Activity_New_Edit extends MainActivity {
	public static Handler geoInfo = FragmentCodeViewEdit.geoInfo;
}
