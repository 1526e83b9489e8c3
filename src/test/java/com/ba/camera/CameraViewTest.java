/*
 * Checks CameraView the way the uni-app host uses it: the view is built from an SDK instance on a
 * Robolectric activity, load is fed JSON options, and every JS callback lands in answers in the
 * order it arrives. In these tests the back lens's frame is blue and the front lens's frame is
 * red, so one pixel shows which lens took it. Permission, capture, crop, torch and lifecycle calls
 * are made as the host would make them, and their effects are read through Robolectric shadows.
 */
package com.ba.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.Surface;
import android.view.ViewGroup;

import androidx.camera.core.Camera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ComponentActivity;
import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** CameraView as the uni-app host creates it, with its host view on the page. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ComponentActivity activity;
    private CameraView cameraView;
    /**
     * Every answer in the order it arrives; tests read them by index, so the count also shows
     * whether a call answered at all.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * The cast assumes each answer is a JSONObject.
     */
    private final UniJSCallback callback = data -> answers.add((JSONObject) data);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        cameraView = new CameraView(new UniSDKInstance(activity), null, null);
        activity.setContentView(cameraView.getHostView());
        // Idles so the host view is laid out before any test loads the camera.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Permission must be granted before onLoad, because load decides from it whether to start the
     * camera or to ask for permission. The idle then runs the camera start that load posted.
     */
    private void load(String options, boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        cameraView.onLoad(JSON.parseObject(options));
        shadowOf(getMainLooper()).idle();
    }

    private Camera boundCamera() throws Exception {
        // Null when nothing is bound, which is how several tests show that the camera did not
        // start or was released.
        return ProcessCameraProvider.getInstance(activity).get().boundCamera;
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    /** Takes a picture and returns the saved file's image. */
    private Bitmap takePicture(String options) {
        // Idles so the capture callback, posted through the executor, has answered before the last
        // answer is read.
        cameraView.takePicture(callback, JSON.parseObject(options));
        shadowOf(getMainLooper()).idle();
        JSONObject answer = answers.get(answers.size() - 1);
        assertEquals(true, answer.get("ok"));
        assertEquals("success", answer.get("msg"));
        return BitmapFactory.decodeFile(answer.getJSONObject("data").getString("path"));
    }

    /**
     * Loose thresholds leave room for JPEG changing the solid colour slightly.
     */
    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 50;
    }

    @Test
    public void loadWithCameraPermissionShowsBackLens() throws Exception {
        load("{}", true);

        assertNotNull(boundCamera());
        // A blue pixel at the preview's corner shows the back lens is streaming.
        assertTrue(isBlue(cameraView.getHostView().getBitmap().getPixel(0, 0)));
    }

    @Test
    public void loadWithoutCameraPermissionAsksForIt() throws Exception {
        load("{}", false);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 10011 is the request code CameraView asks with; onRequestPermissionsResult below must be
        // given the same code.
        assertEquals(10011, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(boundCamera());
    }

    @Test
    public void permissionDenialReportsToListenerAndGrantStartsCamera() throws Exception {
        load("{}", false);
        cameraView.setListener(callback);

        // Hands the denial back as the host would relay the system's answer.
        cameraView.onRequestPermissionsResult(10011, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("error", answers.get(0).get("action"));
        // The listener gets the same text that was shown as a toast.
        assertEquals(ShadowToast.getTextOfLatestToast(), answers.get(0).get("msg"));
        assertNull(boundCamera());
        // With no camera bound, the capture fails at once: the answer at index 1 has ok false.
        cameraView.takePicture(callback, JSON.parseObject("{path:'" + path("a.jpg") + "'}"));
        assertEquals(false, answers.get(1).get("ok"));

        cameraView.onRequestPermissionsResult(10011, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertNotNull(boundCamera());
        // A grant starts the camera but sends no answer, so the count stays at 2.
        assertEquals(2, answers.size());
        assertNotNull(takePicture("{path:'" + path("a.jpg") + "'}"));
    }

    @Test
    public void takePictureSavesJpegCroppedToScaleFlag() {
        load("{}", true);
        String path = path("a.jpg");

        // scaleFlag 1 gives a 9:16 crop. A 480 by 640 portrait frame is wider than 9:16, so its
        // width is cut to round(640 × 9 / 16) = 360, giving 360 by 640.
        Bitmap picture = takePicture("{path:'" + path + "', scaleFlag:1}");
        assertEquals(path, answers.get(0).getJSONObject("data").getString("path"));
        assertEquals(9f / 16, (float) picture.getWidth() / picture.getHeight(), 0.01f);
        assertTrue(isBlue(picture.getPixel(0, 0)));
        // Loading with {} leaves beep, vibration and toast off, so none of them happens.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        assertNull(ShadowToast.getTextOfLatestToast());

        // scaleFlag 3 gives a square. On a 480 by 640 frame the width is kept and the height is
        // cut to 480.
        picture = takePicture("{path:'', scaleFlag:3}");
        assertEquals(picture.getWidth(), picture.getHeight());
        String saved = answers.get(1).getJSONObject("data").getString("path");
        // With an empty path, the file is named temp_ plus a suffix in the external files folder.
        assertTrue(saved.startsWith(activity.getExternalFilesDir("") + "/temp_"));
    }

    @Test
    public void takePictureAnswersErrorsAndIgnoresOverlappingCalls() {
        load("{}", true);

        // A null scaleFlag answers with exactly ok false and msg error, with no data.
        cameraView.takePicture(callback, JSON.parseObject("{scaleFlag:null}"));
        assertEquals(JSON.parseObject("{ok:false, msg:'error'}"), answers.get(0));

        // The second call comes while the first is still pending, so it is dropped without an
        // answer or a file.
        cameraView.takePicture(callback, JSON.parseObject("{path:'" + path("a.jpg") + "'}"));
        cameraView.takePicture(callback, JSON.parseObject("{path:'" + path("b.jpg") + "'}"));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, answers.size());
        // Two answers, the error above and a.jpg, and no b.jpg show that the overlapping call did
        // nothing.
        assertFalse(new File(path("b.jpg")).exists());

        // The folder does not exist, so opening the file fails and the capture reports an error.
        cameraView.takePicture(callback, JSON.parseObject("{path:'" + path("missing/c.jpg") + "'}"));
        shadowOf(getMainLooper()).idle();
        assertEquals(false, answers.get(2).get("ok"));
        // The error message includes the failing path, so it contains the folder name.
        assertTrue(answers.get(2).getString("msg").contains("missing"));
    }

    @Test
    public void savedPictureBeepsVibratesAndToastsWhenLoadTurnsThemOn() {
        // The toast option is read under the key isToast.
        load("{isShowBeep:true, isShowVibrate:true, isToast:true}", true);
        String path = path("a.jpg");

        takePicture("{path:'" + path + "'}");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        // The toast shows the saved file's path.
        assertEquals(path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takePictureWithCropAnswersWithCroppedFile() {
        load("{}", true);
        String path = path("a.jpg");

        cameraView.takePicture(callback, JSON.parseObject("{path:'" + path + "', isCrop:true}"));
        shadowOf(getMainLooper()).idle();
        // With isCrop, CameraView answers only after the crop screen returns its result.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // A cancelled crop sends no answer.
        cameraView.onActivityResult(crop.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(answers.isEmpty());

        // Setting the time to 0 makes a later rewrite by the crop visible through lastModified.
        new File(path).setLastModified(0);
        // The click on the crop screen's first content view produces the result code and intent
        // passed back below.
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        cameraView.onActivityResult(crop.requestCode, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        assertEquals(path, answers.get(0).getJSONObject("data").getString("path"));
        // The answer keeps the original path, and the file there has been rewritten with the
        // cropped image.
        assertTrue(new File(path).lastModified() > 0);
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void switchCameraTurnsToFrontLens() {
        load("{}", true);

        // switchCamera accepts null options.
        cameraView.switchCamera(callback, null);
        assertEquals(true, answers.get(0).get("ok"));
        int pixel = takePicture("{path:'" + path("a.jpg") + "'}").getPixel(0, 0);
        // A red corner shows the front lens took the picture.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
    }

    @Test
    public void lightTurnsTorchOnAndOffAndRepeatedCallsSendNothing() throws Exception {
        load("{}", true);
        // TorchState: 1 on, 0 off.
        LiveData<Integer> torch = boundCamera().getCameraInfo().getTorchState();

        cameraView.openLight(callback);
        assertEquals(1, (int) torch.getValue());
        cameraView.closeLight(callback);
        assertEquals(0, (int) torch.getValue());
        // Turns the torch on without going through CameraView. The next closeLight still answers
        // but leaves the torch on, so CameraView goes by its own record of the light and skips a
        // close it thinks is already done.
        boundCamera().getCameraControl().enableTorch(true);
        cameraView.closeLight(callback);
        assertEquals(1, (int) torch.getValue());
        // One answer for each of the three calls, including the skipped close.
        assertEquals(3, answers.size());
    }

    @Test
    public void activityEventsDriveRotationListenerAndDestroyReleasesCamera() throws Exception {
        SensorManager sensorManager = activity.getSystemService(SensorManager.class);
        // Adds an accelerometer so the rotation listener has a sensor to register with.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        load("{}", true);

        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        cameraView.onActivityPause();
        // Pause unregisters the listener and resume registers it again.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        cameraView.onActivityResume();
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        cameraView.onActivityPause();

        // The display is turned and the listener is told, so captures now follow rotation 90.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        cameraView.mRotationListener.onOrientationChanged(90);
        // At rotation 90 the stub frame is 640 by 480, so the picture comes out wider than tall.
        Bitmap picture = takePicture("{path:'" + path("a.jpg") + "', scaleFlag:5}");
        assertTrue(picture.getWidth() > picture.getHeight());

        cameraView.onActivityDestroy();
        // Destroy unbinds the lens, and the preview then has no frame.
        assertNull(boundCamera());
        assertNull(cameraView.getHostView().getBitmap());
    }
}
