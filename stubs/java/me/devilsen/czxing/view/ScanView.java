// Stand-in for the czxing camera scanner library (a camera device, not servable here): the scan
// view opens the device camera (android.hardware.Camera) with its preview on a SurfaceView child,
// decodes each preview frame for a QR code with ZXing core while scanning, reports each frame's
// brightness, and hands the first code found to the scan listener on the main thread.
package me.devilsen.czxing.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.devilsen.czxing.code.BarcodeFormat;

public class ScanView extends FrameLayout {
    private static final String TAG = "ScanView";
    /** A frame whose mean luminance (0-255) is below this is dark. */
    private static final int DARK_LUMINANCE = 60;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private Camera camera;
    private ScanListener scanListener;
    private ScanListener.AnalysisBrightnessListener brightnessListener;
    private boolean scanning;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            hasSurface = true;
            startPreview();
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
            if (!scanning) {
                return;
            }
            // NV21: the first width*height bytes are the luminance
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (brightnessListener != null) {
                long sum = 0;
                for (int i = 0; i < size.width * size.height; i++) {
                    sum += data[i] & 0xFF;
                }
                brightnessListener.onAnalysisBrightness(sum / ((long) size.width * size.height) < DARK_LUMINANCE);
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false);
            final Result result;
            try {
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException | ChecksumException | FormatException e) {
                return; // keep scanning
            } finally {
                reader.reset();
            }
            scanning = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanListener != null) {
                        // Every code is reported as QR_CODE in this stub, since only a QR reader
                        // runs; czxing's own scanner also reads other formats such as CODE_128.
                        scanListener.onScanSuccess(result.getText(), BarcodeFormat.QR_CODE);
                    }
                }
            });
        }
    };

    public ScanView(Context context) {
        super(context);
        addPreview(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPreview(context);
    }

    private void addPreview(Context context) {
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void setAnalysisBrightnessListener(ScanListener.AnalysisBrightnessListener listener) {
        this.brightnessListener = listener;
    }

    /**
     * Opens the camera; its preview starts once the surface exists.
     */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
        }
        if (camera == null) {
            if (scanListener != null) {
                scanListener.onOpenCameraError();
            }
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            Log.e(TAG, "set preview display failed", e);
            closeCamera();
            if (scanListener != null) {
                scanListener.onOpenCameraError();
            }
            return;
        }
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public void closeCamera() {
        scanning = false;
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void onDestroy() {
        closeCamera();
        scanListener = null;
        brightnessListener = null;
    }
}
