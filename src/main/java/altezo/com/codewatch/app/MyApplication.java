/*
 * Keeps the one Application object in a static field set in onCreate, so the static helpers that
 * use it (getContext, outputCodes, shareFile_Text) work only once the app has started. The other
 * methods are helpers for the screens: bitmap conversion and scaling, share and store intents, a
 * dialog of code actions, and the phone-to-watch link. Data goes to the watch as a Java-serialized
 * ObjWearableData inside a data-layer asset, under a path made from that class's name. Short
 * commands go as "command|action" messages to each connected node, and msgHandler dispatches
 * incoming ones in that same form.
 */
package altezo.com.codewatch.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjWearableData;
import altezo.com.codewatch.service.LocationService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Random;

/**
 * The application: shared helpers for the screens, and the link to the watch through the
 * wearable data layer.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate and null before it runs.
	 */
	private static MyApplication instance;

	/**
	 * Reads a message from the watch: msg.obj is "command|action" as sendMessage writes it.
	 */
	public Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A limit of 2 splits only at the first bar, so an action that itself holds '|' stays
			// whole: "5|a|b" gives command 5 and action "a|b". With no bar the action is empty,
			// and a command part that is no integer makes parseInt throw NumberFormatException.
			String[] parts = ((String) msg.obj).split("\\|", 2);
			int command = Integer.parseInt(parts[0]);
			String action = parts.length > 1 ? parts[1] : "";

			// Commands other than the two below are ignored.
			switch (command) {
				case Constants.CMD_DELETE_OBJ_CODE:
					ObjQR_Code.deleteQRCode(MyApplication.this, action);
					break;
				case Constants.CMD_SEND_CODES:
					// false keeps the toast from showing for a request that arrives from the
					// watch.
					sendQrCodeListToWearable(false);
					break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static void log(String text) {
		Log.v(Constants.TAG, text);
	}

	public void MsgBox(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public static int getVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static void fillCustomGradient(View view, int topColor, int bottomColor) {
		view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor}));
	}

	public static String convertBitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 is ignored. Base64.DEFAULT puts line breaks in the
		// text, which decode accepts.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Returns null for null or for text that is not a Base64 picture.
	 */
	public static Bitmap convertStringToBitmap(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Bad Base64 makes decode throw IllegalArgumentException, caught below. Bytes that
			// decode but are no picture make decodeByteArray return null.
			byte[] bytes = Base64.decode(text, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Scales the bitmap so that its larger side is maxSize, keeping the aspect ratio.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
		// The factor maps the larger side to maxSize and scales up as well as down: 1000x500 with
		// maxSize 500 gives 0.5 and 500x250, while 100x50 gives 5.0 and also 500x250.
		float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap getScreenShot(View view) {
		// The view must already be laid out, because a width or height of zero makes createBitmap
		// throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A send intent carrying the bitmap itself, as FragmentCodeViewEdit.processIntent reads it.
	 */
	public static Intent getBitmapIntent(Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("bitmap/png");
		// The Bitmap goes in as a Parcelable extra under the key "bitmap", the key the reader has
		// to use.
		intent.putExtra("bitmap", bitmap);
		return intent;
	}

	public static File getAppFileDirectory(Context context) {
		// mkdirs does nothing when the directory already exists; the File is returned in either
		// case.
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.BACKUP_CODES_DIR);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Writes every stored code, one row each and no header, to the backup file.
	 */
	public static void outputCodes() throws IOException {
		File file = new File(getAppFileDirectory(instance), Constants.BACKUP_CODES_FILE);
		// FileWriter replaces any earlier backup file rather than appending to it.
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		writer.writeAll(ObjQR_Code.getQR_Codes_CSV(instance));
		writer.close();
	}

	public static void shareFile_Text(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// instance is the application context, so startChooser's FLAG_ACTIVITY_NEW_TASK is what
		// lets it start an activity.
		startChooser(instance, intent);
	}

	public void shareBitmap(Context context, Bitmap bitmap) {
		// Every call writes the same cache file, code.png, so each share replaces the image of the
		// one before.
		File file = new File(context.getExternalCacheDir(), "code.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// When the write fails, no chooser is shown.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startChooser(context, intent);
	}

	private static void startChooser(Context context, Intent intent) {
		Intent chooser = Intent.createChooser(intent, "Share");
		// A context that is not an activity can start an activity only in a new task, and callers
		// pass the application context here.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	public void reviewApp() {
		// A market: URI opens only in an app that handles it; with none installed, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void shareApp() {
		// The subject is empty and the link goes in the message body.
		shareFile_Text("", "Download this wearable app from the playstore\n\n" + Constants.APP_LINK);
	}

	public Intent getVoiceIntent() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		return intent;
	}

	public boolean isNumeric(String text) {
		try {
			// Accepts whatever Double.parseDouble accepts, such as "1e3", " 12 " or "NaN". A null
			// makes parseDouble throw NullPointerException, which is not caught here.
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Both ends are included.
	 */
	public static int getRandomNumber(int min, int max) {
		// The bound max - min + 1 is what includes max: min 1 and max 6 give a bound of 6 and
		// results 1 to 6. max below min makes nextInt throw IllegalArgumentException.
		return min + new Random().nextInt(max - min + 1);
	}

	/**
	 * A dialog listing the code's actions; the chosen one is done and the handler told.
	 */
	public AlertDialog codeOptions(final Context context, final ObjQR_Code objQR_code, boolean cancelable, final Handler handler) {
		// which indexes this array, and the handler gets that same index. Only the first three
		// items are matched by name; any other falls through to the send branch.
		final String[] actions = {Constants.LIST_ACTION_EDIT, Constants.LIST_ACTION_DELETE, Constants.LIST_ACTION_SHARE, Constants.LIST_ACTION_SEND};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(objQR_code.getTitle());
		builder.setCancelable(cancelable);
		builder.setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String action = actions[which];
				if (action.equals(Constants.LIST_ACTION_EDIT)) {
					Intent intent = new Intent("altezo.com.codewatch.HANDLE_NOTIFICATION");
					// MainActivity reads the code from this extra, and the cast on the next line
					// needs context to be a MainActivity.
					intent.putExtra(Constants.OBJ_QRCODE, objQR_code);
					((MainActivity) context).loadCodeViewEdit(intent, Constants.FRAGMENT_DISPLAY_STANDARD);
				} else if (action.equals(Constants.LIST_ACTION_DELETE)) {
					ObjQR_Code.deleteQRCode(context, objQR_code);
				} else if (action.equals(Constants.LIST_ACTION_SHARE)) {
					shareFile_Text(objQR_code.getTitle(), objQR_code.getData());
				} else {
					sendQrCode(objQR_code);
				}
				// The handler gets the chosen index after the action has run; for example 1 after
				// a delete.
				handler.sendEmptyMessage(which);
			}
		});
		return builder.create();
	}

	public void getGPS(Context context, int command) {
		new LocationService(context).requestLocationLookUp(command);
	}

	/**
	 * Puts the object, serialized into an asset, as the data item that WearService.onDataChanged
	 * reads.
	 */
	public void sendWearableData(ObjWearableData objWearableData) throws IOException {
		// Java serialization, so the reader needs the same ObjWearableData class to read the bytes
		// back, as loadObjectFromAsset does.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(objWearableData);
		out.close();

		String key = ObjWearableData.class.getName();
		// The path and the asset key are both the class's full name, so each call replaces the
		// same data item rather than adding another.
		PutDataMapRequest request = PutDataMapRequest.create("/" + key);
		request.getDataMap().putAsset(key, Asset.createFromBytes(bytes.toByteArray()));
		// The Task that putDataItem returns is not awaited, so failures after this point do not
		// reach the caller.
		Wearable.getDataClient(this).putDataItem(request.asPutDataRequest());
	}

	public Object loadObjectFromAsset(Asset asset) {
		try {
			// Tasks.await blocks until the asset's descriptor is ready and throws
			// IllegalStateException on the main thread. Any exception, that one included, makes
			// this method return null.
			ObjectInputStream in = new ObjectInputStream(Tasks.await(Wearable.getDataClient(this).getFdForAsset(asset)).getInputStream());
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the bundle's command and action as one message to each connected watch.
	 */
	public void sendMessage(Bundle bundle) {
		// A missing command reads as 0 and a missing action as the text "null". The receiver
		// splits at the first bar, as msgHandler does.
		final byte[] payload = (bundle.getInt(Constants.BUNDLE_COMMAND) + "|" + bundle.getString(Constants.BUNDLE_ACTION)).getBytes();
		// The node list arrives asynchronously. With no watch connected the loop sends nothing,
		// and the caller is not told.
		Wearable.getNodeClient(this).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				for (Node node : nodes) {
					Wearable.getMessageClient(MyApplication.this).sendMessage(node.getId(), Constants.START_ACTIVITY_PATH, payload);
				}
			}
		});
	}

	public void sendQrCode(ObjQR_Code objQR_code) {
		try {
			// The code goes both as its data string and as the whole object, with the list slot
			// null.
			sendWearableData(new ObjWearableData(Constants.CMD_SEND_CODE, objQR_code.getData(), objQR_code, null));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every stored code; showMessage tells the user when it has gone.
	 */
	public void sendQrCodeListToWearable(boolean showMessage) {
		try {
			// The list is read from storage at call time. The toast shows once the item has been
			// handed to the data client, not once the watch has it.
			sendWearableData(new ObjWearableData(Constants.CMD_SEND_CODES, null, null, ObjQR_Code.getQR_Codes(this)));
			if (showMessage) {
				MsgBox("Codes sent to the watch");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
