// Device stand-in for CameraX (not served by any registry): what a camera can be bound to.
package androidx.camera.core;

public abstract class UseCase {
    Camera mCamera;

    /** Called by the provider with the camera this is bound to, or null when it is unbound. */
    public void setCamera(Camera camera) {
        mCamera = camera;
    }
}
