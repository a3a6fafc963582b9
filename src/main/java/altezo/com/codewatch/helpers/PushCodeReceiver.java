/*
 * Turns a push broadcast into a system notification. It parses the JSON in the "com.parse.Data"
 * extra and builds an ObjQR_Code from its fields. That object is put on an intent that opens
 * Activity_New_Edit when the notification is tapped. Every key read in onReceive is required: if
 * one is missing, getString throws JSONException, which is logged, and no notification is shown.
 * The fields are overwritten on each broadcast.
 */
package altezo.com.codewatch.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import altezo.com.codewatch.R;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.unused.Activity_New_Edit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCodeReceiver extends BroadcastReceiver {

	private static final String TAG = "PushCodeReceiver";

	private String alertMsg;
	String alertTitle;
	private String type;
	private String sender;
	private String title;
	private String category;
	private String data;
	private String dataBitmap;

	NotificationCompat.Builder mBuilder;

	/**
	 * Every push uses id 1, so a new notification replaces the one still showing.
	 */
	int mNotificationId = 1;

	Uri notifySound;
	Intent resultIntent;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// The payload must be a JSON object string in the "com.parse.Data" extra.
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));

			alertTitle = json.getString("alertTitle");
			alertMsg = json.getString("alertMsg");
			type = json.getString("type");
			sender = json.getString("sender");
			title = json.getString("_title");
			category = json.getString("category");
			data = json.getString("data");
			dataBitmap = json.getString("dataBitmap");

			
			// A push carries no colour or picture: white (the edit screen's default) and none.
			ObjQR_Code objQR_code = new ObjQR_Code(type, sender, title, category, data, dataBitmap,"#ffffffff", null);
			
			
			
			
			 notifySound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(alertTitle);
			mBuilder.setContentText(alertMsg);
			mBuilder.setSound(notifySound);
			mBuilder.setAutoCancel(true);

			resultIntent = new Intent(context, Activity_New_Edit.class);
			resultIntent.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");
			// Needed because the activity is started from a receiver context, not from an
			// activity.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			resultIntent.putExtra("ObjQR_code", objQR_code);


			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so a tap opens the newest code.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(mNotificationId, mBuilder.build());

		} catch (JSONException e) {
			Log.v("1Watch", e.toString());
		}
	}

}
