// Device stand-in for CameraX (not served by any registry): zoom, torch and focus of one lens.
package androidx.camera.core;

public class CameraControl {
    private final CameraInfo mCameraInfo;
    /** The point the last focus and metering action was given, null before the first. */
    public MeteringPoint focusPoint;

    CameraControl(CameraInfo cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    public void setZoomRatio(float ratio) {
        mCameraInfo.mZoomState.setValue(new ZoomState(ratio));
    }

    public void enableTorch(boolean torch) {
        mCameraInfo.mTorchState.setValue(torch ? 1 : 0);
    }

    public void startFocusAndMetering(FocusMeteringAction action) {
        focusPoint = action.mPoint;
    }
}
