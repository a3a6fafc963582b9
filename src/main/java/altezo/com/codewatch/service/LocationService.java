package altezo.com.codewatch.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.objs.ObjGeoInfo;
import altezo.com.codewatch.objs.ObjWearableData;
import altezo.com.codewatch.unused.Activity_New_Edit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Location listener whose fix lives in static fields, so every instance and getLocation() read and
 * overwrite the same coordinates. The constructor's Context is used for system services and to
 * reach MyApplication.
 */
public class LocationService extends Service implements LocationListener {

  public static double _lat;
  public static double _long;
  private boolean locationSet = false;
  private LocationManager lm;
  private int iCommand;
  private Context context;

  public LocationService(Context context) {
    this.context = context;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onLocationChanged(Location location) {
    _lat = location.getLatitude();
    _long = location.getLongitude();
    // A fix with either coordinate exactly zero is treated as no fix: locationSet goes false and
    // nothing is forwarded.
    if (_lat != 0 && _long != 0) {
      locationSet = true;
      // One fix answers the look-up, so the listener is removed here.
      ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
      ObjGeoInfo objGeoInfo = new ObjGeoInfo("data", _lat, _long, "location", true);
      // iCommand comes from requestLocationLookUp. Constants.GPS_COMMAND_MSGBOX posts the fix
      // to the Activity_New_Edit.geoInfo handler, GPS_COMMAND_SEND_COORDS sends it to the wearable
      // as command CMD_SEND_GPS, and any other value only updates the fields.
      switch (iCommand) {
        case Constants.GPS_COMMAND_MSGBOX:
          Message msg = new Message();
          msg.obj = objGeoInfo;
          Activity_New_Edit.geoInfo.sendMessage(msg);
          break;
        case Constants.GPS_COMMAND_SEND_COORDS:
          // Send location data to wearable
          ObjWearableData objWearableData = new ObjWearableData(Constants.CMD_SEND_GPS, null, objGeoInfo, null);
          MyApplication app = (MyApplication) context.getApplicationContext();
          if (objWearableData != null) {
            try {
              app.sendWearableData(objWearableData);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          break;
      }
    } else {
      locationSet = false;
    }
  }

  @Override
  public void onStatusChanged(String s, int i, Bundle bundle) {

  }

  @Override
  public void onProviderEnabled(String s) {

  }

  @Override
  public void onProviderDisabled(String s) {

  }

  public void requestSingleUpdate() {
    lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
  }

  public void requestLocationLookUp(int iCommand) {
    this.iCommand = iCommand;
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Fires at most every 5000 ms and only after 10 m of movement. onLocationChanged removes the
    // listener after the first non-zero fix, so the iCommand dispatch runs once.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10f, this);
  }

  /**
   * Returns 0,0 before any fix. It also posts to the Activity_New_Edit handler as a side effect.
   */
  public static ObjGeoInfo getLocation() {
    ObjGeoInfo objGeoInfo = new ObjGeoInfo("data", _lat, _long, "location", true);
    Message msg = new Message();
    msg.obj = objGeoInfo;
    Activity_New_Edit.geoInfo.sendMessage(msg);
    return objGeoInfo;
  }

  /**
   * Only the first geocoder match is used. With no match or an IOException, the coordinates and
   * locationSet stay as they were.
   */
  public void setLatLongFromZip(Context context, String zipCode) {
    Geocoder geocoder = new Geocoder(context);

    try {
      List<Address> addresses = geocoder.getFromLocationName(zipCode, 1);
      if (addresses != null && !addresses.isEmpty()) {
        Address address = addresses.get(0);
        _lat = address.getLatitude();
        _long = address.getLongitude();
        locationSet=true;
      }
    } catch (IOException e) {

    }
  }

  /**
   * Reverse-geocodes to a postal code, stores it in Constants.zip, then geocodes that code. The
   * stored coordinates end up as the postal code's, not the ones passed in. An address without a
   * postal code changes nothing. The parameters shadow the static fields.
   */
  public void setPostalCode(Activity activity, double _lat, double _long) throws IOException {
    Geocoder gCoder = new Geocoder(activity);
    ArrayList<Address> addresses = (ArrayList<Address>) gCoder.getFromLocation(_lat, _long, 1);
    if (addresses != null && addresses.size() > 0 && addresses.get(0).getPostalCode() != null) {
      //Query Success!
      String postalCode = addresses.get(0).getPostalCode();
      Constants.zip = postalCode;
      setLatLongFromZip(activity,postalCode);
    }
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return flags;
  }

}
