// Device stand-in for CameraX (not served by any registry): maps view coordinates onto the camera frame.
package androidx.camera.core;

public interface MeteringPointFactory {
    MeteringPoint createPoint(float x, float y);
}
