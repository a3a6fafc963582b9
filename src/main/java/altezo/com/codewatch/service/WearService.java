/*
 * Listens for traffic from the wear device and routes it into MyApplication. A message on
 * Constants.START_ACTIVITY_PATH is turned into a string and given straight to the application's
 * msgHandler. A changed data item whose path is "/" plus ObjWearableData's class name is unpacked
 * from its asset into an ObjWearableData, and its command is dispatched. onStartCommand stores the
 * application and this instance; getWearService returns that static instance, which is null until
 * onStartCommand has run.
 */
package altezo.com.codewatch.service;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.objs.ObjWearableData;

/**
 * Receives messages and data changes sent from the wear device.
 */
public class WearService extends WearableListenerService {
  /**
   * Assigned only in onStartCommand; the callbacks below call getApplication() instead of reading
   * this field.
   */
  private MyApplication app;
  private boolean started=false;
  private static WearService wearService;
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    app = (MyApplication) getApplication();
    // Shared statically so getWearService can hand out the running instance; a later start
    // overwrites it.
    wearService=this;
    return START_NOT_STICKY;
  }

  public static WearService getWearService() {
    return wearService;
  }

  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    // Messages on any other path are ignored after the superclass call.
    super.onMessageReceived(messageEvent);

    if (messageEvent.getPath().equals(Constants.START_ACTIVITY_PATH)) {
      Log.i(WearService.class.getSimpleName(), "WEAR Data changed - MOBILE onMessageReceived()");
      // the message payload is passed on to the application's handler
      String action = new String(messageEvent.getData());
      Log.i(WearService.class.getSimpleName(), "onMessageReceived() - - " + action);
      // The handler's handleMessage is called directly, so it runs synchronously on this
      // callback's thread rather than being queued to the handler's looper.
      Message msg = new Message();
      msg.obj = action;
      ((MyApplication) getApplication()).msgHandler.handleMessage(msg);

      Log.i(WearService.class.getSimpleName(), "sending action " + action);
    }

  }

  @Override
  public void onDataChanged(DataEventBuffer dataEvents) {
    Log.i(WearService.class.getSimpleName(), "WEAR Data changed - MOBILE ");
    // Only TYPE_CHANGED events on the matching path are handled; deletions and other paths are
    // skipped.
    for (DataEvent event : dataEvents) {
      if (event.getType() == DataEvent.TYPE_CHANGED) {
        // DataItem changed
        if (event.getDataItem().getUri().getPath().equals("/" + ObjWearableData.class.getName())) {
          DataItem dataItem = event.getDataItem();
          DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
          Asset wearableDataAsset = dataMapItem.getDataMap().getAsset(ObjWearableData.class.getName());
          MyApplication app = (MyApplication) MyApplication.getContext();
          // The cast assumes the asset holds a serialized ObjWearableData, and the next line reads
          // its command.
          ObjWearableData objWearableData = (ObjWearableData) app.loadObjectFromAsset(wearableDataAsset);
          final int command = objWearableData.getCommand();

          // Only command Constants.CMD_ADD_GPS acts, asking the application for GPS with mode
          // GPS_COMMAND_SEND_COORDS. Zero, negative and other commands are ignored.
          if (command > 0) {
            switch (command) {
              case Constants.CMD_ADD_GPS:
               Toast.makeText(this,"Asking for GPS",Toast.LENGTH_LONG).show();
                ((MyApplication) getApplication()).getGPS(this, Constants.GPS_COMMAND_SEND_COORDS);
                break;

            }
          }
        }
      }
    }
  }
}
