/*
 * Exercises, on a launched MainActivity, the items kept for one code in the right drawer, the
 * sources an item's picture can come from, the online image search, sending and sharing a code,
 * syncing all codes to the wearable side, and back and close handling. openCode stores a code,
 * launches the activity into the field a and taps the code so its screen shows; tests then drive
 * drawers and dialogs and read results back from ObjQR_CodeItem storage. The helpers idle,
 * giveBack and lastSent all work on a, so launch or openCode runs first. Wearable traffic is read
 * by deserializing the asset of the latest entry in WearableLink.dataItems.
 */
package altezo.com.codewatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import imagesearch.ImageSearchServer;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.app.FragmentCodeList;
import altezo.com.codewatch.app.FragmentGoogleImages;
import altezo.com.codewatch.app.MainActivity;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.objs.ObjImage;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjQR_CodeItem;
import altezo.com.codewatch.objs.ObjWearableData;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {
    /**
     * Set by launch and read by every helper; idle skips the drawer step while it is still null.
     */
    private MainActivity a;

    @Before
    public void clearLink() {
        TestHost.reset();
    }

    @Test
    public void items() throws Exception {
        openCode("ITEM-1");
        ImageView image = a.fragmentContainer.findViewById(R.id.imageView);
        // Tapping the code's picture must open the right drawer holding the MY ITEMS list.
        image.performClick();
        idle();
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertEquals("MY ITEMS", ((TextView) a.fragmentContainerRight.findViewById(R.id.txtFragmentTitle)).getText().toString());

        // imgSpeak opens the add-item dialog; the dollars text "12" is later stored as the value
        // 12.
        a.fragmentContainerRight.findViewById(R.id.imgSpeak).performClick();
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtNotes)).setText("lunch");
        ((EditText) add.findViewById(R.id.edtDollars)).setText("12");
        add.findViewById(R.id.btnColorChooser).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        add.findViewById(R.id.bitmapButton).performClick();
        idle();
        // Source item 0 starts the gallery, which giveBack answers with a media uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        giveBack();
        add.findViewById(R.id.btnSave).performClick();
        idle();

        List<ObjQR_CodeItem> items = ObjQR_CodeItem.getQR_CodeItems(a, "ITEM-1");
        assertEquals(1, items.size());
        assertEquals("lunch", items.get(0).getNotes());
        assertEquals(12, items.get(0).getValue());
        assertEquals("#FF0000", items.get(0).getColor());
        ListView list = a.fragmentContainerRight.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // The saved picture is decoded from its stored string so the main image can be compared
        // with it after the row is tapped.
        Bitmap picture = MyApplication.convertStringToBitmap(items.get(0).getBitmap());

        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // Tapping the row must show its picture in the main image view and close the drawer.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(picture));
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.RIGHT));

        list = a.fragmentContainerRight.findViewById(R.id.listView);
        // A long press on the row must delete the item from storage.
        list.getChildAt(0).performLongClick();
        idle();
        assertTrue(ObjQR_CodeItem.getQR_CodeItems(a, "ITEM-1").isEmpty());

        // camera (18) and gallery (16) from the drawer's buttons, the camera once more with only a
        // thumbnail (no EXTRA_OUTPUT), and a recognizer result (1234)
        a.fragmentContainerRight.findViewById(R.id.imgSearch).performClick();
        giveBack();
        a.fragmentContainerRight.findViewById(R.id.imgImage).performClick();
        // peek leaves the intent queued so giveBack can still answer it.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
        giveBack();
        Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        a.fragmentContainerRight.findViewById(R.id.imgSearch).performClick();
        // This reply carries only a red 160x120 thumbnail; it becomes the third item, whose first
        // pixel must stay red.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        idle();
        // The first candidate "Dinner Out" becomes the fourth item's notes, lowercased to "dinner
        // out".
        a.fragmentQRCodeItems.onActivityResult(1234, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Dinner Out", "dinner"))));
        idle();
        items = ObjQR_CodeItem.getQR_CodeItems(a, "ITEM-1");
        // Four items: the search and gallery picks, the thumbnail and the spoken one; the deleted
        // lunch item is gone.
        assertEquals(4, items.size());
        assertEquals(Color.RED, MyApplication.convertStringToBitmap(items.get(2).getBitmap()).getPixel(0, 0));
        assertEquals("dinner out", items.get(3).getNotes());
        list = a.fragmentContainerRight.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
    }

    // gallery from the user's pictures; camera without EXTRA_OUTPUT (a thumbnail only); then none
    @Test
    public void addItemPictures() throws Exception {
        openCode("ITEM-3");
        a.fragmentContainer.findViewById(R.id.imageView).performClick();
        idle();
        Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        // 0 picks the gallery source, 2 the camera and -1 skips the picture button, so three items
        // are saved.
        for (int pick : new int[]{0, 2, -1}) {
            a.fragmentContainerRight.findViewById(R.id.imgSpeak).performClick();
            idle();
            Dialog add = ShadowDialog.getLatestDialog();
            if (pick >= 0) {
                add.findViewById(R.id.bitmapButton).performClick();
                idle();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
            }
            if (pick == 0) {
                assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
                giveBack();
            } else if (pick == 2) {
                ShadowActivity s = shadowOf(a);
                s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
                idle();
            }
            add.findViewById(R.id.btnSave).performClick();
            idle();
        }
        List<ObjQR_CodeItem> items = ObjQR_CodeItem.getQR_CodeItems(a, "ITEM-3");
        assertEquals(3, items.size());
        // The stored picture equals the thumbnail after getResizedBitmap with 400, not the raw
        // 160x120 bitmap.
        assertTrue(MyApplication.getResizedBitmap(thumb, 400).sameAs(MyApplication.convertStringToBitmap(items.get(1).getBitmap())));
        // An item saved without a picture stores an empty string.
        assertEquals("", items.get(2).getBitmap());
    }

    @Test
    public void recycledItemRowShowsTheNextItemsFields() {
        ObjQR_CodeItem bare = new ObjQR_CodeItem("ITEM-3", null, null, 0, null, "#000000");
        ObjQR_CodeItem full = new ObjQR_CodeItem("ITEM-3", "2024", null, 12, "lunch", "#000000");
        altezo.com.codewatch.adapters.ObjQR_CodeItem_ArrayAdapter adapter = new altezo.com.codewatch.adapters.ObjQR_CodeItem_ArrayAdapter(
                RuntimeEnvironment.getApplication(), R.layout.code_item_list, Arrays.asList(bare, full), true);
        // The row built for the bare item (null date and notes, value 0) is passed back as
        // convertView for the full one, so any field hidden for the first must be shown again for
        // the second.
        android.view.View row = adapter.getView(1, adapter.getView(0, null, null), null);
        for (int id : new int[]{R.id.txtDate, R.id.txtNotes, R.id.txtDollars}) {
            assertEquals(android.view.View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void onlineImages() throws Exception {
        // Points the image search at the local server whose address ImageSearchServer.start
        // returns.
        Constants.imageSearchUrl = ImageSearchServer.start();
        openCode("ITEM-2");
        a.fragmentContainer.findViewById(R.id.imageView).performClick();
        idle();
        a.fragmentContainerRight.findViewById(R.id.imgSpeak).performClick();
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtNotes)).setText("red apple");
        add.findViewById(R.id.bitmapButton).performClick();
        idle();
        // Source item 1 opens the GOOGLE IMAGES dialog rather than starting an activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Dialog images = ShadowDialog.getLatestDialog();
        assertEquals("GOOGLE IMAGES", ((TextView) images.findViewById(R.id.txtFragmentTitle)).getText().toString());
        ListView list = images.findViewById(R.id.listView);
        // Results arrive in the background, so the list is polled until it has an adapter.
        waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((ObjImage) list.getAdapter().getItem(i)).getImageUrl().endsWith("/images/red-apple.png"));
        }
        ImageView button = add.findViewById(R.id.bitmapButton);
        Object before = button.getDrawable();
        // Picking result 0 must load its picture into the dialog's picture button, seen as a new
        // drawable object, and close the search dialog.
        list.performItemClick(null, 0, 0);
        waitFor(() -> button.getDrawable() != before);
        assertFalse(images.isShowing());
        add.findViewById(R.id.btnSave).performClick();
        idle();

        List<ObjQR_CodeItem> items = ObjQR_CodeItem.getQR_CodeItems(a, "ITEM-2");
        assertEquals(1, items.size());
        // The saved picture must match the stub file, read relative to the working directory,
        // after the same resize to 400.
        Bitmap apple = MyApplication.getResizedBitmap(BitmapFactory.decodeStream(new FileInputStream("stubs/images/red-apple.png")), 400);
        assertTrue(apple.sameAs(MyApplication.convertStringToBitmap(items.get(0).getBitmap())));
    }

    // shown without arguments, or without the search term, the search button still searches
    @Test
    public void imageSearchWithoutTerm() throws Exception {
        Constants.imageSearchUrl = ImageSearchServer.start();
        launch();
        // A null argument bundle and an empty one are both tried; each round shows a new dialog
        // and only checks that tapping search yields an adapter.
        for (Bundle args : new Bundle[]{null, new Bundle()}) {
            FragmentGoogleImages images = new FragmentGoogleImages();
            images.setArguments(args);
            images.show(a.getFragmentManager(), "");
            idle();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            ShadowDialog.getLatestDialog().findViewById(R.id.imgSearch).performClick();
            waitFor(() -> list.getAdapter() != null);
        }
    }

    @Test
    public void imageWithBitmapIsSerialized() throws Exception {
        Bitmap apple = BitmapFactory.decodeStream(new FileInputStream("stubs/images/red-apple.png"));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // An ObjImage holding a decoded Bitmap goes through Java serialization and back; the round
        // trip must complete and keep the URL.
        new java.io.ObjectOutputStream(bytes).writeObject(new ObjImage(1, "red apple", "http://example.com/red-apple.png", apple, null));
        ObjImage back = (ObjImage) new ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("http://example.com/red-apple.png", back.getImageUrl());
    }

    @Test
    public void sendAndShare() throws Exception {
        // A second code stored first gives the later sync more than one code to send.
        ObjQR_Code.storeQRCode(RuntimeEnvironment.getApplication(), new ObjQR_Code("QR_CODE", "ME", "Other", "", "OTHER-1", null, "#993333", null));
        openCode("SEND-1");
        // Sending must both start a share chooser and write a wearable item with command 1 for
        // this code.
        a.fragmentContainer.findViewById(R.id.btnSendCode).performClick();
        assertSent("SEND-1");

        // The same send is repeated from the edit screen once its picture is drawn.
        shadowOf(a).clickMenuItem(R.id.edit_button);
        idle();
        ImageView edited = a.fragmentContainer.findViewById(R.id.imageView);
        waitFor(() -> edited.getDrawable() instanceof BitmapDrawable);
        a.fragmentContainer.findViewById(R.id.btnSendCode).performClick();
        assertSent("SEND-1");

        a.onBackPressed();
        idle();
        assertNotNull(a.fragmentContainer.findViewById(R.id.btnSyncData));
        // Clearing the recorded items makes lastSent return the sync's item, command 1001, whose
        // list must hold both codes.
        WearableLink.dataItems.clear();
        a.fragmentContainer.findViewById(R.id.btnSyncData).performClick();
        ObjWearableData all = lastSent();
        assertEquals(1001, all.getCommand());
        List<String> codes = new ArrayList<>();
        for (Object code : all.getObjectList()) codes.add(((ObjQR_Code) code).getData());
        assertTrue(codes.containsAll(Arrays.asList("SEND-1", "OTHER-1")));

        a.fragmentContainer.findViewById(R.id.btnShowList).performClick();
        idle();
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.LEFT));
        // With the left drawer open, the first back press only closes it; the second finishes the
        // activity.
        a.onBackPressed();
        idle();
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A fresh launch checks that btnClose also finishes the activity.
        launch();
        a.fragmentContainer.findViewById(R.id.btnClose).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void codeListDialogSendsCodeAndOpensWwwLink() throws Exception {
        openCode("www.example.com");
        FragmentCodeList list = null;
        // list stays null, and the test fails, if no FragmentCodeList is attached.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) if (f instanceof FragmentCodeList) list = (FragmentCodeList) f;
        ObjQR_Code code = ObjQR_Code.getQR_Codes_ObjQR(a).get(0);
        // showCodeAlert returns the dialog unshown, so show is called before its buttons are
        // clicked; a second dialog is built for the action button.
        AlertDialog dialog = list.showCodeAlert(code);
        dialog.show();
        dialog.findViewById(R.id.imgSendCode).performClick();
        assertEquals("www.example.com", ((ObjQR_Code) lastSent().getObject()).getData());

        dialog = list.showCodeAlert(code);
        dialog.show();
        dialog.findViewById(R.id.imgActionButton).performClick();
        assertEquals("http://www.example.com", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    /**
     * Checks one send: the chooser wraps an intent carrying an EXTRA_STREAM, and the latest
     * wearable item holds command 1 with the given data.
     */
    private void assertSent(String data) throws Exception {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        ObjWearableData sent = lastSent();
        assertEquals(1, sent.getCommand());
        assertEquals(data, ((ObjQR_Code) sent.getObject()).getData());
    }

    private ObjWearableData lastSent() throws Exception {
        // Takes the most recent data item and finds the asset stored under ObjWearableData's class
        // name; Tasks.await blocks until its descriptor is ready, and the stream is
        // Java-deserialized back into the object.
        DataItem item = WearableLink.dataItems.get(WearableLink.dataItems.size() - 1);
        Asset asset = DataMapItem.fromDataItem(item).getDataMap().getAsset(ObjWearableData.class.getName());
        try (ObjectInputStream in = new ObjectInputStream(Tasks.await(Wearable.getDataClient(a).getFdForAsset(asset)).getInputStream())) {
            return (ObjWearableData) in.readObject();
        }
    }

    private void launch() {
        // Launches through the launcher intent, keeps the activity in a and settles the drawers.
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
    }

    // stores a code, launches the app and taps the code in the left drawer's grid
    private void openCode(String data) throws Exception {
        // Each call adds another stored code; grid position 0 must be the one just stored, which
        // sendAndShare relies on with another code present.
        ObjQR_Code.storeQRCode(RuntimeEnvironment.getApplication(), new ObjQR_Code("QR_CODE", "ME", "Gym card", "", data, null, "#336699", null));
        launch();
        GridView grid = a.fragmentContainerLeft.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        // The 300 ms advance and the wait for a BitmapDrawable let the code's picture finish
        // drawing before the test goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        ImageView image = a.fragmentContainer.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    // nothing draws here, so the drawers' slide is stepped by hand
    private void idle() {
        // 40 steps of 25 ms give one second of looper time; computeScroll on each step advances
        // the drawer's scroller so a slide can finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            if (a != null) a.drawerLayout.computeScroll();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms real sleeps, about four seconds, idling the looper each
        // pass so results posted from background threads are delivered; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // Robolectric's MediaStore hands back a blank 100x100 picture for any uri
    private void giveBack() {
        // Answers the next intent started for a result with a media content uri, then settles the
        // looper.
        ShadowActivity s = shadowOf(a);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
    }
}
