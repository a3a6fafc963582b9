/*
 * Handles proximity-alert broadcasts. It reads an ObjQR_Code stored under the extra "ObjQR_code"
 * and the LocationManager entering flag. On entry it hands the code to the application's
 * sendQrCode; on exit it only shows a farewell toast.
 */
package altezo.com.codewatch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.objs.ObjQR_Code;

public class ProximityIntentReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    String key = LocationManager.KEY_PROXIMITY_ENTERING;

    ObjQR_Code objQR_code=null;

    // When the extra is absent, objQR_code stays null, so the entering branch reports that with a
    // toast instead of sending anything.
    if (intent.getSerializableExtra("ObjQR_code")!=null){
      objQR_code = (ObjQR_Code) intent.getSerializableExtra("ObjQR_code");
    }
    else{
      Toast.makeText(context, "intent.getSerializableExtra =null", Toast.LENGTH_LONG).show();
    }

    // The default of false means an intent without KEY_PROXIMITY_ENTERING is treated as leaving
    // the area.
    boolean entering = intent.getBooleanExtra(key, false);

    if (entering) {
      if(objQR_code!=null){
        Toast.makeText(context, "objQR_code!=null", Toast.LENGTH_LONG)
                .show();
        MyApplication app = (MyApplication) context.getApplicationContext();
        app.sendQrCode(objQR_code);
      }
      else{
        Toast.makeText(context, "objQR_code==null", Toast.LENGTH_LONG).show();
      }
      Toast.makeText(context, "Welcome to my Area", Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(context, "Thank you for visiting my Area,come back again!!", Toast.LENGTH_LONG).show();
    }

  }
}
