/*
 * Drives MainActivity under Robolectric through each way a code can come in: a scanner reply, a
 * picked or captured picture, spoken commands, text or images shared to the app, and the options
 * menu's review, share, backup and restore items. Each test builds a fresh activity with launch,
 * answers what it started for a result through result, and reads the screen back as one string
 * from screen, such as "FragmentCodeViewEdit:hello qr:QR_CODE". Pictures are real PNG files
 * written by picture, so decoding works on actual pixels, and codes turns stored codes into
 * strings for the backup round trip.
 */
package altezo.com.codewatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altezo.com.codewatch.app.MainActivity;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.objs.ObjQR_Code;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning, decoding pictures, voice, sharing into the app, the options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = InputsTest.RealMedia.class)
public class InputsTest {
    /** Robolectric's own MediaStore.Images.Media.getBitmap ignores the uri (a blank 100x100); this runs Android's. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMedia {
    }

    /**
     * Context for storing codes, setting up the package manager, building file paths and reading
     * intents started outside the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this before every test, so each starts from the state TestHost.reset leaves.
     */
    @Before
    public void clearLink() {
        TestHost.reset();
    }

    @Test
    public void scanResultOpensEditScreen() {
        // Registers an activity answering the SCAN action in the default category;
        // IntentIntegrator only starts a scan when some installed activity handles that intent, so
        // without these lines the tap would not launch one.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        a.findViewById(R.id.btnScanCode).performClick();
        // The reply carries the two extras IntentIntegrator parses into contents and format, so
        // the edit screen must show "4006381333931" with "EAN_13" selected.
        Intent scan = new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        Intent sent = result(a, IntentIntegrator.REQUEST_CODE, scan);
        assertEquals("com.google.zxing.client.android.SCAN", sent.getAction());
        assertEquals("FragmentCodeViewEdit:4006381333931:EAN_13", screen(a));
    }

    @Test
    public void pictureOfCodeIsDecoded() throws Exception {
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        a.findViewById(R.id.btnChooseCode).performClick();
        // The gallery button is answered under request code 16 with a file uri to a PNG of a
        // 300-pixel QR code, which must decode to "hello qr" in QR_CODE.
        Intent sent = result(a, 16, new Intent().setData(picture("qr", new QRCodeEncoder("hello qr", null, "TEXT_TYPE", "QR_CODE", 300).encodeAsBitmap())));
        assertEquals(Intent.ACTION_PICK, sent.getAction());
        assertEquals("FragmentCodeViewEdit:hello qr:QR_CODE", screen(a));

        a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        a.findViewById(R.id.btnTakePicture).performClick();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // The camera button is answered under the same code 16 with a plain white picture, which
        // holds no code, so the toast is checked instead of the screen.
        sent = result(a, 16, new Intent().setData(picture("blank", blank)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.getAction());
        // Drains work posted to the main looper so a toast raised there is recorded before its
        // text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE", ShadowToast.getTextOfLatestToast());
    }

    // the gallery offers the user's pictures; a camera without EXTRA_OUTPUT gives only a thumbnail
    @Test
    public void galleryAndCameraThumbnail() throws Exception {
        Bitmap qr = new QRCodeEncoder("hello cam", null, "TEXT_TYPE", "QR_CODE", 200).encodeAsBitmap();
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        a.findViewById(R.id.btnChooseCode).performClick();
        // Taking the gallery intent here removes it from the queue, so the result call below
        // answers the camera's request.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).getNextStartedActivityForResult().intent.getData());
        a.findViewById(R.id.btnTakePicture).performClick();
        // This reply carries only a Bitmap under "data" and no uri, yet must still decode to
        // "hello cam".
        result(a, 16, new Intent().putExtra("data", qr));
        assertEquals("FragmentCodeViewEdit:hello cam:QR_CODE", screen(a));
        a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Request code 18 delivered straight to onActivityResult, with nothing started first, must
        // reach the same edit screen.
        a.onActivityResult(18, Activity.RESULT_OK, new Intent().putExtra("data", qr));
        assertEquals("FragmentCodeViewEdit:hello cam:QR_CODE", screen(a));
    }

    @Test
    public void voiceOpensStoredCode() {
        ObjQR_Code.storeQRCode(app, new ObjQR_Code("CODE_39", "ME", "Gym card", "", "GYM-1234", null, "#993333", null));
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        a.findViewById(R.id.btnSpeak).performClick();
        Intent sent = result(a, 1234, voice("Open gym"));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.getAction());
        // The code view is checked only after 300 ms of looper time, so tasks posted with delays
        // up to that run first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("FragmentCodeView:GYM-1234", screen(a));
    }

    @Test
    public void voiceCommands() {
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Worked examples: "hello there" matches no command and home stays; "New code abc 123"
        // gives "abc123" in QR_CODE; "new bar code ab 12" gives "ab12" in CODE_39, so the command
        // words match either case and the rest loses its spaces.
        a.onActivityResult(1234, Activity.RESULT_OK, voice("hello there"));
        assertEquals("FragmentHome", screen(a));
        a.onActivityResult(1234, Activity.RESULT_OK, voice("New code abc 123"));
        assertEquals("FragmentCodeViewEdit:abc123:QR_CODE", screen(a));
        a.onActivityResult(1234, Activity.RESULT_OK, voice("new bar code ab 12"));
        assertEquals("FragmentCodeViewEdit:ab12:CODE_39", screen(a));
    }

    @Test
    public void sharedTextAndPictureOpenEditScreen() throws Exception {
        // Shared plain text becomes the code data with CODE_39 selected.
        MainActivity a = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://example.com"));
        assertEquals("FragmentCodeViewEdit:http://example.com:CODE_39", screen(a));
        assertNotNull(((ImageView) a.findViewById(R.id.imageView)).getDrawable()); // drawn in the spinner's format
        Uri uri = picture("shared", new QRCodeEncoder("shared qr", null, "TEXT_TYPE", "QR_CODE", 300).encodeAsBitmap());
        // A shared PNG under EXTRA_STREAM is decoded like a picked picture, giving "shared qr" in
        // QR_CODE.
        a = launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri));
        assertEquals("FragmentCodeViewEdit:shared qr:QR_CODE", screen(a));
    }

    @Test
    public void menuBacksUpAndRestores() throws Exception {
        // This title holds a comma and double quotes, so the CSV backup must write and read them
        // back unchanged for the final comparison to pass.
        ObjQR_Code.storeQRCode(app, new ObjQR_Code("QR_CODE", "ME", "Home, \"page\"", "", "http://example.com/Path", null, "#336699", null));
        ObjQR_Code.storeQRCode(app, new ObjQR_Code("CODE_39", "ME", "Gym card", "", "GYM-1234", null, "#993333", null));
        List<String> before = codes();
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Menu item 1 must start a view intent for the app's market page, and item 2 a chooser
        // whose wrapped text names the package.
        shadowOf(a).clickMenuItem(1);
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=altezo.com.codewatch", review.getDataString());
        shadowOf(a).clickMenuItem(2);
        // The chooser is recorded on the application's shadow, not the activity's.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=altezo.com.codewatch"));

        // Item 4 writes codes.csv into the app file directory; every code is then deleted so the
        // restore must bring all back.
        shadowOf(a).clickMenuItem(4);
        assertTrue(new File(MyApplication.getAppFileDirectory(app), "codes.csv").exists());
        for (ObjQR_Code c : ObjQR_Code.getQR_Codes_ObjQR(app)) {
            ObjQR_Code.deleteQRCode(app, c);
        }
        assertEquals(0, codes().size());
        shadowOf(a).clickMenuItem(5);
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times with 20 ms sleeps, about two seconds, idling the looper each pass,
        // until the restore shows "Codes Loaded".
        for (int i = 0; i < 100 && !"Codes Loaded".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Codes Loaded", ShadowToast.getTextOfLatestToast());
        // List equality checks order as well as each title, data, type and color.
        assertEquals(before, codes());
    }

    /**
     * setClass targets MainActivity while keeping the given action, category, type and extras;
     * setup takes the activity through create, start and resume, and idling lets posted startup
     * work finish.
     */
    private MainActivity launch(Intent intent) {
        intent.setClass(app, MainActivity.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /**
     * Removes the next intent started for a result, asserts its request code, and answers it with
     * RESULT_OK and data, which reaches onActivityResult; the started intent is returned so
     * callers can check its action.
     */
    private Intent result(MainActivity a, int request, Intent data) {
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, sent.requestCode);
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, data);
        return sent.intent;
    }

    /**
     * Two candidates in EXTRA_RESULTS; the tests' expectations match only the first, the second
     * being "other".
     */
    private static Intent voice(String text) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text, "other")));
    }

    /**
     * Writes the bitmap as PNG into the cache directory and returns a file uri; reusing a name
     * overwrites the file.
     */
    private Uri picture(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The main screen: its fragment, the code data shown and the selected format. */
    private static String screen(MainActivity a) {
        // Idling first commits pending fragment transactions so the fragment read is the current
        // one.
        shadowOf(getMainLooper()).idle();
        Fragment f = a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        View v = f.getView();
        TextView data = v.findViewById(R.id.txtCodeData);
        Spinner format = v.findViewById(R.id.spinnerFormats);
        // A view the fragment lacks adds nothing, so home yields just "FragmentHome" and the code
        // view "FragmentCodeView:GYM-1234".
        return f.getClass().getSimpleName() + (data == null ? "" : ":" + data.getText()) + (format == null ? "" : ":" + format.getSelectedItem());
    }

    private List<String> codes() {
        List<String> list = new ArrayList<>();
        for (ObjQR_Code c : ObjQR_Code.getQR_Codes_ObjQR(app)) {
            // One "title|data|type|color" string per code, in the order getQR_Codes_ObjQR returns
            // them.
            list.add(c.getTitle() + "|" + c.getData() + "|" + c.getType() + "|" + c.getColor());
        }
        return list;
    }
}
