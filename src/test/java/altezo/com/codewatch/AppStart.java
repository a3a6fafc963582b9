/*
 * Runs the whole app inside one Robolectric test. It starts the local image-search server and
 * WearService, stores two sample codes, then launches the phone or watch screen as a launcher
 * would. It then prints the visible view tree and any toast, and saves a screenshot. print walks
 * the views depth-first, so the output follows layout order.
 */
package altezo.com.codewatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.app.MainActivity;
import altezo.com.codewatch.app.WearList;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.service.WearService;
import imagesearch.ImageSearchServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, as Android would start it, prints
 * what the screen shows and writes target/screen.png. Run it with the README's start command
 * (-Dwatch=true starts the watch screen, WearList). It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before any screen starts, so image lookups go to the local server.
        Constants.imageSearchUrl = ImageSearchServer.start();
        // startCommand(0, 0) passes flags 0 and start id 0 to onStartCommand.
        Robolectric.buildService(WearService.class).create().startCommand(0, 0);
        // two codes saved as a user would have, so that the code list has something to show
        ObjQR_Code.storeQRCode(RuntimeEnvironment.getApplication(), new ObjQR_Code("QR_CODE", "ME", "Home page", "", "http://example.com", null, "#336699", null));
        ObjQR_Code.storeQRCode(RuntimeEnvironment.getApplication(), new ObjQR_Code("CODE_39", "ME", "Gym card", "", "GYM-1234", null, "#993333", null));

        // Boolean.getBoolean reads the system property "watch", so WearList is picked only when
        // the property is exactly true.
        Class<? extends Activity> screen = Boolean.getBoolean("watch") ? WearList.class : MainActivity.class;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), screen);
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and have a size for the screenshot.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks posted to the main looper, such as fragment transactions, before the tree
        // is read.
        shadowOf(getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + ": title " + activity.getTitle());
        print(root, "");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // Under NATIVE graphics mode, draw renders real pixels into this bitmap.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views without an id have no resource name and print with an empty one.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // a closed drawer is invisible, but its content is what it shows when opened
        if (view.getVisibility() != View.VISIBLE && !id.startsWith("fragmentContainer")) {
            // A hidden view is skipped together with all its children.
            return;
        }
        // A text view is printed only when it has text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText() + (id.isEmpty() ? "" : "  [" + id + "]"));
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "button: " + id);
        } else if (id.startsWith("fragmentContainer")) {
            // isShown also checks the ancestors, so a container inside a closed drawer is marked
            // closed, even though its own visibility let it through above.
            System.out.println(indent + id + (view.isShown() ? ":" : " (drawer, closed):"));
            // Only a container indents the views below it.
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
