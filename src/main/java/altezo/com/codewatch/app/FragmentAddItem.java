/*
 * Lets the user add an item to an existing code: a dollar amount, notes, a background colour and
 * an optional image taken from the gallery, the camera or an online search. onCreateView builds
 * the UI and, when the arguments carry an ObjQR_Code without an intent, copies its data, image and
 * colour into the form. Every image path ends by writing the static bitmap field, and Save reads
 * that field, stamps the current time, stores an ObjQR_CodeItem and asks MainActivity to reload
 * the list before dismissing. color, bitmap, bitmapButton and mainActivity are static, so they are
 * shared by every instance and by the static bitmapHandler.
 */
package altezo.com.codewatch.app;

import android.app.Activity;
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
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import altezo.com.codewatch.ColorPickerDialog;
import altezo.com.codewatch.R;
import altezo.com.codewatch.helpers.DownloadBitmapTask;
import altezo.com.codewatch.objs.ObjImage;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjQR_CodeItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentAddItem extends DialogFragment implements View.OnClickListener{


    private View view;
    private RelativeLayout layoutContainer;
    private Context context;
    private EditText edtNotes,edtDollars;
    private ImageButton btnColorChooser;
    private Button btnSave;
    private ImageView imgView;
    private String dollars,notes,data;
    /**
     * Current background colour as a string; static, so a second dialog and the listener below
     * share one value.
     */
    private static String color;
    ObjQR_Code objQR_Code;
    /**
     * Static so the static bitmapHandler can reach it; it refers to the button from the most
     * recently created view.
     */
    private static ImageButton bitmapButton;
    private boolean initialized=false;
    private String dataBitmapString;
    private static String itemBitmapString;
    /**
     * Written by every image path and by the static bitmapHandler, and kept at the size it arrived
     * in.
     */
    private static Bitmap bitmap;
    public ColorPickerDialog dialog;
    /**
     * Set in onCreate by casting the host, so the fragment only works inside MainActivity;
     * fillBackground, storeItem and the image dialogs all depend on it.
     */
    private static MainActivity mainActivity;
    LinearLayout.LayoutParams layout_weight1,layout_weight2,layout_weight3,layout_weight4;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= getActivity();
        mainActivity = (MainActivity) getActivity();
        // Without this, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view=  inflater.inflate(R.layout.fragment_add_item, container, false);

        // The picker opens on white and reports through onColorSelectedListener, which is a field
        // initialiser and so is already set here.
        dialog = new ColorPickerDialog(mainActivity, Color.parseColor("#FFFFFF"),
                onColorSelectedListener );

        layout_weight1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        layout_weight2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 2);
        layout_weight3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 3);
        layout_weight4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4);

        // initUI has to come first: the argument branch below writes into imgView, which initUI
        // looks up.
        initUI();
        // Reset on every view creation, before the arguments are read, so editing an existing code
        // overrides this default, and no image of an earlier dialog is saved with this item.
        color = "#ffffffff";
        bitmap = null;
        Bundle args = this.getArguments();
        if (args != null) {
            Intent intent = (Intent)args.getParcelable("intent");
            objQR_Code = (ObjQR_Code)args.getSerializable("ObjQR_Code");
            // Pre-fills only when there is a code and no intent; otherwise data is not set here
            // and storeItem saves it as it stands.
            if (intent==null && objQR_Code != null) {
                data = objQR_Code.getData();
                imgView.setImageBitmap(mainActivity.myApp.convertStringToBitmap(objQR_Code.getBitmap()));
                color = objQR_Code.getColor();
                // fillBackground parses the stored string with Color.parseColor, which throws
                // IllegalArgumentException for a colour string it does not know.
                fillBackground(color);
            }
        }
        initialized =true;
        return view;
    }

    private void fillBackground(String color) {
        // The gradient runs from the chosen colour to black, and the action bar gets the same
        // colour.
        MyApplication.fillCustomGradient(layoutContainer, Color.parseColor(color), Color.BLACK);
        mainActivity.fillActionBar(Color.parseColor(color));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_codeview_edit, menu);
    }


    private void initUI() {

        layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);

        edtNotes = (EditText) view.findViewById(R.id.edtNotes);
        edtDollars = (EditText) view.findViewById(R.id.edtDollars);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        btnColorChooser = (ImageButton) view.findViewById(R.id.btnColorChooser);
        btnColorChooser.setOnClickListener(this);

        bitmapButton = (ImageButton) view.findViewById(R.id.bitmapButton);
        bitmapButton.setOnClickListener(this);

        imgView = (ImageView) view.findViewById(R.id.imgView);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Stays 0 unless isNumeric accepts the text, which is then parsed with
                // Integer.parseInt.
                int dollars=0;
                if (edtDollars.getText() != null) {
                    if (mainActivity.myApp.isNumeric(edtDollars.getText().toString())) {
                        dollars = Integer.parseInt(edtDollars.getText().toString());
                    }
                }
                // Saves whichever image was loaded last by any path in this dialog.
                storeItem(bitmap,dollars, edtNotes.getText().toString(), color);
                // storeItem has already stored the item and requested the reload, so the dialog
                // can close.
                dismiss();
                break;
            case R.id.btnColorChooser:
                dialog.show();
                break;
            case R.id.bitmapButton:
                imageOptions();
                break;
            default:
                break;
        }
    }

    ColorPickerDialog.OnColorSelectedListener onColorSelectedListener = new ColorPickerDialog.OnColorSelectedListener() {

        @Override
        public void onColorSelected(int iColor) {
            // Keeps only the RGB bits and drops alpha: 0x80336699 becomes "#336699". parseColor
            // reads six digits as opaque, so a translucent pick is saved opaque.
            color = String.format("#%06X", (0xFFFFFF & iColor));
            fillBackground(color);
        }

    };

    public void chooseImage() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery and the camera both use CMD_GET_BITMAP_VIEW, and onActivityResult handles
        // them in one branch.
        startActivityForResult(it, Constants.CMD_GET_BITMAP_VIEW);
    }

    /**
     * The request code comes back unchanged in onActivityResult; imageOptions passes
     * CMD_GET_BITMAP_VIEW.
     */
    public void captureImage(int requestCode)
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCode);
    }

    public void chooseGoogleImage() {
        // The notes text is sent as the search query, together with imageListHandler, which starts
        // the download of a chosen image.
        mainActivity.loadGoogleImages(edtNotes.getText().toString(),Constants.FRAGMENT_DISPLAY_DIALOG, imageListHandler);
    }

    private void storeItem(Bitmap bitmap,int dollars,String notes,String color) {
        String bitmapString="";
        // Stored images go through getResizedBitmap with 400, against 500 for previews, before
        // encoding; without an image nothing is encoded.
        if (bitmap != null) {
            bitmapString = mainActivity.myApp.convertBitmapToString(MyApplication.getResizedBitmap(bitmap, 400));
        }
        // The pattern gives weekday, month, day, year, 12-hour time with AM/PM and zone, in the
        // default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("EEE MMM d, yyyy h:mm a z");
        //get current date time with Date()
        Date date = new Date();
        String formattedDate = dateFormat.format(date);
        // The item is tied to its code only through data, the code's content read in onCreateView.
        ObjQR_CodeItem objQR_codeItem=new ObjQR_CodeItem(data, formattedDate,bitmapString,dollars,notes,color);
        objQR_codeItem.storeQRCodeItem(mainActivity, objQR_codeItem);
        // Reloads the items of objQR_Code with the RIGHT display mode.
        mainActivity.loadQRCodeItems(objQR_Code,Constants.FRAGMENT_DISPLAY_RIGHT,true);
    }

    public void imageOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle("IMAGE OPTIONS");

        List<String> listItems = new ArrayList<String>();

        listItems.add("Choose Image From Gallery");
        listItems.add("Search Online Images");
        listItems.add("Capture Image with Camera");



        final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Dispatch compares label text, so a label changed in listItems must also change
                // in these checks, or that choice does nothing.
                String selected = items[item].toString();
                if (selected.equalsIgnoreCase("Choose Image From Gallery")) {
                    chooseImage();
                }
                else if (selected.equalsIgnoreCase("Search Online Images")) {
                    chooseGoogleImage();
                }
                else if (selected.equalsIgnoreCase("Capture Image with Camera")) {
                    captureImage(Constants.CMD_GET_BITMAP_VIEW);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Receives an ObjImage from the online search and starts an asynchronous download of its URL;
     * the result goes to downloadImageHandler.
     */
    Handler imageListHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            ObjImage objImage = (ObjImage) message.obj;
            DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(objImage.getImageUrl(), downloadImageHandler);
            downloadBitmapTask.execute();
        }
    };

    Handler downloadImageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Written before the null check, so a failed download clears any image picked earlier.
            bitmap =(Bitmap) message.obj;
            if (bitmap != null) {
                handleBitmap(bitmap);
            }
        }
    };


    /**
     * Public and static, so it needs no instance: it writes the static fields and sets the image
     * on whichever button bitmapButton last pointed to.
     */
    public static Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            bitmap =(Bitmap) message.obj;
            if (bitmap != null) {
                Bitmap resizedImage = MyApplication.getResizedBitmap(bitmap, 500);
                bitmapButton.setImageBitmap(resizedImage);
                itemBitmapString = MyApplication.convertBitmapToString(resizedImage);
            }
        }
    };

    /**
     * The parameter hides the field, so only the preview is resized; the static bitmap keeps full
     * size until storeItem shrinks it.
     */
    private void handleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = mainActivity.myApp.getResizedBitmap(bitmap, 500);
            bitmapButton.setImageBitmap(bitmap);
            dataBitmapString = MyApplication.convertBitmapToString(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If loading the image fails, the user is told, bitmap stays null and handleBitmap does
        // nothing.
        if (requestCode == Constants.CMD_GET_BITMAP_VIEW) {
            // Any other request code, or a cancelled result, falls through to the super call
            // without touching the image.
            if (resultCode == Activity.RESULT_OK) {

                Uri selectedImageUri = data.getData();
                bitmap = null;

                try {
                    // A camera started without EXTRA_OUTPUT returns no uri, only a thumbnail under "data".
                    bitmap = selectedImageUri == null ? (Bitmap) data.getParcelableExtra("data")
                            : MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), selectedImageUri);
                }
                catch (FileNotFoundException e) {
                    mainActivity.myApp.MsgBox("File not found!");
                    System.out.println("File not found!");
                }
                catch (IOException ex) {
                    mainActivity.myApp.MsgBox(ex.toString());
                    System.out.println(ex.toString());
                }

                this.handleBitmap(bitmap);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }






}
