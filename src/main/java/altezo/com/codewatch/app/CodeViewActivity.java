/*
 * Shows one code on a watch screen and lets the user act on it. onCreate builds a SwipeDetector
 * and inflates a WatchViewStub; only after inflation does initUI bind the views and processIntent
 * read the ObjQR_Code extra, fill the title and data text, encode a bitmap and post it to
 * bitmapHandler, which places the image and adjusts layout rules. A swipe up sends a GPS request
 * through MyApplication, and tapping the image or a button toggles the button bar. Most view
 * references and code fields are static, so the handlers and static helpers read whatever the last
 * inflated layout and last received code left there.
 */
package altezo.com.codewatch.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import altezo.com.codewatch.R;
import altezo.com.codewatch.SwipeDetector;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjWearableData;

import java.io.IOException;

public class CodeViewActivity extends Activity implements View.OnClickListener{
	public static Context context;

	private View view;
	private ImageButton btnTBD1;
	private ImageButton btnTBD2;
	private ImageButton btnTBD3;
	private ImageButton btnTBD4;

	private RelativeLayout layoutContainer;
	private RelativeLayout layoutButtonLayer;
	private LinearLayout layoutButtonBar;
	private RelativeLayout layoutCodeView;
	/**
	 * Static so the static bitmapHandler and getCurrentCode can reach them; they always point at
	 * the views of the most recently run initUI.
	 */
	private static TextView txtTitle;
	private static TextView txtCodeData;
	public static ImageButton bitmapButton;
	private static ImageView imageView;
	private String strHeadline;
	private static String strBarcodeFormat;

	private static Button btnAction;

	private static int currentID;
	private static int lastID;

	private SwipeDetector swipeDetector;

	private static MyApplication app;
	private String data;
	private String title;
	private String category;
	private String type;
	private String sender;
	private static String color;
	private static String bitmapString;
	private static String dataBitmapString;

	private static Bitmap bitmap;
	private static Bitmap dataBitmap;

	/*
	 * The 3 states (events) which the user is trying to perform
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	public static Handler imageHandler;
	private LocationManager lm;
	/**
	 * Expects msg.obj to be a Bitmap, or null, which clears the image. The no-argument Handler
	 * constructor binds this handler to the looper of the thread that loads the class. The handler
	 * reads the static objQR_code, so that field must be set before a message is posted.
	 */
	public static Handler bitmapHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bitmap bMap = (Bitmap) msg.obj;
			imageView.setImageBitmap(bMap);
            // Matches any type name containing "qr" in any case. A QR image is stretched from the
            // parent's top to just above the data text, and the title is pinned to the top and
            // raised so it overlays the image.
            if (objQR_code.getType().toLowerCase().contains("qr")) {
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imageParams.addRule(RelativeLayout.ABOVE, txtCodeData.getId());
                imageView.setLayoutParams(imageParams);

                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) txtTitle
                        .getLayoutParams();
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                txtTitle.setLayoutParams(titleParams);
                txtTitle.bringToFront();
                txtCodeData.bringToFront();

            } else {
                // Other formats sit between the title and the data text. addRule adds to the
                // existing params, so rules from earlier calls stay in place.
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                imageParams.addRule(RelativeLayout.BELOW, txtTitle.getId());
                imageParams.addRule(RelativeLayout.ABOVE, txtCodeData.getId());
                imageView.setLayoutParams(imageParams);
            }

        }
	};

	/**
	 * The last code read by processIntent(Intent), which bitmapHandler uses to pick the layout.
	 */
	private static ObjQR_Code objQR_code;
	RelativeLayout.LayoutParams layout_barcode, layout_qrcode;

	/**
	 * Only SWIPE_UP (bottom-to-top) is handled. It shows a toast and sends request type
	 * CMD_ADD_GPS with no payload through the application. Other IDs are ignored.
	 */
	private Handler swipeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int swipeID = msg.arg1;

			switch (swipeID) {

			case Constants.SWIPE_UP:

				// The toast appears before the send, so it shows even when sending throws
				// IOException, which is only printed.
				Toast.makeText(CodeViewActivity.this, "Asking for GPS",
						Toast.LENGTH_LONG).show();
				ObjWearableData objWearableData = new ObjWearableData(
						Constants.CMD_ADD_GPS, null, null, null);
				try {
					app.sendWearableData(objWearableData);
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;

			}// END OF SWITCH

		}
	};

	String savedItemClicked;

	static {
		// Runs once when the class loads; if the native library is missing, UnsatisfiedLinkError
		// stops the class from loading.
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((MyApplication) CodeViewActivity.this.getApplication());
		// Must exist before initUI runs, because initUI installs it as the container's touch
		// listener.
		swipeDetector = new SwipeDetector(this, swipeHandler);
		setContentView(R.layout.codeview_stub);

		WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		// The stub's views exist only after it inflates its layout, so view binding and intent
		// handling wait for this callback; findViewById before then would return null.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				initUI(stub);
				processIntent(getIntent());

			}
		});
		// Keeps the display on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	private void fillBackground(String hexColor) {
		// hexColor must be a form Color.parseColor accepts, such as "#RRGGBB". Otherwise it throws
		// IllegalArgumentException.
		MyApplication.fillCustomGradient(layoutContainer, Color.parseColor(hexColor), Color.BLACK);

	}

	/**
	 * The prefix test ignores case, and "http" also matches "https".
	 */
	public static void showActionButton_NotApplicable(String url) {
		if (url.toLowerCase().startsWith("http")
				|| url.toLowerCase().startsWith("www")) {
			btnAction.setVisibility(View.VISIBLE);
			btnAction.setText("OPEN URL");
		} else {
			btnAction.setVisibility(View.GONE);
		}
	}

	public void textRecvd(String message) {
		// Encodes with whatever strBarcodeFormat holds at the time of the call.
		generateQrCode(message);
		 txtCodeData.setText(message);

	}

	private void processCode(ObjQR_Code objQR_code) {

		// Sets the format first so later generateQrCode calls encode in the same format. The title
		// must be non-null, and the color must parse, or an exception is thrown.
		strBarcodeFormat = objQR_code.getType();
		txtTitle.setText(objQR_code.getTitle().toUpperCase());
		txtCodeData.setText(objQR_code.getData());
		Message msg = new Message();
		// The bitmap is encoded right here, but bitmapHandler applies it only after this method
		// returns and the message is handled.
		msg.obj = getQrCodeBitmap(objQR_code);
		bitmapHandler.sendMessage(msg);
		MyApplication.fillCustomGradient(layoutContainer, Color.parseColor(objQR_code.getColor()), Color.BLACK);

	}

	/**
	 * Requests a square twice the screen height: a display 320 px high asks for 640 px. If
	 * encoding fails, this returns null.
	 */
	public Bitmap getQrCodeBitmap(ObjQR_Code objQR_Code) {

			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();

			Point point = new Point();
			display.getSize(point);
			int height = point.y;
             int dimension = height * 2;
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(objQR_Code.getData(),
					null, "TEXT_TYPE", objQR_Code.getType(), dimension);
			// Cleared first so a failed encode returns null rather than an earlier bitmap.
			bitmap = null;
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
	 * Acts only on an extra named "ObjQR_code". Without extras or that key, nothing is shown and
	 * no message is posted. A value of another type fails the cast with ClassCastException.
	 */
	private void processIntent(Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			if (bundle.getSerializable("ObjQR_code") != null) {
				objQR_code = (ObjQR_Code) bundle.getSerializable("ObjQR_code");
				processCode(objQR_code);

			}
		}
	}

    private void processIntent(Intent intent, boolean forMessageAPI) {
        String action = intent.getAction();
        Log.v("CodeWatch", "action = " + action);

        // Acts only on this action name, compared without regard to case.
        if (action != null
                && action.equalsIgnoreCase("altezo.com.codewatch.HANDLE_NOTIFICATION")) {
            // Grab the object from the data bundle
            Bundle extras = intent.getExtras();

            ObjQR_Code objQR_code = (ObjQR_Code) extras
                    .getSerializable("ObjQR_code");
            if (objQR_code != null) {
                // initUI rebinds the views and resets strBarcodeFormat to "", so the code's type
                // is stored after it and before generateQrCode encodes.
                initUI((WatchViewStub) findViewById(R.id.watch_view_stub));
                txtCodeData.setText(objQR_code.getData());
                txtTitle.setText(objQR_code.getTitle().toUpperCase());
                strBarcodeFormat = objQR_code.getType();
                generateQrCode(objQR_code.getData());

                bitmapString = objQR_code.getBitmap();
                bitmap = MyApplication.convertStringToBitmap(bitmapString);
                bitmapButton.setImageBitmap(bitmap);
                color = objQR_code.getColor();
                fillBackground(color);
                // Runs last because getCurrentCode reads the static color, bitmapString and
                // dataBitmapString set by the steps above.
                sendQrCode();
            }
        }
	}

	private void initUI(WatchViewStub view) {
		// Cleared on every inflation, so a previous code's format does not carry over.
		strBarcodeFormat = "";
		layoutContainer = (RelativeLayout) view
				.findViewById(R.id.layoutContainer);
		layoutCodeView = (RelativeLayout) view
				.findViewById(R.id.layoutCodeView);
		layoutContainer.setOnTouchListener(swipeDetector);
		layoutButtonBar = (LinearLayout) view
				.findViewById(R.id.layoutButtonBar);

		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtCodeData = (TextView) view.findViewById(R.id.txtCodeData);
		bitmapButton = (ImageButton) view.findViewById(R.id.bitmapButton);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        btnTBD1 = (ImageButton) view.findViewById(R.id.btnTBD1);
        btnTBD2 = (ImageButton) view.findViewById(R.id.btnTBD2);
        btnTBD3 = (ImageButton) view.findViewById(R.id.btnTBD3);
        btnTBD4 = (ImageButton) view.findViewById(R.id.btnTBD4);

		btnTBD1.setOnClickListener(this);
		btnTBD2.setOnClickListener(this);
		btnTBD3.setOnClickListener(this);
		btnTBD4.setOnClickListener(this);

		imageView.setOnClickListener(this);
		// Returning true consumes the long press, so no click, and no toggle of the button bar,
		// follows it.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;

			}
		});
	}

	/**
	 * Same encoding as getQrCodeBitmap, but with the text, format and size given by the caller;
	 * returns null if encoding fails.
	 */
	public static Bitmap getCodeBitmap(String qrInputText, String strBarcodeFormat, int dimension) {
		Bitmap b = null;
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText, null,
				"TEXT_TYPE", strBarcodeFormat, dimension);
		try {
			b = qrCodeEncoder.encodeAsBitmap();
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return b;
	}

	private void openWebBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url.toLowerCase().startsWith("www") ? "http://" + url : url));
		context.startActivity(i);

	}

	@Override
	public void onClick(View v) {
		// The image and every button toggle the button bar.
		switch (v.getId()) {
			case R.id.imageView: {
                toggleButtonBar();
				break;
			}
			case R.id.txtCodeData: {

                String url = txtCodeData.getText().toString();
				// Case-insensitive, so "HTTP" and "https" prefixes also count as links.
				if (url.toLowerCase().startsWith("http")
						|| url.toLowerCase().startsWith("www")) {
					openWebBrowser(url);
				} else {
					Toast.makeText(CodeViewActivity.this, "Not a valid url",
							Toast.LENGTH_LONG).show();
				}

				break;
			}

			case R.id.btnTBD1: {
                toggleButtonBar();
				break;
			}
			case R.id.btnTBD2: {
                toggleButtonBar();
				break;

			}
			case R.id.btnTBD3: {

                toggleButtonBar();
				break;

			}
			case R.id.btnTBD4: {
                toggleButtonBar();
				break;

			}

		}

	}

    private void toggleButtonBar(){
        // isShown is true only when the bar and all its ancestors are visible, so a bar under a
        // hidden parent is set to VISIBLE.
        if(layoutButtonBar.isShown()){
            layoutButtonBar.setVisibility(View.GONE);
        } else{
            layoutButtonBar.setVisibility(View.VISIBLE);
        }
    }

	/*
	 * Open the code data in a browser if it is a web link
	 */
	private void processCode() {
		// Only data starting with "http" in any case qualifies, and the whole string is lowercased
		// before it is opened.
		if (txtCodeData.getText().toString().toLowerCase().startsWith("http")) {
			openWebViewDefault(txtCodeData.getText().toString().toLowerCase());
		}

	}

	public void openWebViewDefault(String url) {
		// in browser
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		// Throws ActivityNotFoundException if no installed app can view the URI.
		startActivity(intent);

	}



	/**
	 * Built from the text now shown plus the static fields. The sender is fixed to "ME", the
	 * category is empty and the text is trimmed, so the views must already be bound.
	 */
	public static ObjQR_Code getCurrentCode() {
		String sender="ME";
		String title = txtTitle.getText().toString().trim();
		String category = "";
		String data = txtCodeData.getText().toString().trim();
		return new ObjQR_Code(strBarcodeFormat, sender,
				title, category, data, dataBitmapString, color, bitmapString);

	}
	/**
	 * Sends the current code to the companion app
	 */
	private  void sendQrCode(){

		ObjQR_Code objQR_code = getCurrentCode();
		// Request type CMD_SEND_CODE carries the data text and the full code.
		ObjWearableData objWearableData = new ObjWearableData(Constants.CMD_SEND_CODE, objQR_code.getData(), objQR_code, null);
		try {
			app.sendWearableData(objWearableData);
		} catch (IOException e) {
			// A failed send is only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}

    public void generateQrCode(String qrInputText) {

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // Uses the shorter side so the code fits on screen; for example, a 320 x 290 display gives
        // 290.
        int dimension = (width < height) ? width : height;
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText, null,
                "TEXT_TYPE", strBarcodeFormat, dimension);
        try {
            dataBitmap = qrCodeEncoder.encodeAsBitmap();
            if (imageView == null) {
                imageView = (ImageView) view.findViewById(R.id.imageView);
            }
            // If encoding returns null, the image and dataBitmapString keep their earlier values.
            if (dataBitmap != null) {
                imageView.setImageBitmap(dataBitmap);
                Bitmap resizedImage = MyApplication.getResizedBitmap(dataBitmap, 500);
                dataBitmapString = MyApplication.convertBitmapToString(resizedImage);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
