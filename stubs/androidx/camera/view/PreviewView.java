// Device stand-in for CameraX (not served by any registry): shows the streaming camera's frame, filling
// the view and cropped at its centre.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Rational;
import android.widget.FrameLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private Camera mCamera;

    public PreviewView(Context context) {
        super(context);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return camera -> mCamera = camera;
    }

    /** The frame as shown, at the view's size, or null when nothing streams to the view. */
    public Bitmap getBitmap() {
        if (mCamera == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap shown = mCamera.frame(getDisplay().getRotation(), new Rational(getWidth(), getHeight()));
        return Bitmap.createScaledBitmap(shown, getWidth(), getHeight(), true);
    }

    /** The frame is 4:3, portrait at ROTATION_0 and ROTATION_180, and fills the view cropped at its centre. */
    public MeteringPointFactory getMeteringPointFactory() {
        return (x, y) -> {
            float frameAspect = getDisplay().getRotation() % 2 == 0 ? 3f / 4 : 4f / 3;
            float viewAspect = (float) getWidth() / getHeight();
            float shownWidth = Math.min(1f, viewAspect / frameAspect);
            float shownHeight = Math.min(1f, frameAspect / viewAspect);
            return new MeteringPoint(0.5f + (x / getWidth() - 0.5f) * shownWidth,
                    0.5f + (y / getHeight() - 0.5f) * shownHeight);
        };
    }
}
