// Stand-in for CameraX PreviewView: a FrameLayout that offers a SurfaceProvider and counts surface requests.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private int surfaceRequests;
    /**
     * Only counts each surface request and never provides a surface for it, unlike CameraX, whose
     * PreviewView answers every request with a surface to draw into.
     */
    private final Preview.SurfaceProvider surfaceProvider = request -> surfaceRequests++;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public int getSurfaceRequestCount() {
        return surfaceRequests;
    }
}
