// Device stand-in for CameraX (not served by any registry): the device's cameras, one per lens, each
// with its own colour so that a picture shows which lens took it.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Color;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessCameraProvider {
    private static ProcessCameraProvider sInstance;
    private final Context mApplication;
    private final Camera mBackCamera = new Camera(Color.BLUE);
    private final Camera mFrontCamera = new Camera(Color.RED);
    private final List<UseCase> mBound = new ArrayList<>();
    /** The camera the use cases are bound to, null while nothing is bound. */
    public Camera boundCamera;

    private ProcessCameraProvider(Context application) {
        mApplication = application;
    }

    /** One provider per application, that is per process. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new ProcessCameraProvider(application);
        }
        return Futures.immediateFuture(sInstance);
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        Integer lensFacing = cameraSelector.getLensFacing();
        boundCamera = lensFacing != null && lensFacing == CameraSelector.LENS_FACING_FRONT ? mFrontCamera : mBackCamera;
        for (UseCase useCase : useCases) {
            useCase.setCamera(boundCamera);
        }
        mBound.addAll(Arrays.asList(useCases));
        return boundCamera;
    }

    public void unbindAll() {
        for (UseCase useCase : mBound) {
            useCase.setCamera(null);
        }
        mBound.clear();
        boundCamera = null;
    }
}
