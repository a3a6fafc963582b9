// Stand-in for Google Play services' wearable Asset: holds its bytes.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) { this.data = data; }

    public static Asset createFromBytes(byte[] assetData) {
        if (assetData == null) throw new IllegalArgumentException("Asset data cannot be null");
        return new Asset(assetData.clone());
    }
}
