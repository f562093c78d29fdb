package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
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
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import io.github.mitalor.qrcodelib.CaptureActivity;
import me.devilsen.czxing.code.BarcodeFormat;

/** J6 scan by camera, J7 scan from album, J8 the capture screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScanActivity scanner;

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        scanner = Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    private static void assertOpensResult(Activity from, String fields) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(fields, next.getStringExtra("return_value"));
    }

    @Test
    public void validCodeOpensResultScreen() throws Exception {
        String fields = TestSupport.fields("VIN001", "DEV001", TestSupport.SERVER_IP);
        scanner.onScanSuccess(TestSupport.qrText(TestSupport.SCAN_KEY, fields), BarcodeFormat.QR_CODE);
        assertOpensResult(scanner, fields);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void codeWithSevenFieldsIsInvalid() throws Exception {
        scanner.onScanSuccess(TestSupport.qrText(TestSupport.SCAN_KEY, "a#b#c#d#e#f#g#"), BarcodeFormat.QR_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogText().contains(scanner.getString(R.string.check_qr_code_invalid_txt)));
    }

    @Test
    public void undecryptableCodeIsNotProduction() {
        scanner.onScanSuccess("not a hex code", BarcodeFormat.QR_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogText().contains(scanner.getString(R.string.check_qr_code_is_not_production_txt)));
    }

    @Test
    public void emptyScanToastsThenCloses() {
        scanner.onScanSuccess("", BarcodeFormat.QR_CODE);
        assertEquals(scanner.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(!scanner.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(scanner.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumImageOfValidCodeOpensResultScreen() throws Exception {
        String fields = TestSupport.fields("VIN002", "DEV002", TestSupport.SERVER_IP);
        scanner.findViewById(R.id.choose_qrcode_from_alburm_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Intent picked = new Intent().setData(TestSupport.galleryUri(TestSupport.qrImage(folder.getRoot(), TestSupport.qrText(TestSupport.SCAN_KEY, fields))));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertOpensResult(scanner, fields);
    }

    @Test
    public void captureScreenFrameWithValidCodeOpensResultScreen() throws Exception {
        SimpleCaptureActivity capture = Robolectric.buildActivity(SimpleCaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) capture.findViewById(io.github.mitalor.qrcodelib.R.id.capture_preview)).getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field cameraField = CaptureActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(capture);

        String fields = TestSupport.fields("VIN003", "DEV003", TestSupport.SERVER_IP);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = TestSupport.qrCode(TestSupport.qrText(TestSupport.CAPTURE_KEY, fields), Math.min(size.width, size.height));
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensResult(capture, fields);
    }
}
