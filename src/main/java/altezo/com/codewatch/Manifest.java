/*
 * Holds permission name strings as constants, one in the app's own namespace and one platform
 * permission.
 */
package altezo.com.codewatch;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="altezo.com.codewatch.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
