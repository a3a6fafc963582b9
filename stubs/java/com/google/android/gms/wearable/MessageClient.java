// Stand-in for Google Play services' wearable MessageClient: sends over the in-process WearableLink.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
  MessageClient() {}

  public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
    return Tasks.forResult(WearableLink.send(path, data));
  }
}
