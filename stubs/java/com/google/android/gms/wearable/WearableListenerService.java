// Stand-in for Google Play services' WearableListenerService: receives what the WearableLink
// delivers while created (onCreate to onDestroy).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        WearableLink.services.add(this);
    }

    @Override
    public void onDestroy() {
        WearableLink.services.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onDataChanged(DataEventBuffer dataEvents) {}

    public void onMessageReceived(MessageEvent messageEvent) {}
}
