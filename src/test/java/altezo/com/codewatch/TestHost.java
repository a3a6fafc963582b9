package altezo.com.codewatch;

import com.google.android.gms.wearable.WearableLink;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * What every test starts from: an empty watch link, and a picture's URL content given as its stream,
 * as on Android (the host JDK gives an image producer, which ViewImageView's cast to InputStream
 * rejects; the factory can be set once per JVM, before any picture is fetched).
 */
final class TestHost {
    static void reset() {
        WearableLink.dataItems.clear();
        WearableLink.messages.clear();
        WearableLink.services.clear();
        try {
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }
}
