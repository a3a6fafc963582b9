// Stand-in for Google Play services' Wearable entry point: clients bound to the in-process WearableLink.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private Wearable() {}

    public static DataClient getDataClient(Context context) { return new DataClient(); }

    public static MessageClient getMessageClient(Context context) { return new MessageClient(); }

    public static NodeClient getNodeClient(Context context) { return new NodeClient(); }
}
