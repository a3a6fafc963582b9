// Stand-in for Google Play services' wearable NodeClient: one connected node, the watch.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.List;

public class NodeClient {
    NodeClient() {}

    public Task<List<Node>> getConnectedNodes() {
        Node watch = () -> WearableLink.WATCH_NODE;
        return Tasks.forResult(Collections.singletonList(watch));
    }
}
