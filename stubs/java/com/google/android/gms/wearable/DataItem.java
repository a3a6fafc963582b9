// Stand-in for Google Play services' wearable DataItem.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();
}
