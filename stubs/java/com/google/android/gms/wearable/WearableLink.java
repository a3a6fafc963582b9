// Stand-in only (no Play services counterpart): the in-process link to the paired watch, which runs
// this same app. Records what was sent and delivers it on the main looper to live listener services.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WearableLink {
  public static final String LOCAL_NODE = "local";
  public static final String WATCH_NODE = "watch";
  public static final List<DataItem> dataItems = new CopyOnWriteArrayList<>();
  public static final List<MessageEvent> messages = new CopyOnWriteArrayList<>();
  public static final List<WearableListenerService> services = new CopyOnWriteArrayList<>();
  private static final AtomicInteger requestIds = new AtomicInteger();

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

  static int send(String path, byte[] data) {
    int requestId = requestIds.incrementAndGet();
    byte[] bytes = data == null ? new byte[0] : data.clone();
    MessageEvent event = new MessageEvent() {
      @Override public String getPath() { return path; }

      @Override public byte[] getData() { return bytes; }

      @Override public String getSourceNodeId() { return LOCAL_NODE; }

      @Override public int getRequestId() { return requestId; }
    };
    messages.add(event);
    post(() -> {
      for (WearableListenerService service : services) service.onMessageReceived(event);
    });
    return requestId;
  }

  private static void post(Runnable delivery) {
    new Handler(Looper.getMainLooper()).post(delivery);
  }
}
