package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/**
 * Stand-in for CameraX's preview view (CameraX is not served here): a plain surface, dark grey
 * while a camera streams into it and transparent otherwise. No frames are drawn.
 */
public class PreviewView extends FrameLayout {
    private static final int STREAMING_COLOR = Color.DKGRAY;

    public enum ImplementationMode {
        PERFORMANCE,
        COMPATIBLE
    }

    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImplementationMode(ImplementationMode implementationMode) {
        this.implementationMode = implementationMode;
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return streaming -> setBackgroundColor(streaming ? STREAMING_COLOR : Color.TRANSPARENT);
    }
}
