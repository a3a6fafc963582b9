/*
 * Robolectric tests that drive MainActivity as a user would, and check the stored codes, the
 * screens and the code images. Helpers launch the activity, store codes with a fixed type, sender
 * and colour, open the first code in the grid, and poll until the image view holds a bitmap.
 * Images are checked by decoding them back with ZXing through RGBLuminanceSource, so a test sees
 * the data that was actually drawn.
 */
package altezo.com.codewatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import altezo.com.codewatch.app.FragmentCodeView;
import altezo.com.codewatch.app.FragmentCodeViewEdit;
import altezo.com.codewatch.app.MainActivity;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.helpers.RGBLuminanceSource;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjQR_Code_Back;
import altezo.com.codewatch.objs.ObjQR_Code_Copy;
import altezo.com.codewatch.objs.ObjQR_CodeItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodesTest {
    /**
     * The Robolectric test application; code stored through it is what the screens read back.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void clearLink() {
        // Called before every test, so each one starts from the state TestHost.reset sets up.
        TestHost.reset();
    }

    @Test
    public void startShowsHomeDrawerTitleAndUpgradeToast() {
        MainActivity a = launch();
        // isShown holds only when the view and all its ancestors are visible, so each of these
        // buttons must really be on screen.
        for (int id : new int[]{R.id.btnNew, R.id.btnSpeak, R.id.btnChooseCode, R.id.btnTakePicture,
                R.id.btnScanCode, R.id.btnClose, R.id.btnShowList, R.id.btnSyncData}) {
            assertTrue(a.fragmentContainer.findViewById(id).isShown());
        }
        assertEquals(View.VISIBLE, a.fragmentContainerLeft.findViewById(R.id.txtWelcome).getVisibility());
        assertEquals("Codes", a.getSupportActionBar().getTitle().toString());
        // The first launch, with nothing stored, is expected to show the version toast; the second
        // launch below must show none.
        assertEquals("Application updated to version 18", ShadowToast.getTextOfLatestToast());

        // Cleared so that the null check at the end sees only toasts from the second launch.
        ShadowToast.reset();
        store("Gym card", "GYM-1234");
        a = launch();
        // With one stored code, the welcome text is gone and the grid has one item.
        assertEquals(View.GONE, a.fragmentContainerLeft.findViewById(R.id.txtWelcome).getVisibility());
        assertEquals(1, grid(a).getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void recycledCodeRowShowsTheNextCodesText() {
        // bare has a null title, data and sender; full has all three.
        ObjQR_Code bare = new ObjQR_Code("QR_CODE", null, null, "", null, null, "#336699", null);
        ObjQR_Code full = new ObjQR_Code("QR_CODE", "ME", "Home page", "", "http://example.com", null, "#336699", null);
        altezo.com.codewatch.adapters.ObjQR_Code_ArrayAdapter adapter = new altezo.com.codewatch.adapters.ObjQR_Code_ArrayAdapter(
                ctx, R.layout.code_list_view_vertical, java.util.Arrays.asList(bare, full), true);
        // Row 0 is made fresh and then handed back as the convertView for row 1, which is how a
        // list reuses rows. The fields that bare's row had must be visible again for full.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        for (int id : new int[]{R.id.txtTitle, R.id.txtData, R.id.txtSender}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void newCodeIsMadeInSpinnerFormatAndSaved() throws Exception {
        MainActivity a = launch();
        a.fragmentContainer.findViewById(R.id.btnNew).performClick();
        // Lets the fragment transaction started by the click run.
        idle();
        ((Spinner) a.fragmentContainer.findViewById(R.id.spinnerFormats)).setSelection(3);
        idle();
        // Clicking the image opens the dialog that asks for the data.
        a.fragmentContainer.findViewById(R.id.imageView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("http://example.com/a");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Decoding the new image checks both the format taken from spinner position 3 and the
        // typed data.
        Result code = decode(image(a));
        assertEquals("QR_CODE", code.getBarcodeFormat().toString());
        assertEquals("http://example.com/a", code.getText());

        ((EditText) a.fragmentContainer.findViewById(R.id.edtTitle)).setText("My site");
        // Calls the menu handler directly with a fake item instead of opening the menu.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save_button));
        // Waits until the image is back before reading storage and the grid.
        waitForImage(a);
        List<ObjQR_Code> codes = ObjQR_Code.getQR_Codes_ObjQR(ctx);
        assertEquals(1, codes.size());
        // The title typed as "My site" is expected to be stored upper-cased.
        assertEquals("MY SITE", codes.get(0).getTitle());
        assertEquals("QR_CODE", codes.get(0).getType());
        assertEquals("http://example.com/a", codes.get(0).getData());
        assertEquals(1, grid(a).getAdapter().getCount());
        assertEquals("MY SITE", text(a, R.id.txtTitle));
        // After saving, the screen in fragmentContainer is expected to have the list toggle
        // button.
        assertNotNull(a.fragmentContainer.findViewById(R.id.btnTogleList));
    }

    @Test
    public void viewCodeShowsItAndLoadsItsItems() throws Exception {
        store("Home page", "http://example.com");
        // The item's first argument is the code's data string, and the test expects the item in
        // the right-hand list once the code opens.
        ObjQR_CodeItem.storeQRCodeItem(ctx, new ObjQR_CodeItem("http://example.com", "2024", null, 5, "Receipt", "#000000"));
        MainActivity a = launch();
        openFirstCode(a);

        assertEquals("HOME PAGE", text(a, R.id.txtTitle));
        TextView data = a.fragmentContainer.findViewById(R.id.txtCodeData);
        assertEquals("http://example.com", data.getText().toString());
        // Link data is expected in blue, with an UnderlineSpan over its first character.
        assertEquals(Color.BLUE, data.getCurrentTextColor());
        assertEquals(1, ((Spanned) data.getText()).getSpans(0, 1, UnderlineSpan.class).length);
        assertEquals("http://example.com", decode(image(a)).getText());
        GradientDrawable bg = (GradientDrawable) a.fragmentContainer.findViewById(R.id.layoutContainer).getBackground();
        // The stored colour #336699 must be the gradient's first, top colour.
        assertEquals(Color.parseColor("#336699"), bg.getColors()[0]);
        // The item list is the first ListView found in fragmentContainerRight.
        ListView items = (ListView) find(a.fragmentContainerRight, ListView.class);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Receipt", ((ObjQR_CodeItem) items.getAdapter().getItem(0)).getNotes());
    }

    @Test
    public void viewCodeOpensWwwLinkAndDropsImageOfEarlierCode() throws Exception {
        store("Home page", "www.example.com");
        ObjQR_Code.storeQRCode(ctx, new ObjQR_Code("EAN_13", "ME", "Letters", "", "not digits", null, "#336699", null));
        MainActivity a = launch();
        openFirstCode(a);
        a.fragmentContainer.findViewById(R.id.txtCodeData).performClick();
        assertEquals("http://www.example.com", shadowOf(a).getNextStartedActivity().getData().toString());

        // No view is passed, so the click is identified only by position 1 and id 1.
        grid(a).performItemClick(null, 1, 1); // the EAN_13 code, whose data cannot be drawn
        // Moves the main looper's clock on 300 ms so that posts delayed up to then run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // The image stays null here, so waitForImage runs all 100 rounds, about 2 seconds, before
        // the checks.
        waitForImage(a);
        assertEquals("LETTERS", text(a, R.id.txtTitle));
        assertNull(image(a));
        // The current code must hold an empty image string, not the picture of the code shown
        // before it.
        assertEquals("", FragmentCodeView.getCurrentCode().getDataBitmap());
    }

    @Test
    public void editCodeSavesNewTitle() throws Exception {
        store("Home page", "http://example.com");
        MainActivity a = launch();
        openFirstCode(a);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        idle();
        EditText title = a.fragmentContainer.findViewById(R.id.edtTitle);
        // The edit screen shows the title as stored, upper-cased.
        assertEquals("HOME PAGE", title.getText().toString());
        assertEquals("http://example.com", text(a, R.id.txtCodeData));

        title.setText("Work page");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save_button));
        waitForImage(a);
        List<ObjQR_Code> codes = ObjQR_Code.getQR_Codes_ObjQR(ctx);
        assertEquals(1, codes.size());
        assertEquals("WORK PAGE", codes.get(0).getTitle());
        assertEquals("QR_CODE", codes.get(0).getType());
    }

    @Test
    public void editScreenOpensWwwLinkAndTakesCameraThumbnails() throws Exception {
        store("Home page", "www.example.com");
        MainActivity a = launch();
        openFirstCode(a);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        idle();
        a.fragmentContainer.findViewById(R.id.btnAction).performClick();
        assertEquals("http://www.example.com", shadowOf(a).getNextStartedActivity().getData().toString());

        // the camera, started without EXTRA_OUTPUT, gives back only a thumbnail under "data"
        FragmentCodeViewEdit edit = null;
        // Looks among the framework fragments for the edit fragment; if none is found, edit stays
        // null and the next call throws NullPointerException.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) if (f instanceof FragmentCodeViewEdit) edit = (FragmentCodeViewEdit) f;
        // A real QR code serves as the thumbnail, so its text "CAM-1" can be read back from it.
        Bitmap thumbnail = new QRCodeEncoder("CAM-1", null, "TEXT_TYPE", "QR_CODE", 160).encodeAsBitmap();
        // After result 16 the test expects the data read from the thumbnail. After result 17 it
        // expects the thumbnail resized to 500 and kept as Base64 text.
        edit.onActivityResult(16, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals("CAM-1", text(a, R.id.txtCodeData));
        edit.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // A 160x160 thumbnail scales by 500/160 = 3.125 to 500x500 before it is encoded.
        assertEquals(MyApplication.convertBitmapToString(MyApplication.getResizedBitmap(thumbnail, 500)), FragmentCodeViewEdit.bitmapString);
    }

    @Test
    public void deleteCodeAfterConfirmGoesHome() throws Exception {
        store("Home page", "http://example.com");
        MainActivity a = launch();
        openFirstCode(a);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        idle();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.delete_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting asks for confirmation first; only the start of the message is checked.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Are you sure"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ObjQR_Code.getQR_Codes_ObjQR(ctx).isEmpty());
        // With no codes left, the welcome text is back and the home screen shows btnNew again.
        assertEquals(View.VISIBLE, a.fragmentContainerLeft.findViewById(R.id.txtWelcome).getVisibility());
        assertNotNull(a.fragmentContainer.findViewById(R.id.btnNew));
    }

    @Test
    public void encoderOutputReadsBackAndBadFormatsThrow() throws Exception {
        // A 2D format and a 1D format must both decode back to the same text and format.
        for (String format : new String[]{"QR_CODE", "CODE_128"}) {
            Result r = decode(new QRCodeEncoder("CODE-42", null, "TEXT_TYPE", format, 300).encodeAsBitmap());
            assertEquals(format, r.getBarcodeFormat().toString());
            assertEquals("CODE-42", r.getText());
        }
        // BarcodeFormat.valueOf throws IllegalArgumentException for an empty or unknown name
        // before any encoding starts.
        for (String format : new String[]{"", "NO_SUCH_FORMAT"}) {
            try {
                new QRCodeEncoder("x", null, "TEXT_TYPE", format, 300).encodeAsBitmap();
                fail(format);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void codesAreStoredReplacedSearchedAndDeleted() {
        store("Gym card", "GYM-1234");
        store("Home page", "http://example.com");
        // Same data as the first store, GYM-1234: the code is expected to be replaced rather than
        // added, so the count stays 2 and the title and type become the new ones.
        ObjQR_Code.storeQRCode(ctx, new ObjQR_Code("CODE_39", "me", "Gym pass", "", "GYM-1234", null, "#993333", null));
        List<ObjQR_Code> codes = ObjQR_Code.getQR_Codes_ObjQR(ctx);
        assertEquals(2, codes.size());
        // The replaced code is expected first in the list.
        assertEquals("GYM PASS", codes.get(0).getTitle());
        assertEquals("CODE_39", codes.get(0).getType());

        // The term " gym " is expected to match GYM-1234 despite its spaces and case. "page",
        // which appears only in the title HOME PAGE, matches nothing.
        List<ObjQR_Code> found = ObjQR_Code.getQR_Codes_ObjQR(ctx, " gym ");
        assertEquals(1, found.size());
        assertEquals("GYM-1234", found.get(0).getData());
        assertTrue(ObjQR_Code.getQR_Codes_ObjQR(ctx, "page").isEmpty());

        // Deletes by the found object, and the other code must remain.
        ObjQR_Code.deleteQRCode(ctx, found.get(0));
        codes = ObjQR_Code.getQR_Codes_ObjQR(ctx);
        assertEquals(1, codes.size());
        assertEquals("HOME PAGE", codes.get(0).getTitle());
    }

    @Test
    public void loadCodesReplacesTheTableOrKeepsItWhenTheInsertFails() {
        store("Gym card", "GYM-1234");
        java.util.ArrayList<Object> codes = new java.util.ArrayList<>(), back = new java.util.ArrayList<>(), copy = new java.util.ArrayList<>();
        // With 600 rows in each list, each load throws SQLiteException. The check after each load
        // proves that a failed load leaves the stored GYM-1234 code in place.
        for (int i = 0; i < 600; i++) { // more rows than one compound SELECT takes (500)
            codes.add(new ObjQR_Code("QR_CODE", "ME", "Code " + i, "", "D-" + i, "", "#336699", ""));
            back.add(new ObjQR_Code_Back("QR_CODE", "ME", "Code " + i, "", "D-" + i));
            copy.add(new ObjQR_Code_Copy("QR_CODE", "ME", "Code " + i, "", "D-" + i, "", "#336699", ""));
        }
        // All three code classes are held to the same rule.
        for (Runnable load : new Runnable[]{() -> ObjQR_Code.loadCodes(ctx, codes),
                () -> ObjQR_Code_Back.loadCodes(ctx, back), () -> ObjQR_Code_Copy.loadCodes(ctx, copy)}) {
            assertThrows(SQLiteException.class, load::run);
            assertEquals("GYM-1234", ObjQR_Code.getQR_Codes_ObjQR(ctx).get(0).getData());
        }
        // Two rows load without error and replace the table: the GYM-1234 code is gone, and row 1
        // is D-1.
        ObjQR_Code.loadCodes(ctx, new java.util.ArrayList<>(codes.subList(0, 2)));
        List<ObjQR_Code> loaded = ObjQR_Code.getQR_Codes_ObjQR(ctx);
        assertEquals(2, loaded.size());
        assertEquals("D-1", loaded.get(1).getData());
    }

    @Test
    public void olderVersionStoresDataAsGiven() {
        // The data has an upper-case letter in its path. Deleting by that exact string must remove
        // the code, so this class must keep the data unchanged.
        ObjQR_Code_Copy.storeQRCode(ctx, new ObjQR_Code_Copy("QR_CODE", "ME", "Home", "", "http://example.com/Path", "", "#336699", null), true);
        ObjQR_Code_Copy.deleteQRCode(ctx, "http://example.com/Path");
        assertTrue(ObjQR_Code_Copy.getQR_Codes_ObjQR(ctx).isEmpty());
    }

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, MainActivity.class);
        // setup() takes the activity through create, start and resume, and makes it visible.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private void store(String title, String data) {
        // Each code stored here is a QR_CODE from "ME" with colour #336699, which later checks
        // rely on.
        ObjQR_Code.storeQRCode(ctx, new ObjQR_Code("QR_CODE", "ME", title, "", data, null, "#336699", null));
    }

    private void openFirstCode(MainActivity a) throws InterruptedException {
        GridView grid = grid(a);
        // Clicks position 0 with its child view; the 300 ms advance then lets delayed work run.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForImage(a);
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about 2 seconds, idling the main looper each round
     * so results posted from background work get delivered. It returns as soon as an image appears
     * and does not fail when time runs out.
     */
    private void waitForImage(MainActivity a) throws InterruptedException {
        idle();
        for (int i = 0; i < 100 && image(a) == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static Bitmap image(MainActivity a) {
        ImageView v = a.fragmentContainer.findViewById(R.id.imageView);
        // null when the view is missing or holds no bitmap drawable, as when a code cannot be
        // drawn.
        return v != null && v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static GridView grid(MainActivity a) {
        return a.fragmentContainerLeft.findViewById(R.id.gridView);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.fragmentContainer.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first view of the type, or null.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static Result decode(Bitmap b) throws Exception {
        // HybridBinarizer turns the luminance into black and white. MultiFormatReader tries the
        // formats it knows and throws NotFoundException when it finds none.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b))));
    }

    private static void idle() {
        // Runs only tasks that are due now; delayed ones need idleFor.
        shadowOf(getMainLooper()).idle();
    }
}
