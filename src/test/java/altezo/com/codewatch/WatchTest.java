/*
 * Robolectric tests that drive the app's receivers, screens, services and helpers on a simulated
 * device, and check what reaches the watch by reading the static WearableLink lists that
 * TestHost.reset empties before each test. Items the app sends are read back with sent, which
 * takes the newest DataItem's asset and turns it into an ObjWearableData through the application's
 * loadObjectFromAsset. After an action that posts work, a test idles the main looper. Picture
 * loads finish on other threads, so those tests poll with short sleeps and looper idles until a
 * spinner hides or imageCache fills. The two sample codes, gym and home, feed most tests.
 */
package altezo.com.codewatch;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableLink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import altezo.com.codewatch.app.CodeViewActivity;
import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.app.WearList;
import altezo.com.codewatch.helpers.DataStorage;
import altezo.com.codewatch.helpers.DbConnector;
import altezo.com.codewatch.helpers.PushCodeReceiver;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.helpers.Speak;
import altezo.com.codewatch.objs.ObjGeoInfo;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjWearableData;
import altezo.com.codewatch.service.LocationService;
import altezo.com.codewatch.service.ProximityIntentReceiver;
import altezo.com.codewatch.service.WearService;
import altezo.com.codewatch.unused.Activity_New_Edit;
import imagesearch.ImageSearchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchTest {
    /**
     * Set anew in setUp. It is used as the Context for every component and as the sender of
     * messages, wearable data and GPS requests.
     */
    private MyApplication app;
    /**
     * A CODE_39 barcode. Its title shows upper-cased as "GYM CARD", which sorts before "HOME
     * PAGE", and its data "GYM-1234" is also the key that CMD_DELETE_OBJ_CODE removes.
     */
    private final ObjQR_Code gym = new ObjQR_Code("CODE_39", "ME", "Gym card", "", "GYM-1234", null, "#993333", null);
    /**
     * A QR code whose data is a URL. In the code view it is placed against the parent's top,
     * unlike the barcode.
     */
    private final ObjQR_Code home = new ObjQR_Code("QR_CODE", "ME", "Home page", "", "http://example.com", null, "#336699", null);

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // WearableLink keeps static lists, so items left over from an earlier test would be
        // counted by sent and the size checks.
        TestHost.reset();
    }

    /**
     * back counts from the end of the list: 1 is the newest item and 2 the one before it. With
     * nothing sent, the index is -1 and get throws. The asset is looked up under the
     * ObjWearableData class name.
     */
    private ObjWearableData sent(int back) {
        DataItem item = WearableLink.dataItems.get(WearableLink.dataItems.size() - back);
        String key = ObjWearableData.class.getName();
        return (ObjWearableData) app.loadObjectFromAsset(DataMapItem.fromDataItem(item).getDataMap().getAsset(key));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each row is a ViewGroup whose first child is the title TextView and whose second child is
     * the code's ImageView (see the bitmap check in the list test).
     */
    private String row(ViewGroup rows, int i) {
        return ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pushOpensCodeInEditScreen() throws Exception {
        // This payload has no dataBitmap key, so the first receive must post no notification at
        // all.
        JSONObject json = new JSONObject().put("alertTitle", "New code").put("alertMsg", "Gym card arrived")
                .put("type", "CODE_39").put("sender", "ME").put("_title", "Gym card").put("category", "")
                .put("data", "GYM-1234");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new PushCodeReceiver().onReceive(app, new Intent().putExtra("com.parse.Data", json.toString()));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Only the presence of the key matters here: an empty dataBitmap is enough for the
        // notification to be posted.
        json.put("dataBitmap", "");
        new PushCodeReceiver().onReceive(app, new Intent().putExtra("com.parse.Data", json.toString()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New code", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The PendingIntent shadow gives back the intent it wraps. Starting that intent must open
        // the edit screen with the pushed code.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity_New_Edit.class.getName(), open.getComponent().getClassName());

        Activity edit = Robolectric.buildActivity(Activity_New_Edit.class, open).setup().get();
        // Runs work the activity posted during setup, so that the asserted fields are filled.
        shadowOf(getMainLooper()).idle();
        assertEquals("Gym card", text(edit, R.id.edtTitle));
        assertEquals("GYM-1234", text(edit, R.id.txtCodeData));
    }

    @Test
    public void proximityEnteringSendsCodeToWatch() {
        // With the entering flag false, the receiver only thanks the user by toast and sends
        // nothing to the watch.
        Intent leaving = new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false).putExtra(Constants.OBJ_QRCODE, gym);
        new ProximityIntentReceiver().onReceive(app, leaving);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for visiting"));
        assertEquals(0, WearableLink.dataItems.size());

        // putExtra overwrites the flag on the same intent, so the code extra stays and only
        // entering changes to true. The item then sent carries command 1 and the gym code.
        new ProximityIntentReceiver().onReceive(app, leaving.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        assertEquals(1, sent(1).getCommand());
        assertEquals("Gym card", ((ObjQR_Code) sent(1).getObject()).getTitle());
    }

    @Test
    public void wearListShowsSortedCodesOpensAndFiltersByVoice() {
        // Stored home first, so the rows' order below comes from sorting by title, not from
        // insertion order.
        ObjQR_Code.storeQRCode(app, home);
        ObjQR_Code.storeQRCode(app, gym);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WearList.class);
        ActivityController<WearList> screen = Robolectric.buildActivity(WearList.class, main).setup();
        WearList list = screen.get();
        ViewGroup rows = list.findViewById(R.id.txtDetailList);
        assertEquals(2, rows.getChildCount());
        assertEquals("GYM CARD", row(rows, 0));
        assertEquals("HOME PAGE", row(rows, 1));
        // The second child of the home row must hold a drawn QR bitmap, not an empty drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getDrawable()).getBitmap());

        // Clicking a row opens CodeViewActivity and passes that row's code (here home, at index 1)
        // as OBJ_QRCODE.
        rows.getChildAt(1).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(CodeViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com", ((ObjQR_Code) started.getSerializableExtra(Constants.OBJ_QRCODE)).getData());

        // The order matters. "Show home" must narrow the list to one row, "HOME PAGE", and then
        // "show all" must bring back both rows, with "GYM CARD" first again.
        for (String said : new String[]{"Show home", "show all"}) {
            list.findViewById(R.id.txtHeader).performClick();
            // Tapping the header asks for speech recognition for a result. The recognized phrase
            // is then fed back as EXTRA_RESULTS.
            Intent voice = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
            screen.pause(); // the recognizer covers the list, and its result comes back just before onResume
            shadowOf(list).receiveResult(voice, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said))));
            screen.resume();
            assertEquals(said.equals("show all") ? 2 : 1, rows.getChildCount());
            assertEquals(said.equals("show all") ? "GYM CARD" : "HOME PAGE", row(rows, 0));
        }
    }

    @Test
    public void wearListShowsListPassedInIntent() {
        ObjQR_Code.storeQRCode(app, home);
        ObjQR_Code.storeQRCode(app, gym);
        // Both codes are stored, but the objectList extra holds only gym, so the list must show
        // just that one row.
        Intent intent = new Intent().setClass(app, WearList.class).putExtra("objectList", new ArrayList<>(Arrays.asList(gym)));
        WearList list = Robolectric.buildActivity(WearList.class, intent).create().get(); // the watch inflates the list before it resumes
        ViewGroup rows = list.findViewById(R.id.txtDetailList);
        assertEquals(1, rows.getChildCount());
        assertEquals("GYM CARD", row(rows, 0));
    }

    /**
     * Opens the code view for one code and idles the looper, so posted drawing work has run before
     * the caller checks the views.
     */
    private CodeViewActivity codeView(ObjQR_Code code) {
        Intent intent = new Intent().setClass(app, CodeViewActivity.class).putExtra(Constants.OBJ_QRCODE, code);
        CodeViewActivity activity = Robolectric.buildActivity(CodeViewActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void codeViewShowsCodeTogglesBarAndSwipeAsksForGps() {
        // A QR code is aligned to the parent's top. The barcode checked next has no such rule and
        // is placed below the title instead.
        int[] qrRules = ((RelativeLayout.LayoutParams) codeView(home).findViewById(R.id.imageView).getLayoutParams()).getRules();
        assertNotEquals(0, qrRules[RelativeLayout.ALIGN_PARENT_TOP]);

        CodeViewActivity activity = codeView(gym);
        assertEquals("GYM CARD", text(activity, R.id.txtTitle));
        assertEquals("GYM-1234", text(activity, R.id.txtCodeData));
        ImageView image = activity.findViewById(R.id.imageView);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        int[] rules = ((RelativeLayout.LayoutParams) image.getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(R.id.txtTitle, rules[RelativeLayout.BELOW]);

        View bar = activity.findViewById(R.id.layoutButtonBar);
        // A click on the code image hides the button bar, and btnTBD2 shows it again, so both ends
        // of the toggle are checked.
        image.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        activity.findViewById(R.id.btnTBD2).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        View container = activity.findViewById(R.id.layoutContainer), data = activity.findViewById(R.id.txtCodeData);
        float y = data.getTop() + data.getHeight() / 2f; // a swipe up from the data line, which takes no touch itself
        // A down event and an up event 100 ms later and 100 px higher, both sent through the
        // container. The result must be a GPS request: a toast and a CMD_ADD_GPS item for the
        // watch.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, y - 100, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals("Asking for GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.CMD_ADD_GPS, sent(1).getCommand());
    }

    @Test
    public void codeViewPressHeldThreeSecondsPostsLongClickOnly() {
        // Collects arg1 of every message the detector posts, in order, so that an extra tap or
        // swipe message would break the equality check.
        List<Integer> got = new ArrayList<>();
        android.os.Handler handler = new android.os.Handler(getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(msg.arg1);
            }
        };
        View view = new View(app);
        // The same press is run through both SwipeDetector classes, the one in this package and
        // the one in helpers. Each must behave the same way.
        for (View.OnTouchListener detector : new View.OnTouchListener[]{new SwipeDetector(app, handler), new altezo.com.codewatch.helpers.SwipeDetector(app, handler)}) {
            got.clear();
            detector.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Advances the clock 3000 ms with the finger still down, so delayed messages the
            // detector posted on touch-down become due.
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
            detector.onTouch(view, MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(getMainLooper()).idle();
            // Exactly one message, with arg1 6, may come from the held press. Nothing may follow
            // it on release.
            assertEquals(Arrays.asList(6), got);
        }
    }

    @Test
    public void codeViewOfCodeThatCannotBeDrawnShowsNoEarlierImage() {
        // A string of 3000 'x' characters. It and the non-digit EAN_13 data are the two codes the
        // encoder cannot turn into an image.
        String tooLong = new String(new char[3000]).replace('\0', 'x');
        for (ObjQR_Code bad : new ObjQR_Code[]{new ObjQR_Code("QR_CODE", "ME", "Long", "", tooLong, null, "#336699", null),
                new ObjQR_Code("EAN_13", "ME", "Letters", "", "not digits", null, "#336699", null)}) {
            // Draws home first, so a stale bitmap would be visible if the failed code left the
            // earlier image in place.
            codeView(home);
            CodeViewActivity activity = codeView(bad);
            assertEquals(bad.getTitle().toUpperCase(), text(activity, R.id.txtTitle));
            // The title is still shown upper-cased, but the drawable holds no bitmap.
            assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        }
    }

    /**
     * Builds the command and action bundle that the application's sendMessage takes, and idles the
     * main looper so the service's handling runs before the caller checks the results.
     */
    private void message(int command, String action) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.BUNDLE_COMMAND, command);
        bundle.putString(Constants.BUNDLE_ACTION, action);
        app.sendMessage(bundle);
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void wearServiceHandlesMessagesAndAnswersGpsRequestWithFix() throws Exception {
        // The service must be created and started before messages are sent, because it is what
        // handles them.
        Robolectric.buildService(WearService.class).create().startCommand(0, 0);
        ObjQR_Code.storeQRCode(app, home);
        ObjQR_Code.storeQRCode(app, gym);
        // The action carries the code's data value. Deleting by "GYM-1234" leaves only home
        // stored.
        message(Constants.CMD_DELETE_OBJ_CODE, "GYM-1234");
        assertEquals(1, ObjQR_Code.getQR_Codes_ObjQR(app).size());

        // Cleared, so the newest item afterwards can only be the answer to CMD_SEND_CODES.
        WearableLink.dataItems.clear();
        message(Constants.CMD_SEND_CODES, "ok");
        assertEquals(Constants.CMD_SEND_CODES, sent(1).getCommand());
        assertEquals("HOME PAGE", ((ObjQR_Code) sent(1).getObjectList().get(0)).getTitle());

        // Data arriving from the watch with CMD_ADD_GPS must start a GPS lookup. A simulated fix
        // must then go back as CMD_SEND_GPS with the same latitude and longitude.
        app.sendWearableData(new ObjWearableData(Constants.CMD_ADD_GPS, null, null, null));
        shadowOf(getMainLooper()).idle();
        assertEquals("Asking for GPS", ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals(Constants.CMD_SEND_GPS, sent(1).getCommand());
        ObjGeoInfo geo = (ObjGeoInfo) sent(1).getObject();
        assertEquals(48.85, geo.getLat(), 1e-9);
        assertEquals(2.35, geo.getLong(), 1e-9);
    }

    @Test
    public void gpsLookUpEndsWithItsFixAndSingleUpdateWorks() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A lookup that sends coordinates. The first fix must be sent, and a second fix 10 s later
        // and over 1 km away must send nothing, because the lookup has ended.
        app.getGPS(app, Constants.GPS_COMMAND_SEND_COORDS);
        shadowOf(lm).simulateLocation(at(48.85, 2.35));
        shadowOf(getMainLooper()).idle();
        assertEquals(Constants.CMD_SEND_GPS, sent(1).getCommand());
        WearableLink.dataItems.clear();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        shadowOf(lm).simulateLocation(at(48.86, 2.36)); // 10 s and over 1 km later
        shadowOf(getMainLooper()).idle();
        assertTrue(WearableLink.dataItems.isEmpty());

        // A separate single-update request. Its fix lands in the static LocationService._lat.
        new LocationService(app).requestSingleUpdate();
        shadowOf(lm).simulateLocation(at(40.71, -74.01));
        shadowOf(getMainLooper()).idle();
        assertEquals(40.71, LocationService._lat, 1e-9);
    }

    /**
     * Both clocks are read at the call. Because idleFor advances the simulated clock, the second
     * fix in the GPS test is stamped 10 s after the first.
     */
    private static Location at(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void helpersSpeakStoreAndLoadPictures() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Speak speak = new Speak(app);
        // The text is split into sentences, each ending with a period: "Hello. Goodbye" is spoken
        // as "Hello." and then "Goodbye.".
        speak.speakText("Hello. Goodbye");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Nothing is spoken or synthesized until the engine reports that it is ready, so the test
        // calls onInit itself.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("Hello.", "Goodbye."), shadowOf(tts).getSpokenTextList());
        speak.saveTextAsAudio("Hello", "hello");
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        File wav = shadowOf(tts).getLastSynthesizeToFile();
        assertTrue(wav.exists() && wav.getPath().endsWith("/1Talk/sounds/hello.wav"));

        DbConnector db = new DbConnector(app, Constants.APP_DB, Constants.QR_TABLE);
        // Eight column values in table order. The lower-case filter "ba" must still find the title
        // "BANK".
        db.insertRecord(new String[]{"QR_CODE", "ME", "BANK", "", "B-1", "", "#000000", ""});
        assertEquals("BANK", ObjQR_Code.getQR_Codes_ObjQR(app, "ba").get(0).getTitle());
        db.close();

        // The two DataStorage classes must share one store: each value saved through one class is
        // read back through the other.
        altezo.com.codewatch.app.DataStorage.saveStringInStorage(app, "zip", "75001");
        DataStorage.saveIntInStorage(app, "radius", 7);
        assertEquals("75001", DataStorage.getStringFromStorage(app, "zip"));
        assertEquals(7, altezo.com.codewatch.app.DataStorage.getIntFromStorage(app, "radius"));

        // Builds a 120 px QR bitmap and writes it as a PNG file. The same bitmap becomes the media
        // store's thumbnail, so every source has a real picture.
        Bitmap picture = new QRCodeEncoder("picture", null, "TEXT_TYPE", "QR_CODE", 120).encodeAsBitmap();
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowMediaStore.setStubBitmapForThumbnails(picture);
        String url = ImageSearchServer.start().replace("/ajax/services/search/images", "/images/red-apple.png");
        String[] sources = {file.getPath(), url, "1"}; // file, URL, media store id: IMAGE_FROM_ 0, 1, 2
        // For each source type, the view shows its spinner while loading. The loop polls for up to
        // 250 × 20 ms, about 5 s, idling the looper so that posts from the loading thread run.
        for (int i = 0; i < 3; i++) {
            ViewImageView view = new ViewImageView(app);
            view.setImage(i, sources[i], false);
            ViewGroup stack = (ViewGroup) view.getChildAt(0); // the picture, then the spinner
            for (int t = 0; t < 250 && stack.getChildAt(1).getVisibility() == View.VISIBLE; t++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            ImageView shown = (ImageView) stack.getChildAt(0);
            // The view's drawable and the one actually shown must be the same, with a nonzero
            // width. The source is used as the failure message.
            assertTrue(sources[i], shown.getDrawable() == view.getDrawable() && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 0);
        }
    }

    @Test
    public void pictureViewsShareCacheRetryFailuresAndShowLatestLoad() throws Exception {
        String images = ImageSearchServer.start().replace("/ajax/services/search/images", "/images/");
        String apple = images + "red-apple.png", missing = images + "missing.png";
        ViewImageView first = new ViewImageView(app);
        // Loads the apple picture once, so that a later view can be checked for finding it in the
        // static imageCache.
        first.setImage(1, apple, true);
        View spinner1 = ((ViewGroup) first.getChildAt(0)).getChildAt(1);
        settle(() -> spinner1.getVisibility() == View.GONE);
        new ViewImageView(app);
        assertNotNull(ViewImageView.imageCache.get(apple)); // a second view keeps the first one's pictures

        ViewImageView failed = new ViewImageView(app);
        // The local server has no missing.png. The spinner must still hide once the load fails.
        failed.setImage(1, missing, true);
        View spinner = ((ViewGroup) failed.getChildAt(0)).getChildAt(1);
        settle(() -> spinner.getVisibility() == View.GONE);
        assertFalse(ViewImageView.imageCache.containsKey(missing)); // so a later request tries again

        ViewImageView latest = new ViewImageView(app);
        // Port 0 picks a free port on loopback. The request to it is answered by hand, so the
        // older picture arrives only after the apple load was requested.
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            String older = "http://127.0.0.1:" + slow.getLocalPort() + "/blue-car.png";
            latest.setImageDrawable(older);
            latest.setImageDrawable(apple);
            try (java.net.Socket s = slow.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                // Reads the request headers up to the blank line that ends them, before answering.
                while (!in.readLine().isEmpty()) { }
                byte[] png = java.nio.file.Files.readAllBytes(new File("stubs/images/blue-car.png").toPath());
                // A minimal HTTP/1.0 reply typed image/png, so TestHost's content handler gives
                // the body as a stream.
                s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
                s.getOutputStream().write(png);
            }
            // Waits until the late, older picture has reached the cache, then gives any post it
            // made time to be queued.
            settle(() -> ViewImageView.imageCache.containsKey(older));
            Thread.sleep(200);
        }
        shadowOf(getMainLooper()).idle();
        ImageView shown = (ImageView) ((ViewGroup) latest.getChildAt(0)).getChildAt(0);
        // Even though the older picture finished last, the view and its ImageView must show the
        // apple, the load requested last.
        assertSame(ViewImageView.imageCache.get(apple), latest.getDrawable());
        assertSame(latest.getDrawable(), shown.getDrawable());
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each time. It returns
     * quietly when time runs out, so the caller's next assertion is the one that fails.
     */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 250 && !done.getAsBoolean(); t++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void speakReleasesEachEngineWhenDone() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Speak speak = new Speak(app);
        speak.speakText("Hello. Goodbye");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Hello.", "Goodbye."), shadowOf(tts).getSpokenTextList());
        // Once the sentences are spoken, the engine must be shut down. The same must hold after
        // saving audio to a file.
        assertTrue(shadowOf(tts).isShutdown());
        speak.saveTextAsAudio("Hello", "hello");
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS); // the file is written
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(tts).getLastSynthesizeToFile().exists() && shadowOf(tts).isShutdown());
    }

    @Test
    public void dbConnectorStoresTextAsGivenAndRebuildsItsTable() {
        DbConnector db = new DbConnector(app, Constants.APP_DB, Constants.QR_TABLE);
        db.insertRecord(new String[]{"QR_CODE", "ME", "BANK", "", "B-1", "", "#000000", ""});
        // The value contains an apostrophe and must be stored and read back unchanged.
        db.updateFieldsOnString(new String[]{"title"}, new String[]{"JOE'S BANK"}, "data", "B-1");
        // After the table is rebuilt keyed on data, the updated row must still be there with its
        // title as given.
        db.initializeTableWithMultpleKeys("data");
        assertEquals("JOE'S BANK", ObjQR_Code.getQR_Codes_ObjQR(app).get(0).getTitle());
        db.close();
    }
}
