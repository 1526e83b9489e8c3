// Device stand-in for CameraX (not served by any registry): streams the bound camera's frame to a view.
package androidx.camera.core;

public class Preview extends UseCase {
    private SurfaceProvider mSurfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
        surfaceProvider.onCameraChanged(mCamera);
    }

    @Override
    public void setCamera(Camera camera) {
        super.setCamera(camera);
        if (mSurfaceProvider != null) {
            mSurfaceProvider.onCameraChanged(camera);
        }
    }

    public interface SurfaceProvider {
        /** The camera now streaming, or null when nothing streams. */
        void onCameraChanged(Camera camera);
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
