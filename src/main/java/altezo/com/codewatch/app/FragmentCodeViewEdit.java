/*
 * Lets the user view and edit one barcode or QR code: its data text, format, title, background
 * color and an attached picture. Data comes from share intents, from an ObjCode or ObjQR_Code
 * handed in, from gallery or camera images decoded with ZXing, or from the scanner started through
 * IntentIntegrator. The paths that set the data end in generateQrCode, which encodes the text with
 * strBarcodeFormat, shows the result in imageView and keeps a string copy in dataBitmapString.
 * Most widgets and the current code state are static fields, so static members such as
 * getCurrentCode, sendQrCode and the handlers can read them; initUI must have bound the views
 * before any of these run.
 */
package altezo.com.codewatch.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import altezo.com.codewatch.ColorPickerDialog;
import altezo.com.codewatch.R;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.helpers.RGBLuminanceSource;
import altezo.com.codewatch.objs.ObjCode;
import altezo.com.codewatch.objs.ObjGeoInfo;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjWearableData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves every view that initUI registers and dispatches on the clicked view's
 * id.
 */
public class FragmentCodeViewEdit extends DialogFragment implements View.OnClickListener {
    private View view;
    private Button btnChooseCode;
    private ImageButton btnSendCode;
    private Button btnScanCode;
    private ImageButton btnCodeEntryOptions;
    LinearLayout.LayoutParams layout_weight1;
    LinearLayout.LayoutParams layout_weight2;
    LinearLayout.LayoutParams layout_weight3;
    LinearLayout.LayoutParams layout_weight4;
    /**
     * Static so the static getCurrentCode can read the title without an instance.
     */
    private static EditText edtTitle;
    private static MainActivity mainActivity;
    private static String[] barcodeFormats;
    /**
     * Every ZXing format in enum order; getCodeFormatID searches it by name.
     */
    private static BarcodeFormat[] codeFormats = BarcodeFormat.values();
    private static ArrayAdapter codeFormatAdapter;
    private static Spinner spinnerFormats;
    /**
     * Holds the text that gets encoded; textWatcher redraws the code whenever it changes.
     */
    private static TextView txtCodeData;
    private TextView txtTitle;
    private static ImageView imageView;
    private static Button btnAction;
    /**
     * Last bitmap produced by generateQrCode; it stays as it was when encoding throws.
     */
    private static Bitmap dataBitmap;
    /**
     * String form of the resized code image, stored in every ObjQR_Code that getCurrentCode
     * builds.
     */
    private static String dataBitmapString;
    private static BarcodeFormat codeFormat;
    /**
     * Format name handed to QRCodeEncoder. initUI resets it to "", and it is later taken from the
     * spinner, a decoded image, a scan result or a stored code.
     */
    private static String strBarcodeFormat;
    private static Context context;
    /**
     * Last image received from the handler, a picker or the camera, before resizing.
     */
    private static Bitmap bitmap;
    public static ImageButton bitmapButton;
    /**
     * String form of the picture shown on bitmapButton; getCurrentCode stores it as the code's
     * picture.
     */
    public static String bitmapString;
    /**
     * Background color as a string for Color.parseColor. onCreateView sets "#ffffffff", and the
     * picker writes six-digit "#RRGGBB" values.
     */
    private static String color;
    private static MyApplication app;
    private RelativeLayout layoutContainer;
    ImageButton btnColorChooser;
    private FrameLayout preview;
    public ColorPickerDialog dialog;
    /**
     * Stays false until onCreateView returns; the spinner listener regenerates the code only when
     * it is true.
     */
    private boolean initialized = false;
    private int actionTypeID = 1;
    private String type, sender, title, category, data;
    private CharSequence mTitle;
    private LocationManager lm;

    /**
     * Takes a Bitmap from msg.obj and always stores it in bitmap. Only when a code image already
     * exists is it resized with 500 as the size argument, shown on bitmapButton, saved as
     * bitmapString, and the right drawer closed.
     */
    public static Handler bitmapHandler = new Handler() {
        public void handleMessage(Message msg) {
            bitmap = (Bitmap) msg.obj;
            if (dataBitmap != null) {

                Bitmap resizedBitmap = MyApplication.getResizedBitmap(bitmap, 500);

                bitmapButton.setImageBitmap(resizedBitmap);
                bitmapString = MyApplication.convertBitmapToString(resizedBitmap);

                mainActivity.drawerLayout.closeDrawer(Gravity.RIGHT);

            }
        }
    };

    ColorPickerDialog.OnColorSelectedListener onColorSelectedListener = new ColorPickerDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            // The mask drops the alpha byte and %06X pads to six hex digits, so 0xFF0000FF becomes
            // "#0000FF" and 0x80336699 becomes "#336699".
            FragmentCodeViewEdit.color = String.format("#%06X", (0xFFFFFF & color));
            fillBackground(FragmentCodeViewEdit.color);

        }
    };

    // regenerates the code whenever the code data text changes
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s. Empty text is skipped, so clearing the field leaves
            // the last image in place. The format is read from the spinner on every edit, which
            // overrides any format set just before the text changed.
            String newData = txtCodeData.getText().toString();
            if (newData != null && newData.length() > 0) {
                strBarcodeFormat = barcodeFormats[spinnerFormats.getSelectedItemPosition()];
                generateQrCode(newData);
            }
        }
    };

    /**
     * The casts require the host to be a MainActivity whose application is a MyApplication. The
     * activity is kept in static fields that the static methods use.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        app = (MyApplication) mainActivity.getApplication();
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Order matters here: the format names are loaded before initUI builds the spinner adapter
     * from them, and initUI binds the views before the watcher is added and before the arguments
     * are processed. An "intent" argument takes precedence over an "ObjCode" argument.
     */
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.fragment_codeview_edit, container, false);
        barcodeFormats = getResources().getStringArray(R.array.barcodeFormats);
        dialog = new ColorPickerDialog(mainActivity, Color.parseColor("#FFFFFF"), onColorSelectedListener);
        layout_weight1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        layout_weight2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
        layout_weight3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        layout_weight4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4f);

        initUI();
        // Added after initUI because txtCodeData is only bound there.
        txtCodeData.addTextChangedListener(textWatcher);

        // Set before the arguments are handled, so a code passed in through displayCode can
        // replace it.
        color = "#ffffffff";

        Bundle bundle = getArguments();
        if (bundle != null) {
            Intent intent = bundle.getParcelable("intent");
            ObjCode objCode = (ObjCode) bundle.getSerializable("ObjCode");

            if (intent != null) {
                processIntent(intent);
            } else if (objCode != null) {
                processCode(objCode);
            }
        }


        // Set last, so spinner selections made while the arguments are applied do not trigger
        // regeneration through the listener.
        initialized = true;
        return view;
    }

    /**
     * Paints a gradient from the chosen color down to black on the container and gives the action
     * bar the same color. Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse.
     */
    private void fillBackground(String theColor) {

        MyApplication.fillCustomGradient(layoutContainer, Color.parseColor(theColor), Color.BLACK);
        mainActivity.fillActionBar(Color.parseColor(theColor));

    }

    /**
     * Copies the code's fields into this instance's fields.
     */
    private void setData(ObjQR_Code qrCode) {
        type = qrCode.getType();
        sender = qrCode.getSender();
        title = qrCode.getTitle();
        category = qrCode.getCategory();
        data = qrCode.getSender();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_codeview_edit, menu);
    }

    private void editMode(boolean state) {

    }

    /**
     * Receives the new orientation from onConfigurationChanged.
     */
    private void setOrientation(int orientation) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig.orientation);

    }

    /**
     * The check ignores case and only checks the prefix. "http" also covers "https", and text
     * starting with "www" counts without a scheme. data must not be null.
     */
    public static void showActionButton(String data) {
        if (data.toLowerCase().startsWith("http") || data.toLowerCase().startsWith("www")) {
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setText("OPEN URL");
        } else {
            btnAction.setVisibility(View.GONE);
        }
    }

    /**
     * The code is generated before the text is set, using the format in strBarcodeFormat at that
     * moment; setting the text then redraws it through textWatcher in the spinner's format.
     * Afterwards the title and format fields are enabled and focus moves to the title.
     */
    public void textRecvd(final String data) {

        generateQrCode(data);
        txtCodeData.setText(data);
        FragmentCodeViewEdit.showActionButton(data);

        // Looks the title field up again in the inflated view, so view must be set before this
        // runs.
        edtTitle = (EditText) view.findViewById(R.id.edtTitle);
        edtTitle.setEnabled(true);
        spinnerFormats.setEnabled(true);
        edtTitle.requestFocus();


    }

    private void processIntent(Intent intent) {
        String action = intent.getAction();
        String intentType = intent.getType();
        Log.v("1Watch", "action = " + action);
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(action) && intentType != null) {
                if ("text/plain".equals(intentType)) {
                    handleSendText(intent); // Handle text being sent
                    editMode(true);
                } else if (intentType.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                    editMode(true);
                } else if (intentType.startsWith("bitmap/")) {
                    handleBitmap((Bitmap) intent.getParcelableExtra("bitmap"));
                    editMode(true);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (intentType.startsWith("image/")) {
                }
            } else if (action != null && action.equalsIgnoreCase("altezo.com.codewatch.HANDLE_NOTIFICATION")) {
                Bundle extras = intent.getExtras();
                ObjQR_Code qObj = (ObjQR_Code) extras.getSerializable("ObjQR_code");

                if (qObj != null) {
                    // Running initUI again resets strBarcodeFormat to ""; displayCode then sets it
                    // from the code's type.
                    initUI();
                    displayCode(qObj);

                }
            }
        } else {
            editMode(true);
        }
    }


    /**
     * Setting the text first makes textWatcher draw the code in the spinner's format. The code's
     * own type is then written to strBarcodeFormat and the spinner, and the code is drawn again.
     * The picture comes from its string form, and the stored color repaints the background.
     */
    private void displayCode(ObjQR_Code codeObj) {

        txtCodeData.setText(codeObj.getData());
        edtTitle.setText(codeObj.getTitle());
        txtTitle.setText(codeObj.getTitle());
        FragmentCodeViewEdit.showActionButton(codeObj.getData());
        strBarcodeFormat = codeObj.getType();
        setFormatSpinner();
        generateQrCode(codeObj.getData());

        FragmentCodeViewEdit.bitmapString = codeObj.getBitmap();
        FragmentCodeViewEdit.bitmap = MyApplication.convertStringToBitmap(bitmapString);
        // convertStringToBitmap may give null, for example when the code has no picture;
        // bitmapButton then keeps its current image.
        if (bitmap != null)
            bitmapButton.setImageBitmap(bitmap);


        color = codeObj.getColor();
        fillBackground(color);


    }

    /**
     * The text is taken from EXTRA_TEXT. An optional "codeType" extra chooses the format: "QR" or
     * any unknown value gives QR_CODE, and "bar" gives CODE_39. These are set after textRecvd has
     * already drawn the code, so this method does not redraw with them.
     */
    void handleSendText(Intent intent) {
        String data = intent.getStringExtra(Intent.EXTRA_TEXT);
        String codeType = intent.getStringExtra("codeType");

        if (data != null) {

            // initUI runs before textRecvd because textRecvd uses the views and spinner it binds.
            initUI();
            textRecvd(data);
            if (codeType != null) {
                if (codeType.equalsIgnoreCase("QR")) {
                    strBarcodeFormat = "QR_CODE";
                    spinnerFormats.setSelection(3); // QR_CODE=3 index in list
                } else if (codeType.equalsIgnoreCase("bar")) {
                    strBarcodeFormat = "CODE_39";
                    spinnerFormats.setSelection(0); //index in list
                } else {
                    strBarcodeFormat = "QR_CODE";
                    spinnerFormats.setSelection(3);
                }
            }
        }
    }

    /**
     * If the stream cannot be opened or read, the error is shown in a toast. If the data cannot be
     * decoded to a bitmap, nothing is shown.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap bitmap = null;
        if (imageUri != null) {

            ContentResolver cr = mainActivity.getContentResolver();
            // The stream is closed by try-with-resources even when decodeStream fails.
            try (InputStream is = cr.openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
                MsgBox(e.toString());
            }
            if (bitmap != null) {

                try {
                    // readQRImage also sets strBarcodeFormat and the spinner to the decoded format
                    // before textRecvd encodes the text again.
                    textRecvd(readQRImage(bitmap));

                } catch (FormatException e) {
                    e.printStackTrace();

                    MsgBox("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE");

                } catch (ChecksumException e) {
                    e.printStackTrace();

                    MsgBox(e.toString());
                } catch (NotFoundException e) {
                    e.printStackTrace();

                    MsgBox("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE");

                }

            }

        }
    }

    /**
     * Same decoding path as handleSendImage, applied to a Bitmap carried directly in the intent.
     */
    private void handleBitmap(Bitmap bitmap) {
        try {
            textRecvd(readQRImage(bitmap));

        } catch (FormatException e) {
            e.printStackTrace();
            MsgBox("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE");

        } catch (ChecksumException e) {
            e.printStackTrace();

            MsgBox(e.toString());
        } catch (NotFoundException e) {
            e.printStackTrace();

            MsgBox("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE");

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public Handler updateUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Expects the decoded text as a String in msg.obj and shows it as if it had been received.
     */
    public Handler scanReceiver = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String text = (String) msg.obj;

            textRecvd(text);

        }
    };

    /**
     * Passed to codeOptions from the overflow button; a message here runs onResume, which only
     * calls super.
     */
    public Handler refreshUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            onResume();

        }
    };

    /**
     * One line of text per string, using the platform's simple_list_item_1 layout.
     */
    private ArrayAdapter<String> getStringAdapter(String[] array) {
        return new ArrayAdapter<String>(mainActivity,
                android.R.layout.simple_list_item_1, array);
    }




    /**
     * The code to delete is identified by its title, sent under the "action" key together with
     * CMD_DELETE_OBJ_CODE for MyApplication.sendMessage to handle.
     */
    public void deleteCode(final String title) {
        Bundle toSend = new Bundle();

        toSend.putInt("command", Constants.CMD_DELETE_OBJ_CODE);
        toSend.putString("action", title);
        MyApplication app = (MyApplication) mainActivity.getApplication();
        app.sendMessage(toSend);

    }


    // Load UI when requested
    private void initUI() {
        // Every call clears the format, so callers must set strBarcodeFormat again after initUI.
        strBarcodeFormat = "";

        layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        txtCodeData = (TextView) view.findViewById(R.id.txtCodeData);
        txtTitle.setOnClickListener(this);

        txtCodeData.setOnClickListener(this);

        spinnerFormats = (Spinner) view.findViewById(R.id.spinnerFormats);

        btnAction = (Button) view.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);

        btnColorChooser = (ImageButton) view.findViewById(R.id.btnColorChooser);
        btnColorChooser.setOnClickListener(this);

        bitmapButton = (ImageButton) view.findViewById(R.id.bitmapButton);
        bitmapButton.setOnClickListener(this);


        // Built from barcodeFormats, so onCreateView must load that array before initUI runs.
        codeFormatAdapter = getStringAdapter(barcodeFormats);
        codeFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerFormats.setAdapter(codeFormatAdapter);

        // Maps the selected position to barcodeFormats[pos], which assumes the spinner lists the
        // array in its original order. Empty data is not encoded.
        spinnerFormats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (initialized) {
                    if (txtCodeData.getText().toString() != null && txtCodeData.getText().toString().length() > 0) {
                        strBarcodeFormat = barcodeFormats[pos];
                        generateQrCode(txtCodeData.getText().toString());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        btnChooseCode = (Button) view.findViewById(R.id.btnChooseCode);
        btnSendCode = (ImageButton) view.findViewById(R.id.btnSendCode);

        btnScanCode = (Button) view.findViewById(R.id.btnScanCode);

        btnCodeEntryOptions = (ImageButton) view.findViewById(R.id.btnCodeEntryOptions);
        btnChooseCode.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        btnScanCode.setOnClickListener(this);
        imageView.setOnClickListener(this);
        btnCodeEntryOptions.setOnClickListener(this);
        // Returning true consumes the long press, so no click and no entry dialog follow it.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        edtTitle = (EditText) view.findViewById(R.id.edtTitle);
        // Returning false lets the default editor action run.
        edtTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {


                return false;
            }
        });
        preview = (FrameLayout) view.findViewById(R.id.cameraPreview);

    }

    /**
     * Returns the index in codeFormats whose name equals the format's name, or -1 when none does.
     * Enum names are unique, so the result is the format's position in BarcodeFormat.values().
     */
    private static int getCodeFormatID(BarcodeFormat codeFormat)

    {
        int formatID = -1;

        for (int i = 0; i < codeFormats.length; i++) {
            if (codeFormats[i].toString().equals(codeFormat.toString()))
                formatID = i;
        }

        return formatID;
    }


    /**
     * Static version of the encoding in generateQrCode, with a size and format chosen by the
     * caller. It returns null when the encoder throws WriterException or IllegalArgumentException;
     * both are only printed.
     */
    public static Bitmap getCodeBitmap(String data, String codeType, int dimensions) {

        Bitmap codeBitmap = null;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null,
                "TEXT_TYPE", codeType, dimensions);
        try {

            codeBitmap = qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return codeBitmap;
    }


    /**
     * Replaces the view's background with the my_border drawable, filled with one solid color and
     * given a 2 pixel stroke. The resource must be a GradientDrawable for the casts to succeed.
     */
    public static void highlightBorder(View view, String fillColor, String borderColor) {
        Drawable mBorder = view.getResources().getDrawable(R.drawable.my_border);
        ((GradientDrawable) mBorder).setColor(Color.parseColor(fillColor)); // Changes this drawable to use a single color instead of a gradient
        ((GradientDrawable) mBorder).setStroke(2, Color.parseColor(borderColor));

        view.setBackgroundDrawable(mBorder);
    }

    /**
     * Converts the bitmap to luminance values, binarizes it with HybridBinarizer and lets
     * MultiFormatReader try its formats. Besides returning the text, it stores the detected format
     * in codeFormat and strBarcodeFormat and selects it in the spinner. For example, a CODE_128
     * image leaves strBarcodeFormat set to "CODE_128". When no code is found, NotFoundException
     * propagates to the caller.
     */
    public String readQRImage(Bitmap bMap) throws FormatException, ChecksumException, NotFoundException {
        String contents = null;

        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        // copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bMap);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();
        Result result = reader.decode(bitmap);
        contents = result.getText();

        codeFormat = result.getBarcodeFormat();

        strBarcodeFormat = codeFormat.toString();

        setFormatSpinner();


        return contents;
    }

    /**
     * Compares names ignoring case and selects each matching index, so the last match wins. When
     * nothing matches, the current selection stays.
     */
    private void setFormatSpinner() {
        Log.v("ScanMyWatch","barcodeFormats.length = "+barcodeFormats.length);
        for (int i = 0; i < barcodeFormats.length; i++) {
            Log.v("ScanMyWatch","Does strBarcodeFormat("+strBarcodeFormat+" barcodeFormats[i]= " +barcodeFormats[i] );
            if (strBarcodeFormat.equalsIgnoreCase(barcodeFormats[i])) {
                Log.v("ScanMyWatch","YES strBarcodeFormat("+strBarcodeFormat+" barcodeFormats[i]= " +barcodeFormats[i] );
                spinnerFormats.setSelection(i, true);
            }
        }
    }

    private void openWebBrowser(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri.toLowerCase().startsWith("www") ? "http://" + uri : uri));
        context.startActivity(intent);

    }

    /**
     * Every case is keyed on a view id. Cases whose views initUI never registers are reached only
     * if those views get this listener elsewhere.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnOverflow:

                AlertDialog alertLong = app.codeOptions(mainActivity, FragmentCodeViewEdit.getCurrentCode(), false, refreshUI);
                alertLong.show();
                break;
            case R.id.btnSave:

                saveCode();
                break;

            case R.id.btnGenerateCode:
                generateQrCode(txtCodeData.getText().toString());
                break;
            case R.id.btnSendCode:

                // The cast requires imageView to hold a BitmapDrawable, which generateQrCode
                // provides through setImageBitmap. The same code is then sent to the wearable as
                // well.
                app.shareBitmap(mainActivity, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
                FragmentCodeViewEdit.sendQrCode();

                break;
            case R.id.btnColorChooser:
                dialog.show();
                break;
            case R.id.bitmapButton:
                imageOptions();
                break;
            case R.id.btnChooseCode:
                chooseCode();
                break;

            case R.id.btnScanCode:
                scanBarcode();
                break;
            case R.id.btnAction:
                // The text is checked again with the same prefix rule as showActionButton, since
                // it may have changed after the button was shown.
                String data = txtCodeData.getText().toString();
                if (data.toLowerCase().startsWith("http") || data.toLowerCase().startsWith("www")) {
                    openWebBrowser(data);
                } else {
                    Toast.makeText(mainActivity, "Not a valid url", Toast.LENGTH_LONG).show();
                    btnAction.setVisibility(View.GONE);
                }
                break;

            case R.id.imageView:
                codeEntryOptions();
                break;
            case R.id.txtTitle:
                txtTitle.setVisibility(View.GONE);
                break;

            case R.id.txtCodeData:

                codeEntryOptions();

                break;
            case R.id.btnCodeEntryOptions:
                codeEntryOptions();
                break;
            default:
                break;

        }

    }

    /**
     * Unlike openWebBrowser, the url is parsed as given, and the fragment must be attached for
     * startActivity to work.
     */
    public void openWebViewDefault(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }


    public void chooseCode() {

        // Request code Constants.CMD_GET_BITMAP sends the picked image to onActivityResult, which
        // decodes it as a code. Request Constants.CMD_GET_BITMAP_VIEW in chooseImage uses the picked
        // image as the code's picture.
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(it, Constants.CMD_GET_BITMAP);


    }

    /**
     * Picks a gallery image under request CMD_GET_BITMAP_VIEW, so onActivityResult uses it as the
     * picture, not as a code.
     */
    public void chooseImage() {


        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(it, Constants.CMD_GET_BITMAP_VIEW);

    }


    /**
     * captureFor is returned as the request code, so Constants.CMD_GET_BITMAP decodes the photo as
     * a code and Constants.CMD_GET_BITMAP_VIEW uses it as the picture.
     */
    public void captureImage(int captureFor) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, captureFor);

    }

    /**
     * The current title text is the search query handed to the activity, along with
     * Constants.FRAGMENT_DISPLAY_RIGHT.
     */
    public void chooseGoogleImage() {
        mainActivity.loadGoogleImages(edtTitle.getText().toString(), Constants.FRAGMENT_DISPLAY_RIGHT);


    }

    public void MsgBox(String msg) {
        Toast toast = Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG);
        toast.show();
    }



    /**
     * Builds a fresh snapshot from the static fields: sender is always "ME", category is empty,
     * title and data are trimmed, and the format, images and color are taken as they stand. initUI
     * must have run, or the text fields are null.
     */
    public static ObjQR_Code getCurrentCode() {


        String type = strBarcodeFormat;
        String sender = "ME";
        String title = edtTitle.getText().toString().trim();
        String category = "";

        String data = txtCodeData.getText().toString().trim();

        return new ObjQR_Code(type, sender, title, category, data, dataBitmapString, color, bitmapString); // bitmapString is the picture's image
    }

    /**
     * Wraps the current code in a CMD_SEND_CODE message with its data. An IOException is only
     * printed, so the user gets no message.
     */
    public static void sendQrCode() {

        app = (MyApplication) mainActivity.getApplication();

        ObjQR_Code myCode = getCurrentCode();
        ObjWearableData wearableData = new ObjWearableData(Constants.CMD_SEND_CODE, myCode.getData(), myCode, null);


        try {
            app.sendWearableData(wearableData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the current code to MyApplication.sendQrCode instead of building a wearable message
     * here.
     */
    public static void sendQrCode2() {
        app = (MyApplication) mainActivity.getApplication();

        ObjQR_Code myCode = getCurrentCode();

        app.sendQrCode(myCode);

    }

    /**
     * Both the data and the title must be non-empty before the code is stored; otherwise an
     * "Invalid Data" toast appears.
     */
    public void saveCode() {
        if (txtCodeData.getText() != null && edtTitle.getText() != null) {
            if (txtCodeData.getText().toString().length() > 0 && edtTitle.getText().toString().length() > 0) {

                ObjQR_Code.storeQRCode(mainActivity, getCurrentCode());
                MsgBox("Code Saved!");
            } else {
                MsgBox("Invalid Data");
            }
        } else {
            MsgBox("Invalid Data");
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isDeviceSupportCamera() {
        if (mainActivity.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Squares the code to the smaller screen side in pixels; on a 1080 x 1920 display the code is
     * encoded at 1080. Encoding errors are only printed and leave the previous image showing.
     */
    public void generateQrCode(String data) {

        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int smallerDimension = width < height ? width : height;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null,
                "TEXT_TYPE", strBarcodeFormat, smallerDimension);
        try {

            dataBitmap = qrCodeEncoder.encodeAsBitmap();
            // Falls back to looking the view up when initUI has not yet bound imageView.
            if (imageView == null)
                imageView = (ImageView) view.findViewById(R.id.imageView);
            if (dataBitmap != null) {
                imageView.setImageBitmap(dataBitmap);

                // The view shows the full-size code, while the stored string uses a copy resized
                // with 500 as the size argument.
                Bitmap resizedBitmap = MyApplication.getResizedBitmap(dataBitmap, 500);

                dataBitmapString = MyApplication.convertBitmapToString(resizedBitmap);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }


    public void scanBarcode(View v) {
        IntentIntegrator integrator = new IntentIntegrator(mainActivity);
        integrator.initiateScan();


    }

    /**
     * The scan is started from the host activity, so its result returns through the activity's
     * onActivityResult with IntentIntegrator.REQUEST_CODE.
     */
    public void scanBarcode() {
        IntentIntegrator integrator = new IntentIntegrator(mainActivity);
        integrator.initiateScan();


    }

    /**
     * Compares the display's width and height: equal sides give SQUARE, and 720 x 1280 gives
     * PORTRAIT.
     */
    public int getScreenOrientation() {
        Display getOrient = mainActivity.getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * When the GPS provider is off, the user is asked to enable it; otherwise only a toast
     * appears.
     */
    private void checkGPS() {


        final LocationManager manager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            app.MsgBox("SETTING GPS LOCATION");


        }
    }

    /**
     * The dialog cannot be dismissed with back. "Yes" opens the system location settings, and "No"
     * cancels the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    static {
        // Runs when the class is initialized. If the native library "iconv" cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("iconv");
    }

    /**
     * Expects an ObjGeoInfo in msg.obj and shows its latitude and longitude in a toast.
     */
    public static Handler geoInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ObjGeoInfo geo = (ObjGeoInfo) msg.obj;

            Toast.makeText(mainActivity, geo.getLat() + " - " + geo.getLong(), Toast.LENGTH_LONG).show();

        }
    };


    /**
     * removeProximityAlert finds the alert by PendingIntent equality, which ignores extras.
     * unregisterProximityAlert must therefore keep the same action and request code as this
     * method. An expiration of -1 means the alert does not expire.
     */
    private void createProximityAlert() {

        double lat = 43.22215640892392;
        double longi = -77.52245569601655;
        // Radius in meters, as addProximityAlert expects.
        float radius = 5000;

        lm = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);

        Intent intent = new Intent("altezo.com.codewatch.android.ProximityAlert");
        // The current code travels with the broadcast so the receiver can get it.
        intent.putExtra("ObjQR_code", FragmentCodeViewEdit.getCurrentCode());

        long expiration = -1;

        // FLAG_UPDATE_CURRENT replaces the extras of an existing equal PendingIntent, so repeat
        // calls keep a single alert carrying the newest code.
        PendingIntent proximityIntent =
                PendingIntent.getBroadcast(mainActivity.getApplicationContext(), -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        lm.addProximityAlert(lat, longi, radius, expiration, proximityIntent);
    }

    /**
     * Rebuilds a PendingIntent equal to the one in createProximityAlert; removal relies on that
     * equality, not on the extras.
     */
    private void unregisterProximityAlert() {
        lm = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);

        Intent intent = new Intent("altezo.com.codewatch.android.ProximityAlert");
        intent.putExtra("ObjQR_code", FragmentCodeViewEdit.getCurrentCode());

        PendingIntent proximityIntent =
                PendingIntent.getBroadcast(mainActivity.getApplicationContext(), -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        lm.removeProximityAlert(proximityIntent);

    }

    /**
     * Shows a dialog with the current data ready to edit and a list of three input sources. OK
     * encodes the text with the spinner's format and then sets it, so textWatcher draws it once
     * more. Choosing a list item starts that source and dismisses the dialog.
     */
    public void codeEntryOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("ENTRY OPTIONS - ENTER DATA OR SELECT FROM LIST");

        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText edtData = new EditText(mainActivity);
        edtData.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {


                return false;
            }
        });

        edtData.setPadding(10, 2, 10, 10);
        edtData.setHint(" Enter data or select from list");
        edtData.setText(txtCodeData.getText().toString());


        List<String> listItems = new ArrayList<String>();

        listItems.add("Choose Image");
        listItems.add("Scan Code");
        listItems.add("Capture Image with Camera");

        final ListView myListView = new ListView(mainActivity);
        ArrayAdapter<String> myListAdapter = new ArrayAdapter<String>(mainActivity,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                listItems);

        myListView.setAdapter(myListAdapter);

        linearLayout.addView(edtData);
        linearLayout.addView(myListView);
        // add a button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data = edtData.getText().toString();

                if (data != null) {
                    // The format is read from the spinner before encoding, so text typed here
                    // always uses the selected format.
                    strBarcodeFormat = barcodeFormats[spinnerFormats.getSelectedItemPosition()];
                    generateQrCode(data);
                    txtCodeData.setText(data);
                }

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setView(linearLayout);
        final AlertDialog alert = builder.create();

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String data = (String) adapterView.getAdapter().getItem(i);

                if (data.equalsIgnoreCase("Choose Image")) {
                    chooseCode();
                    alert.dismiss();

                } else if (data.equalsIgnoreCase("Scan Code")) {
                    scanBarcode();
                    alert.dismiss();
                } else if (data.equalsIgnoreCase("Capture Image with Camera")) {
                    // The camera result arrives with request Constants.CMD_GET_BITMAP, so the
                    // photo is decoded as a code.
                    captureImage(Constants.CMD_GET_BITMAP);
                    alert.dismiss();

                }
            }
        });

        alert.show();
    }

    /**
     * OK sets only the text of txtTitle. edtTitle, which getCurrentCode reads, keeps its value.
     */
    public void titleEntryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("TITLE ENTRY");

        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText edtData = new EditText(mainActivity);
        edtData.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {


                return false;
            }
        });

        edtData.setPadding(10, 2, 10, 10);
        edtData.setHint("   Enter the title of your code");


        linearLayout.addView(edtData);
        // add a button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data = edtData.getText().toString();

                if (data != null) {
                    txtTitle.setText(data);
                }

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setView(linearLayout);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Offers the same three sources as codeEntryOptions but without a text field. An items dialog
     * closes itself once a choice is made.
     */
    public void codeEntryOptions2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("ENTRY OPTIONS");

        List<String> listItems = new ArrayList<String>();
        listItems.add("Choose Image");
        listItems.add("Scan Code");
        listItems.add("Capture Image with Camera");

        final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                String data = items[item].toString();

                if (data.equalsIgnoreCase("Choose Image")) {
                    chooseCode();


                } else if (data.equalsIgnoreCase("Scan Code")) {
                    scanBarcode();
                } else if (data.equalsIgnoreCase("Capture Image with Camera")) {
                    captureImage(Constants.CMD_GET_BITMAP);


                }


            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Chosen images arrive through request Constants.CMD_GET_BITMAP_VIEW and set the picture on
     * bitmapButton.
     */
    public void imageOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("IMAGE OPTIONS");

        List<String> listItems = new ArrayList<String>();
        listItems.add("Choose Image From Gallery");
        listItems.add("Capture Image with Camera");

        final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                String data = items[item].toString();

                if (data.equalsIgnoreCase("Choose Image From Gallery")) {
                    chooseImage();


                } else if (data.equalsIgnoreCase("Search Online Images")) {
                    chooseGoogleImage();
                } else if (data.equalsIgnoreCase("Capture Image with Camera")) {
                    // Passing CMD_GET_BITMAP_VIEW makes the camera photo become the picture, not a
                    // code to decode.
                    captureImage(Constants.CMD_GET_BITMAP_VIEW);


                }


            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Setting the text first redraws the code through textWatcher in the spinner's format; the
     * code's own format is then applied to the spinner before the code is generated again. The
     * background color is not changed here.
     */
    private void processCode(ObjCode code) {
        // A null code leaves the view unchanged.
        if (code != null) {
            String type = code.getFormat();
            String data = code.getData();

            txtCodeData.setText(data);
            strBarcodeFormat = type;
            setFormatSpinner();
            showActionButton(data);
            generateQrCode(data);

        }
    }


    /**
     * Request Constants.CMD_GET_BITMAP decodes the picked or captured image as a code. Request
     * Constants.CMD_GET_BITMAP_VIEW only sets the image shown on bitmapButton. For these two
     * requests a result other than OK falls through to the last super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == Constants.CMD_GET_BITMAP) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = intent.getData();
                bitmap = null;
                try {
                    // The camera gives no address, only a thumbnail in the "data" extra.
                    bitmap = selectedImageUri == null ? (Bitmap) intent.getParcelableExtra("data") : MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), selectedImageUri);

                } catch (FileNotFoundException e) {
                    mainActivity.myApp.MsgBox("File not found!");
                    System.out.println("File not found!");
                } catch (IOException ex) {
                    mainActivity.myApp.MsgBox(ex.toString());
                    System.out.println(ex.toString());
                }
                // if bitmap was returned
                if (bitmap != null) {
                    try {

                        // The image is resized with 400 as the size argument before decoding.
                        Bitmap resizedBitmap = MyApplication.getResizedBitmap(bitmap, 400);

                        textRecvd(readQRImage(resizedBitmap));

                    } catch (FormatException e) {
                        e.printStackTrace();
                        MsgBox("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE");

                    } catch (ChecksumException e) {
                        e.printStackTrace();
                        MsgBox(e.toString());
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                        MsgBox("QR CODE NOT FOUND - PLEASE SELECT IMAGE OF QR CODE");
                    }
                }

                // Returning here keeps the final super call below from running a second time for
                // this request.
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

        }
        if (requestCode == Constants.CMD_GET_BITMAP_VIEW) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = intent.getData();
                bitmap = null;
                try {
                    // The camera gives no address, only a thumbnail in the "data" extra.
                    bitmap = selectedImageUri == null ? (Bitmap) intent.getParcelableExtra("data") : MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), selectedImageUri);

                } catch (FileNotFoundException e) {
                    mainActivity.myApp.MsgBox("File not found!");
                    System.out.println("File not found!");
                } catch (IOException ex) {
                    mainActivity.myApp.MsgBox(ex.toString());
                    System.out.println(ex.toString());
                }


                // if bitmap was returned
                if (bitmap != null) {


                    // Resized with 500 as the size argument, the same as the handler's picture,
                    // before it is shown and saved as bitmapString.
                    Bitmap resizedBitmap = MyApplication.getResizedBitmap(bitmap, 500);

                    bitmapButton.setImageBitmap(resizedBitmap);
                    bitmapString = MyApplication.convertBitmapToString(resizedBitmap);

                }

                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

        }

        // Scanner results carry the text and the format name. Setting the text first makes
        // textWatcher draw in the spinner's format; the scanned format is then applied to the
        // spinner and the code is drawn again.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult != null) {
                    // handle scan result
                    String data = scanResult.getContents();
                    if (data != null) {
                        txtCodeData.setText(data);

                        strBarcodeFormat = scanResult.getFormatName();
                        setFormatSpinner();
                        showActionButton(data);
                        generateQrCode(data);
                    }

                } else

                {
                    super.onActivityResult(requestCode, resultCode, intent);

                }
            }

        }
        // Reached by other request codes, by non-OK results, and after a scan result has been
        // handled.
        super.onActivityResult(requestCode, resultCode, intent);
    }


}
