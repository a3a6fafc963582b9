/*
 * Passes its five arguments unchanged to ActionBarDrawerToggle's constructor and adds no
 * behaviour, so it acts exactly as the support-library toggle does.
 */
package altezo.com.codewatch.helpers;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

/**
 * The drawer toggle type that FragmentCodeList holds.
 */
public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

	public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
	}
}
