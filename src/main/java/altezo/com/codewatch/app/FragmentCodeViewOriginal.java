/*
 * Builds, shows and sends a barcode inside a dialog fragment. The data can come from typed text,
 * shared text or images, gallery or camera pictures, a scanner app, or a saved code delivered by a
 * notification intent. Each source ends in generateQrCode, which encodes the text with the format
 * name in the static strBarcodeFormat. A static set of views and strings (format, picture string,
 * code image string, colour) is gathered by getCurrentCode into an ObjQR_Code for saving, sending
 * to the wearable or attaching to a proximity alert. onCreate must run before onCreateView, which
 * loads the format names, binds views in initUI and only then handles the argument intent.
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
import android.view.WindowManager;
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
import altezo.com.codewatch.objs.ObjGeoInfo;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjWearableData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Most state is static, so the static helpers (showActionButton, sendQrCode, getCurrentCode, the
 * static handlers) work on whatever instance last bound its views and activity.
 */
public class FragmentCodeViewOriginal extends DialogFragment implements View.OnClickListener {
	

	static {
		// Runs once when the class is first loaded; if the native library cannot be found, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("iconv");
	}

	/**
	 * Set in onCreate and set again in sendQrCode and sendQrCode2 from the hosting activity.
	 */
	private static MyApplication app;
	/**
	 * String form of the user's picture, made by MyApplication.convertBitmapToString;
	 * getCurrentCode stores it in the code object.
	 */
	public static String bitmapString;
	private View view;
	/**
	 * Static so that generateQrCode can reach it; if it is still null there, generateQrCode looks
	 * the view up in the activity instead.
	 */
	private static ImageView imageView;
	public static ImageButton bitmapButton;
	public static EditText edtData;
	private TextView txtTitle,txtCodeData;
  	private static EditText edtTitle;
	private ImageButton btnSendCode;
	private Button btnChooseCode, btnScanCode;
	private static Button btnAction;
	private ImageButton btnCodeEntryOptions;
	private static ArrayAdapter codeFormatAdapter;
    /**
     * Every ZXing format in enum order; only getCodeFormatID reads it.
     */
    private static BarcodeFormat[] codeFormats = BarcodeFormat.values();
    /**
     * Format names from the string resource; spinner position i always stands for
     * barcodeFormats[i], because the spinner's adapter is built straight from this array.
     */
    private static String[] barcodeFormats;
    /**
     * Last decoded picture, shared by bitmapHandler and both image branches of onActivityResult.
     */
    private static Bitmap bitmap;
    /**
     * Last image produced by generateQrCode; bitmapHandler acts only once this is non-null.
     */
    private static Bitmap dataBitmap;
	private static MainActivity mainActivity;
	private static Spinner spinnerFormats;
	/**
	 * color holds a "#RRGGBB" string that fillBackground parses; dataBitmapString is the
	 * 500-resized code image as a string, refreshed on each successful render.
	 */
	private static String color, dataBitmapString;
	private static BarcodeFormat codeFormat;
	private String data, sender, title, type, category;
	private CharSequence mTitle;
	/**
	 * Format name handed to QRCodeEncoder. initUI resets it to "", so every caller of initUI sets
	 * it again before rendering.
	 */
	private static String strBarcodeFormat;

	private static Context context;

	/**
	 * Becomes true only at the end of onCreateView; the spinner listener checks it so selections
	 * made while the view is being set up do not trigger a render.
	 */
	private boolean initialized = false;
	private int actionTypeID = 1;
	LinearLayout.LayoutParams layout_weight1, layout_weight2,
			layout_weight3, layout_weight4;
	private FrameLayout preview;
	private RelativeLayout layoutContainer; 
	private LocationManager lm;
	ImageButton btnColorChooser;
	public ColorPickerDialog dialog;

 
	/**
	 * Caches the hosting activity in static fields for the static members. The cast throws
	 * ClassCastException if the host is not a MainActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		context = getActivity();
		mainActivity = (MainActivity)context;
		app = (MyApplication) mainActivity.getApplication();
		setHasOptionsMenu(true);
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		
		super.onCreate(savedInstanceState);

		// Inflates the layout that initUI and every later findViewById call depend on.
		view = inflater.inflate(R.layout.fragment_codeview, container,
				false);
 		// Must come before initUI, because getStringAdapter builds the spinner from this array.
 		barcodeFormats = getResources().getStringArray(R.array.barcodeFormats);
		// The colour picker opens on white; the chosen colour reaches onColorSelectedListener.
		dialog= new ColorPickerDialog(mainActivity,  Color.parseColor("#FFFFFF"),onColorSelectedListener);
        // Four fill-both params with weights 1 to 4.
        layout_weight1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
           layout_weight2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
           layout_weight3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3f);
           layout_weight4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4f);

        // Views must be bound before processIntent writes to them.
        initUI();
		// The caller passes an Intent as the parcelable argument "intent"; with no arguments the
		// fragment opens empty.
		Bundle bundle = getArguments();
		if (bundle != null) {
			Intent intent = bundle.getParcelable("intent");
			if (intent != null)
				processIntent(intent);
		}
		initialized = true;
		return view;
	}
	
	 /**
	  * Paints the container with a gradient from the given colour to black. Color.parseColor
	  * throws IllegalArgumentException on an unparseable string.
	  */
	 private	void fillBackground(String color) {

		MyApplication.fillCustomGradient(layoutContainer, Color.parseColor(color),Color.BLACK);

	}

  	 private void setData(ObjQR_Code obj_QR_code) {
		type = obj_QR_code.getType();
		sender = obj_QR_code.getSender();
		title = obj_QR_code.getTitle();
		category = obj_QR_code.getCategory();
		data = obj_QR_code.getSender();
 	}

	 ColorPickerDialog.OnColorSelectedListener    onColorSelectedListener = new ColorPickerDialog.OnColorSelectedListener() {

	        public void onColorSelected(int iColor) {
	        	// Drops the alpha byte and formats six hex digits; for example 0xFF3366CC becomes
	        	// 0x3366CC and then "#3366CC".
	        	color = String.format("#%06X", (0xFFFFFF & iColor));
	        	fillBackground(color);

	        }
	    };


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_codeview, menu);
	}

	private void editMode(boolean editMode) {
	}

	private void setOrientation(int orientation) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig.orientation);
	}

	public static void showActionButton(String data) {
		if (data.toLowerCase().startsWith("http")
				|| data.toLowerCase().startsWith("www")) {
			btnAction.setVisibility(View.VISIBLE);
			btnAction.setText("OPEN URL");
		} else {
			btnAction.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders with the current strBarcodeFormat first. Setting the edit text then fires
	 * textWatcher, which renders again with the format at the spinner's position, so callers line
	 * the spinner up with strBarcodeFormat beforehand, as readQRImage does through
	 * setFormatSpinner.
	 */
	public void textRecvd(String data) {
		generateQrCode(data);
		edtData = (EditText) view.findViewById(R.id.edtData);
		edtData.setText(data);
		txtCodeData.setText(data);
		showActionButton(data);
		edtTitle = (EditText) view.findViewById(R.id.edtTitle);
		edtData.setEnabled(true);
		edtTitle.setEnabled(true);
		spinnerFormats.setEnabled(true);
		edtTitle.requestFocus();

	}

	/**
	 * Sends ACTION_SEND text to handleSendText and ACTION_SEND images to handleSendImage. The
	 * notification action restores a stored code into the view and pushes it to the wearable.
	 */
	private void processIntent(Intent intent) {

		String action = intent.getAction();
		String type = intent.getType();
		Log.v("1Watch", "action = "+ action);
		if (intent != null) {

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					handleSendText(intent); // Handle text being sent
					editMode(true);
				} else if (type.startsWith("image/")) {
					handleSendImage(intent); // Handle single image being sent
					editMode(true);
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				if (type.startsWith("image/")) {
				}
			}
			else
				if (action != null   && action.equalsIgnoreCase("altezo.com.codewatch.HANDLE_NOTIFICATION")) {
					// The code object travels under the extra key "ObjQR_code", the same key
					// createProximityAlert puts on its broadcast.
					ObjQR_Code obj_QR_code = (ObjQR_Code)intent.getExtras().getSerializable("ObjQR_code");
					
				 	// initUI clears strBarcodeFormat. The setText on the next line fires
				 	// textWatcher, which renders with the spinner's current position. The stored
				 	// type is applied afterwards and rendered again on the generateQrCode line.
				 	if (obj_QR_code != null){
				 		initUI(); 
						edtData.setText(obj_QR_code.getData());
						txtCodeData.setText(obj_QR_code.getData());
						edtTitle.setText(obj_QR_code.getTitle());
						txtTitle.setText(obj_QR_code.getTitle());
						showActionButton(obj_QR_code.getData());
						strBarcodeFormat =obj_QR_code.getType();						 
						setFormatSpinner();
						generateQrCode(obj_QR_code.getData());
						// Rebuilds the attached picture from its stored string so that
						// getCurrentCode sends it unchanged.
						bitmapString = obj_QR_code.getBitmap();
						bitmap = MyApplication.convertStringToBitmap(bitmapString);
						bitmapButton.setImageBitmap(bitmap);
						color=obj_QR_code.getColor();
						fillBackground(color);
						// The restored code goes straight to the wearable, with no tap from the
						// user.
						sendQrCode();

						editMode(true);
					}
				}
	
		} else {


			editMode(true);
		}

	}

	/**
	 * initUI runs first because it resets strBarcodeFormat. The format name and spinner position
	 * are then set together before textRecvd renders.
	 */
	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			initUI();
			strBarcodeFormat = "QR_CODE";
			spinnerFormats.setSelection(3);
			textRecvd(sharedText);
		}
	}

	/**
	 * The stream is closed by try-with-resources. A decode that yields null skips the reading step
	 * without a message. readQRImage sets the detected format before textRecvd renders.
	 */
	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			ContentResolver cr = mainActivity.getContentResolver();
			Bitmap bitmap = null;
			try (InputStream is = cr.openInputStream(imageUri)) {

				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
				MsgBox(e.toString());
			}
			if (bitmap != null) {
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
		}

	}

	@Override
	public void onResume() {
		super.onResume();
   		    	 
   	    }

	private ArrayAdapter<String> getStringAdapter(
			 String[] choices) {
		return  new ArrayAdapter<String>(mainActivity,
				android.R.layout.simple_list_item_1, choices);

	}

	/**
	 * Expects a Bitmap in msg.obj. It resizes the picture with 500, shows it on the picture
	 * button, keeps its string form and closes the right drawer, but only after a code image
	 * exists.
	 */
	public static Handler bitmapHandler = new Handler() {
		public void handleMessage(Message msg) {
			bitmap =(Bitmap) msg.obj;
			if (dataBitmap !=null) {
		 		Bitmap resizedBitmap = MyApplication.getResizedBitmap(bitmap,500);
		   		bitmapButton.setImageBitmap(resizedBitmap); 
		   		bitmapString = MyApplication.convertBitmapToString(resizedBitmap);
		   		mainActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
			}
		}
	};
	/**
	 * Expects an ObjGeoInfo in msg.obj and shows its coordinates as "lat - long".
	 */
	public static Handler geoInfo = new Handler() {
		public void handleMessage(Message msg) {
			ObjGeoInfo geo_obj =(ObjGeoInfo) msg.obj;

			Toast.makeText(mainActivity, geo_obj.getLat() + " - " + geo_obj.getLong(),Toast.LENGTH_LONG).show();
 
		}
	};

	/**
	 * Sends CMD_DELETE_OBJ_CODE through the application, with the code text under the key
	 * "action".
	 */
	public void deleteCode(String code) {
		Bundle args = new Bundle();
		args.putInt("command", Constants.CMD_DELETE_OBJ_CODE);
		args.putString("action",code);
		MyApplication app = (MyApplication) mainActivity.getApplication();
		app.sendMessage(args);

	}
	/**
	 * Binds every view and listener and makes this fragment the click handler for most of them.
	 * processIntent calls it again, so it has to be safe to repeat on the same view.
	 */
	private  void initUI() {
 		strBarcodeFormat = "";
		layoutContainer = (RelativeLayout)view.findViewById(R.id.layoutContainer);
		txtTitle = (TextView)view.findViewById(R.id.txtTitle);
		txtCodeData= (TextView)view.findViewById(R.id.txtCodeData);

		txtTitle.setOnClickListener(this);
		txtCodeData.setOnClickListener(this);
		spinnerFormats = (Spinner) view.findViewById(R.id.spinnerFormats);
		btnAction = (Button) view.findViewById(R.id.btnAction);
		btnAction.setOnClickListener(this);
		btnColorChooser = (ImageButton)view.findViewById(R.id.btnColorChooser);
		btnColorChooser.setOnClickListener(this);
		bitmapButton = (ImageButton) view.findViewById(R.id.bitmapButton);
		bitmapButton.setOnClickListener(this);
 		// The adapter wraps barcodeFormats directly, which keeps spinner positions and format
 		// names aligned.
 		codeFormatAdapter = getStringAdapter( barcodeFormats);
		codeFormatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFormats.setAdapter(codeFormatAdapter);
		spinnerFormats
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Re-renders the current text in the newly picked format, only after setup
						// and only when the field holds text.
						if (initialized
								&& edtData.getText().toString() != null
								&& edtData.getText().toString().length() > 0) {
							strBarcodeFormat = barcodeFormats[pos];
							generateQrCode(edtData.getText().toString());
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						 
					}
				});	 
 
		imageView = (ImageView) view.findViewById(R.id.imageView);
		
 		btnChooseCode = (Button) view.findViewById(R.id.btnChooseCode);
		btnSendCode = (ImageButton) view.findViewById(R.id.btnSendCode);
		btnScanCode = (Button) view.findViewById(R.id.btnScanCode);
		btnCodeEntryOptions = (ImageButton) view.findViewById(R.id.btnCodeEntryOptions);
 		btnChooseCode.setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
		btnScanCode.setOnClickListener(this);
		imageView.setOnClickListener(this);
		btnCodeEntryOptions.setOnClickListener(this);

		// Returning true consumes the long press, so the click that would register a proximity
		// alert does not follow it.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
			 	return true;
			}
		});
		edtData = (EditText) view.findViewById(R.id.edtData);

		edtData.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false; // keyboard will be hidden by default
			}
		});
		edtData.addTextChangedListener(textWatcher);
		edtTitle = (EditText) view.findViewById(R.id.edtTitle);
		edtTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false; // keyboard will be hidden by default
			}
		});
 		preview = (FrameLayout) view.findViewById(R.id.cameraPreview);
 	}

	private TextWatcher textWatcher = new TextWatcher() {


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Every edit re-renders with the spinner's format. Clearing the field leaves the last
		// image in place.
		@Override
		public void afterTextChanged(Editable s) {
			String data = edtData.getText().toString();
			if (data != null && data.length() > 0) {
				strBarcodeFormat = barcodeFormats[spinnerFormats
						.getSelectedItemPosition()];
				generateQrCode(data);
			}
		}
	};

	/**
	 * Scans every enum value by name, so the last match wins; for example, the ordinal of a format
	 * is returned, and -1 comes back when nothing matches. A null argument throws
	 * NullPointerException.
	 */
	private static int getCodeFormatID(BarcodeFormat codeFormat) {
		int id = -1;
		for (int i = 0; i < codeFormats.length; i++) {
			if (codeFormats[i].toString().equals(codeFormat.toString())) {
				id = i;
			}
		}
		return id;
	}

	/**
	 * Renders at the requested size. It returns null when the encoder throws WriterException or
	 * IllegalArgumentException; both are only logged.
	 */
	public static Bitmap getCodeBitmap(String data, String format, int codeSize) {
 		Bitmap bitmap = null;
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null,
				"TEXT_TYPE", format, codeSize);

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
	 * Assumes the border drawable is a GradientDrawable, otherwise the cast throws. It applies the
	 * fill colour with a 2-pixel stroke.
	 */
	public static void highlightBorder(View v,String fillColor, String strokeColor ){
		Drawable mBorder =v.getResources().getDrawable(R.drawable.my_border);
		((GradientDrawable) mBorder).setColor(Color.parseColor(fillColor)); 
		((GradientDrawable) mBorder).setStroke(2,Color.parseColor(strokeColor));
		v.setBackgroundDrawable(mBorder);
	}

	public String readQRImage(Bitmap bMap) throws FormatException, ChecksumException, NotFoundException {
		int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
		// copy pixel data from the Bitmap into the 'intArray' array
		bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(),
				bMap.getHeight());

		// The luminance source is built from the bitmap itself.
		LuminanceSource source = new RGBLuminanceSource(bMap);
		 
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

		// MultiFormatReader tries the formats it supports and throws NotFoundException when none
		// is found in the image.
		Reader reader = new MultiFormatReader();
		Result result = reader.decode(bitmap);
		String contents = result.getText();
		// Keeps the detected format so that later renders and the spinner follow the scanned code.
		codeFormat = result.getBarcodeFormat();
		strBarcodeFormat = codeFormat.toString();
		setFormatSpinner();
		return contents;

	}

	/**
	 * Compares names ignoring case and selects every match, so the last match stays selected. With
	 * no match the spinner keeps its position while strBarcodeFormat still holds the new name.
	 */
	private void setFormatSpinner() {
		Log.v("ScanMyWatch", "barcodeFormats.length = " + barcodeFormats.length);
		for (int i = 0; i < barcodeFormats.length; i++) {
			Log.v("ScanMyWatch","Does strBarcodeFormat("+strBarcodeFormat+" barcodeFormats[i]= "+barcodeFormats[i]);
			if (strBarcodeFormat.equalsIgnoreCase(barcodeFormats[i])) {
				Log.v("ScanMyWatch","YES strBarcodeFormat("+strBarcodeFormat+" barcodeFormats[i]= "+barcodeFormats[i]);
				spinnerFormats.setSelection(i, true);
			}
		}

	}
 	
	private void openWebBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url.toLowerCase().startsWith("www") ? "http://" + url : url));
		context.startActivity(i);
	}

	/**
	 * Sends each view's click to its action by view id; ids with no case fall through and do
	 * nothing.
	 */
	public void onClick(View src) {
 
   		switch (src.getId()) {
		case R.id.btnOverflow:
			AlertDialog alertLong =  app.codeOptions(mainActivity, getCurrentCode(),false,refreshUI );
	    	alertLong.show();
 			break;
		case R.id.btnSave:
			saveCode();
			break;
			
		case R.id.btnGenerateCode:
			generateQrCode(edtData.getText().toString());
			break;
		case R.id.btnSendCode:
			// Needs a rendered code: the image view's drawable is cast to BitmapDrawable, and a
			// missing or different drawable throws. The code is then also sent to the wearable.
			app.shareBitmap(mainActivity,(((BitmapDrawable) imageView.getDrawable()).getBitmap()));
			sendQrCode();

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
			// Reads the edit field, not the label, and hides the button when the text no longer
			// looks like a web address.
			String url = edtData.getText().toString();

			if (url.toLowerCase().startsWith("http")
					|| url.toLowerCase().startsWith("www")) {
				openWebBrowser(url);

			} else {
				Toast.makeText(mainActivity, "Not a valid url", Toast.LENGTH_LONG).show();
				btnAction.setVisibility(View.GONE);
			}

			break;
		case R.id.imageView:
			createProximityAlert();
			break;
		// Swaps the label for the edit field and carries the label text across when there is any.
		case R.id.txtTitle:
			edtTitle.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.GONE);
			if (txtTitle.getText() != null && txtTitle.getText().toString().length()>0)
				edtTitle.setText(txtTitle.getText().toString());
			break;
		case R.id.txtCodeData:
			codeEntryOptions();
			break;
		case R.id.btnCodeEntryOptions:
			codeEntryOptions();
			break;
			default:
		}
   	}

	public Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Expects the scanned text as a String in msg.obj and feeds it through textRecvd.
	 */
	public Handler scanReceiver = new Handler() {
		public void handleMessage(Message msg) {
			String qrCodeText = (String) msg.obj;
			textRecvd(qrCodeText);
		}
	};

	/**
	 * Passed to codeOptions as its callback; handling a message reruns onResume.
	 */
	public Handler refreshUI = new Handler() {
		public void handleMessage(Message msg) {
			onResume();
		}
	};

	private void processCode() {

		// The whole text is lowercased before it is opened.
		if (edtData.getText().toString().toLowerCase().startsWith("http")) {
			openWebViewDefault(edtData.getText().toString().toLowerCase());
		}
 	}

	public void openWebViewDefault(String site)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(site));
		startActivity(intent);
	}

	/**
	 * Request code Constants.CMD_GET_BITMAP sends the picked image to the code reader in
	 * onActivityResult.
	 */
	public void chooseCode() {
		Intent it = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(it, Constants.CMD_GET_BITMAP);
 	}
	/**
	 * Request code Constants.CMD_GET_BITMAP_VIEW makes the picked image the code's picture in
	 * onActivityResult.
	 */
	public void chooseImage() {
		Intent it = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(it, Constants.CMD_GET_BITMAP_VIEW);
 	}

	/**
	 * The request code decides how onActivityResult treats the photo: Constants.CMD_GET_BITMAP reads
	 * a code, Constants.CMD_GET_BITMAP_VIEW sets the picture.
	 */
	public void captureImage(int requestCode) {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, requestCode);
 	}

	public void chooseGoogleImage() {
 		// Uses the title field's text as the search term and targets the right-hand display.
 		mainActivity.loadGoogleImages(edtTitle.getText().toString(),Constants.FRAGMENT_DISPLAY_RIGHT);
 	}

  	public void MsgBox(String message) { 
		Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
   	}

	/**
	 * Takes a snapshot of the current views and statics, with sender "ME" and an empty category;
	 * title and data are trimmed. It needs initUI to have bound edtTitle and edtData.
	 */
	private static ObjQR_Code getCurrentCode() {
		return new ObjQR_Code(
				strBarcodeFormat,
				"ME", edtTitle
						.getText().toString().trim(),"", edtData.getText()
						.toString().trim(),  dataBitmapString, color, bitmapString);
	}

	/**
	 * Wraps the snapshot in an ObjWearableData under CMD_SEND_CODE, with its data text as the
	 * second argument. An IOException is only logged.
	 */
	public static void sendQrCode(){
  		app= (MyApplication)mainActivity.getApplication(); 
  		ObjQR_Code objQR_code = getCurrentCode();
  		ObjWearableData objWearableData = new ObjWearableData(Constants.CMD_SEND_CODE,objQR_code.getData(),objQR_code, null);
   		try {
			app.sendWearableData(objWearableData);
		} catch (IOException e) {
			e.printStackTrace();
		}
  	}
	
	/**
	 * Hands the snapshot to the application's own sendQrCode instead of wrapping it for the
	 * wearable.
	 */
	public static void sendQrCode2(){
  		app= (MyApplication)mainActivity.getApplication(); 
  		ObjQR_Code objQR_code = getCurrentCode();
   		app.sendQrCode(objQR_code);
 	}

	
	
	/**
	 * Both fields must be non-empty. Text of only spaces passes this check, but getCurrentCode
	 * trims it, so an empty value is stored.
	 */
	public void saveCode() {
		if (edtData.getText() == null || edtTitle.getText() == null) {
			MsgBox("Invalid Data");
		} else if (edtData.getText().toString().length() > 0
				&& edtTitle.getText().toString().length() > 0) {
 			ObjQR_Code.storeQRCode(mainActivity,getCurrentCode()); 
		 	MsgBox("Code Saved!");

		} else {
			MsgBox("Invalid Data");
		}

	}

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
	 * The size is the smaller screen side; for example, a 1080 x 1920 display renders at 1080. On
	 * WriterException or IllegalArgumentException the old image and dataBitmap stay as they were.
	 */
	public void generateQrCode(String data) {
		WindowManager manager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		int smallerDimension = width < height ? width : height;

		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null, "TEXT_TYPE",
				strBarcodeFormat, smallerDimension);
 		try {
 			
			dataBitmap = qrCodeEncoder.encodeAsBitmap();
			if (imageView == null)
				imageView = (ImageView) mainActivity.findViewById(R.id.imageView);
			if (dataBitmap !=null){
  		         imageView.setImageBitmap(dataBitmap); 
  	 		    // The stored string comes from a copy resized with 500, not from the full-size
  	 		    // image on screen.
  	 		    Bitmap resizedBitmap = MyApplication.getResizedBitmap(dataBitmap,500);
  	 		     dataBitmapString = MyApplication.convertBitmapToString(resizedBitmap);
  	        } 
		} catch (WriterException e) {
			e.printStackTrace();
 		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the external scanner; the branch for IntentIntegrator.REQUEST_CODE handles the result
	 * when it reaches this fragment.
	 */
	public void scanBarcode(View view) {
		IntentIntegrator scanIntegrator = new IntentIntegrator(mainActivity);
		scanIntegrator.initiateScan();
	}

	public void scanBarcode() {
		IntentIntegrator scanIntegrator = new IntentIntegrator(mainActivity);
		scanIntegrator.initiateScan(); 
	}

	/**
	 * Equal sides return 3, narrower than tall returns portrait and otherwise landscape; for
	 * example, 720 x 1280 gives ORIENTATION_PORTRAIT.
	 */
	public int getScreenOrientation() {
		final int SCREEN_ORIENTATION_SQUARE = 3;
		Display getOrient =  mainActivity.getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = SCREEN_ORIENTATION_SQUARE;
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
	 * Asks the user to open location settings when the GPS provider is off; otherwise it shows a
	 * message.
	 */
	private void checkGPS(){
		 
		final LocationManager manager = (LocationManager) mainActivity.getSystemService( Context.LOCATION_SERVICE );

	    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	    	buildAlertMessageNoGps();
 	   }
	    else {
	    	app.MsgBox("SETTING GPS LOCATION");
	    }
	}
	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder =  new AlertDialog.Builder(mainActivity);
	    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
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
	
	/**
	 * Registers a 5000-metre alert around a fixed point that never expires (-1). The broadcast
	 * carries the current code under "ObjQR_code".
	 */
	private void createProximityAlert(){
		double lat = 43.22215640892392;
		double longi = -77.52245569601655;
		float radius = 5000;
		 lm = (LocationManager)mainActivity.getSystemService(Context.LOCATION_SERVICE);
	 	Intent i = new Intent("altezo.com.codewatch.android.ProximityAlert");
	 	i.putExtra("ObjQR_code",getCurrentCode());
 	    long expiration = -1;
 	    // FLAG_UPDATE_CURRENT with the same action and request code replaces the extras, so
 	    // registering again updates the code that is carried.
 	    PendingIntent proximityIntent = 
	    		PendingIntent.getBroadcast(mainActivity.getApplicationContext(), -1, i,PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    lm.addProximityAlert(lat, longi, radius, expiration, 
	    		proximityIntent); 
		
	}
	/**
	 * Rebuilds an intent with the same action and request code. PendingIntent matching ignores
	 * extras, so this finds the alert registered above.
	 */
	private void unregisterProximityAlert() {
		lm = (LocationManager)mainActivity.getSystemService(Context.LOCATION_SERVICE);
		Intent i = new Intent("altezo.com.codewatch.android.ProximityAlert");
 	    i.putExtra("ObjQR_code",getCurrentCode());

	    PendingIntent proximityIntent = 
	    		PendingIntent.getBroadcast(mainActivity.getApplicationContext(), -1, i,PendingIntent.FLAG_UPDATE_CURRENT);
	    lm.removeProximityAlert(proximityIntent);
 	}


	/**
	 * Offers free text or one of three sources. The local edtData hides the field of the same
	 * name, so OK renders the typed text and sets only the label, not the main edit field.
	 */
	public void codeEntryOptions( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle("ENTRY OPTIONS");
		LinearLayout lila1 = new LinearLayout(mainActivity);
		lila1.setOrientation(LinearLayout.VERTICAL);
 		final EditText edtData = new EditText(mainActivity);
		edtData.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false; // keyboard will be hidden by default
			}
		});
		edtData.setPadding(10, 2, 10, 10);
		edtData.setHint("   Enter data or select from list");
 	 	List listItems = new ArrayList();
		listItems.add("Choose Image");
		listItems.add("Scan Code");
		listItems.add("Capture Image with Camera");
		
		ListView lv = new ListView(mainActivity); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity,  android.R.layout.simple_list_item_1,android.R.id.text1,listItems);
		lv.setAdapter(adapter);
	     // Add EditText box and ListView to LinearLayout (lila1)
        lila1.addView(edtData);
        lila1.addView(lv);
 
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String data = edtData.getText().toString();
				if (data != null) { 
					strBarcodeFormat = barcodeFormats[spinnerFormats.getSelectedItemPosition()];
					generateQrCode(data);
					txtCodeData.setText(data);
				}	
			}
		});
		builder.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
 					}
				});
		builder.setView(lila1);
		final AlertDialog alert = builder.create(); 
		
		// Picks the action by the item's text, then closes the dialog.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			        String selectedFromList = (String) adapter.getAdapter().getItem(position);
	    			if (selectedFromList.equalsIgnoreCase("Choose Image")){
	   			        chooseCode();
				        alert.dismiss();
	    			} else
	    				if (selectedFromList.equalsIgnoreCase("Scan Code")){
	    					scanBarcode();
	    					 alert.dismiss();
	    				 }
	    				else
	    					if (selectedFromList.equalsIgnoreCase("Capture Image with Camera")){
	    						captureImage(Constants.CMD_GET_BITMAP);
	    						alert.dismiss();
	    						 }
			    }
		});	
		alert.show(); 

	}
	/**
	 * OK changes only the label; getCurrentCode reads edtTitle, so the saved title is not
	 * affected.
	 */
	public void titleEntryDialog( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle("TITLE ENTRY");
		LinearLayout lila1 = new LinearLayout(mainActivity);
		lila1.setOrientation(LinearLayout.VERTICAL);
 		final EditText edtData = new EditText(mainActivity);
		edtData.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
		 				return false; // keyboard will be hidden by default
			}
		});
		edtData.setPadding(10, 2, 10, 10);
		edtData.setHint("   Enter the title of your code");
 	 	lila1.addView(edtData);
  		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String data = edtData.getText().toString();
				if (data != null) { 
  					txtTitle.setText(data);
				}	
			}
		});
		builder.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
 					}
				});
		builder.setView(lila1);
		final AlertDialog alert = builder.create(); 
 		alert.show(); 
	}

	/**
	 * Same three sources as a plain item list; choosing an item closes the dialog by itself.
	 */
	public void codeEntryOptions2( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle("ENTRY OPTIONS");
 	 	List listItems = new ArrayList();
		listItems.add("Choose Image");
		listItems.add("Scan Code");
		listItems.add("Capture Image with Camera");
 		final CharSequence[] items = (CharSequence[]) listItems
                .toArray(new CharSequence[listItems.size()]);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
               String selectedFromList = items[item].toString();
   			if (selectedFromList.equalsIgnoreCase("Choose Image")){
			        chooseCode();
   			} else
   				if (selectedFromList.equalsIgnoreCase("Scan Code")){
   					scanBarcode();
                    } else
              if (selectedFromList.equalsIgnoreCase("Capture Image with Camera")){
   					captureImage(Constants.CMD_GET_BITMAP);
               	 }
            }
        }); 
		final AlertDialog alert = builder.create(); 
		alert.show(); 

	}
	/**
	 * Picture sources: gallery and camera results come back under CMD_GET_BITMAP_VIEW, so they set
	 * the picture instead of being read as a code.
	 */
	public void imageOptions( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle("IMAGE OPTIONS");
 	 	List listItems = new ArrayList();
		listItems.add("Choose Image From Gallery");
		listItems.add("Search Online Images");
		listItems.add("Capture Image with Camera");
 		final CharSequence[] items = (CharSequence[]) listItems
                .toArray(new CharSequence[listItems.size()]);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
               String selectedFromList = items[item].toString();
   			if (selectedFromList.equalsIgnoreCase("Choose Image From Gallery")){
			        chooseImage();
   			} else
   				if (selectedFromList.equalsIgnoreCase("Search Online Images")){
   					chooseGoogleImage();
                    } else
              if (selectedFromList.equalsIgnoreCase("Capture Image with Camera")){
   					captureImage(Constants.CMD_GET_BITMAP_VIEW);
               	 }
            }
        }); 
		final AlertDialog alert = builder.create(); 
		alert.show(); 

	}
	
	/**
	 * Handles three request codes. The two image branches return early after calling super when
	 * the result is OK; cancelled results and other codes reach the final super call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == Constants.CMD_GET_BITMAP) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImageUri = intent.getData();
				// Cleared first so that a failed load leaves no earlier picture to decode.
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
			    if (bitmap !=null){
				try {

		 		    // Resized with 400 before decoding, while the picture path uses 500.
		 		    Bitmap resizedBitmap = MyApplication.getResizedBitmap(bitmap,400);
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
				super.onActivityResult(requestCode, resultCode, intent);
				return;

			}
		} else
			if (requestCode == Constants.CMD_GET_BITMAP_VIEW) {
				if (resultCode == Activity.RESULT_OK) {
					Uri selectedImageUri = intent.getData();
					bitmap = null;
				    try {
				        bitmap = selectedImageUri == null ? (Bitmap) intent.getParcelableExtra("data") : MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), selectedImageUri);
				    } catch (FileNotFoundException e) {
				    	mainActivity.myApp.MsgBox("File not found!");
				        System.out.println("File not found!");
				    } catch (IOException ex) {
				    	mainActivity.myApp.MsgBox(ex.toString());
				    		        System.out.println(ex.toString());
				    }
				    if (bitmap !=null){
			 		    // The button shows the full-size bitmap, but the stored string comes from
			 		    // the resized copy.
			 		    Bitmap resizedBitmap = MyApplication.getResizedBitmap(bitmap,500);
			 		    bitmapButton.setImageBitmap(bitmap);
			 		    bitmapString = MyApplication.convertBitmapToString(resizedBitmap);
			    	}
					super.onActivityResult(requestCode, resultCode, intent);
					return;

				}
			} else 
			if (requestCode == IntentIntegrator.REQUEST_CODE) {
					if (resultCode == Activity.RESULT_OK) {
						IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
						if (result != null){
							if(result.getContents() != null){
								// setText fires textWatcher, which renders with the spinner's old
								// format. The scanned format is applied next and rendered again.
								edtData.setText(result.getContents());
								strBarcodeFormat=result.getFormatName();
								setFormatSpinner();
								showActionButton(result.getContents());
			 					generateQrCode(result.getContents());
							}
						} else{
							super.onActivityResult(requestCode, resultCode, intent);
						}	
					}					
				}
			super.onActivityResult(requestCode, resultCode, intent);
	}	
}
