package com.ba.camera;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.core.app.ComponentActivity;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: does the uni-app host's part for a page with a camera-view and prints what
 * each callback receives. Run: mvn -q test -Dtest=CameraViewExample [-Dload=JSON] [-Dpicture=JSON]
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewExample {

    private static UniJSCallback print(String method) {
        return data -> System.out.println(method + ": " + data);
    }

    @Test
    public void run() {
        ComponentActivity page = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The user allows the camera.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraView cameraView = new CameraView(new UniSDKInstance(page), null, null);
        page.setContentView(cameraView.getHostView());
        shadowOf(getMainLooper()).idle();

        cameraView.onLoad(JSON.parseObject(System.getProperty("load", "{}")));
        cameraView.setListener(print("listener"));
        shadowOf(getMainLooper()).idle();
        cameraView.takePicture(print("takePicture"), JSON.parseObject(System.getProperty("picture", "{}")));
        shadowOf(getMainLooper()).idle();
        cameraView.switchCamera(print("switchCamera"), null);
        cameraView.openLight(print("openLight"));
        cameraView.closeLight(print("closeLight"));
    }
}
