/*
 * Shows stored codes on a watch as a scrolling list of rows, each with a title, a rendered code
 * image and the code's data, and lets the user filter that list by voice. onCreate waits for the
 * WatchViewStub to inflate, then fills the view fields, sets colors, loads every stored code and,
 * if the launching intent carries an "objectList", shows that list instead. Tapping the header
 * starts speech recognition. The spoken result comes back through onActivityResult and
 * voiceCommand and reloads the list with a title search, which onResume repeats. The Handler and
 * the static getWearList let other code ask the latest instance to reload.
 */
package altezo.com.codewatch.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import altezo.com.codewatch.R;
import altezo.com.codewatch.objs.ObjImage;
import altezo.com.codewatch.objs.ObjQR_Code;

import java.util.ArrayList;
import java.util.Collections;

public class WearList extends Activity {

	private static final int SPEECH_REQUEST_CODE = 0;

	/**
	 * Set in onCreate, so getWearList returns the most recently created instance, or null before
	 * any onCreate.
	 */
	private static WearList wearList;
	/**
	 * Base context of that instance, used by the row click listeners to build the CodeViewActivity
	 * intent.
	 */
	private static Context context;

	private ArrayList<ObjQR_Code> qrCodes = new ArrayList<ObjQR_Code>();
	private ArrayList<ObjImage> images = new ArrayList<ObjImage>();
	/**
	 * Holds the intent's "objectList" after checkBundle; the class of its first element decides
	 * whether the bundle is shown as a code list.
	 */
	private ArrayList<Object> objects = new ArrayList<Object>();

	private TextView txtHeader;
	private LinearLayout txtDetailList;
	private LinearLayout layoutHeader;
	private LinearLayout layoutMainView;
	private ScrollView scrollView;

	private ObjQR_Code selectedObjQR_code;

	/**
	 * Color strings go through Color.parseColor, so each must be a valid color string; textColor
	 * colors every row's title and data.
	 */
	String backgroundColor;
	String textColor;
	String borderColor;

	/**
	 * Stays false until the stub's inflate callback has filled the view fields, so onResume never
	 * touches null views before then.
	 */
	boolean isInflated = false;

	/**
	 * Last filter given to loadQRFeed(String); an empty string is what "show all" stores.
	 */
	private String searchFor = "";

	// reloads the list whenever a message is posted
	public Handler refreshList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reuses onResume's reload, so a posted message redraws the list with the current
			// search.
			onResume();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		wearList = this;
		context = getBaseContext();

		setContentView(R.layout.list_stub);

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				layoutMainView = (LinearLayout) stub
						.findViewById(R.id.layoutMainView);
				layoutHeader = (LinearLayout) stub
						.findViewById(R.id.layoutHeader);
				txtHeader = (TextView) stub.findViewById(R.id.txtHeader);
				txtDetailList = (LinearLayout) stub
						.findViewById(R.id.txtDetailList);
				scrollView = (ScrollView) stub.findViewById(R.id.scrollView);

				txtHeader.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						displaySpeechRecognizer();
					}
				});

				// setColors must run before loadQRFeed, because the list rows parse textColor. A list
				// passed in the intent replaces the stored one, so checkBundle runs after loadQRFeed.
				setColors();
				loadQRFeed();
				checkBundle();
				isInflated = true;
			}
		});
		// Keeps the watch screen on while this activity's window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	
	/**
	 * Any extras bundle must carry a non-empty list under "objectList", because the class of its
	 * first element is read.
	 */
	private void checkBundle() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			objects = (ArrayList<Object>) bundle.getSerializable("objectList");
			
			String className = objects.get(0).getClass().getName().toLowerCase();
			
			Log.v("CodeWatch","className = "+ className);

			// The name is matched lowercased, so altezo.com.codewatch.objs.ObjQR_Code becomes
			// "...objs.objqr_code" and matches; lists of any other type leave the stored list on
			// screen.
			if (className.contains("objs.objqr_code")) {
				qrCodes = (ArrayList<ObjQR_Code>) bundle
						.getSerializable("objectList");
				loadQRFeed(qrCodes);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list keeps the last voice search, which comes back just before this runs.
		if(isInflated)
			loadQRFeed(searchFor);
		
	}


	public static WearList getWearList() {
		return wearList;
	}

	/**
	 * Reads txtHeader, so it can only run after the stub has inflated.
	 */
	private void setColors() {
		backgroundColor = "#FFFFFF";
		textColor = "#000000";
		borderColor = "#000000";

		if (backgroundColor == null) {
			backgroundColor = "#FF000000";
		}
		if (textColor == null) {
			textColor = "#FF728C00";
		}
		if (borderColor == null) {
			borderColor = "#00000000";
		}

		txtHeader.setTextColor(Color.parseColor("#FFFFFFFF"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful speech request is handled; a cancelled recognition leaves the list as
		// it is.
		if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The first entry is the recognizer's best match; it is lowercased before being parsed
			// as a command.
			final String action = results.get(0);
			voiceCommand(action.toLowerCase());
		}
	}

	/**
	 * Looks views up on the activity instead of the stub, and repeats the color and header-click
	 * setup done in the inflate callback.
	 */
	private void initUI() {
		layoutMainView = (LinearLayout) findViewById(R.id.layoutMainView);
		layoutHeader = (LinearLayout) findViewById(R.id.layoutHeader);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtDetailList = (LinearLayout) findViewById(R.id.txtDetailList);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		backgroundColor = "#FFFFFF";
		textColor = "#000000";
		borderColor = "#000000";

		if (backgroundColor == null) {
			backgroundColor = "#FF000000";
		}
		if (textColor == null) {
			textColor = "#FF728C00";
		}
		if (borderColor == null) {
			borderColor = "#00000000";
		}

		txtHeader.setTextColor(Color.parseColor("#FFFFFFFF"));

		txtHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displaySpeechRecognizer();
			}
		});
	}

	/**
	 * The free-form model accepts any phrase; the result returns to onActivityResult under
	 * SPEECH_REQUEST_CODE.
	 */
	public void displaySpeechRecognizer() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, SPEECH_REQUEST_CODE);
	}

	/**
	 * Request the stored code list from the paired device
	 */
	private void requestCodeList() {
		MyApplication app = (MyApplication) this.getApplication();
		Bundle bundle = new Bundle();
		bundle.putInt("command", Constants.CMD_SEND_CODES); // request list
		// Here "action" carries a fixed "ok", while deleteCode puts the code's data in the same
		// key.
		bundle.putString("action", "ok");
		app.sendMessage(bundle);

	}

	/**
	 * Clears every row and rebuilds from the given list; an empty list leaves the view empty.
	 */
	private void loadQRFeed(final ArrayList<ObjQR_Code> qrCodes) {
		txtDetailList.removeAllViews();

		if (qrCodes.size() > 0) {

			// Sorts in place using ObjQR_Code's natural order, so the caller's list is reordered
			// too.
			Collections.sort(qrCodes);

			for (int i = 0; i < qrCodes.size(); i++) {

				final ObjQR_Code objQR_code = qrCodes.get(i);

				final LinearLayout itemLayout = new LinearLayout(this);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				
				final TextView txtTitle = new TextView(this);
				final  ImageView imageView = new ImageView(this);
				final TextView txtData = new TextView(this);

				imageView.setImageBitmap(CodeViewActivity.getCodeBitmap(
						objQR_code.getData(), objQR_code.getType(), 75));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				// One line keeps a long payload from stretching the row.
				txtData.setMaxLines(1);
				txtData.setText(objQR_code.getData().toUpperCase());
				txtTitle.setText(objQR_code.getTitle().toUpperCase());

				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A tap opens CodeViewActivity with this code serialized under "ObjQR_code".
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("ObjQR_code", objQR_code);
						intent.putExtras(b);
						intent.setClass(context, CodeViewActivity.class);
						startActivity(intent);

					}
				});
				
				// Returning true consumes the long press, so a tap is not also fired after it.
				itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

				txtTitle.setTextColor(Color.parseColor(textColor));
				txtData.setTextColor(Color.parseColor(textColor));
				txtTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				txtData.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

				itemLayout.addView(txtTitle);
				itemLayout.addView(imageView);
				itemLayout.addView(txtData);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemLayout.setLayoutParams(params);
				txtDetailList.addView(itemLayout);
			}
		}

	}

	/**
	 * Unfiltered load that does not change searchFor.
	 */
	private void loadQRFeed() {
		loadQRFeed(ObjQR_Code.getQR_Codes_ObjQR(this));
	}

	/**
	 * The search is stored before loading so onResume can repeat it.
	 */
	private void loadQRFeed(String search) {
		searchFor = search;
		loadQRFeed(ObjQR_Code.getQR_Codes_ObjQR(this, search));
	}

	/**
	 * Example: "show coffee" becomes "SHOW COFFEE", then "COFFEE" after the prefix is removed.
	 * "show all" anywhere in the phrase loads everything, and other phrases are ignored.
	 */
	private void voiceCommand(String action) {
		if (action.toUpperCase().contains("SHOW ALL"))
			loadQRFeed("");
		else if (action.toUpperCase().startsWith("SHOW ")) {
			// This local value shadows the field; the field is updated inside loadQRFeed(String).
			String searchFor = action.toUpperCase().replace("SHOW ", "");
			loadQRFeed(searchFor);
		}
	}

	/**
	 * Sends CMD_DELETE_OBJ_CODE with the code's data as the action.
	 */
	public void deleteCode(String data) {
		// Only sends the request; the rows on screen are not reloaded here.
		Bundle bundle = new Bundle();
		bundle.putInt("command", Constants.CMD_DELETE_OBJ_CODE); // delete code
		bundle.putString("action", data);

		MyApplication app = (MyApplication) this.getApplication();
		app.sendMessage(bundle);
	}

}
