/*
 * Shows the saved codes in a grid and lets the user open, share, send, edit or delete one.
 * onCreate caches the host activity, a MainActivity, and the application in fields. onCreateView
 * then runs initUI, listCodes and showData in that order, since each step needs what the one
 * before set up. Tapping a grid item closes the drawer and then hands an edit intent to
 * MainActivity.loadCodeView. showCodeAlert builds a dialog around the encoded image whose buttons
 * dismiss it before acting, and deleting reloads the grid.
 */
package altezo.com.codewatch.app;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import altezo.com.codewatch.R;
import altezo.com.codewatch.adapters.ObjQR_Code_ArrayAdapter;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.helpers.SmoothActionBarDrawerToggle;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.unused.Activity_New_Edit;

import java.util.ArrayList;

public class FragmentCodeList extends DialogFragment {

    /**
     * Static, so it is shared by every instance; set in onCreate and used later to build intents
     * and start the browser.
     */
    private static Context context;
    private View view;
    private GridView gridView;

    private ArrayAdapter<String> codeFormatAdapter;
    private SmoothActionBarDrawerToggle mDrawerToggle;
    /**
     * Null until listCodes runs, so showData must only be called after listCodes.
     */
    private ArrayList<ObjQR_Code> qrCodes;

    private static MyApplication app;
    private MainActivity mainActivity;
    private TextView txtWelcome;
    private ImageButton btnAddNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast below throws ClassCastException if this fragment is hosted by any activity
        // other than MainActivity.
        context = getActivity();
        mainActivity = ((MainActivity) this.getActivity());
        app = (MyApplication) getActivity().getApplication();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        this.view = inflater.inflate(R.layout.activity_list, container, false);
        // Order matters: initUI finds gridView, listCodes sets its adapter and fills qrCodes, and
        // showData reads qrCodes.size().
        initUI();
        listCodes();
        showData();
        return view;
    }

    private void showData() {
        // With zero saved codes only the welcome text shows; with one or more only the grid shows.
        if (qrCodes.size() > 0){
            this.txtWelcome.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
        }else{
            this.txtWelcome.setVisibility(View.VISIBLE);
            this.gridView.setVisibility(View.GONE);
        }
    }

    //Show the UI for the activity, wire events.
    private void initUI() {
        this.txtWelcome = (TextView) this.view.findViewById(R.id.txtWelcome);
        // Hidden at first; showData decides its final visibility once the codes are loaded.
        this.txtWelcome.setVisibility(View.GONE);
        this.gridView = (GridView) this.view.findViewById(R.id.gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter built in listCodes holds ObjQR_Code items, so the item at this
                // position is the tapped code.
                ObjQR_Code objQR_code = (ObjQR_Code) parent.getAdapter().getItem(position);
                loadCode(objQR_code);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it and nothing
                // is opened.
                return true;
            }
        });
    }

    private ArrayAdapter<String> getStringAdapter(String[] enumsToStringsArray) {
        return new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1, enumsToStringsArray);
    }

    private void loadCode(final ObjQR_Code objQR_code) {

        mainActivity.drawerLayout.closeDrawer(Gravity.LEFT);

        // Open the code after the drawer has had time to close.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper keeps the UI calls on the UI thread; the 200 ms delay lets
        // the drawer finish closing first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(context, Activity_New_Edit.class);
                // putExtra with an object requires ObjQR_Code to be Serializable or Parcelable.
                intent.putExtra("ObjQR_code", objQR_code);
                intent.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");
                // The intent is not started here; MainActivity.loadCodeView receives it together
                // with the display mode.
                mainActivity.loadCodeView(intent, Constants.FRAGMENT_DISPLAY_STANDARD);
            }
        }, 200);
    }

    private void loadCode2(ObjQR_Code objQR_code) {
    }


    private void listCodes() {
        //Load all the saved codes.
        qrCodes = ObjQR_Code.getQR_Codes_ObjQR(mainActivity);
        ObjQR_Code_ArrayAdapter listAdapter = new ObjQR_Code_ArrayAdapter(mainActivity, R.layout.code_list_view_vertical, qrCodes, true);
        gridView.setAdapter(listAdapter);
    }

    public AlertDialog showCodeAlert(final ObjQR_Code objQR_code) {

        //inflate your custom layout into a view to be set on your alert dialog

        View inflated = mainActivity.getLayoutInflater().inflate(R.layout.alert_code_view, null);
        inflated.setBackgroundColor(Color.WHITE);
        final TextView txtData = (TextView) inflated.findViewById(R.id.txtData);
        final ImageView imageView = (ImageView) inflated.findViewById(R.id.imageView);
        final ImageButton imgDismiss = (ImageButton) inflated.findViewById(R.id.imgDismiss);
        final ImageButton imgSendCode = (ImageButton) inflated.findViewById(R.id.imgSendCode);
        final ImageButton imgActionButton = (ImageButton) inflated.findViewById(R.id.imgActionButton);
        final ImageButton imgEditCode = (ImageButton) inflated.findViewById(R.id.imgEditCode);
        final ImageButton imgDelete = (ImageButton) inflated.findViewById(R.id.imgDelete);
        final ImageButton imgShareCode = (ImageButton) inflated.findViewById(R.id.imgShareCode);

        final LinearLayout layoutBottomBar = (LinearLayout) inflated.findViewById(R.id.layoutBottomBar);
        Bitmap bitmap = null;

        //Encode the code data as an image.
        String codeFormat = objQR_code.getType();
        // The code's stored type string is passed as the format, and the same string is compared
        // with QR_CODE below.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(objQR_code.getData(),
                null,
                "TEXT_TYPE", codeFormat, 1000);
        // If encoding throws, bitmap stays null, the image view stays empty, and the share button
        // later passes null.
        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();
            imageView.setImageBitmap(bitmap);
            // The comparison ignores case, so "qr_code" also counts as QR. Any other format gets
            // 10 px top and bottom padding and 20 px on the right.
            if (!codeFormat.equalsIgnoreCase(BarcodeFormat.QR_CODE.toString())) {
                imageView.setPadding(0, 10, 20, 10);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // get a builder and set the title and custom view.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        // For example, title "wifi" and data "abc" give the title "WIFI - abc".
        builder.setTitle(objQR_code.getTitle().toUpperCase() + " - " + objQR_code.getData());
        builder.setView(inflated);
        // The dialog is created before the listeners are set so each one can dismiss it. It is
        // returned unshown, so the caller must call show().
        final AlertDialog alert = builder.create();
        // Tapping the image reveals the action bar, and the dismiss button hides it again without
        // closing the dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layoutBottomBar.setVisibility(View.VISIBLE);
            }
        });
        imgDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layoutBottomBar.setVisibility(View.GONE);
            }
        });
        imgSendCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
                app.sendQrCode(objQR_code);
            }
        });
        // The anonymous listener needs an effectively final copy because bitmap is assigned inside
        // the try block.
        final Bitmap finalBitmap = bitmap;
        imgShareCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
                app.shareBitmap(mainActivity, finalBitmap);
            }
        });
        imgActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
                final String url = objQR_code.getData();
                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("www")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets startActivity work from the stored context even if it is not
                    // the current activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(url.toLowerCase().startsWith("www") ? "http://" + url : url));
                    context.startActivity(i);
                } else {
                    Toast.makeText(mainActivity, "Not a valid url", Toast.LENGTH_LONG).show();
                }
            }
        });
        imgEditCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
                // Same intent as loadCode, but sent at once, with no drawer closing or delay.
                Intent intent = new Intent(context, Activity_New_Edit.class);
                intent.putExtra("ObjQR_code", objQR_code);
                intent.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");
                mainActivity.loadCodeView(intent, Constants.FRAGMENT_DISPLAY_STANDARD);
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A single listener serves both buttons and tells them apart by the which
                // argument.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                alert.dismiss();
                                // After the code is removed from storage, the updated list is sent
                                // to the wearable, then listCodes and showData refresh the grid or
                                // the welcome text.
                                ObjQR_Code.deleteQRCode(mainActivity, objQR_code);
                                app.sendQrCodeListToWearable(false);
                                listCodes();
                                showData();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                // The confirmation dialog opens on top of the code dialog. Choosing "No" leaves
                // both as they were.
                builder.setMessage("Are you sure you want to delet this code?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        });

        return alert;
    }
}
