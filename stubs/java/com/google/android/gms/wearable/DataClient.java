// Stand-in for Google Play services' wearable DataClient: puts items on the in-process WearableLink.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataClient {
    DataClient() {}

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(WearableLink.put(request));
    }

    /**
     * Serves the asset's bytes from memory, not through a file descriptor as the library does.
     */
    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset.data));
    }

    public static class GetFdForAssetResponse {
        private final byte[] data;

        GetFdForAssetResponse(byte[] data) { this.data = data; }

        public InputStream getInputStream() { return new ByteArrayInputStream(data); }
    }
}
