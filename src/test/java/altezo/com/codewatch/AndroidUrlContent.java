package altezo.com.codewatch;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * As on Android, a picture's URL content is its stream (the host JDK gives an image producer, which
 * ViewImageView's cast to InputStream rejects). Installed once per JVM, before any picture is fetched.
 */
final class AndroidUrlContent {
    static void install() {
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
