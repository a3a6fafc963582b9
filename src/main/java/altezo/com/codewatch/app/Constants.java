/*
 * Holds app-wide values as static fields of one class: store names, preference and bundle keys,
 * request and command codes, swipe and image-source codes, voice phrases and a few settings. Most
 * fields are final constants, but useGps, radius, zip and imageSearchUrl are plain public statics,
 * so they act as shared state that any class in the process can read and change at run time.
 */
package altezo.com.codewatch.app;

public class Constants {


    public static final  String APP_DB = "code_watch";
    public static final  String QR_ITEMS_TABLE = "MyQRCodeItems";
    public static final  String QR_TABLE = "MyQRCodes";
    public static final  String GEO_TABLE = "GeoCodeData";


    public static final String DATA_XML = "storedData";
    public static final String PROFILE_OBJ_QRCODE_LIST = "profile_objCodeList";


    public static final String OBJ_QRCODE = "ObjQR_code";
    public static final String PROFILE_OBJ_QRCODE = "profile_objCode";



    public static final String BUNDLE_ACTION = "action";
    public static final String BUNDLE_COMMAND = "command";

    /**
     * Display modes passed to the MainActivity loaders; FragmentAddItem uses DIALOG for the image
     * search and RIGHT to reload the item list.
     */
    public static final int FRAGMENT_DISPLAY_STANDARD = 0;
    public static final int FRAGMENT_DISPLAY_DIALOG = 1;
    public static final int FRAGMENT_DISPLAY_RIGHT = 2;

    /**
     * Codes reuse small numbers across groups: CMD_SEND_CODE, ACTION_URL, SWIPE_LEFT and
     * GPS_COMMAND_MSGBOX are all 1, so a value only has meaning together with the group it was
     * read from.
     */
    public static final int CMD_SEND_CODE = 1;

    public static final int ACTION_URL = 1;
    public static final int ACTION_CALL = 2;

    public static final int CMD_DELETE_OBJ_CODE = 1000;
    public static final int CMD_SEND_CODES = 1001;

    /**
     * Request codes for image results; FragmentAddItem starts both the gallery and the camera with
     * CMD_GET_BITMAP_VIEW and only handles that code in onActivityResult.
     */
    public static final int CMD_GET_BITMAP = 16;
    public static final int CMD_GET_BITMAP_VIEW = 17;
    public static final int CMD_GET_BITMAP_QR_ITEM = 18;

    public static final String PENDING_INTENT_IGNORE = "ignore";
    public static final String PENDING_INTENT_OPEN = "open_now";
    public static final String PENDING_INTENT_OPEN_LATER = "open_later";

    public static final String IMAGE_DATA = "CodeWatch/images";

    public static final String BACKUP_CODES_DIR = "/Scan My Watch/backup/";
    public static final String BACKUP_CODES_FILE = "codes.csv";

    public static final String START_ACTIVITY_PATH = "/start/MainActivity/ScanMyWatch347878";

    public static final  int ZXING_RESULT = 49374;

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_DOWN = 3;
    public static final int SWIPE_UP = 4;
    public static final int SWIPE_CLICK = 5;
    public static final int SWIPE_LONG_CLICK = 6;

    public static final int USER_IMAGE_PREF_ALBUM_ART = 0;
    public static final int USER_IMAGE_PREF_GOOGLE = 1;
    public static final int USER_IMAGE_PREF_GOOGLE_SONG = 2;
    public static final int USER_IMAGE_PREF_LAST_FM = 3;

    public static final String LIST_ACTION_EDIT = "EDIT CODE";
    public static final String LIST_ACTION_DELETE = "DELETE CODE";
    public static final String LIST_ACTION_SHARE = "SHARE CODE";
    public static final String LIST_ACTION_SEND = "SEND CODE";


    public static final int IMAGE_FROM_FILE=0;
    public static final int IMAGE_FROM_URL=1;
    public static final int IMAGE_FROM_MEDIA_STORE_IMG = 2;
    public static final int IMAGE_FROM_MEDIA_STORE_MUSIC = 3;

    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    public static final String VOICE_CMD_OPEN = "open";

    public static final String VOICE_CMD_NEW_QR_CODE = "new code";
    public static final String VOICE_CMD_NEW_BAR_CODE = "new bar code";

    public static final int CMD_ADD_GPS = 2;
    public static final int CMD_SEND_GPS = 3;


    /**
     * Not final: a shared mutable flag that starts false and is seen by every class through the
     * same static field.
     */
    public static boolean useGps = false;

    public static final int GPS_COMMAND_MSGBOX=1;
    public static final int GPS_COMMAND_SEND_COORDS=2;

    /**
     * radius and zip are mutable process-wide settings; radius starts at 5 and keeps any value
     * assigned to it until the process ends.
     */
    public static int radius=5;

    public static String zip="";

    /**
     * Where GoogleImages sends its searches. Not final either: a run may point it elsewhere.
     */
    public static String imageSearchUrl = "https://ajax.googleapis.com/ajax/services/search/images";

    public static final String TAG = "1Watch";

    public static final String YAHOO_CLIENT_ID = "YOUR_YAHOO_CLIENT_ID";
    public static final String YAHOO_SECRET = "YOUR_YAHOO_SECRET";

    public static final String APP_LINK = "https://play.google.com/store/apps/details?id=altezo.com.codewatch";



}
