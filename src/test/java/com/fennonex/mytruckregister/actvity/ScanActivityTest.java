/*
 * Covers the three ways a code reaches ScanResultActivity: a camera preview frame on
 * ScanActivity's ScanView, an image picked from the album, and a frame on SimpleCaptureActivity.
 * It also covers how invalid, unreadable and empty scans are reported. setUp grants camera and
 * storage permissions before building ScanActivity. createSurface fires the preview surface
 * callbacks and returns the camera from the owner's private camera field. sendFrame pushes a
 * synthetic NV21 frame through the shadow camera and idles the main looper so posted results run.
 * Scanner codes are built with TestSupport.qrText and SCAN_KEY; capture-screen codes use
 * CAPTURE_KEY.
 */
package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.TestSupport;
import com.fenrefen.simplestyledialog.NoOKStyleDialog;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import io.github.mitalor.qrcodelib.CaptureActivity;
import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.view.ScanView;

/** Scanning by camera, from the album and on the capture screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Holds the generated album image; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<ScanActivity> controller;
    private ScanActivity scanner;

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitStandIn();
        // Granted before the build, so the activity already holds the permissions when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        scanner = controller.get();
    }

    /**
     * Checks that ScanResultActivity is started next and that the field string arrives unchanged
     * as return_value.
     */
    private static void assertOpensResult(Activity from, String fields) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(fields, next.getStringExtra("return_value"));
    }

    /** Creates the surface of the view's preview as a device would, and returns the open camera. */
    private static Camera createSurface(SurfaceView view, Class<?> ownerType, Object owner) throws Exception {
        // Robolectric's holder keeps the callbacks the view registered. Calling surfaceCreated on
        // each one mimics the system creating the surface, which opens the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Both ScanView and CaptureActivity keep their Camera in a private field named camera.
        Field cameraField = ownerType.getDeclaredField("camera");
        cameraField.setAccessible(true);
        return (Camera) cameraField.get(owner);
    }

    /** Sends the camera an NV21 preview frame: grey, with the QR code of the text in a corner when given. */
    private static void sendFrame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution. A
        // 640x480 preview, for example, needs 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 everywhere gives mid-grey luma and neutral chroma: a frame with nothing to decode.
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            // The code's side is the smaller preview dimension so it fits. Only luma bytes are
            // written, so the chroma stays neutral.
            BitMatrix code = TestSupport.qrCode(text, Math.min(size.width, size.height));
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Pixels outside the code's matrix are written white, giving the code a quiet
                    // zone on its open sides.
                    boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                    nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
        }
        // Passes the frame to the preview callback the scanner registered, then idles the main
        // looper so work posted there runs.
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera scannerCamera() throws Exception {
        ScanView scanView = scanner.findViewById(R.id.surface_customize_view_scan);
        // The preview SurfaceView is the ScanView's first child.
        return createSurface((SurfaceView) scanView.getChildAt(0), ScanView.class, scanView);
    }

    @Test
    public void cameraFrameWithValidCodeOpensResultScreen() throws Exception {
        Camera camera = scannerCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        sendFrame(camera, null);
        // A blank frame starts nothing and leaves the scanner open.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());

        String fields = TestSupport.fields("VIN001", "DEV001", TestSupport.SERVER_IP);
        sendFrame(camera, TestSupport.qrText(TestSupport.SCAN_KEY, fields));
        assertOpensResult(scanner, fields);
        // A valid code finishes the scanner after opening the result screen.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void pausingReleasesCameraAndResumingReopensIt() throws Exception {
        Camera camera = scannerCamera();
        // Pausing releases the camera. Resuming opens a different Camera object, which the test
        // reaches by firing surfaceCreated again.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        Camera reopened = scannerCamera();
        assertNotSame(camera, reopened);
        assertTrue(shadowOf(reopened).isPreviewing());
    }

    @Test
    public void codeWithSevenFieldsIsInvalid() throws Exception {
        // A correctly keyed code whose payload has seven #-separated fields is reported as
        // invalid.
        scanner.onScanSuccess(TestSupport.qrText(TestSupport.SCAN_KEY, "a#b#c#d#e#f#g#"), BarcodeFormat.QR_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogText().contains(scanner.getString(R.string.check_qr_code_invalid_txt)));
    }

    @Test
    public void invalidCodeFromScannerThreadShowsDialogAndFreesThread() throws Exception {
        String text = TestSupport.qrText(TestSupport.SCAN_KEY, "a#b#c#d#e#f#g#");
        // Calls onScanSuccess off the main thread, as a scanner would. It must return without
        // waiting on the main thread so the join ends; the dialog appears only after the looper
        // idles.
        Thread worker = new Thread(() -> scanner.onScanSuccess(text, BarcodeFormat.QR_CODE));
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogText().contains(scanner.getString(R.string.check_qr_code_invalid_txt)));
    }

    @Test
    public void dialogNeverShownCanBeDismissed() {
        // Dismissing a NoOKStyleDialog that was never shown must not throw.
        new NoOKStyleDialog(scanner).dismiss();
    }

    @Test
    public void undecryptableCodeIsNotProduction() {
        // Text that is not hex cannot be read with the key, so the not-production message is
        // shown.
        scanner.onScanSuccess("not a hex code", BarcodeFormat.QR_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogText().contains(scanner.getString(R.string.check_qr_code_is_not_production_txt)));
    }

    @Test
    public void emptyScanToastsThenCloses() {
        // Empty text shows the scan_failed toast at once. The scanner finishes only after a delay
        // between 1.9 and 2.1 seconds of looper time.
        scanner.onScanSuccess("", BarcodeFormat.QR_CODE);
        assertEquals(scanner.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(!scanner.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(scanner.isFinishing());
    }

    /**
     * Native graphics mode gives bitmaps real pixels, so the picked image can be decoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumImageOfValidCodeOpensResultScreen() throws Exception {
        String fields = TestSupport.fields("VIN002", "DEV002", TestSupport.SERVER_IP);
        scanner.findViewById(R.id.choose_qrcode_from_alburm_btn).performClick();
        // The album button starts ACTION_PICK for a result. The test answers it with the URI of a
        // generated QR image.
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Intent picked = new Intent().setData(TestSupport.galleryUri(TestSupport.qrImage(folder.getRoot(), TestSupport.qrText(TestSupport.SCAN_KEY, fields))));
        // Delivering the result decodes the image and opens ScanResultActivity with the same
        // fields.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertOpensResult(scanner, fields);
    }

    @Test
    public void captureScreenFrameWithValidCodeOpensResultScreen() throws Exception {
        SimpleCaptureActivity capture = Robolectric.buildActivity(SimpleCaptureActivity.class).setup().get();
        // The preview view comes from the qrcodelib layout. The camera field is declared on
        // CaptureActivity, which SimpleCaptureActivity extends, so the reflective lookup uses that
        // class.
        Camera camera = createSurface((SurfaceView) capture.findViewById(io.github.mitalor.qrcodelib.R.id.capture_preview), CaptureActivity.class, capture);
        String fields = TestSupport.fields("VIN003", "DEV003", TestSupport.SERVER_IP);
        // The capture screen reads codes built with CAPTURE_KEY, not SCAN_KEY.
        sendFrame(camera, TestSupport.qrText(TestSupport.CAPTURE_KEY, fields));
        assertOpensResult(capture, fields);
    }
}
