package com.fennonex.mytruckregister;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Shared test helpers: the stand-in service, the main looper and QR payloads. */
public final class TestSupport {

    /** The keys of ScanActivity and SimpleCaptureActivity. */
    public static final String SCAN_KEY = "YOUR_AES_KEY_PLACEHOLDER";
    public static final String CAPTURE_KEY = "AES_KEY_PLACEHOLDER_32_CHARACTER";
    public static final String SERVER_IP = "203.0.113.10";

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    private TestSupport() {
    }

    /**
     * Sends the JVM's web connections through a proxy at this port of this machine (a closed port:
     * no connection; a port that never answers: a call left pending), or directly with 0.
     * Returns the addresses asked for, in order. restoreRoute() undoes it.
     */
    public static List<URI> route(final int proxyPort) {
        final List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(proxyPort == 0 ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return asked;
    }

    public static void restoreRoute() {
        ProxySelector.setDefault(DIRECT);
    }

    /** A port of this machine that refuses connections. */
    public static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Waits until the stand-in service (started by the build) accepts connections. */
    public static void awaitStandIn() throws Exception {
        long end = System.currentTimeMillis() + 90_000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** A QR code's text: the upper-case hex of the AES/ECB encryption of the fields. */
    public static String qrText(String key, String fields) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(fields.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Fields as a device's QR code carries them: VIN#model#device id#CCID#server ip#port#link#ext. */
    public static String fields(String vin, String deviceId, String serverIp) {
        return vin + "#FM-460#" + deviceId + "#8960012345678901234#" + serverIp + "#8080#link#ext";
    }

    /** A value no earlier run has registered with the stand-in. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
    }

    /** Publishes an app version on the stand-in store page (its data file is read per request). */
    public static void publishVersion(String line) throws Exception {
        File store = new File(System.getProperty("stand-in.data"), "store.properties");
        Files.write(store.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> shownText(View view) {
        List<String> shown = new ArrayList<>();
        collectText(view, shown);
        return shown;
    }

    private static void collectText(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** What the latest dialog shows, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.join("|", shownText(dialog.getWindow().getDecorView()));
    }

    /** The QR code of the text as a square of modules: true is dark. */
    public static BitMatrix qrCode(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** A PNG file holding the QR code of the text (needs real bitmaps: GraphicsMode NATIVE). */
    public static File qrImage(File dir, String text) throws Exception {
        BitMatrix code = qrCode(text, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(dir, "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A content URI whose MediaStore DATA column is the file's path, as a gallery pick returns. */
    public static Uri galleryUri(final File file) {
        ShadowContentResolver.registerProviderInternal("test.gallery", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{file.getAbsolutePath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return Uri.parse("content://test.gallery/images/1");
    }

    /** Registers a truck with the stand-in service through the app's SOAP client; returns its answer. */
    public static String registerTruck(String vehicleNo, String vin, String deviceId, String driverPhone) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", "fn_AddTruckAccountInfo");
        String[][] values = {{"VehicleNo", vehicleNo}, {"DeviceID", deviceId}, {"VIN", vin}, {"DriverName", "Ali"},
                {"DriverPhone", driverPhone}, {"CompanyName", unique("Fleet ")}, {"CompanyRegisterNo", unique("RC-")},
                {"ContactPerson1", "Siti"}, {"ContactPhone1", "0112223333"}, {"ServerIP", SERVER_IP}, {"Port", "8080"}};
        for (String[] value : values) {
            PropertyInfo property = new PropertyInfo();
            property.setType(String.class);
            property.setName(value[0]);
            property.setValue(value[1]);
            request.addProperty(property);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        new HttpTransportSE("https://www.truckconnect.example/AppWebService/Service1.asmx", 40000)
                .call("http://tempuri.org/fn_AddTruckAccountInfo", envelope);
        return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
    }
}
