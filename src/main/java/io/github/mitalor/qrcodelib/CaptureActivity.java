/*
 * Runs a QR scanner screen. The surface callback and onResume open the camera once a surface
 * exists. Each preview frame is decoded with a ZXing QRCodeReader, and the first decoded text is
 * posted to handleResult on the main thread. The resultFound flag and the removal of the preview
 * callback stop decoding after a hit, and reopening the camera clears the flag so scanning starts
 * over. onPause and onDestroy release the camera, and openCamera ignores repeat calls while a
 * camera is held.
 */
package io.github.mitalor.qrcodelib;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码界面：相机预览，逐帧用 ZXing 识别二维码，识别成功后把文本交给 handleResult()（主线程）。
 * Subclasses override handleResult().
 */
public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callback. onResume opens the camera only when the surface already exists;
     * otherwise surfaceCreated opens it later.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Once true, frames are skipped until openCamera clears it.
     */
    private boolean resultFound;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            hasSurface = true;
            openCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (resultFound) {
                return;
            }
            // 预览帧为 NV21，前 width*height 字节即亮度
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The crop covers the whole frame, with no horizontal reversal.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false);
            final Result result;
            try {
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException | ChecksumException | FormatException e) {
                return; // 继续扫描
            } finally {
                // Runs on both the success and the failure path, so the next frame starts from a
                // fresh reader state.
                reader.reset();
            }
            resultFound = true;
            // Removing the callback stops further frames from reaching the decoder while the
            // result is handled.
            camera.setPreviewCallback(null);
            // Posting to the main looper keeps handleResult on the main thread, whatever thread
            // delivers the frames.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResult(result.getText());
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_capture);
        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is freed before leaving the screen; onResume reopens it and scanning
        // restarts.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /**
     * 扫描结果，子类处理
     */
    protected void handleResult(String result) {
    }

    /**
     * Returns with camera still null when opening fails or there is no camera, leaving the screen
     * without a preview.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            return;
        }
        if (camera == null) {
            Log.e(TAG, "no camera");
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            Log.e(TAG, "set preview display failed", e);
            // A camera whose preview display can't be set is released, so the next call can try
            // again.
            releaseCamera();
            return;
        }
        // 每次打开相机重新开始扫描
        resultFound = false;
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before stopping, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
