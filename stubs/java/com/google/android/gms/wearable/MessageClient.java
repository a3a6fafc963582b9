// Stand-in for Google Play services' wearable MessageClient: sends over the in-process WearableLink.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    MessageClient() {}

    public Task<Void> sendMessage(String nodeId, String path, byte[] data) {
        WearableLink.send(path, data);
        return Tasks.forResult(null);
    }
}
