/*
 * Shows one saved code in a dialog fragment. It unpacks a code object from a notification intent
 * in the arguments, fills the title, data text, picture button and background colour, and renders
 * the code image on a background task. Most view references, and the current code's format, colour
 * and bitmap strings, live in static fields, so static helpers such as imageHandler_, formatLink
 * and getCurrentCode read whatever the most recently created view set. The send button shares a
 * screenshot of the code layout, then packs that static state into a code object and hands it to
 * the application's wearable sender.
 */
package altezo.com.codewatch.app;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;

import altezo.com.codewatch.R;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.helpers.RGBLuminanceSource;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjQR_CodeItem;
import altezo.com.codewatch.objs.ObjWearableData;

import java.io.IOException;

public class FragmentCodeView extends DialogFragment implements View.OnClickListener  {
    /**
     * Static so processIntent can put the stored picture on it; replaced each time initUI runs.
     */
    public static ImageButton bitmapButton;

    private String category;
    private String data;

    private String title;
    private String type;

    public Handler updateUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Expects the decoded text as a String in msg.obj and re-renders the image and text through
     * textRecvd; any other object type fails the cast.
     */
    public Handler scanReceiver = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String qrCodeText = (String) msg.obj;
            textRecvd(qrCodeText);
        }
    };

    /**
     * Any message re-runs onResume, which here only calls the superclass.
     */
    public Handler refreshUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onResume();
        }
    };

    private View view;

    /**
     * Set from the hosting activity in onCreate; openWebBrowser starts activities through it.
     */
    public static Context context;
    private LocationManager lm;
    /**
     * Cast in onCreate, so the host must be a MainActivity; static so the static image handler can
     * close its drawer.
     */
    private static MainActivity mainActivity;
    private RelativeLayout layoutContainer;
    private RelativeLayout layoutCodeView;
    private static TextView txtTitle;
    private static TextView txtCodeData;
    /**
     * Barcode format name passed to QRCodeEncoder; initUI resets it to empty, and processIntent or
     * readQRImage set it.
     */
    private static String strBarcodeFormat;
    /**
     * Colour string for Color.parseColor, taken from the stored code and sent back out through
     * getCurrentCode.
     */
    private static String color;

    private ImageButton btnSendCode;
    private ImageButton btnTogleList;
    /**
     * Picture attached to the code, decoded from bitmapString; bitmapString itself goes back out
     * unchanged through getCurrentCode.
     */
    public static Bitmap bitmap;
    private static String bitmapString;
    /**
     * Last rendered code image; dataBitmapString is the string form of getResizedBitmap(image,
     * 500), which getCurrentCode sends.
     */
    private static Bitmap dataBitmap;
    private static String dataBitmapString;
    private static ImageView imageView;
    /**
     * Entry point for other code to post a chosen code item; onCreateView points it at
     * imageHandler_.
     */
    public static Handler imageHandler;
    private String sender;
    /**
     * Set only from a notification intent; otherwise it stays null and is still passed to
     * loadQRCodeItems.
     */
    ObjQR_Code objQR_code;

    static {
        // Runs once when the class is first loaded; if the native library is missing,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("iconv");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both references are static, so a later instance on another activity overwrites them for
        // every instance.
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.fragment_codeview, container,
                false);
        // The views must be looked up before processIntent writes into them.
        initUI();
        // Only an Intent under the key "intent" is used; without one the layout keeps its defaults
        // and no code image is generated.
        Bundle b = this.getArguments();
        if (b != null) {
            Intent i = b.getParcelable("intent");
            if (i != null) {
                processIntent(i);
            }
        }
        imageHandler = imageHandler_;

        // Closes the right-hand QR items fragment, then reloads the items for objQR_code without
        // showing the list.
        mainActivity.closeView(mainActivity.fragmentContainerRight, mainActivity.fragmentQRCodeItems);
        showQRCodeItems(false);
        return view;
    }

    /**
     * Paints a gradient from the code's colour to black over the container and tints the action
     * bar with the plain colour; a string parseColor cannot read throws IllegalArgumentException.
     */
    private void fillBackground(String color) {
        MyApplication.fillCustomGradient(layoutContainer, Color.parseColor(color), Color.BLACK);
        mainActivity.fillActionBar(Color.parseColor(color));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_codeview, menu);
    }

    /**
     * Called with false on first display and with true when the code image is tapped; the items
     * always go to the right-hand panel.
     */
    public void showQRCodeItems(boolean showList) {
        mainActivity.loadQRCodeItems(objQR_code, Constants.FRAGMENT_DISPLAY_RIGHT, showList);
    }


    /**
     * Expects an ObjQR_CodeItem in msg.obj, shows its decoded picture in the code image view and
     * closes the right drawer; if decoding yields null, nothing changes. Being static, it uses the
     * imageView and mainActivity of the most recently created fragment.
     */
    private static Handler imageHandler_ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ObjQR_CodeItem objQR_codeItem = (ObjQR_CodeItem) msg.obj;
            Bitmap bitmap = MyApplication
                    .convertStringToBitmap(objQR_codeItem.getBitmap());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                mainActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        }
    };

    public static void formatLink(String link) {
        if (link.toLowerCase().startsWith("http")
                || link.toLowerCase().startsWith("www")) {

            SpannableString content = new SpannableString(link);
            content.setSpan(new UnderlineSpan(), 0, link.length(), 0);

            txtCodeData.setTextColor(Color.BLUE);
            txtCodeData.setText(content);
        }
    }

    /**
     * Image generation runs asynchronously, so the text changes before the new image appears.
     */
    public void textRecvd(String s) {
        generateQrCode(s);
        txtCodeData.setText(s);
        formatLink(s);
    }

    /**
     * Only the HANDLE_NOTIFICATION action is handled, compared ignoring case; other actions leave
     * the views untouched.
     */
    private void processIntent(Intent i) {
        String action = i.getAction();
        Log.v("1Watch", "action = " + action);
        if (i != null) {
            if (action != null
                    && action.equalsIgnoreCase("altezo.com.codewatch.HANDLE_NOTIFICATION")) {
                objQR_code = (ObjQR_Code) i.getExtras().getSerializable("ObjQR_code");
                if (objQR_code != null) {
                    txtCodeData.setText(objQR_code.getData());
                    txtTitle.setText(objQR_code.getTitle().toUpperCase());
                    formatLink(objQR_code.getData());
                    // The format must be set before generateQrCode, because the background task
                    // reads this static field when it runs.
                    strBarcodeFormat = objQR_code.getType();
                    generateQrCode(objQR_code.getData());

                    // The stored picture arrives as a string; it is decoded here and shown on
                    // bitmapButton.
                    FragmentCodeView.bitmapString = objQR_code.getBitmap();
                    FragmentCodeView.bitmap = MyApplication.convertStringToBitmap(bitmapString);
                    bitmapButton.setImageBitmap(bitmap);

                    color = objQR_code.getColor();
                    fillBackground(color);
                }
            }

        }
    }

    private void initUI() {
        // Resets the format before processIntent may set it; with no intent it stays empty for
        // encoding.
        strBarcodeFormat = "";

        layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
        layoutCodeView = (RelativeLayout) view.findViewById(R.id.layoutCodeView);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtCodeData = (TextView) view.findViewById(R.id.txtCodeData);

        txtTitle.setOnClickListener(this);
        txtCodeData.setOnClickListener(this);

        bitmapButton = (ImageButton) view.findViewById(R.id.bitmapButton);
        imageView = (ImageView) view.findViewById(R.id.imageView);

        btnSendCode = (ImageButton) view.findViewById(R.id.btnSendCode);
        btnSendCode.setOnClickListener(this);
        btnTogleList = (ImageButton) view.findViewById(R.id.btnTogleList);
        btnTogleList.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // Returning true consumes the long press, so the click that would open the item list is
        // not performed after it.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }


    /**
     * Static form of the encoding step, where the caller picks format and size; returns null when
     * the encoder throws WriterException or IllegalArgumentException.
     */
    public static Bitmap getCodeBitmap(String qrInputText, String type, int smallerDimension) {
        Bitmap bitmap = null;
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText, null,
                "TEXT_TYPE", type, smallerDimension);
        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Decodes a barcode with ZXing's MultiFormatReader over a hybrid-binarized image and stores
     * the detected format name in strBarcodeFormat, so a later generateQrCode re-encodes in that
     * format. Throws NotFoundException when no code is found.
     */
    public String readQRImage(Bitmap bMap) throws FormatException, ChecksumException, NotFoundException {
        int[] intArray = new int[bMap.getWidth()*bMap.getHeight()];
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight()); //copy pixel data from the Bitmap into the 'intArray' array

        LuminanceSource source = new RGBLuminanceSource(bMap);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();

        com.google.zxing.Result result = reader.decode(bitmap);
        String contents = result.getText();
        strBarcodeFormat = result.getBarcodeFormat().toString();

        return contents;
    }

    private void openWebBrowser(String link) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(link.toLowerCase().startsWith("www") ? "http://" + link : link));
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendCode:
                // The screenshot is taken of the code layout only; after sharing it, the same code
                // is sent to the wearable.
                Bitmap screenshot = MyApplication.getScreenShot(layoutCodeView);
                mainActivity.myApp.shareBitmap(mainActivity, screenshot);
                sendQrCode();
                break;

            case R.id.imageView:
                showQRCodeItems(true);
                break;

            case R.id.txtCodeData:
                // Uses the same prefix test as formatLink, so only underlined text opens the
                // browser.
                String link = txtCodeData.getText().toString();
                if (link.toLowerCase().startsWith("http")
                        || link.toLowerCase().startsWith("www")) {
                    openWebBrowser(link);
                } else {
                    Toast
                            .makeText(mainActivity, "Not a valid url",
                                    Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnTogleList:
                // Opens the drawer that imageHandler_ closes after an item is chosen.
                mainActivity.drawerLayout.openDrawer(Gravity.RIGHT);
                break;

            default:
                break;
        }
    }

    /**
     * Lowercases the whole link, not just the prefix, before opening it.
     */
    private void processCode() {
        if (txtCodeData.getText().toString().toLowerCase().startsWith("http")) {
            openWebViewDefault(txtCodeData.getText().toString().toLowerCase());
        }
    }

    /**
     * Goes through the fragment's startActivity, so the fragment must be attached.
     */
    public void openWebViewDefault(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    public void chooseCode() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request codes Constants.CMD_GET_BITMAP (code image) and Constants.CMD_GET_BITMAP_VIEW
        // (picture) as in FragmentCodeViewEdit; this fragment does not handle the results.
        startActivityForResult(it, Constants.CMD_GET_BITMAP);
    }

    public void chooseImage() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(it, Constants.CMD_GET_BITMAP_VIEW);
    }

    /**
     * The caller chooses the request code under which the camera result returns.
     */
    public void captureImage(int requestCode) {
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCode);
    }

    public void MsgBox(String s) {
        Toast.makeText(mainActivity, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a snapshot from the static state and the current view text. Sender is always "ME" and
     * category is always empty. Title and data are trimmed. The data bitmap string is null until
     * a generation has succeeded, and again after one fails.
     */
    public static ObjQR_Code getCurrentCode() {
        return new ObjQR_Code(strBarcodeFormat, "ME", txtTitle.getText().toString().trim(), "",
                txtCodeData.getText().toString().trim(), dataBitmapString, color, bitmapString);
    }

    /**
     * Sends command CMD_SEND_CODE with the code's data as payload text and the full code object
     * attached; an IOException is only printed.
     */
    private void sendQrCode() {
        ObjQR_Code objQR_code = getCurrentCode();
        ObjWearableData objWearableData = new ObjWearableData(Constants.CMD_SEND_CODE, objQR_code.getData(), objQR_code, null);
        try {
            mainActivity.myApp.sendWearableData(objWearableData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Encodes in the background at the smaller screen side. Back on the main thread it passes the
     * image to the optional handler, shows it and stores its string form.
     */
    public class CodeGenerator extends AsyncTask<Void, Void, Bitmap> {
        private String qrInputText;
        private Handler handler;


        public CodeGenerator(String qrInputText, Handler handler) {
            this.qrInputText = qrInputText;
            this.handler = handler;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            WindowManager manager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // For example, a 1080 by 1920 display gives 1080, so the code fits the screen in
            // either orientation.
            int smallerDimension = width < height ? width : height;

            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText, null,
                    "TEXT_TYPE", strBarcodeFormat, smallerDimension);
            // Cleared first, so if encoding throws, null is returned rather than an earlier code.
            dataBitmap = null;
            try {
                dataBitmap = qrCodeEncoder.encodeAsBitmap();
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return dataBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (handler != null) {
                Message msg = new Message();
                msg.obj = result;
                // Called directly rather than sent, so it runs synchronously on the main thread
                // before the image is shown.
                handler.handleMessage(msg);
            }

            // Falls back to the activity's view tree when no fragment view was looked up.
            if(imageView == null) {
                imageView = (ImageView) mainActivity.findViewById(R.id.imageView);
            }
            if(result != null) {
                imageView.setImageBitmap(result);
                Bitmap resizedBitmap = MyApplication.getResizedBitmap(result, 500);
                dataBitmapString = MyApplication.convertBitmapToString(resizedBitmap);
            } else {
                dataBitmapString = null;
            }
        }

    }

    /**
     * Each call starts a new task and none is cancelled, so whichever finishes last decides the
     * shown image and dataBitmapString.
     */
    public void generateQrCode(String qrInputText) {
        CodeGenerator codeGenerator = new CodeGenerator(qrInputText, null);
        codeGenerator.execute();
    }

    /**
     * Like CodeGenerator, but on the calling thread; a failed encoding leaves dataBitmap and
     * dataBitmapString as they were.
     */
    public void generateQrCode2(String qrInputText) {
        WindowManager manager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText, null,
                "TEXT_TYPE", strBarcodeFormat, smallerDimension);
        try {
            dataBitmap = qrCodeEncoder.encodeAsBitmap();
            if(imageView == null) {
                imageView = (ImageView) mainActivity.findViewById(R.id.imageView);
            }
            if(dataBitmap != null) {
                imageView.setImageBitmap(dataBitmap);
                Bitmap resizedBitmap = MyApplication.getResizedBitmap(dataBitmap, 500);
                dataBitmapString = MyApplication.convertBitmapToString(resizedBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


}
