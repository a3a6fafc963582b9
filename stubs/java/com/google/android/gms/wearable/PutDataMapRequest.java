// Stand-in for Google Play services' PutDataMapRequest.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) { this.path = path; }

    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A path must start with a single / .");
        }
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() { return dataMap; }

    public PutDataRequest asPutDataRequest() { return new PutDataRequest(path, dataMap.copy()); }
}
