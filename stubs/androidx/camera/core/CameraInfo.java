// Device stand-in for CameraX (not served by any registry): the state of one lens.
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CameraInfo {
    final MutableLiveData<ZoomState> mZoomState = new MutableLiveData<>(new ZoomState(ZoomState.MIN_RATIO));
    /** TorchState: 1 on, 0 off. */
    final MutableLiveData<Integer> mTorchState = new MutableLiveData<>(0);

    public LiveData<ZoomState> getZoomState() {
        return mZoomState;
    }

    public LiveData<Integer> getTorchState() {
        return mTorchState;
    }
}
