// Stand-in for Google Play services' wearable Node.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
