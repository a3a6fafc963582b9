// Stand-in for the wearable support library's WatchViewStub: inflates its rectLayout into itself at
// once and then reports that to its OnLayoutInflatedListener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public WatchViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int layout = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            // Unlike the library's WatchViewStub, which picks rectLayout or roundLayout by screen
            // shape, this stub only ever inflates rectLayout.
            if (name.substring(name.indexOf(':') + 1).equals("rectLayout")) {
                layout = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
            inflated = true;
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated && listener != null) listener.onLayoutInflated(this);
    }
}
