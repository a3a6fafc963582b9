// Stand-in only (no Play services counterpart): the in-process link to the paired watch, which runs
// this same app. Records what was sent and delivers it on the main looper to live listener services.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * put and send record before posting delivery; each data delivery gets a fresh single-event
 * DataEventBuffer of TYPE_CHANGED.
 */
public final class WearableLink {
    public static final String LOCAL_NODE = "local";
    public static final String WATCH_NODE = "watch";
    public static final List<DataItem> dataItems = new CopyOnWriteArrayList<>();
    public static final List<MessageEvent> messages = new CopyOnWriteArrayList<>();
    public static final List<WearableListenerService> services = new CopyOnWriteArrayList<>();

    private WearableLink() {}

    static final class Item implements DataItem {
        private final Uri uri;
        final DataMap dataMap;

        Item(Uri uri, DataMap dataMap) {
            this.uri = uri;
            this.dataMap = dataMap;
        }

        @Override public Uri getUri() { return uri; }
    }

    static DataItem put(PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE).path(request.path).build();
        Item item = new Item(uri, request.dataMap);
        dataItems.add(item);
        DataEvent event = new DataEvent() {
            @Override public int getType() { return TYPE_CHANGED; }

            @Override public DataItem getDataItem() { return item; }
        };
        post(() -> {
            for (WearableListenerService service : services) {
                service.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
            }
        });
        return item;
    }

    static void send(String path, byte[] data) {
        byte[] bytes = data == null ? new byte[0] : data.clone();
        MessageEvent event = new MessageEvent() {
            @Override public String getPath() { return path; }

            @Override public byte[] getData() { return bytes; }
        };
        messages.add(event);
        post(() -> {
            for (WearableListenerService service : services) service.onMessageReceived(event);
        });
    }

    /**
     * Play services calls listener services on a background thread; this stub runs them on the
     * main thread.
     */
    private static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
